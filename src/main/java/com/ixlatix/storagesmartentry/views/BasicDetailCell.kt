/*
 * Holds a list row with a title, a detail line and an optional trailing icon. setAccessoryType
 * maps the type to a drawable or hides the icon, then routes icon taps to the delegate with the
 * row's index path.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.models.IndexPath

class BasicDetailCell(val view: View): RecyclerView.ViewHolder(view) {

    var titleTextView: TextView = view.findViewById(R.id.title_tv)
    var detailTextView: TextView = view.findViewById(R.id.detail_tv)
    val accessory: ImageView = view.findViewById(R.id.accessory)

    fun setAccessoryType(
        type: AccessoryType,
        indexPath: IndexPath,
        delegate: AccessoryTappedDelegate? = null
    ) {
        when (type) {
            AccessoryType.None -> accessory.visibility = View.GONE
            AccessoryType.Check -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(view.context.getDrawableHelper(R.drawable.ic_check_black_24dp))
            }
            // Uses a red info icon, unlike Info's standard one.
            AccessoryType.Notification -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(view.context.getDrawableHelper(R.drawable.ic_baseline_info_red_24))
            }
            AccessoryType.Info -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(view.context.getDrawableHelper(R.drawable.ic_baseline_info_24))
            }
            else -> {
            }
        }

        // Set again on every bind, so the callback always carries the current indexPath.
        accessory.setOnClickListener { delegate?.accessoryTapped(indexPath) }
    }
}
