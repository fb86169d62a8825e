/*
 * Holds a header row's site name text view, found once when the holder is built.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixlatix.storagesmartentry.R

class SetupUnitHeaderCell(val view: View) : RecyclerView.ViewHolder(view) {
  val siteNameTextView: TextView = view.findViewById(R.id.site_name_tv)
}
