/*
 * RecyclerView holder for a row with a label, a switch and an optional accessory icon. It reports
 * user toggles and accessory taps to delegates the caller supplies. setDelegate stores the key and
 * index that are passed back with each toggle, and setup sets the switch state.
 */
package com.ixlatix.storagesmartentry.views

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.models.IndexPath

class SwitchCell(val view: View) : RecyclerView.ViewHolder(view) {

    private val accessory: ImageView = view.findViewById(R.id.accessory)
    val textView: TextView = view.findViewById(R.id.text_view)
    val cellSwitch: SwitchCompat = view.findViewById(R.id.cell_switch)

    private var index: IndexPath? = null
    private var delegate: SwitchCellDelegate? = null
    private var key: String = ""

    /**
     * Types other than None, Check and Info hit the empty branch, so the icon keeps whatever
     * visibility and image a previous bind gave it. The click listener is replaced on every call,
     * and a tap does nothing when no delegate is given.
     */
    fun setAccessoryType(type: AccessoryType, indexPath: IndexPath, delegate: AccessoryTappedDelegate? = null) {
        when (type) {
            AccessoryType.None -> accessory.visibility = View.GONE
            AccessoryType.Check -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(view.context.getDrawableHelper(R.drawable.ic_check_black_24dp))
            }
            AccessoryType.Info -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(view.context.getDrawableHelper(R.drawable.ic_baseline_info_24))
            }
            else -> {}
        }
        accessory.setOnClickListener {
            delegate?.accessoryTapped(indexPath)
        }
    }

    fun setDelegate(delegate: SwitchCellDelegate, key: String, index: IndexPath? = null) {
        this.delegate = delegate
        this.key = key
        this.index = index
    }

    fun setup(checked: Boolean) {
        // Detaching the listener first stops this programmatic isChecked change, such as a
        // recycled row going from true to false, from being reported as a user toggle.
        cellSwitch.setOnCheckedChangeListener(null)
        cellSwitch.isChecked = checked
        cellSwitch.setOnCheckedChangeListener { view, isChecked ->
            if (view.isPressed) {
                Log.d("CellSwitch", "SWITCH CHANGED")
                delegate?.switchValueChanged(key, isChecked, index)
            }
        }
    }

    interface SwitchCellDelegate {
        fun switchValueChanged(key: String, value: Boolean, index: IndexPath? = null)
    }
}
