/*
 * Holds a row's title and detail text views for a recycler list with no editing; the two views are
 * looked up once from the given view.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.TextView
import androidx.media.R
import androidx.recyclerview.widget.RecyclerView

class DetailCellNoEdit(val view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        val TAG = DetailCell::class.java.simpleName
    }

    val title: TextView = view.findViewById(R.id.title)
    val detail: TextView = view.findViewById(com.ixlatix.storagesmartentry.R.id.detail)
}
