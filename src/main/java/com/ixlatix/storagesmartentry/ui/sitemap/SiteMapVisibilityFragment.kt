/*
 * A bottom sheet with three switches that show or hide the unit, entry and gateway layers of the
 * site map. The caller sets showUnits, showEntries and showGateways, and the listener, before the
 * view is created. onCreateView copies those flags into the switches and then reports each switch
 * change to the listener with its layer type. Moving a switch does not write back to the flags.
 */
package com.ixlatix.storagesmartentry.ui.sitemap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.SiteMapLayerType

class SiteMapVisibilityFragment : BottomSheetDialogFragment() {

    /**
     * Null until the caller assigns it, and switch changes made while it is null are dropped.
     */
    var listener: MapVisibilityChangedListener? = null

    lateinit var unitsSwitch: SwitchCompat
    lateinit var entriesSwitch: SwitchCompat
    lateinit var gatewaysSwitch: SwitchCompat
    var showUnits = true
    var showEntries = true
    var showGateways = true

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_site_map_visibility, container, false)
        setViews(view)
        // Listeners are attached after setViews has set the initial checked states, so those
        // initial values do not fire visibilityChanged; the switches must also be assigned before
        // this runs.
        setListeners()
        return view
    }

    private fun setViews(view: View) {
        unitsSwitch = view.findViewById(R.id.units_switch)
        entriesSwitch = view.findViewById(R.id.entries_switch)
        gatewaysSwitch = view.findViewById(R.id.gateways_switch)
        unitsSwitch.isChecked = showUnits
        entriesSwitch.isChecked = showEntries
        gatewaysSwitch.isChecked = showGateways
    }

    private fun setListeners() {
        unitsSwitch.setOnCheckedChangeListener { _, isChecked ->
            listener?.visibilityChanged(isChecked, SiteMapLayerType.Unit)
        }

        entriesSwitch.setOnCheckedChangeListener { _, isChecked ->
            listener?.visibilityChanged(isChecked, SiteMapLayerType.Entry)
        }

        gatewaysSwitch.setOnCheckedChangeListener { _, isChecked ->
            listener?.visibilityChanged(isChecked, SiteMapLayerType.Gateway)
        }
    }

}
