/*
 * Shows the user's storage units as a grid of tappable cells, where a tap on a discovered lock
 * asks the shared NokeDeviceController to connect and unlock it. Rows come from Room LiveData
 * queries, reshaped so most cells hold a single device. A swipe refresh reloads locks from the
 * API, pausing the controller's scan and restarting it afterwards. The fragment registers itself
 * as the controller's delegate when its views are built and again each time it is shown, and turns
 * those callbacks into dialogs. It also keeps a count of other users and who is on site, and
 * creates a favorites controller only for clients with at least five units.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.FavoritesController
import com.ixlatix.storagesmartentry.controllers.HapticsController
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.extensions.checkLockNoBluetooth
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.locationAccessRequiredDialog
import com.ixlatix.storagesmartentry.extensions.toast
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.OnSiteUsersActivity
import com.ixlatix.storagesmartentry.views.RipplePulseLayout

class ClientGuideView: Fragment(), OnRecyclerViewItemClickListener<SEUnitandDevices>, NokeDeviceController.DeviceControllerDelegate, NokeDeviceController.DeviceErrorDelegate {
    private var receiver: Receiver? = null
    private var currentPosition: Int = 0
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Stays null unless the user is a client with five or more units, so every use goes through a
     * safe call and is skipped otherwise.
     */
    var favoritesController: FavoritesController? = null
    lateinit var adapter: RecyclerViewAdapter<SEUnitandDevices>
    lateinit var onsiteUsersLayout: RelativeLayout
    lateinit var onsiteUsersTextView: TextView
    lateinit var pulseLayout: RipplePulseLayout
    lateinit var pulseView: ImageView
    lateinit var favoritesBar: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private var selectedDeviceMac: String = ""
    private var displayingError: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_client_guide_view, container, false)
        // setViews must run before the listeners below, because it is what assigns
        // swipeRefreshLayout and onsiteUsersLayout.
        setViews(root)
        activity?.let { act ->
            if (PermissionHelper(act).isClient()) {
                // Only clients get the broadcast receiver; onDestroyView unregisters it only when
                // one was created.
                registerReceiver()
            }
            // The count arrives in a callback, so the favorites controller appears after this
            // method has returned. With 4 units it is never created; with 5 it is.
            DatabaseHelper(act).totalUnitCount {
                if (PermissionHelper(act).isClient()) {
                    if (it >= 5) {
                        favoritesController = FavoritesController(act, act, favoritesBar)
                    }
                }
            }
        }
        Log.d("FAV","on create")
        swipeRefreshLayout.setOnRefreshListener {
            activity?.let { act ->
                if (SharedPreferencesHelper(act).demoMode) {
                    swipeRefreshLayout.isRefreshing = false
                    return@setOnRefreshListener
                }
                // Scanning is stopped before the API fetch and restarted with 3000L only from the
                // completion, which fetchUnits calls after the request returns.
                NokeDeviceController.getInstance(act).stopScanning(act)
                fetchUnits {
                    NokeDeviceController.getInstance(act).startScanning(3000L)
                }
            }
        }
        onsiteUsersLayout.setOnClickListener { onsiteUsersTapped() }
        return root
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // getInstance hands back one shared controller, so each time this fragment becomes visible
        // it sets itself as delegate again.
        if (!hidden) {
            activity?.let { act ->
                NokeDeviceController.getInstance(act).setErrorDelegate(this)
                NokeDeviceController.getInstance(act).setDelegate(this)
                // A null count is treated as 0, so the instructions dialog opens only when the
                // preference is on, the user is a client and at least one matching device exists.
                // It is shown with no MAC and with its button.
                DatabaseHelper(act).deviceCount("A") {
                    if (SharedPreferencesHelper(act).showNokeOneInstructions) {
                        if (PermissionHelper(act).isClient()) {
                            if ((it ?: 0) > 0) {
                                act.runOnUiThread {
                                    showNokeOneInstructions(null, true)
                                }
                            }
                        }
                    }
                }
                setupOnsiteUsersView(act)
            }
        } else {
            // The ripple only runs while the fragment is visible, and setupOnsiteUsersView starts
            // it again when the fragment is shown.
            pulseLayout.stopRippleAnimation()
        }
    }

    private fun setViews(v: View) {
        activity?.let { act ->
            NokeDeviceController.getInstance(act).setErrorDelegate(this)
            NokeDeviceController.getInstance(act).setDelegate(this)
            adapter = RecyclerViewAdapter<SEUnitandDevices>(mutableListOf(), this, R.layout.home_grid_cell)
            adapter.setHeaderString(act.getString(R.string.no_items_found, getString(R.string.units)))
            recyclerView = v.findViewById(R.id.recycler_view)
            swipeRefreshLayout = v.findViewById(R.id.swipe_container)
            onsiteUsersLayout = v.findViewById(R.id.onsite_users_layout)
            onsiteUsersTextView = v.findViewById(R.id.onsite_users_count_tv)
            pulseLayout = v.findViewById(R.id.pulse_layout)
            pulseView = v.findViewById(R.id.pulse_view)

            // The grid has 12 columns, so a span of 12 fills a row, 6 gives two cells per row, 4
            // gives three and 3 gives four.
            val layoutManager = GridLayoutManager(act, 12)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // View type 0 spans the full row; type 1 cells are sized by the item count
                override fun getSpanSize(position: Int): Int {
                    when (adapter.getItemViewType(position)) {
                        RecyclerViewAdapter.HEADER -> return 12
                        RecyclerViewAdapter.CELL -> {
                            // Cell width depends on the adapter's total count. With 3 items each
                            // cell spans 4, so all three share one row; with 7 items each spans 3,
                            // giving rows of four.
                            return when (adapter.itemCount) {
                                1,2 -> 6
                                3 -> 4
                                else -> 3
                            }
                        }
                        else -> return 3
                    }
                }
            }
            recyclerView.layoutManager = layoutManager

            recyclerView.adapter = adapter

            favoritesBar = v.findViewById(R.id.favorites_bar)
            // Starts observing the database as soon as the adapter is attached, so rows appear
            // without a manual refresh.
            fetchData()
        }
    }

    private fun setupOnsiteUsersView(act: Activity) {
        // Users are fetched in a callback, so the view updates are posted back to the UI thread.
        DatabaseHelper(act).fetchUsers { users ->
            act.runOnUiThread {
                // The signed-in user is left out, so the layout counts only other users. For
                // example, with 3 other users and 1 whose onSiteUUID matches this site, the layout
                // and pulse are shown and the count reads 1.
                val data = users?.filter { it.uuid != SharedPreferencesHelper(act).userUUID }
                if (data?.isEmpty() == true) {
                    onsiteUsersLayout.visibility = View.GONE
                } else {
                    onsiteUsersLayout.visibility = View.VISIBLE
                    val onsiteUsers = data?.filter { it.onSiteUUID == SharedPreferencesHelper(act).siteUUID }
                    if (onsiteUsers?.isEmpty() == true) {
                        pulseView.visibility = View.GONE
                    } else {
                        pulseView.visibility = View.VISIBLE
                        pulseLayout.startSingleRippleAnimation()
                    }
                    onsiteUsersTextView.text = "${getString(R.string.shared_users_onsite)}: ${onsiteUsers?.size}"
                }
            }
        }
    }

    private fun onsiteUsersTapped() {
        activity?.let { act ->
            Intent(act, OnSiteUsersActivity::class.java).also {
                act.startActivity(it)
            }
        }
    }

    override fun onItemClick(item: SEUnitandDevices, position: Int?) {
        // A null position keeps the previous currentPosition.
        if (position != null) {
            currentPosition = position
        }
        activity?.let { act ->
            HapticsController(act).onButtonClickVibrate()
            item.getFirstDevice(act)?.let { device ->
                if (device.connectionState == ConnectionState.Discovered) {
                    selectedDeviceMac = device.mac
                    NokeDeviceController.getInstance(act).connectToDevice(device, act, NokeDeviceController.RequestType.Unlock)
                    item.unit.useCount++
                    favoritesController?.checkShouldUpdate()
                    DatabaseHelper(act).updateUnit(item.unit)
                } else if (device.isNokeOne) {
                    if (device.connectionState == ConnectionState.Disconnected) {
                        showNokeOneInstructions(device.mac, false)
                    }
                }
            }
        }
    }

    internal fun showNokeOneInstructions(mac: String?, showButton: Boolean) {
        val dialog = WakeLockDialogFragment()
        dialog.mac = mac
        // The dialog cannot be cancelled, so the user has to dismiss it through its own controls.
        dialog.isCancelable = false
        dialog.showButton = showButton
        activity?.let {
            it.supportFragmentManager?.beginTransaction()?.let { transaction ->
                transaction.add(dialog, "wakelock")?.commitAllowingStateLoss()
            }
        }
    }

    private fun fetchData() {
        activity?.let { act ->
            act.runOnUiThread {
                // Demo mode reads only demo units or Site units, and observes them with the
                // activity as lifecycle owner. The normal path below uses viewLifecycleOwner
                // instead.
                if (SharedPreferencesHelper(act).demoMode) {
                    val query = SimpleSQLiteQuery("SELECT * FROM units WHERE demoMode == 1 OR accessType == 'Site'")
                    DatabaseHelper(act).unitsWithFilter(query) {
                        if (it != null) {
                            act.runOnUiThread {
                                it.observe(act) { items ->
                                    adapter.setItems(items ?: emptyList())
                                }
                            }
                        }
                    }
                } else {
                    // Reshapes each row by device count. A Site unit with any devices stays one
                    // cell. Any other unit with several devices becomes one cell per device, named
                    // after that device. A unit with exactly one device stays as is, and a unit
                    // with no devices is dropped. For example, a non-Site unit with 3 locks yields
                    // 3 cells, while a Site unit with 3 locks yields 1.
                    AppDatabase.getAppDatabase(act).seUnitDao().observeAllNoAlarm().observe(viewLifecycleOwner) { data ->
                        data?.let {
                            val items: MutableList<SEUnitandDevices> = mutableListOf()
                            data.forEach { seUnitandDevices ->
                                if (seUnitandDevices.unit.accessType == AccessType.Site && seUnitandDevices.devices.size > 0) {
                                    items.add(seUnitandDevices)
                                } else if (seUnitandDevices.devices.size > 1) {
                                    seUnitandDevices.devices.forEach { device ->
                                        SEUnitandDevices().let { unitandDevices ->
                                            unitandDevices.unit = seUnitandDevices.unit
                                            unitandDevices.unit.name = device.name
                                            unitandDevices.devices = listOf(device)
                                            items.add(unitandDevices)
                                        }
                                    }
                                } else if (seUnitandDevices.devices.size > 0) {
                                    items.add(seUnitandDevices)
                                }
                            }
                            // Replaces the adapter's whole list on every database emission.
                            adapter.setItems(items)
                        }
                    }
                }
            }
        }
    }

    override fun didDiscover(noke: NokeDevice, type: DeviceType) {
        // Only an added fob triggers the sync prompt. The cast requires the host to be
        // MainActivity, or it throws ClassCastException.
        if (noke.isAdded) {
            if (type == DeviceType.Fob) {
                activity?.let { act ->
                    (act as MainActivity).showSyncFob()
                }
            }
        }
    }

    private fun fetchUnits(completion: (() -> Unit)? = null) {
        activity?.let { act ->
            ApiClient(act).getLocksByUser {
                // Whatever the API callback reports, the completion runs and the spinner stops,
                // because the callback's argument is never examined.
                act.runOnUiThread {
                    completion?.invoke()
                    swipeRefreshLayout.isRefreshing = false
                }
            }
        }
    }

    override fun didConnect(noke: NokeDevice) {}

    override fun didDisconnect(noke: NokeDevice) {}

    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {}

    override fun didUnlock(noke: NokeDevice) {}

    /**
     * Delegates the no-Bluetooth check for this lock's MAC to an Activity extension.
     */
    override fun showBluetoothErrorDialog(mac: String) {
        activity?.let {
            it.checkLockNoBluetooth(mac)
        }
    }

    override fun showErrorDialog(message: String) {
        Log.d("NokeDeviceController","ERROR DELEGATE ALERT")
        // displayingError keeps a second error dialog from opening over one already shown; it is
        // cleared when the dialog is dismissed.
        if (!displayingError) {
            activity?.let {
                it.runOnUiThread {
                    val dialog = AlertDialog.Builder(context)
                        .setTitle(R.string.error)
                        .setMessage(message)
                        .setNegativeButton(R.string.ok) { _, _ ->
                            displayingError = false
                        }
                        .setOnDismissListener { displayingError = false }
                        .create()
                    try {
                        // The flag is set only after show returns, so when the activity is
                        // finishing or show throws, a later error can still try to open a dialog.
                        if (!it.isFinishing) {
                            dialog.show()
                            displayingError = true
                        }
                    } catch (e: Exception) {
                        Log.e("DIALOG", "Bad Token Exception")
                    }
                }
            }
        }
    }

    /**
     * Errors that arrive as SEError go to the activity's errorDialog extension, which bypasses the
     * displayingError guard.
     */
    override fun showErrorDialog(error: SEError) {
        activity?.let {
            it.errorDialog(error)
        }
    }

    override fun didDismissError() {}

    override fun locationAccessNotGranted() {
        activity?.let {
            // The prompt is shown only when the host is MainActivity; any other host ignores the
            // callback.
            if (it is MainActivity) {
                it.locationAccessRequiredDialog()
            }
        }
    }

    private inner class Receiver : BroadcastReceiver() {
        /**
         * Runs while this fragment is registered. On the users-saved action it refreshes the
         * onsite users view from the database.
         */
        override fun onReceive(c: Context?, intent: Intent?) {
            if (intent?.action == "maketoast") {
                context?.toast("THIS IS A TOAST")
            }
            if (intent?.action == "UsersSavedIntentFilter") {
                activity?.let { act ->
                    setupOnsiteUsersView(act)
                }
            }
        }
    }

    override fun onDestroyView() {
        // Clearing the field means a later onDestroyView will not unregister the same receiver
        // twice, which would throw IllegalArgumentException.
        receiver?.let { activity?.unregisterReceiver(it) }
        receiver = null
        super.onDestroyView()
    }

    private fun registerReceiver() {
        // Registration is tied to the activity, so onDestroyView must undo it before the
        // fragment's view is rebuilt, since onCreateView registers a new receiver each time.
        activity?.let { act ->
            receiver = Receiver()
            act.registerReceiver(receiver, IntentFilter("UsersSavedIntentFilter"))
        }
    }
}
