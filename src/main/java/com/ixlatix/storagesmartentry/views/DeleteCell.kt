/*
 * Holds a list row whose delete TextView is looked up once when the holder is created, so binding
 * code can reuse it.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R

/**
 * View Holder to define delete cell
 */
class DeleteCell(view: View) : RecyclerView.ViewHolder(view) {
    val delete: TextView = view.findViewById(R.id.delete)
}
