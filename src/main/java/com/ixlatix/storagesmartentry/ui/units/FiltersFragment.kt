/*
 * Shows a bottom sheet of toggleable unit filters in six sections, backed by selection lists held
 * on MainActivity. The fragment is both the data source and the delegate of a SectionedAdapter.
 * numberOfRows, titleForHeader and bindData describe the rows, and itemTapped toggles the matching
 * entry in the activity's list, persists it through SharedPreferencesHelper and notifies
 * filtersChangedListener. Section order is fixed: rental, access, entry type, zones, device,
 * other. Row arrays are built only after zones load from the database, and every change ends with
 * a full adapter refresh so checkmarks match the activity's lists.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedSEZone
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.Filter
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.UnitFilter
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.views.FilterCell

/**
 * Implements AdapterDataSource and AdapterDelegate so one instance supplies rows to the adapter
 * and receives its taps.
 */
class FiltersFragment : BottomSheetDialogFragment(), AdapterDataSource, AdapterDelegate {

    /**
     * Rows for section 0. Each section array stays empty until setRows runs, so every section
     * reports zero rows before then.
     */
    private var rentalStatusFilters: Array<Filter> = emptyArray()
    private var accessTypeFilters: Array<Filter> = emptyArray()
    private var entryTypeFilters: Array<Filter> = emptyArray()
    private var otherFilters: Array<Filter> = emptyArray()
    /**
     * Zones listed in section 3, replaced as a whole when the database lookup returns.
     */
    private var zones = emptyList<PersistedSEZone>()
    /**
     * Rows for section 4, holding four or five entries depending on the gateway permission.
     */
    private var deviceFilters: Array<Filter> = emptyArray()

    private lateinit var clear: TextView
    private lateinit var close: ImageView
    private lateinit var recyclerView: RecyclerView

