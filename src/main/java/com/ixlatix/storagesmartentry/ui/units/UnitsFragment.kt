/*
 * Shows the storage units list, re-querying the local database whenever sorting or filters change
 * and pushing each result into a recycler adapter. The SQL comes from the hosting MainActivity,
 * which also reports filter changes back through filtersChanged. When MainActivity supplies a
 * device query, the device results come first, and their unit ids then build a second query for
 * the units shown. The fragment also receives device errors from the NokeDeviceController instance
 * and the hold dialog callbacks, and passes the hold requests to ApiClient. The LiveData
 * references it keeps let each new query remove the observers of the previous one.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEHold
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.extensions.checkLockNoBluetooth
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.locationAccessRequiredDialog
import com.ixlatix.storagesmartentry.helpers.AlphanumComparator
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SortBy
import com.ixlatix.storagesmartentry.helpers.SortDirection
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.models.UnitFilter
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.views.ClientUnitCellDelegate
import com.ixlatix.storagesmartentry.views.ToggleView
import java.util.Date

class UnitsFragment :
    Fragment(),
    OnRecyclerViewItemClickListener<SEUnitandDevices>,
    FiltersChangedListener,
    DatabaseHelper.UnitsChangedListener,
    NokeDeviceController.DeviceErrorDelegate,
    ClientUnitCellDelegate,
    AddHoldDelegate,
    HoldDurationDelegate,
    ScheduleHoldDelegate {

    companion object {
        /**
         * Used as the log tag for most log lines in this fragment.
         */
        val TAG: String = UnitsFragment::class.java.simpleName
        fun newInstance() = UnitsFragment()
    }

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var filterView: ToggleView
    private lateinit var nameToggleView: ToggleView
    private lateinit var typeToggleView: ToggleView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<SEUnitandDevices>
    /**
     * Observer for the current device query; set only when a device query string is passed to
     * observeUnits.
     */
    private var devicesObserver: DevicesObserver? = null
    private var unitsObserver: UnitsObserver? = null
    private var deviceLiveData: LiveData<List<PersistedNokeDevice>>? = null
    /**
     * Current units LiveData; stopObserving and stopObservingUnits remove observers through it
     * before a new query is attached.
     */
    private var unitLiveData: LiveData<List<SEUnitandDevices>>? = null

    /**
     * Order matters: views must be bound before the toggles, listeners and observer touch the
     * lateinit fields, and the filter label reads MainActivity's active filter count.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_units, container, false)
        setViews(view)
        setUpToggleViews()
        setListeners()
        setUpObserver()
        setFilterViewText()

        (activity as? MainActivity)?.setFiltersChangedListener(this)

        return view
    }

    /**
     * Observers are removed before super.onDestroy() while the activity reference is still used as
     * the lifecycle owner, then the listener registration made in onCreateView is cleared.
     */
    override fun onDestroy() {
        stopObserving()
        super.onDestroy()
        (activity as? MainActivity)?.setFiltersChangedListener(null)
    }

    /**
     * Registers this fragment as the controller's error delegate again on every resume and redraws
     * all rows of the adapter.
     */
    override fun onResume() {
        super.onResume()
        activity?.let {
            NokeDeviceController.getInstance(it).setErrorDelegate(this)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Becoming visible again re-registers the error delegate and runs filtersChanged, so the label
     * and query pick up filter changes made while hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            activity?.let {
                NokeDeviceController.getInstance(it).setErrorDelegate(this)
                filtersChanged()
            }
        }
    }

    private fun setViews(view: View) {
        // Every lateinit view field and the adapter are assigned only inside this block, so it
        // needs an attached activity.
        activity?.let { context ->
            nameToggleView = view.findViewById(R.id.name_sort)
            typeToggleView = view.findViewById(R.id.type_sort)
            filterView = view.findViewById(R.id.filter)
            recyclerView = view.findViewById(R.id.units_recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(context)
            swipeRefreshLayout = view.findViewById(R.id.swipe_container)
            adapter = RecyclerViewAdapter(ArrayList(), this, R.layout.client_unit_cell)
            adapter.setClientCellDelegate(this)
            // Text the adapter uses as its header string, built from the units label.
            adapter.setHeaderString(context.getString(R.string.no_items_found, getString(R.string.units)))
            recyclerView.adapter = adapter

            // Clients get no filter button.
            if (PermissionHelper(context).isClient) {
                filterView.visibility = View.GONE
            }

            NokeDeviceController.getInstance(context).setErrorDelegate(this)
        }
    }

    /**
     * Rebuilds both toggles from stored preferences: only a stored SortBy.Type makes the type
     * toggle active, any other value activates the name toggle; both keep their own stored
     * direction.
     */
    private fun setUpToggleViews() {
        activity?.let { context ->
            with (SharedPreferencesHelper(context)) {
                when (sortBy) {
                    SortBy.Type -> {
                        typeToggleView.active = true
                        nameToggleView.active = false
                    }
                    else -> {
                        nameToggleView.active = true
                        typeToggleView.active = false
                    }
                }
                nameToggleView.sortDirection = nameSortDirection
                typeToggleView.sortDirection = typeSortDirection
            }
        }
    }

    /**
     * Called by MainActivity after filters change; refreshes the label and replaces the running
     * query.
     */
    override fun filtersChanged() {
        setFilterViewText()
        setUpObserver()
    }

    /**
     * The label gets a count suffix only for one or more active filters, e.g. 0 gives just the
     * filters text and 2 gives that text followed by " (2)"; the toggle is active only when the
     * count is above zero.
     */
    private fun setFilterViewText() {
        (activity as? MainActivity)?.let { mainActivity ->
            val activeFilters = mainActivity.activeFilterCount()
            val countText = if (activeFilters < 1) "" else " ($activeFilters)"
            filterView.setText("${getString(R.string.filters)}$countText")
            filterView.active = activeFilters > 0
        }
    }

    /**
     * Demo mode ignores MainActivity's filters and passes no device query, so observeUnits takes
     * the units branch.
     */
    private fun setUpObserver() {
        (activity as? MainActivity)?.let { activity ->
            if (SharedPreferencesHelper(activity).demoMode) {
                observeUnits("SELECT * FROM units WHERE demoMode OR accessType == 'Site'", null)
            } else {
                val unitQueryString = activity.queryString
                val deviceQueryString = activity.deviceQueryString
                Log.d(TAG, "Query String: $unitQueryString, Device Query String: $deviceQueryString")
                observeUnits(unitQueryString, deviceQueryString)
            }
        }
    }

    /**
     * Assumes setViews has run, since it reads the lateinit views.
     */
    public fun setListeners() {
        nameToggleView.setOnClickListener { nameSortTapped() }
        typeToggleView.setOnClickListener { typeSortTapped() }
        filterView.setOnClickListener { filterTapped() }

        // A pull to refresh stops scanning, fetches units from the API and only restarts scanning
        // (with 3000) after the fetch callback has run on the UI thread.
        swipeRefreshLayout.setOnRefreshListener {
            activity?.let { context ->
                NokeDeviceController.getInstance(context).stopScanning(context)
                fetchUnits {
                    NokeDeviceController.getInstance(context).startScanning(3000)
                }
            }
        }
    }

    /**
     * Calls testZoneReferences before handling the sort tap.
     */
    private fun nameSortTapped() {

        activity?.let {
            val dbHelper = DatabaseHelper(it)
            dbHelper.testZoneReferences()
        }

        activity?.let {
            with (SharedPreferencesHelper(it)) {
                // Tapping the toggle that is already active flips its stored direction; tapping
                // the inactive one only makes name the sort key and keeps its stored direction.
                if (nameToggleView.active) {
                    when (nameSortDirection) {
                        SortDirection.Ascending -> nameSortDirection = SortDirection.Descending
                        SortDirection.Descending -> nameSortDirection = SortDirection.Ascending
                        else -> { }
                    }
                } else {
                    sortBy = SortBy.Name
                }
            }
        }
        // The toggles are redrawn from preferences and the query rebuilt so the new order takes
        // effect.
        setUpToggleViews()
        setUpObserver()
    }

    /**
     * Same rules as nameSortTapped, applied to the type toggle and its own stored direction.
     */
    private fun typeSortTapped() {
        activity?.let {
            with (SharedPreferencesHelper(it)) {
                if (typeToggleView.active) {
                    when (typeSortDirection) {
                        SortDirection.Ascending -> typeSortDirection = SortDirection.Descending
                        SortDirection.Descending -> typeSortDirection = SortDirection.Ascending
                        else -> { }
                    }
                } else {
                    sortBy = SortBy.Type
                }
            }
        }
        setUpToggleViews()
        setUpObserver()
    }

    private fun filterTapped() {
        activity?.let {
            val filtersFragment = FiltersFragment()
            // The filters dialog cannot be dismissed by back press or outside touch; filter
            // changes reach this fragment through filtersChanged.
            filtersFragment.isCancelable = false
            filtersFragment.show(it.supportFragmentManager, "filters")
        }
    }

    /**
     * Clients can open only items whose iconType is HardwareType.Unit; other users can open any
     * item. The detail screen gets the unit's uuid under the "unitUUID" extra.
     */
    override fun onItemClick(item: SEUnitandDevices, position: Int?) {
        item.unit.let { unit ->
            activity?.let { activity ->
                if (PermissionHelper(activity).isClient && unit.iconType != HardwareType.Unit) return
                val intent = Intent(activity, UnitDetailActivity::class.java)
                intent.putExtra("unitUUID", unit.uuid)
                activity.startActivity(intent)
            }
        }
        Log.d(TAG, item.devices.firstOrNull()?.connectionState.toString())

        Log.d("TAG", "TAPPED UNIT")
    }

    /**
     * Sorts only with AlphanumComparator, without the stored sort key or direction used by
     * sortUnits.
     */
    override fun unitsChanged(units: List<SEUnitandDevices>) {
        val sortedList = units.sortedWith(AlphanumComparator())
        adapter.setItems(sortedList)
    }

    /**
     * Applies the stored sort: name descending is the ascending alphanumeric order reversed, type
     * compares iconType values, swapping the arguments for descending. Any other sort key, or no
     * attached activity, returns the list unchanged.
     */
    private fun sortUnits(units: List<SEUnitandDevices>): List<SEUnitandDevices> {
        activity?.let {
            val sharedPreferencesHelper = SharedPreferencesHelper(it)
            return when (sharedPreferencesHelper.sortBy) {
                SortBy.Name -> {
                    when (sharedPreferencesHelper.nameSortDirection) {
                        SortDirection.Ascending -> units.sortedWith(AlphanumComparator())
                        SortDirection.Descending -> units.sortedWith(AlphanumComparator()).reversed()
                    }
                }
                SortBy.Type -> {
                    when (sharedPreferencesHelper.typeSortDirection) {
                        SortDirection.Ascending -> units.sortedWith { a, b -> compareValues(a.unit.iconType, b.unit.iconType) }
                        SortDirection.Descending -> units.sortedWith { a, b -> compareValues(b.unit.iconType, a.unit.iconType) }
                    }
                }
                else -> units
            }
        }
        return units
    }

    /**
     * The result passed to the getLocksByUser callback is ignored; on the UI thread the completion
     * runs first, then the refresh spinner is cleared.
     */
    private fun fetchUnits(completion: (() -> Unit)? = null) {
        activity?.let {
            val apiClient = ApiClient(it)
            apiClient.getLocksByUser { _ ->
                it.runOnUiThread {
                    completion?.invoke()
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }
    }

    /**
     * Removes the current observers first, so at most one query result feeds the adapter at a
     * time.
     */
    private fun observeUnits(unitQueryString: String?, deviceQueryString: String?) {
        stopObserving()
        activity?.let { activity ->

            if (deviceQueryString != null) {
                val query = SimpleSQLiteQuery(deviceQueryString)
                val dbHelper = DatabaseHelper(activity)
                dbHelper.devicesWithFilter(query) {
                    activity.runOnUiThread {
                        devicesObserver = DevicesObserver()
                        it?.observe(activity, devicesObserver!!)
                        deviceLiveData = it
                    }
                }
            } else {
                // Without a device query, MainActivity's sort clause is appended to the unit
                // query.
                val queryString = unitQueryString + (context as? MainActivity)?.sortString
                Log.d(TAG, "QUERY STRING: $queryString")
                val query = SimpleSQLiteQuery(queryString)
                val dbHelper = DatabaseHelper(activity)
                dbHelper.unitsWithFilter(query) {
                    activity.runOnUiThread {
                        // LiveData arrives on a callback, so observing is moved to the UI thread;
                        // the reference is kept for later removal.
                        unitsObserver = UnitsObserver()
                        it?.observe(activity, unitsObserver!!)
                        unitLiveData = it
                    }
                }
            }
        }
    }

    /**
     * removeObservers drops every observer registered with the activity as owner, not only the
     * ones created here.
     */
    private fun stopObserving() {
        Log.d(TAG, "STOP OBSERVING")
        activity?.let {
            deviceLiveData?.let {
                Log.d(TAG, "REMOVE DEVICE OBSERVER")
                it.removeObservers(activity!!)
            }
            unitLiveData?.let {
                Log.d(TAG, "REMOVE UNITS OBSERVER")
                it.removeObservers(activity!!)
            }
        }
    }

    /**
     * Removes only the units observers and leaves the device observer in place, so DevicesObserver
     * can swap its unit query without stopping device updates.
     */
    fun stopObservingUnits() {
        activity?.let {
            unitLiveData?.let {
                Log.d(TAG, "REMOVE UNITS OBSERVER")
                it.removeObservers(activity!!)
            }
        }
    }

    /**
     * Each emission is sorted with the stored preferences before it replaces the adapter items.
     */
    inner class UnitsObserver : Observer<List<SEUnitandDevices>> {
        override fun onChanged(units: List<SEUnitandDevices>) {
            units?.let {
                activity?.let {
                    adapter.setItems(sortUnits(units))
                }
            }
        }
    }

    /**
     * Turns device results into a unit query: each device's unitUUID is collected, empty ids are
     * dropped, and units are filtered by that id list.
     */
    inner class DevicesObserver : Observer<List<PersistedNokeDevice>> {
        override fun onChanged(devices: List<PersistedNokeDevice>) {
            Log.d(TAG, "Device Changed")

            // E.g. devices with unitUUIDs "a", "" and "b" give ids [a, b].
            devices?.map { it.unitUUID }?.filter { it != "" }?.let { uuids ->
                (activity as? MainActivity)?.let { activity ->

                    val baseQuery = activity.queryString
                    if (uuids.isNotEmpty()) {
                        // The base query gets WHERE if it has no WHERE yet, otherwise AND.
                        var queryString = baseQuery + (if (!baseQuery.contains("WHERE")) "WHERE" else "AND")
                        // Quotes the ids, joins them with ", " and drops the trailing separator,
                        // e.g. [a, b] gives "('a', 'b')".
                        val uuidsString = "(" + uuids.fold("") { acc, uuid -> "$acc'$uuid', " }.dropLast(2) + ")"

                        // When the noUnitController filter is chosen the id list is excluded (NOT
                        // IN) instead of required (IN); the column is written as units.uuid when
                        // zones are selected.
                        var uuidString = if (activity.otherFilters.contains(UnitFilter.Other(activity).noUnitController))
                        if (activity.selectedZones.isNotEmpty()) " units.uuid NOT IN $uuidsString" else " uuid NOT IN $uuidsString"
                        else if (activity.selectedZones.isNotEmpty()) " units.uuid IN $uuidsString" else " uuid IN $uuidsString"
                        queryString += uuidString
                        queryString += activity.sortString
                        Log.d(TAG, queryString)
                        // Only the units observer is replaced; the new UnitsObserver isn't stored,
                        // but stopObserving and stopObservingUnits remove it through
                        // removeObservers on the activity.
                        stopObservingUnits()
                        val dbHelper = DatabaseHelper(activity)
                        dbHelper.unitsWithFilter(SimpleSQLiteQuery(queryString)) {
                            activity.runOnUiThread {
                                it?.observe(activity, UnitsObserver())
                                unitLiveData = it
                            }
                        }
                    } else {
                        // No device is linked to a unit, so the query filters on an empty id list
                        // and no unit ids can match.
                        var queryString = baseQuery + (if (!baseQuery.contains("WHERE")) "WHERE" else "AND")
                        queryString += " uuid IN ()"
                        stopObservingUnits()
                        val dbHelper = DatabaseHelper(activity)
                        dbHelper.unitsWithFilter(SimpleSQLiteQuery(queryString)) {
                            activity.runOnUiThread {
                                it?.observe(activity, UnitsObserver())
                                unitLiveData = it
                            }
                        }
                    }
                }
            }
        }
    }

    override fun showBluetoothErrorDialog(mac: String) {
        activity?.let { it.checkLockNoBluetooth(mac) }
    }

    /**
     * The dialog is built on the UI thread and shown only while the activity isn't finishing; any
     * exception thrown by show is caught and logged.
     */
    override fun showErrorDialog(message: String) {
        activity?.let {
            it.runOnUiThread {
                val dialog = AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setNegativeButton(R.string.ok
                    ) { _, _ ->
                    }
                    .create()
                try {
                    if (!it.isFinishing) dialog.show()
                } catch (e: Exception) {
                    Log.e("DIALOG", "Bad Token Exception")
                }
            }
        }
    }

    override fun showErrorDialog(error: SEError) {
        activity?.let {
            it.errorDialog(error)
        }
    }

    override fun locationAccessNotGranted() {
        (activity as? MainActivity)?.let { it.locationAccessRequiredDialog() }
    }

    /**
     * An existing hold opens the hold actions dialog; without one, a non-null lockUUID opens the
     * add-hold dialog; if both are null nothing happens.
     */
    override fun holdButtonTapped(hold: SEHold?, lockUUID: String?) {
        hold?.let {
            holdActionsDialog(hold)
        } ?: lockUUID?.let {
            addHoldDialog(lockUUID)
        }
    }

    private fun addHoldDialog(lockUUID: String) {
        activity?.let {
            val dialog = AddHoldDialog()
            dialog.setDelegate(this)
            dialog.setLockUUID(lockUUID)
            dialog.show(it.supportFragmentManager, "addHold")
        }
    }

    /**
     * This dialog is given the hold but no delegate.
     */
    private fun holdActionsDialog(hold: SEHold) {
        activity?.let {
            val dialog = HoldActionsDialog()
            dialog.setHold(hold)
            dialog.show(it.supportFragmentManager, "holds")
        }
    }

    override fun holdOpenTapped(lockUUID: String) {
        activity?.let {
            // The end date is left at its default
            ApiClient(it).holdOpen(lockUUID) { error ->
                error?.let { seError -> it.runOnUiThread { it.errorDialog(seError) } }
            }
        }
    }

    /**
     * Opens a dialog that cannot be cancelled; the chosen end date comes back through
     * endDateSelected.
     */
    override fun setTimeTapped(lockUUID: String) {
        activity?.let {
            val dialog = HoldDurationDialog()
            dialog.isCancelable = false
            dialog.setLockUUID(lockUUID)
            dialog.setDelegate(this)
            dialog.show(it.supportFragmentManager, "holdDuration")
        }
    }

    /**
     * Opens a dialog that cannot be cancelled; the chosen range comes back through datesSelected.
     */
    override fun setScheduleTapped(lockUUID: String) {
        activity?.let {
            val dialog = ScheduleHoldDialog()
            dialog.setLockUUID(lockUUID)
            dialog.setDelegate(this)
            dialog.isCancelable = false
            dialog.show(it.supportFragmentManager, "scheduleHold")
        }
    }

    /**
     * Holds the lock open until the chosen date; only an error is shown, on the UI thread, and
     * success shows nothing.
     */
    override fun endDateSelected(lockUUID: String, date: Date) {
        activity?.let {
            ApiClient(it).holdOpen(lockUUID, date) { error ->
                error?.let { seError -> it.runOnUiThread { it.errorDialog(seError) } }
            }
        }
    }

    /**
     * Sends the chosen start and end dates for the lock; errors are shown on the UI thread, and
     * success shows nothing.
     */
    override fun datesSelected(lockUUID: String, startDate: Date, endDate: Date) {
        activity?.let {
            ApiClient(it).scheduleHold(lockUUID, startDate, endDate) { error ->
                error?.let { seError -> it.runOnUiThread { it.errorDialog(seError) } }
            }
        }
    }
}
