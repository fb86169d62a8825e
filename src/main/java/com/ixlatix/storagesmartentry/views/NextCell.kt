/*
 * Holds a list row's text view and underline view, looked up once at creation for an adapter to
 * fill.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R

class NextCell(view: View) : RecyclerView.ViewHolder(view) {
    var textView: TextView = view.findViewById(R.id.text_view)
    var underline: View = view.findViewById(R.id.underline)
}
