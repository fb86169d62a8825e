/*
 * Holds the title and description text views of an error detail row, looked up once when the
 * holder is created.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.TextView
import androidx.media.R
import androidx.recyclerview.widget.RecyclerView

class ErrorDetailCell(view: View) : RecyclerView.ViewHolder(view) {
    var title: TextView
    var description: TextView
    init {
        title = view.findViewById(R.id.title)
        description = view.findViewById(com.ixlatix.storagesmartentry.R.id.description)
    }
}
