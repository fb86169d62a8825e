/*
 * A RecyclerView holder that looks up the title and description text views once, when it is built
 * from the row view.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixlatix.storagesmartentry.R

class InstallStepCell(view:View): RecyclerView.ViewHolder(view)  {
    var title: TextView = view.findViewById(R.id.title_tv)
    var description: TextView = view.findViewById(R.id.description_tv)
}