    /**
     * Views are bound first because setZones' callback and setListeners both use recyclerView,
     * clear and close.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.filters_fragment, container, false)
        setViews(view)
        setZones()
        setListeners()
        return view
    }

    /**
     * Loads zones first, then builds all filter arrays inside the same callback, and refreshes the
     * adapter through runOnUiThread so the view update happens on the UI thread whichever thread
     * delivers the callback.
     */
    private fun setZones() {
        // If the fragment has no activity, nothing loads and all sections stay empty.
        activity?.let { fragmentActivity ->
            DatabaseHelper(fragmentActivity).getAllZones {
                zones = it
                setRows()

                fragmentActivity.runOnUiThread {
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    private fun setRows() {
        // Returns before requireActivity could throw when the fragment is no longer attached.
        activity ?: return

        // Array order is the on-screen row order, and bindData and itemTapped use the same index
        // to find the filter.
        rentalStatusFilters = arrayOf(
            UnitFilter.Rental(requireActivity()).vacant,
            UnitFilter.Rental(requireActivity()).rented,
            UnitFilter.Rental(requireActivity()).overlock,
            UnitFilter.Rental(requireActivity()).other
        )

        accessTypeFilters = arrayOf(
            UnitFilter.Access(requireActivity()).rentable,
            UnitFilter.Access(requireActivity()).site
        )

        entryTypeFilters = arrayOf(
            UnitFilter.Hardware(requireActivity()).unit,
            UnitFilter.Hardware(requireActivity()).gate,
            UnitFilter.Hardware(requireActivity()).slidingDoor,
            UnitFilter.Hardware(requireActivity()).elevator,
            UnitFilter.Hardware(requireActivity()).door,
            UnitFilter.Hardware(requireActivity()).repeater
        )

        // The gateway-delinquent row appears only with SupportViewGateways. With it, section 4 has
        // 5 rows and lowBattery is row 1. Without it, there are 4 rows and lowBattery is row 0.
        deviceFilters = if (PermissionHelper(requireActivity()).has(PermissionHelper.Permission.SupportViewGateways)) {
            arrayOf(
                UnitFilter.Device(requireActivity()).gatewayDelinquent,
                UnitFilter.Device(requireActivity()).lowBattery,
                UnitFilter.Device(requireActivity()).opened,
                UnitFilter.Device(requireActivity()).requiresSync,
                UnitFilter.Device(requireActivity()).nearMe
            )
        } else {
            arrayOf(
                UnitFilter.Device(requireActivity()).lowBattery,
                UnitFilter.Device(requireActivity()).opened,
                UnitFilter.Device(requireActivity()).requiresSync,
                UnitFilter.Device(requireActivity()).nearMe
            )
        }

        otherFilters = arrayOf(
            UnitFilter.Other(requireActivity()).noUnitController,
            UnitFilter.Other(requireActivity()).hasUnitController
        )
    }

    /**
     * The lateinit view fields are assigned before the activity check so setListeners can always
     * use them. The adapter is attached only when an activity exists.
     */
    private fun setViews(view: View) {
        clear = view.findViewById(R.id.clear)
        close = view.findViewById(R.id.close)
        recyclerView = view.findViewById(R.id.recycler_view)
        activity ?: return

        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // The fragment is passed as the data source and then also set as the delegate.
        val sectionedAdapter = SectionedAdapter(requireActivity(), this)
        sectionedAdapter.delegate = this
        recyclerView.adapter = sectionedAdapter
    }

    private fun setListeners() {
        clear.setOnClickListener { clearTapped() }
        close.setOnClickListener { closeTapped() }
    }

    /**
     * Empties every selection list on MainActivity, including zones, clears the saved filters and
     * notifies the listener. The redraw that follows hides every checkmark.
     */
    private fun clearTapped() {
        val activity = activity as? MainActivity ?: return
        activity.rentalFilters.clear()
        activity.otherFilters.clear()
        activity.deviceFilters.clear()
        activity.accessFilters.clear()
        activity.hardwareFilters.clear()
        activity.selectedZones.clear()
        SharedPreferencesHelper(activity).clearFilters()
        activity.filtersChangedListener?.filtersChanged()
        recyclerView.adapter?.notifyDataSetChanged()
    }

    private fun closeTapped() {
        dismiss()
    }

    /**
     * Section indexes must match titleForHeader, bindData and itemTapped. Any other index has no
     * rows.
     */
    override fun numberOfRows(inSection: Int): Int {
        return when (inSection) {
            0 -> rentalStatusFilters.size
            1 -> accessTypeFilters.size
            2 -> entryTypeFilters.size
            3 -> zones.size
            4 -> deviceFilters.size
            5 -> otherFilters.size
            else -> 0
        }
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.filter_cell, parent, false)
        return FilterCell(view)
    }

    /**
     * Sets each cell's label and shows the checkmark when the row's filter is in the activity's
     * matching list.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        activity ?: return
        val cell = holder as? FilterCell ?: return

        when (indexPath.section) {
            0 -> {
                cell.textView.text = rentalStatusFilters[indexPath.row].name
                cell.checkmark.visibility = checkmarkVisibility("rental", rentalStatusFilters[indexPath.row])
            }
            1 -> {
                cell.textView.text = accessTypeFilters[indexPath.row].name
                cell.checkmark.visibility = checkmarkVisibility("access", accessTypeFilters[indexPath.row])
            }
            2 -> {
                cell.textView.text = entryTypeFilters[indexPath.row].name
                cell.checkmark.visibility = checkmarkVisibility("entry", entryTypeFilters[indexPath.row])
            }
            // Zones are matched by uuid rather than object equality, so a reloaded zone with the
            // same uuid still shows as selected.
            3 -> {
                val zone = zones[indexPath.row]
                cell.textView.text = zone.name
                val activity = (activity as? MainActivity) ?: return
                cell.checkmark.visibility = if (activity.selectedZones.any { it.uuid == zone.uuid }) View.VISIBLE else View.GONE
            }
            4 -> {
                cell.textView.text = deviceFilters[indexPath.row].name
                cell.checkmark.visibility = checkmarkVisibility("device", deviceFilters[indexPath.row])
            }
            else -> {
                cell.textView.text = otherFilters[indexPath.row].name
                cell.checkmark.visibility = checkmarkVisibility("other", otherFilters[indexPath.row])
            }
        }
    }

    /**
     * Maps a section key to one of MainActivity's lists. Unknown keys fall through to
     * deviceFilters, and without a MainActivity the checkmark is hidden. Membership depends on
     * Filter's equality.
     */
    private fun checkmarkVisibility(filterType: String, forFilter: Filter): Int {
        val activity = (activity as? MainActivity) ?: return View.GONE
        val trueMatch = when (filterType) {
            "access" -> activity.accessFilters.contains(forFilter)
            "rental" -> activity.rentalFilters.contains(forFilter)
            "entry" -> activity.hardwareFilters.contains(forFilter)
            "other" -> activity.otherFilters.contains(forFilter)
            else -> activity.deviceFilters.contains(forFilter)
        }
        return if (trueMatch) View.VISIBLE else View.GONE
    }

    /**
     * Sections without a title here return null.
     */
    override fun titleForHeader(inSection: Int): String? {
        return when (inSection) {
            0 -> getString(R.string.rental_status)
            1 -> getString(R.string.access_type)
            2 -> getString(R.string.entry_type)
            3 -> getString(R.string.zones)
            4 -> getString(R.string.other)
            else -> null
        }
    }

    /**
     * Toggles the tapped row: an entry already in the list is removed, otherwise it is added. The
     * list is then saved under its own preference key and the listener is told.
     */
    override fun itemTapped(indexPath: IndexPath) {
        val activity = activity as? MainActivity ?: return

        when (indexPath.section) {
            0 -> {
                // For example, tapping rented when rentalFilters holds [vacant] gives [vacant,
                // rented]. Tapping it again returns to [vacant].
                rentalStatusFilters[indexPath.row].let {
                    activity.rentalFilters.contains(it).let { matches ->
                        if (matches) {
                            activity.rentalFilters.remove(it)
                        } else {
                            activity.rentalFilters.add(it)
                        }
                    }
                }

                SharedPreferencesHelper(activity).saveFilters(activity.rentalFilters, "kRentalFilters")
                activity.filtersChangedListener?.filtersChanged()
            }
            1 -> {
                accessTypeFilters[indexPath.row].let {
                    activity.accessFilters.contains(it).let { matches ->
                        if (matches) {
                            activity.accessFilters.remove(it)
                        } else {
                            activity.accessFilters.add(it)
                        }
                    }
                }

                SharedPreferencesHelper(activity).saveFilters(activity.accessFilters, "kAccessFilters")
                activity.filtersChangedListener?.filtersChanged()
            }
            2 -> {
                entryTypeFilters[indexPath.row].let {
                    activity.hardwareFilters.contains(it).let { matches ->
                        if (matches) {
                            activity.hardwareFilters.remove(it)
                        } else {
                            activity.hardwareFilters.add(it)
                        }
                    }
                }

                SharedPreferencesHelper(activity).saveFilters(activity.hardwareFilters, "kHardwareFilters")
                activity.filtersChangedListener?.filtersChanged()
            }
            // Zones toggle by uuid, and removeAll drops every entry with that uuid, so no
            // duplicate stays selected. This branch notifies the listener but writes nothing
            // through SharedPreferencesHelper.
            3 -> {
                zones[indexPath.row].let {
                    if (!activity.selectedZones.any { zone ->
                            zone.uuid == it.uuid
                    }) {
                        activity.selectedZones.add(it)
                    } else {
                        activity.selectedZones.removeAll { zone ->
                            zone.uuid == it.uuid
                        }
                    }
                    activity.filtersChangedListener?.filtersChanged()
                }
            }
            4 -> {
                deviceFilters[indexPath.row].let {
                    activity.deviceFilters.contains(it).let { matches ->
                        if (matches) {
                            activity.deviceFilters.remove(it)
                        } else {
                            activity.deviceFilters.add(it)
                        }
                    }
                }

                // Device and other filters exclude each other
                activity.otherFilters.clear()
                // Both keys are written so the stored other filters are emptied, matching the
                // cleared in-memory list.
                SharedPreferencesHelper(activity).saveFilters(activity.deviceFilters, "kDeviceFilters")
                SharedPreferencesHelper(activity).saveFilters(mutableListOf(), "kOtherFilters")
                activity.filtersChangedListener?.filtersChanged()
            }
            5 -> {
                otherFilters[indexPath.row].let {
                    activity.otherFilters.contains(it).let { matches ->
                        if (matches) {
                            activity.otherFilters.remove(it)
                        } else {
                            activity.otherFilters.add(it)
                        }
                    }
                }

                // Mirrors section 4: changing an other filter clears the device filters in memory
                // and in storage.
                activity.deviceFilters.clear()
                SharedPreferencesHelper(activity).saveFilters(activity.otherFilters, "kOtherFilters")
                SharedPreferencesHelper(activity).saveFilters(mutableListOf(), "kDeviceFilters")
                activity.filtersChangedListener?.filtersChanged()
            }
        }

        // A full refresh redraws every section, which also hides the checkmarks of the section
        // that was just cleared.
        recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Must agree with the when branches above, which cover sections 0 through 5.
     */
    override fun numberOfSections(): Int {
        return 6
    }

    companion object {
        /**
         * The class's simple name, available as a tag for this fragment.
         */
        val TAG: String = FiltersFragment::class.java.simpleName
    }
}
