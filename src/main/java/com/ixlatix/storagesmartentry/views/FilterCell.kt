/*
 * Holds a filter row's label and checkmark, looked up once when the holder is created so binding
 * can reuse them.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R

class FilterCell(view: View) : RecyclerView.ViewHolder(view) {
    var textView: TextView
    var checkmark: ImageView
    init {
        textView = view.findViewById(R.id.text_view)
        checkmark = view.findViewById(R.id.image_view)
    }
}
