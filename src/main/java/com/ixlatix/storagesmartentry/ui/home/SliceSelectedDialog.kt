/*
 * Shows a bottom sheet that summarises one device category: a title, a count and a button for
 * viewing the units. The caller sets type, count, displayValue, buttonText and delegate before the
 * view is created. onCreateView then binds the views, and updateUI writes the text. Only type and
 * count are saved and restored when the fragment is recreated, so displayValue, buttonText and
 * delegate return to null. Tapping the button reports type to the delegate and then closes the
 * sheet.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R

class SliceSelectedDialog : BottomSheetDialogFragment() {

    interface SliceSelectedListener {
        fun viewUnitsTapped(type: String)
    }

    var delegate: SliceSelectedListener? = null

    private lateinit var typeTextView: TextView
    private lateinit var countTextView: TextView
    private lateinit var viewUnitsButton: Button

    var displayValue: String? = null
    /**
     * This must be assigned before onCreateView or onSaveInstanceState runs, because both read it
     * and a lateinit read before assignment throws.
     */
    lateinit var type: String
    var count = 0
    var buttonText: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.slice_selected_layout, container, false)
        setViews(view)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            this.count = savedInstanceState.getInt("count")
            // If the key is missing, type becomes an empty string, and updateUI then takes its
            // fallback branch.
            this.type = savedInstanceState.getString("type") ?: ""
            // Views are created later in onCreateView, which refreshes the UI itself
            if (::typeTextView.isInitialized) {
                updateUI()
            }
        }
    }

    /**
     * Only type and count go into the bundle. The other public fields are not restored after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState.apply {
            putString("type", type)
            putInt("count", count)
        })
    }

    private fun setViews(view: View) {
        typeTextView = view.findViewById(R.id.slice_type)
        countTextView = view.findViewById(R.id.unit_count)

        viewUnitsButton = view.findViewById(R.id.view_units_button)
        viewUnitsButton.setOnClickListener { viewUnitsTapped() }

        updateUI()
    }

    private fun updateUI() {
        // A custom label is applied first. For gateway, unit_controller and keypad, the branches
        // below overwrite it, so it only remains visible for other types.
        buttonText?.let {
            viewUnitsButton.text = it
        }

        when (type) {
            "gateway" -> {
                typeTextView.text = displayValue
                // The singular label is used only when count is exactly 1. For example, count 3
                // shows "3" followed by the gateways string, and count 0 also takes the plural.
                val label = if (count == 1) getString(R.string.gateway) else getString(R.string.gateways)
                countTextView.text = "$count $label"
                viewUnitsButton.text = "${getString(R.string.view)} $label"
            }
            "unit_controller" -> {
                typeTextView.text = displayValue
                val label = if (count == 1) getString(R.string.unit_controller) else getString(R.string.locks)
                countTextView.text = "$count $label"
                viewUnitsButton.text = "${getString(R.string.view)} $label"
            }
            "keypad" -> {
                typeTextView.text = displayValue
                val label = if (count == 1) getString(R.string.keypad) else getString(R.string.keypads)
                countTextView.text = "$count $label"
                viewUnitsButton.text = "${getString(R.string.view)} $label"
            }
            else -> {
                // Unknown types show the raw type string as the title instead of displayValue, and
                // the count is labelled with the generic units string.
                typeTextView.text = type
                countTextView.text = "$count ${getString(R.string.units)}"
            }
        }

    }

    private fun viewUnitsTapped() {
        // With no delegate set, the tap still closes the sheet without reporting anything.
        delegate?.viewUnitsTapped(type)
        this.dismiss()
    }

}
