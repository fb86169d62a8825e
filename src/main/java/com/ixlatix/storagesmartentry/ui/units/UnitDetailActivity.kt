/*
 * Shows one storage unit and its devices as a single-section list, and runs the unit's unlock,
 * locate, hold, share and edit actions from that list. onCreate reads the unit uuid from the
 * intent. fetchUnit then loads the unit and its devices from the local database and, on the UI
 * thread, calls setRows and setupAdapter; the adapter calls back into viewType, viewHolder and
 * bindData. Each row's title picks both its cell type and its binding, so setRows, viewType,
 * bindData and itemTapped must agree on the same titles. bindData keeps references to the bound
 * buttons and labels, which observeDevice, didUpdateRssi, methodChanged and updateHoldButton later
 * update. Pull-to-refresh and returning activity results pause device scanning, reload from the
 * API and rebuild the rows.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.database.entities.SEHold
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.database.entities.UnlockMethod
import com.ixlatix.storagesmartentry.database.entities.stringValue
import com.ixlatix.storagesmartentry.extensions.checkLockNoBluetooth
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.extensions.toast
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.helpers.FeatureFlagHelper
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.helpers.VoltageFormatHelper
import com.ixlatix.storagesmartentry.models.DetailObject
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.more.ScanLockActivity
import com.ixlatix.storagesmartentry.ui.notes.UnitNotesActivity
import com.ixlatix.storagesmartentry.ui.users.UsersForUnitActivity
import com.ixlatix.storagesmartentry.viewmodels.NokeDeviceViewModel
import com.ixlatix.storagesmartentry.views.ActionSheetDialog
import com.ixlatix.storagesmartentry.views.ActionSheetDialogAction
import com.ixlatix.storagesmartentry.views.ConnectionStateButton
import com.ixlatix.storagesmartentry.views.DeleteCell
import com.ixlatix.storagesmartentry.views.DetailCell
import com.ixlatix.storagesmartentry.views.DetailCellDelegate
import com.ixlatix.storagesmartentry.views.NextCell
import com.ixlatix.storagesmartentry.views.SwitchCell
import com.ixlatix.storagesmartentry.views.UnlockCell
import java.io.Serializable
import java.util.Date

/**
 * Acts as the adapter's data source and delegate, and as the delegate for the device controller,
 * the cells and the hold dialogs, so callbacks from all of these come back into this one activity
 * and share its fields.
 */
class UnitDetailActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate,
    UnlockMethodListener, NokeDeviceController.RssiUpdateDelegate,
    DetailCellDelegate, NokeDeviceController.DeviceErrorDelegate,
    SwitchCell.SwitchCellDelegate, AddHoldDelegate, HoldDurationDelegate,
    ScheduleHoldDelegate, HoldActionsDialog.HoldRemovedDelegate {

    //Views
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Assigned in setViews, which onCreate calls before fetchUnit, because fetchUnit's UI callback
     * installs the adapter on it.
     */
    lateinit var recyclerView: RecyclerView
    /**
     * View type codes returned by viewType and switched on in viewHolder; any code viewHolder does
     * not match, DETAIL_CELL included, gets a DetailCell.
     */
    private val SWITCH_CELL = 6
    private val DELETE_CELL = 5
    private val SYNC_CELL = 4
    private val UNLOCK_BUTTON = 3
    private val DETAIL_CELL = 2
    private val BASIC_CELL = 1

    //Data
    lateinit var unit: SEUnit
    /**
     * All devices attached to the unit, empty until fetchUnit runs; many rows are only added when
     * this list is non-empty.
     */
    private var devices = listOf<PersistedNokeDevice>()
    /**
     * The unit's first device as chosen by getFirstDevice; it feeds the voltage, temperature,
     * gateway and date rows and filters RSSI updates by mac.
     */
    private var device: PersistedNokeDevice? = null
    /**
     * Rebuilt as a whole by setRows; a row's position here is its adapter row index, and its title
     * decides the cell type and the tap action.
     */
    var rows = mutableListOf<DetailObject>()

    //IndexPaths
    private var unlockIndex: IndexPath? = null
    /**
     * Recorded in bindData when the matching cell is bound and null until then; didUpdateRssi and
     * methodChanged use these as a sign that their cell exists.
     */
    private var signalStrengthIndex: IndexPath? = null
    private var unlockMethodIndex: IndexPath? = null
    private var unshackleIndex: IndexPath? = null

    //Views for NOKE Devices
    private var unlockMethodLabel: EditText? = null
    /**
     * Buttons and labels taken from the cells as they are bound, so that later callbacks can
     * change them without rebinding; each holds the cell bound most recently for its title.
     */
    private var unlockButton: ConnectionStateButton? = null
    private var unshackleButton: ConnectionStateButton? = null
    private var signalStrengthImage: ImageView? = null
    private var signalStrengthLabel: EditText? = null
    private var locateButton: ConnectionStateButton? = null
    private var holdOpenButton: ConnectionStateButton? = null
    private var requestAccessButton: ConnectionStateButton? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unit_detail)
        // Must run before fetchUnit, whose callback uses recyclerView and the refresh layout.
        setViews()
        intent?.let {
            // A missing extra becomes an empty uuid, which is still looked up; fetchUnit then logs
            // "NO UNIT" if the database returns no model.
            fetchUnit(it.getStringExtra("unitUUID") ?: "")
        } ?: Log.d(TAG, "No unit uuid")
    }

    /**
     * Results come in two steps: SELECT_DEVICE returns the device picked from the lock list, and
     * replaceDevice then starts the scanner under REPLACE_DEVICE; when that succeeds, the unit is
     * reloaded through refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if(resultCode != Activity.RESULT_OK) return
        when(requestCode) {
            SELECT_DEVICE -> {
                data?.getParcelableExtra<PersistedNokeDevice?>("selectedDevice")?.let { device ->
                    replaceDevice(device)
                }
            }
            REPLACE_DEVICE -> {
                refresh()
            }
        }
    }

    /**
     * Re-registers this activity with the shared controller every time it comes to the foreground,
     * so RSSI and error callbacks reach this screen; scanning stays stopped until refresh or
     * fetchUnits restarts it.
     */
    override fun onResume() {
        super.onResume()
        NokeDeviceController.getInstance(this).setRssiDelegate(this)
        NokeDeviceController.getInstance(this).setErrorDelegate(this)
        NokeDeviceController.getInstance(this).stopScanningForAllDevices()
    }

    //Setup Views
    fun setViews() {
        swipeRefreshLayout = findViewById(R.id.swipe_container)
        recyclerView = findViewById(R.id.recycler_view)

        // Pull-to-refresh runs the same reload used after a controller replacement.
        swipeRefreshLayout.setOnRefreshListener {
            refresh()
        }
    }

    /**
     * Clients reload every lock of the user. Other roles reload this unit's lock details, restart
     * scanning, stop the spinner and then call fetchUnit, which rebuilds the rows and the adapter.
     * For clients the rows are not rebuilt here; the adapter is only notified.
     */
    private fun refresh() {
        if(PermissionHelper(this).isClient()) {
            fetchUnits()
        }
        else if(this::unit.isInitialized) {
            // Scanning is paused for the API call and restarted with 3000 in the completion, so
            // every path through getLockDetails resumes it.
            NokeDeviceController.getInstance(this).stopScanning(this)
            getLockDetails(unit.uuid) {
                runOnUiThread {
                    NokeDeviceController.getInstance(this).startScanning(3000)
                    swipeRefreshLayout.isRefreshing = false
                    recyclerView.adapter?.notifyDataSetChanged()
                    fetchUnit(unit.uuid)
                }
            }
        }
    }

    /**
     * Same stop, fetch and restart sequence as refresh, but for all of the user's locks; the
     * optional completion runs on the UI thread before the spinner is cleared.
     */
    private fun fetchUnits(completion: (() -> Unit)? = null) {
        NokeDeviceController.getInstance(this).stopScanning(this)
        ApiClient(this).getLocksByUser {
            runOnUiThread {
                NokeDeviceController.getInstance(this).startScanning(3000)
                completion?.invoke()
                swipeRefreshLayout.isRefreshing = false
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * An API error shows a dialog, but completion still runs, so the caller always ends the
     * refresh.
     */
    private fun getLockDetails(uuid: String, completion: () -> Unit) {
        ApiClient(this).getLockDetails(uuid) { error ->
            error?.let {
                errorDialog(it)
            }
            completion()
        }
    }


    /**
     * Builds the row list for the current role and the selected site. Clients get navigation and
     * action rows. Other roles get device readings first, followed by management and action rows.
     * The order of the add calls and the indexed inserts below decides the on-screen order.
     */
    private fun setRows() {
        SiteHelper.selectedSite(this) { site ->
            val stringDate = DateFormatHelper().date(device?.lastUpdatedDate, true)?.let {date ->
                DateFormatHelper().string(date, DateFormatHelper.DateType.DATE_AND_TIME, true, this)
            } ?: getString(R.string.unknown)

            //CLIENT
            if(PermissionHelper(this).isClient()) {
                //Rows for client
                rows = mutableListOf(
                    DetailObject(
                        getString(R.string.name),
                        false,
                        unit.name
                    ),
                    DetailObject(
                        getString(R.string.users),
                        false,
                        ""
                    ),
                    DetailObject(
                        getString(R.string.activity),
                        false,
                        ""
                    )
                )
                //Add locks string if the unit is rentable
                if(devices.isNotEmpty() && unit.accessType == AccessType.Rentable) {
                    // Clients only see the locks row for a rentable unit that already has devices,
                    // so from this screen a client never reaches the add-controller path.
                    rows.add(
                        DetailObject(
                            getLocksString(),
                            false,
                            ""
                        )
                    )
                }
                if (SiteHelper.allowManagerShares()) {
                    rows.add(
                        DetailObject(
                            getString(R.string.share),
                            false,
                            ""
                        )
                    )
                }
                //Nokedevice Specific
                if(devices.isNotEmpty()) {

                    // The unlock method row is shown to clients only when the one-step unlock
                    // feature is on and the unit is rentable; its value is taken from the first
                    // device.
                    if(FeatureFlagHelper(this).has(FeatureFlagHelper.Feature.OneStepUnlock) &&
                        unit.accessType == AccessType.Rentable) {
                        rows.add(
                            DetailObject(
                                getString(R.string.unlock_method),
                                false,
                                stringValue(devices.first().unlockMethod(this), this)
                            )
                        )
                    }
                    // "unlock" and the other lowercase literal titles are internal keys and not
                    // display text; viewType and bindData match them to button cells.
                    rows.add(
                        DetailObject(
                            "unlock",
                            false,
                            ""
                        )
                    )

                    // Clients get a locate button only for rentable units that have devices.
                    if(unit.accessType == AccessType.Rentable) {
                        rows.add(
                            DetailObject(
                                getString(R.string.locate), false, ""
                            )
                        )
                    }
                }
                UnitDetailActivitySetRowsSiteCallback(this)(site)

                SiteHelper.selectedSite(this) { site ->
                    devices.let {devices ->
                        if(devices.isNotEmpty()) {
                            when(unit.rentalState) {
                                RentalState.Rented -> {
                                    if(PermissionHelper(this).has(PermissionHelper.Permission.OpenManagerShares)
                                        && unit.shareWManagers) {

                                    }
                                    else if(unit.userUUID == SharedPreferencesHelper(this).getUserUUID()
                                        || PermissionHelper(this).has(PermissionHelper.Permission.InstallerAccount) &&
                                        site?.installerAccountsEnabled == true ||
                                        FeatureFlagHelper(this).has(FeatureFlagHelper.Feature.UnlockOverride) &&
                                        PermissionHelper(this).hasOneOf(listOf(
                                            PermissionHelper.Permission.AccessOverrideUnlock,
                                            PermissionHelper.Permission.AccessEmergencyUnlock
                                        ))
                                    ) {}
                                    else {

                                    }
                                }
                                else -> {}
                            }
                        }
                    }
                }
            }
            //API ENDUSER & MANAGER
            else {
                // The base list has eight rows, indexed 0 to 7: name, battery voltage, wired
                // voltage, signal strength, temperature, gateway status, last updated and the
                // locks row. The two voltage rows show formatVoltage(0) when there is no device.
                // Only the name row is built with true, and bindData gives only that row a save
                // delegate.
                rows = mutableListOf(
                    DetailObject(
                        getString(R.string.name),
                        true,
                        unit.name
                    ),
                    DetailObject(
                        getString(R.string.battery_voltage),
                        false,
                        VoltageFormatHelper.formatVoltage(device?.batteryVoltage ?: 0)
                    ),
                    DetailObject(
                        getString(R.string.wired_voltage),
                        false,
                        VoltageFormatHelper.formatVoltage(device?.wiredVoltage ?: 0)
                    ),
                    DetailObject(
                        getString(R.string.signal_strength),
                        false,
                        "",
                        InputType.TYPE_NULL,
                        false
                    ),
                    DetailObject(
                        getString(R.string.temperature),
                        false,
                        device?.temperatureString(this) ?: "Unknown"
                    ),
                    DetailObject(
                        getString(R.string.gateway_status),
                        false,
                        device?.gatewayStatusString(this) ?:"Offline"
                    ),
                    DetailObject(
                        getString(R.string.last_updated),
                        false,
                        stringDate
                    ),
                    DetailObject(
                        getLocksString(),
                        false,
                        ""
                    )
                )

                // Inserted at index 7 while the list still has all eight rows, so it lands just
                // before the locks row. This has to happen before the removals below: with three
                // rows removed, the list would have five entries and add(7) would throw.
                if(unit.accessType != AccessType.Rentable
                    && PermissionHelper(this).has(PermissionHelper.Permission.ManageLocks)) {
                    rows.add(7, DetailObject(getString(R.string.is_exit), false, ""))
                }

                // Each removal builds an object from the same arguments as its list entry above. A
                // row is only dropped if DetailObject equality matches, so both sets of arguments
                // must stay in step, including the "Unknown" and "Offline" fallbacks.
                if(devices.isEmpty() || !PermissionHelper(this).has(PermissionHelper.Permission.SupportViewGateways)) {
                    rows.remove(
                        DetailObject(
                            getString(R.string.temperature),
                            false,
                            device?.temperatureString(this) ?:"Unknown"
                        )
                    )
                    rows.remove(
                        DetailObject(
                            getString(R.string.gateway_status),
                            false,
                            device?.gatewayStatusString(this) ?:"Offline"
                        )
                    )
                    rows.remove(
                        DetailObject(
                            getString(R.string.last_updated),
                            false,
                            stringDate
                        )
                    )
                }
                // Placed at index 1, right after the name. For example, after the removals, [name,
                // battery, wired, signal, is_exit, locks] becomes [name, rental status, battery,
                // wired, signal, is_exit, locks]. Alarms and repeaters get no rental status row.
                if(unit.iconType != HardwareType.Alarm && unit.iconType != HardwareType.Repeater) {
                    rows.add(
                        1, DetailObject(
                            getString(R.string.rental_status),
                            false,
                            unit.rentalState.toString()
                        )
                    )
                }

                // These rows are appended, so they always follow the locks row.
                if(PermissionHelper(this).has(PermissionHelper.Permission.ViewNotes)) {
                    rows.add(
                        DetailObject(
                            getString(R.string.tasks),
                            false,
                            ""
                        )
                    )
                }
                // Replacing a controller needs existing devices and both the manage and the delete
                // permission, because the replacement flow removes a device.
                if(devices.isNotEmpty()
                    && PermissionHelper(this).has(PermissionHelper.Permission.ManageLocks)
                    && PermissionHelper(this).has(PermissionHelper.Permission.DeleteLocks)) {
                    rows.add(
                        DetailObject(
                            getString(R.string.replace_unit_controller),
                            false,
                            ""
                        )
                    )
                }

                // For a rented unit, the unlock rows are added only if at least one of these
                // holds: the user has manager-share access and the unit is shared with managers,
                // the unit's user is the current user, the user has an installer account on a site
                // with installer accounts enabled, or the override flag is on together with
                // override or emergency permission. The empty branch is the case where none of
                // these hold.
                devices.let { devices ->
                    if(devices.isNotEmpty()) {
                        when(unit.rentalState) {
                            RentalState.Rented -> {
                                if(!(PermissionHelper(this).has(PermissionHelper.Permission.OpenManagerShares)
                                        && unit.shareWManagers)
                                    &&
                                    (
                                            !(unit.userUUID == SharedPreferencesHelper(this).getUserUUID()
                                                    || (PermissionHelper(this).has(PermissionHelper.Permission.InstallerAccount) && site?.installerAccountsEnabled == true))
                                                    &&
                                                    !(FeatureFlagHelper(this).has(FeatureFlagHelper.Feature.UnlockOverride) &&
                                                            PermissionHelper(this).hasOneOf(listOf(
                                                                PermissionHelper.Permission.AccessOverrideUnlock,
                                                                PermissionHelper.Permission.AccessEmergencyUnlock
                                                            )))
                                            )) {
                                } else {
                                    rows.add(DetailObject("unlock", false, ""))
                                    if (unit.iconType == HardwareType.Padlock) rows.add(
                                        DetailObject("unshackle", false, "")
                                    )
                                }
                            }
                            else -> {
                                // Units that are not rented always get the unlock row when they
                                // have devices; only padlocks also get an unshackle row.
                                rows.add(DetailObject("unlock", false, ""))
                                if (unit.iconType == HardwareType.Padlock) rows.add(
                                    DetailObject("unshackle", false, "")
                                )

                            }
                        }
                    }
                }



                // canAddHold returns true if any one of the unit's devices allows a hold.
                if(devices.isNotEmpty() && canAddHold()) {
                    rows.add(
                        DetailObject(
                            "hold_open",
                            false,
                            ""
                        )
                    )
                }
                if(devices.isNotEmpty()) rows.add(
                    DetailObject(
                        getString(R.string.locate),
                        false,
                        ""
                    )
                )
                if(unit.shareWManagers) rows.add(
                    DetailObject(
                        getString(R.string.decline_share),
                        false,
                        ""
                    )
                )
                // The request access button is only offered on rented units, and only to holders
                // of the manager-share permission while the request access feature is enabled.
                if(unit.rentalState == RentalState.Rented && PermissionHelper(this).has(
                        PermissionHelper.Permission.OpenManagerShares) && FeatureFlagHelper(this).has(
                        FeatureFlagHelper.Feature.RequestUnitAccess)) rows.add(
                    DetailObject(
                        getString(R.string.request_access), false, ""
                    )
                )
            }
        }
    }

    /**
     * The database callback fills unit, devices and device, and then builds the rows and a new
     * adapter on the UI thread. It also updates the stored unlock and unshackle buttons from the
     * first device and starts observing that device for changes.
     */
    private fun fetchUnit(unitUUID: String) {
        Log.d(TAG, "Fetching unit with uuid")
        DatabaseHelper(this).fetchUnitByUUID(unitUUID) { model ->
            model?.let {
                this.unit = it.unit
                this.devices = it.devices
                // Cached here so that setRows, which runs inside runOnUiThread, reads the device
                // details for this same unit.
                this.device = it.getFirstDevice(this)
                runOnUiThread {
                    setRows()
                    setupAdapter()
                }

                it.getFirstDevice(this)?.let { device ->
                    this.device = device
                    Log.d(
                        "SETTINGS",
                        "UPDATE BUTTON: ${unlockButton} CONNECTION STATE: ${device.connectionState.ordinal}"
                    )
                    // The stored buttons are null on the first load because no cell has been bound
                    // yet; in that case these calls do nothing.
                    unlockButton?.setConnectionState(device.connectionState.ordinal)
                    unshackleButton?.setConnectionState(device.connectionState.ordinal)
                    observeDevice(device)
                }
            } ?: Log.d(TAG, "NO UNIT")
        }
    }

    /**
     * Subscribes to database changes for one device, tied to this activity's lifecycle. Each
     * emitted device updates both buttons' connection state and replaces their click listeners, so
     * every tap acts on the most recently emitted copy of the device.
     */
    private fun observeDevice(device: PersistedNokeDevice) {
        DatabaseHelper(this).observeDeviceWithUUID(device.uuid) { data ->

            runOnUiThread {
                data?.observe(this, Observer { device ->
                    device?.let { unwrappedDevice ->
                        unlockButton?.setConnectionState(unwrappedDevice.connectionState.ordinal)
                        unlockButton?.setOnClickListener {
                            // The override path applies only to a rentable unit that is rented,
                            // when the user has no installer account but does have the override
                            // flag and an override or emergency permission. All other cases go
                            // straight to a normal unlock.
                            if(unit.accessType == AccessType.Rentable) {
                                if(unit.rentalState == RentalState.Rented &&
                                    !PermissionHelper(this).has(PermissionHelper.Permission.InstallerAccount) &&
                                    FeatureFlagHelper(this).has(FeatureFlagHelper.Feature.UnlockOverride) &&
                                    PermissionHelper(this).hasOneOf(listOf(
                                        PermissionHelper.Permission.AccessOverrideUnlock,
                                        PermissionHelper.Permission.AccessEmergencyUnlock
                                    ))) {
                                    overrideDialog(unwrappedDevice)
                                    return@setOnClickListener
                                }
                            }
                            NokeDeviceController.getInstance(this).clickUnlock(unwrappedDevice, this)
                        }
                        unshackleButton?.setConnectionState(unwrappedDevice.connectionState.ordinal)
                        unshackleButton?.setOnClickListener {
                            NokeDeviceController.getInstance(this).clickUnshackle(unwrappedDevice, this)
                        }
                    }
                })
            }
        }
    }

    /**
     * Offers three ways on: Yes requests a PIN for the unit's user, Emergency opens the reason
     * picker, and Cancel closes. Yes does nothing if the unit has an empty user uuid.
     */
    private fun overrideDialog(device: PersistedNokeDevice) {
        AlertDialog.Builder(this)
            .setTitle(R.string.unit_occupied_title)
            .setMessage(R.string.unit_occupied_request_permission)
            .setPositiveButton(R.string.yes) {_,_ ->
                if(unit.userUUID != "") unlockRequestPin(unit.userUUID)
            }.setNegativeButton(R.string.cancel) { _, _ ->
                //do nothing
            }.setNeutralButton(R.string.emergency) {_,_ ->
                emergencyDialog(device)
            }.create().show()
    }

    /**
     * On success opens the PIN entry screen for this unit; on failure shows the API error instead.
     */
    private fun unlockRequestPin(uuid: String) {
        ApiClient(this).unlockRequestPin(uuid) { error ->
            if (error != null) {
                errorDialog(error)
            } else {
                runOnUiThread {
                    val intent = Intent(this, EnterPinUnlockActivity::class.java)
                    intent.putExtra("unitUUID", unit.uuid)
                    startActivity(intent)

                }
            }
        }
    }


    /**
     * The three fixed reasons send their localized text as the reason. "Other" asks for free text
     * instead, and the cancel action has no handler, so it only closes the sheet.
     */
    private fun emergencyDialog(device: PersistedNokeDevice) {
        val actionSheet = ActionSheetDialog(getString(R.string.select_reason))
        actionSheet.actions = (
            listOf(
                ActionSheetDialogAction(getString(R.string.fire)) {
                    emergencyUnlock(getString(R.string.fire), device)
                },
                ActionSheetDialogAction(getString(R.string.flood)) {
                    emergencyUnlock(getString(R.string.flood), device)
                },
                ActionSheetDialogAction(getString(R.string.tenant_locked_phone_in_unit)) {
                    emergencyUnlock(getString(R.string.tenant_locked_phone_in_unit), device)
                },
                ActionSheetDialogAction(getString(R.string.other)) {
                    customOverrideReasonDialog(device)
                },
                ActionSheetDialogAction(getString(R.string.cancel)),
            )
        )
        actionSheet.show(supportFragmentManager, "emergencyDialog")
    }

    private fun customOverrideReasonDialog(device: PersistedNokeDevice) {
        val parent = LinearLayout(this)
        parent.orientation = LinearLayout.VERTICAL
        val input = EditText(this)

        input.setSingleLine()
        // Plain text input with sentence capitalisation.
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        parent.addView(input)

        val dialog = android.app.AlertDialog.Builder(this)
            .setMessage(R.string.emergency_override_reason)
            .setPositiveButton(R.string.unlock
            ) { _, _ ->
                val reason = input.text.toString()
                // Only spaces are stripped for this test: "   " is rejected with a toast, while "
                // fire " is accepted and sent with its spaces kept.
                if (reason.replace(" ", "") == "") {
                    toast(this, getString(R.string.reason_cannot_be_blank))
                } else {
                    emergencyUnlock(reason, device)
                }
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                //do nothing
            }
            .setView(parent)
            .create()
        // The dialog cannot be dismissed from outside, so only Unlock or Cancel closes it.
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Emergency unlocks pass the device mac and the reason to the controller, unlike the normal
     * button, which passes the device object.
     */
    private fun emergencyUnlock(reason: String, device: PersistedNokeDevice) {
        NokeDeviceController.getInstance(this).clickUnlock(device.mac, this, reason)
    }

    /**
     * Serves as both the row title and the key it is matched against. For example, with two
     * devices it gives the locks string followed by ": 2", and with none the add-controller
     * string. Because it reads devices each time it is called, the rows must be rebuilt whenever
     * the device list changes, or the stored title would stop matching.
     */
    private fun getLocksString(): String {
        if (devices.isEmpty()) return getString(R.string.add_unit_controller)
        return "${getString(R.string.locks)}: ${devices.size}"
    }

    //Setup Adapter
    private fun setupAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = SectionedAdapter(this, this)
        adapter.setDelegate(this)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    //Adapter Data Source
    override fun numberOfSections(): Int {
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.size
    }

    /**
     * Inflates the cell for a code from viewType; UNLOCK_BUTTON cells host every action button,
     * not only unlock.
     */
    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return when(viewType) {
            SWITCH_CELL -> SwitchCell(layoutInflater.inflate(R.layout.switch_cell, parent, false))
            BASIC_CELL -> NextCell(layoutInflater.inflate(R.layout.next_cell, parent, false))
            UNLOCK_BUTTON -> UnlockCell(layoutInflater.inflate(R.layout.unlock_cell, parent, false))
            DELETE_CELL -> DeleteCell(layoutInflater.inflate(R.layout.delete_cell, parent, false))
            else -> DetailCell(layoutInflater.inflate(R.layout.detail_cell, parent, false))
        }
    }

    /**
     * Dispatches on the row title, and the first matching branch wins. Each branch casts with as?,
     * so if viewType gives a row a different cell type, the branch does nothing and no error is
     * raised.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        val obj = rows[indexPath.row]

        when(obj.title) {
            // Only the name row passes this activity as its delegate, so saves from that cell
            // arrive in saveTapped.
            getString(R.string.name) -> {
                (holder as? DetailCell)?.setup(obj, this)
            }
            // The switch reflects unit.isExit. The title is passed as the delegate key, and
            // switchValueChanged compares it against the same string.
            getString(R.string.is_exit) -> {
                val cell = holder as? SwitchCell
                cell?.setup(unit.isExit)
                cell?.textView?.text = obj.title
                cell?.setDelegate(this, obj.title, indexPath)
            }
            getLocksString(), getString(R.string.activity),
                getString(R.string.replace_unit_controller), getString(R.string.tasks) -> (holder as? NextCell)?.textView?.text = obj.title
            "unlock" -> {
                (holder as? UnlockCell)?.let { unlockCell ->
                    unlockIndex = indexPath
                    unlockButton = unlockCell.button
                    unlockCell.button.setHardwareType(devices.firstOrNull()?.hwType ?: HardwareType.Unit)
                }
            }
            getString(R.string.locate) -> {
                (holder as? UnlockCell)?.let { cell ->
                    locateButton = cell.button
                    cell.button.setButtonTitle(obj.title)
                    cell.button.isEnabled = true
                    cell.button.setOnClickListener {
                        clickLocate()
                    }
                }
            }
            "hold_open" -> {
                (holder as? UnlockCell)?.let { cell ->
                    holdOpenButton = cell.button
                    cell.button.setButtonTitle(obj.title)
                    updateHoldButton()
                }
            }
            getString(R.string.decline_share) -> {
                (holder as? UnlockCell)?.let { cell ->
                    cell.button.setButtonTitle(obj.title)
                    cell.button.isEnabled = true
                    cell.button.setOnClickListener {
                        declineShareDialog()
                    }
                }
            }
            getString(R.string.users) -> {
                (holder as? NextCell)?.textView?.text = obj.title
                (holder as? NextCell)?.underline?.visibility = View.VISIBLE
            }
            // The row keeps its "share" title so that itemTapped still matches it; only the
            // displayed text and color change. A shared unit shows red revoke text, and an
            // unshared one shows blue share text.
            getString(R.string.share) -> {
                Log.d(TAG, "SHARE MANAGER: ${unit.shareWManagers}")
                if(unit.shareWManagers) {
                    (holder as? NextCell)?.textView?.text = getString(R.string.revoke_access_site)
                    (holder as? NextCell)?.textView?.setTextColor(ContextCompat.getColor(this, R.color.nokeRed))
                }
                else {
                    (holder as? NextCell)?.textView?.text = getString(R.string.share_access_site)
                    (holder as? NextCell)?.textView?.setTextColor(ContextCompat.getColor(this, R.color.nokeBlue))
                }
                (holder as? NextCell)?.underline?.visibility = View.VISIBLE

            }
            // The image and label stored here are filled in later by didUpdateRssi; until the
            // first RSSI update arrives they keep the cell's setup values.
            getString(R.string.signal_strength) -> (holder as? DetailCell)?.let { cell ->
                cell.setup(obj)
                signalStrengthImage = cell.signalStrengthImage
                signalStrengthLabel = cell.editText
                signalStrengthIndex = indexPath
            }
            getString(R.string.checkout) -> (holder as? DeleteCell)?.let {
                it.delete.text = getString(R.string.checkout)
                it.delete.setOnClickListener {
                    checkoutTapped()
                }
            }
            // The stored label is rewritten by methodChanged after the user picks a new method.
            getString(R.string.unlock_method) -> {
                (holder as? DetailCell)?.let { cell ->
                    cell.setup(obj)
                    unlockMethodIndex = indexPath
                    unlockMethodLabel = cell.editText
                }
            }
            "unshackle" -> (holder as? UnlockCell)?.let { cell ->
                unshackleIndex = indexPath
                unshackleButton = cell.button
                cell.button.setHardwareType(devices.firstOrNull()?.hwType ?: HardwareType.Unit)
                cell.button.setCommandType(ConnectionStateButton.CommandType.Unshackle)
            }
            getString(R.string.request_access) -> {
                (holder as? UnlockCell)?.let { cell ->
                    requestAccessButton = cell.button
                    cell.button.setButtonTitle(obj.title)
                    cell.button.isEnabled = true
                    cell.button.setOnClickListener {
                        clickRequestAccess()
                    }
                }
            }
            else -> {
                (holder as? DetailCell)?.setup(obj)
            }
        }
    }

    /**
     * Falls back to an empty string when the interface's default returns null.
     */
    override fun titleForHeader(section: Int): String {
        return super<AdapterDataSource>.titleForHeader(section) ?: ""
    }

    /**
     * Must match bindData's casts. For example, locate, decline share, hold open and request
     * access all need UNLOCK_BUTTON because bindData expects an UnlockCell for each of them.
     * Titles not listed, such as the readings and the unlock method, get DETAIL_CELL.
     */
    override fun viewType(indexPath: IndexPath): Int {
        val obj = rows[indexPath.row]

        return when(obj.title) {
            getString(R.string.is_exit) -> SWITCH_CELL
            getLocksString(), getString(R.string.users), getString(R.string.activity),
            getString(R.string.share), getString(R.string.replace_unit_controller), getString(R.string.tasks) -> {
                BASIC_CELL
            }
            "unlock", "unshackle", getString(R.string.locate), getString(R.string.decline_share), "hold_open" -> {
                UNLOCK_BUTTON
            }
            getString(R.string.request_access) -> UNLOCK_BUTTON
            getString(R.string.checkout) -> DELETE_CELL
            else -> DETAIL_CELL
        }
    }

    override fun viewForHeader(section: Int): RecyclerView.ViewHolder? {
        return super<AdapterDataSource>.viewForHeader(section)
    }

    override fun bindHeaderData(holder: RecyclerView.ViewHolder, section: Int) {
        super<AdapterDataSource>.bindHeaderData(holder, section)
    }

    //Adapter Delegate
    override fun itemTapped(indexPath: IndexPath) {
        val obj = rows[indexPath.row]
        when(obj.title) {
            getLocksString() -> {
                // With no devices, non-clients go to the scanner in add mode with a count of 0.
                // Clients stop here, although setRows never shows them this row without devices.
                if(devices.isEmpty()) {
                    if(PermissionHelper(this).isClient()) return
                    val intent = Intent(this, ScanLockActivity::class.java)
                    intent.putExtra("mode", "Add")
                    intent.putExtra("deviceCount", devices.size)
                    intent.putExtra("unitName", unit.name)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, UnitLocksActivity::class.java)
                    intent.putExtra("unitUUID", unit.uuid)
                    intent.putExtra("unitUserUUID", unit.userUUID)
                    intent.putExtra("unitName", unit.name)
                    // The ordinal is sent as a nullable Serializable, so a unit without a rental
                    // state sends null.
                    intent.putExtra("rentalState", unit.rentalState?.ordinal as Serializable?)
                    intent.putExtra("sharedWithManager", unit.shareWManagers)
                    intent.putExtra("deviceCount", devices.size)
                    startActivity(intent)
                }
            }
            getString(R.string.users) -> {
                val intent = Intent(this, UsersForUnitActivity::class.java)
                intent.putExtra("unitUUID", this.unit.uuid)
                startActivity(intent)
            }
            getString(R.string.activity) -> {
                val intent = Intent(this, UnitActivity::class.java)
                intent.putExtra("unitUUID", this.unit.uuid)
                startActivity(intent)
            }
            getString(R.string.share) -> {
                if(unit.shareWManagers) tappedRevoke() else tappedShare()
            }
            getString(R.string.replace_unit_controller) -> {
                replaceUnitControllerTapped()
            }
            getString(R.string.unlock_method) -> {
                showUnlockMethodFragment()
            }
            getString(R.string.tasks) -> {
                showUnitNotes()
            }
        }
    }

    /**
     * The unlock method picker cannot be dismissed from outside.
     */
    private fun showUnlockMethodFragment() {
        val fragment = UnlockMethodFragment()
        fragment.isCancelable = false
        fragment.show(supportFragmentManager, "unlockMethod")
    }

    /**
     * Confirms before asking the API to stop sharing this one unit with managers; the dialog can
     * only be closed with its buttons.
     */
    fun tappedRevoke () {
        android.app.AlertDialog.Builder(this)
            .setTitle(getString(R.string.remove_access))
            .setMessage(getString(R.string.remove_access_site_confirm, unit.name))
            .setPositiveButton(getString(R.string.yes)
            ) { _, _ ->
                // On success the share row flips between revoke and share.
                ApiClient(this).shareWithManager(listOf(unit.uuid), false, UnitDetailActivityRevokeCallback(this))
            }
            .setNegativeButton(getString(R.string.no)) { _, _ ->
                //do nothing
            }
            .create().apply {
                setCancelable(false)
                show()
            }
    }

    /**
     * Same flow as revoking, except that the share flag is left at the API call's default value.
     */
    fun tappedShare() {
        android.app.AlertDialog.Builder(this)
            .setTitle(getString(R.string.share_unit))
            .setMessage(getString(R.string.share_access_site_confirm, unit.name))
            .setPositiveButton(getString(R.string.yes)
            ) { _, _ ->
                ApiClient(this).shareWithManager(listOf(unit.uuid), completion = UnitDetailActivityShareCallback(this))
            }
            .setNegativeButton(getString(R.string.no)) { _, _ ->
                //do nothing
            }
            .create().apply {
                setCancelable(false)
                show()
            }
    }

    //Edit Cell
    override fun saveTapped(title: String, value: String) {
        editUnit(value)
    }



    /**
     * On success, the in-memory unit is renamed and written to the database. The rows are not
     * rebuilt here, so the name shown changes only on the next rebuild of the rows.
     */
    fun editUnit(name: String) {
        ApiClient(this).editUnit(unit.uuid, name) { error ->
            if(error != null) {
                runOnUiThread {
                    errorDialog(error)
                }
            }
            else {
                unit.name = name
                DatabaseHelper(this).updateUnit(unit)
            }
        }
    }

    //IMPLEMENTS RSSIUpdateDelegate
    override fun didUpdateRssi(noke: NokeDevice) {
        // Ignores other locks' updates; only the first device's mac counts.
        if(noke.mac != device?.mac) return
        // Only non-client rows include the signal strength cell, so client screens return here.
        if(signalStrengthIndex == null) {
            return
        }
        val viewModel = NokeDeviceViewModel(noke, this)

        signalStrengthImage?.setImageDrawable(viewModel.rssiDrawable())
        signalStrengthLabel?.setText(viewModel.rssiString())
    }

    /**
     * Asks for confirmation before checking the unit out.
     */
    fun checkoutTapped() {
        AlertDialog.Builder(this)
            .setTitle(R.string.checkout)
            .setMessage(R.string.checkout_confirm)
            .setPositiveButton(R.string.checkout) {_,_ ->
                checkout(unit.uuid)
            }
            .setNegativeButton(R.string.cancel) {_,_ ->
                //do nothing
            }.create().show()
    }

    /**
     * Shows either the API error or a success dialog, both on the UI thread.
     */
    fun checkout(unitUUID: String) {
        ApiClient(this).userCheckout(unitUUID) { error ->
            if(error != null) {
                runOnUiThread {
                    errorDialog(error)
                }
            }
            else {
                runOnUiThread {
                    checkoutSuccessDialog()
                }
            }
        }
    }

    fun checkoutSuccessDialog () {
        AlertDialog.Builder(this)
            .setTitle(R.string.success)
            .setMessage(R.string.checkout_success_message)
            .setPositiveButton(R.string.ok) {dialog, _ ->
                dialog.dismiss()
            }.create().show()
    }

    override fun showBluetoothErrorDialog(mac: String) {
        checkLockNoBluetooth(mac)
    }

    /**
     * Builds and shows the dialog on the UI thread and skips it while the activity is finishing.
     * Any exception from show is caught and logged.
     */
    override fun showErrorDialog(message: String) {
        runOnUiThread {
            val dialog = android.app.AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(message)
                .setNegativeButton(R.string.ok) {_,_ ->

                }.create()
            try {
                if(!this.isFinishing) {
                    dialog.show()
                }
            } catch (e: Exception) {
                Log.e("DIALOG", "Bad Token Exception")
            }
        }

    }

    override fun showErrorDialog(error: SEError) {
        errorDialog(error)
    }

    override fun locationAccessNotGranted() {

    }

    /**
     * Stores the chosen method under the first device's mac, so at least one device is required;
     * the unlock method row that leads here is only added when devices is non-empty.
     */
    override fun methodChanged(method: UnlockMethod) {
        SharedPreferencesHelper(this).setUnlockMethodForMac(method, devices.first().mac)
        unlockMethodIndex?.let {
            // The label is refreshed by reading the method back through unlockMethod, and only
            // once its cell has been bound.
            unlockMethodLabel?.setText(devices.firstOrNull()?.unlockMethod(this)?.let { method ->
                stringValue(method, this)
            })
        }
    }

    /**
     * Always uses the first device. Clients go through the self-service locate call and other
     * roles through the manager call; with no devices, nothing happens.
     */
    fun clickLocate () {
        Log.d("LOCATE", "Locate Tapped")
        val firstDevice = devices.firstOrNull()
        firstDevice?.uuid?.let { uuid ->
            if(PermissionHelper(this).isClient()) {
                selfLockLocate(uuid)
            }
            else {
                locateLock(uuid)
            }
        }

    }

    private fun declineShareDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.decline_share)
            .setMessage(R.string.decline_share_confirm)
            .setPositiveButton(R.string.yes
            ) { _, _ ->
                removeManagerShare()
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                //do nothing
            }
            .create().apply {
                show()
            }
    }

    /**
     * On success, rebuilds the rows from the current unit and then reloads everything through
     * refresh.
     */
    private fun removeManagerShare() {
        ApiClient(this).removeManagerShare(unit.uuid) { error ->
            if (error != null) {
                errorDialog(error)
            } else {
                setRows()
                runOnUiThread {
                    refresh()
                }
            }
        }
    }

    /**
     * Both locate calls show the same beep dialog on success and the API error on failure.
     */
    private fun locateLock(uuid: String) {
        ApiClient(this).locateLock(uuid) { error ->
            if (error == null) {
                runOnUiThread {
                    showLocatingDialog(this)
                }
            } else {
                errorDialog(error)
            }
        }

    }

    private fun selfLockLocate(uuid: String) {
        ApiClient(this).selfLockLocate(uuid) { error ->
            if (error == null) {
                runOnUiThread {
                    showLocatingDialog(this)
                }
            } else {
                errorDialog(error)
            }
        }

    }

    /**
     * Same guard as showErrorDialog: nothing is shown while the activity is finishing, and
     * failures from show are logged.
     */
    private fun showLocatingDialog(activity: UnitDetailActivity) {
        val dialog = android.app.AlertDialog.Builder(activity)
            .setTitle(R.string.locating_unit)
            .setMessage(R.string.unit_controller_beep)
            .setNegativeButton(R.string.ok) { _, _ ->
            }.create()
        try {
            if(!activity.isFinishing) {
                dialog.show()
            }
        } catch (e: Exception) {
            Log.e("DIALOG", "Bad Token Exception")
        }
    }

    /**
     * With more than one device, the user first picks one from a selection-only lock list, and the
     * result comes back as SELECT_DEVICE. With exactly one device, the replacement starts right
     * away. With none, nothing happens.
     */
    private fun replaceUnitControllerTapped() {
        if(devices.size > 1) {
            val intent = Intent(this, UnitLocksActivity::class.java)
            intent.putExtra("selecting", true)
            intent.putExtra("unitUUID", unit.uuid)
            intent.putExtra("hideButtons", true)
            intent.putExtra("unitName", unit.name)
            intent.putExtra("rentalState", unit.rentalState?.ordinal as Serializable?)
            startActivityForResult(intent, SELECT_DEVICE)
        }
        else {
            devices.firstOrNull()?.let {
                replaceDevice(it)
            }
        }
    }

    /**
     * Opens the scanner in add mode with the device to be removed. A successful result under
     * REPLACE_DEVICE then reloads the unit.
     */
    private fun replaceDevice(device: PersistedNokeDevice) {
        val intent = Intent(this, ScanLockActivity::class.java)
        intent.putExtra("mode", "Add")
        intent.putExtra("unitName", unit.name)
        intent.putExtra("deviceCount", devices.size)
        intent.putExtra("deviceToRemove", device)
        startActivityForResult(intent, REPLACE_DEVICE)
    }

    /**
     * Only the exit switch is handled. The Boolean overload of editUnit is used, and on success
     * the flag is saved both on the in-memory unit and in the database.
     */
    override fun switchValueChanged(key: String, value: Boolean, index: IndexPath?) {
        if(key == getString(R.string.is_exit)) {
            ApiClient(this).editUnit(unit.uuid, value) { error ->
                if(error == null) {
                    unit.isExit = value
                    DatabaseHelper(this).updateUnit(unit)
                }
                else errorDialog(error)
            }
        }
    }

    /**
     * Asks for confirmation before sending an access request to the unit's user.
     */
    private fun clickRequestAccess() {
        AlertDialog.Builder(this)
            .setTitle(R.string.request_access)
            .setMessage(R.string.request_access_confirm)
            .setPositiveButton(R.string.yes) { _, _ ->
                requestAccess()
            }
            .setNegativeButton(R.string.cancel) {_,_ ->
                //do nothing
            }.create().show()
    }

    private fun requestAccess() {
        // Sends both the unit's user uuid and the unit uuid; success shows a confirmation dialog
        // on the UI thread.
        ApiClient(this).requestManagerAccess(unit.userUUID, unit.uuid) { error ->
            if (error != null) {
                errorDialog(error)
            } else {
                runOnUiThread {
                    showSuccessDialog()
                }
            }
        }
    }

    private fun showSuccessDialog() {
        android.app.AlertDialog.Builder(this)
            .setTitle(R.string.success)
            .setMessage(R.string.access_requested)
            .setPositiveButton(R.string.ok) { _, _ ->
                //do nothing
            }.create().show()
    }

    /**
     * An existing hold opens its actions dialog; with no hold, a lock uuid opens the add-hold
     * dialog; with neither, nothing happens.
     */
    fun holdButtonTapped(hold: SEHold?, lockUUID: String?) {
        hold?.let {
            holdActionsDialog(it)
        } ?: run {
            lockUUID?.let {
                addHoldDialog(it)
            }
        }
    }

    /**
     * The add-hold dialog reports back through holdOpenTapped, setTimeTapped and setScheduleTapped
     * below, all for the given lock.
     */
    private fun addHoldDialog(lockUUID: String) {
        val dialog = AddHoldDialog().apply {
            setDelegate(this@UnitDetailActivity)
            setLockUUID(lockUUID)
        }
        dialog.show(supportFragmentManager, "addHold")
    }

    private fun holdActionsDialog(hold: SEHold) {
        val dialog = HoldActionsDialog().apply {
            setHold(hold)
            setDelegate(this@UnitDetailActivity)
        }
        dialog.show(supportFragmentManager, "holds")
    }

    //HoldRemovedDelegate
    override fun holdRemoved() {
        updateHoldButton()
    }

    //AddHoldDelegate
    override fun holdOpenTapped(lockUUID: String) {
        // Starts a hold without an end date argument; on success the hold button is redrawn.
        ApiClient(this).holdOpen(lockUUID) { error ->
            error?.let {
                errorDialog(it)
            } ?: run {
                runOnUiThread {
                    updateHoldButton()
                }
            }
        }
    }

    /**
     * The duration dialog cannot be dismissed from outside; its chosen date comes back through
     * endDateSelected.
     */
    override fun setTimeTapped(lockUUID: String) {
        val dialog = HoldDurationDialog().apply {
            isCancelable = false
            setLockUUID(lockUUID)
            setDelegate(this@UnitDetailActivity)
        }
        dialog.show(supportFragmentManager, "holdDuration")
    }

    override fun setScheduleTapped(lockUUID: String) {
        val dialogFragment = ScheduleHoldDialog().apply {
            setLockUUID(lockUUID)
            setDelegate(this@UnitDetailActivity)
            isCancelable = false
        }
        dialogFragment.show(supportFragmentManager, "scheduleHold")
    }

    //HoldDurationDelegate
    override fun endDateSelected(lockUUID: String, date: Date) {
        // Same hold request as holdOpenTapped, but with the chosen end date.
        ApiClient(this).holdOpen(lockUUID, date) { error ->
            error?.let {
                errorDialog(it)
            } ?: run {
                runOnUiThread {
                    updateHoldButton()
                }
            }
        }

    }
    //Schedule Hold Delegate
    override fun datesSelected(lockUUID: String, startDate: Date, endDate: Date) {
        // Schedules a hold between the two dates. A future hold then shows as scheduled in
        // updateHoldButton.
        ApiClient(this).scheduleHold(lockUUID, startDate, endDate)  { error ->
            error?.let {
                errorDialog(it)
            } ?: run {
                runOnUiThread {
                    updateHoldButton()
                }
            }
        }

    }

    /**
     * Returns true as soon as one device allows a hold; with no devices, returns false.
     */
    private fun canAddHold(): Boolean {
        devices.forEach {device ->
            if(device.canAddHold(this)) return true
        }
        return false
    }

    /**
     * Calls completion once for each device that reports back. With two devices, the button is
     * therefore redrawn twice, and the last result to arrive decides what it shows.
     */
    private fun hold(completion: (SEHold?) -> Unit) {
        devices.forEach {device ->
            device.hold(this) { hold ->
                completion(hold)
            }
        }
    }

    /**
     * Returns the first device that allows a hold, or null; its uuid is the target for a new hold.
     */
    private fun getHoldDevice(context: Context) : PersistedNokeDevice? {
        devices.forEach {device ->
            if(device.canAddHold(context)) return device
        }
        return null
    }

    /**
     * Sets the button from the hold passed in: a future hold shows yellow "scheduled", a current
     * hold shows green "close", and no hold shows red "hold open". The click listener captures
     * this same hold, so a tap opens the actions dialog for it, or the add dialog when there is
     * none.
     */
    private fun updateHoldButton() {
        hold {hold ->
            Log.d(TAG, "update hold button")
            runOnUiThread {
                holdOpenButton?.setOnClickListener {
                    val device = getHoldDevice(this)
                    holdButtonTapped(hold, device?.uuid)
                }
            }
            hold?.let {
                if(it.isInFuture) {
                    holdOpenButton?.background?.setColorFilter(getColorHelper(R.color.warningYellow), PorterDuff.Mode.SRC_ATOP)
                    holdOpenButton?.setText(R.string.scheduled)
                }
                else {
                    holdOpenButton?.background?.setColorFilter(getColorHelper(R.color.unlockedGreen), PorterDuff.Mode.SRC_ATOP)
                    holdOpenButton?.setText(R.string.close)
                }
            } ?: run {
                holdOpenButton?.background?.setColorFilter(getColorHelper(R.color.nokeRed), PorterDuff.Mode.SRC_ATOP)
                holdOpenButton?.setText(R.string.hold_open)

            }
        }
    }

    /**
     * TAG is used for this screen's log lines; the two request codes tell onActivityResult which
     * flow returned.
     */
    companion object {
        val TAG: String = UnitDetailActivity::class.java.simpleName
        private const val SELECT_DEVICE = 10
        private const val REPLACE_DEVICE = 11
    }

    /**
     * Passes the whole unit object to the notes screen, rather than only its uuid.
     */
    private fun showUnitNotes() {
        val intent = Intent(this, UnitNotesActivity::class.java)
        intent.putExtra("unit", unit)
        startActivity(intent)
    }

}
