/*
 * Holds one audit status row: title, subtitle and a round indicator tinted by completion state.
 * setComplete picks green or red and paints it over the indicator's background drawable.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media.R
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.extensions.getColorHelper

class AuditStatusCell(view: View): RecyclerView.ViewHolder(view) {

    /**
     * Resolved through the imported R, while the other views use the app's R by its full name.
     */
    val title: TextView = view.findViewById(R.id.title)
    val subtitle: TextView = view.findViewById(com.ixlatix.storagesmartentry.R.id.subtitle)
    val indicator: ImageView = view.findViewById(com.ixlatix.storagesmartentry.R.id.indicator)

    var complete: Boolean = false

    fun setComplete(context: Context, complete: Boolean) {
        val color = if(complete) {
            context.getColorHelper(com.ixlatix.storagesmartentry.R.color.unlockedGreen)
        } else {
            context.getColorHelper(com.ixlatix.storagesmartentry.R.color.nokeRed)
        }
        // SRC_ATOP keeps the drawable's shape and alpha and replaces only its color.
        indicator.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

    }


}
