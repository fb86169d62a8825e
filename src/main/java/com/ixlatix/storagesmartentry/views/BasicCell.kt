/*
 * Holds a single-text list row with an optional trailing accessory icon. setAccessoryType shows or
 * hides the icon for the given type and rewires its click to report the row's index path to the
 * delegate.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.models.IndexPath

class BasicCell(val view: View): RecyclerView.ViewHolder(view) {

    var textView: TextView = view.findViewById(R.id.text_view)
    val accessory: ImageView = view.findViewById(R.id.accessory)

    /**
     * Call on every bind; recycled holders otherwise keep the previous row's icon and click
     * target.
     */
    fun setAccessoryType(type: AccessoryType, indexPath: IndexPath, delegate: AccessoryTappedDelegate? = null) {
        when(type) {
            // GONE also frees the icon's space, so the text can use the full width.
            AccessoryType.None -> accessory.visibility = View.GONE
            AccessoryType.Check -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(view.context.getDrawableHelper(R.drawable.ic_check_black_24dp))
            }
            AccessoryType.More -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(view.context.getDrawableHelper(R.drawable.ic_baseline_more_vert_24))
            }
            AccessoryType.Info -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(view.context.getDrawableHelper(R.drawable.ic_baseline_info_24))
            }
            else -> {}
        }

        // Replaced on each call, so a tap reports the latest indexPath; with a null delegate the
        // tap does nothing.
        accessory.setOnClickListener { delegate?.accessoryTapped(indexPath) }
    }
}
