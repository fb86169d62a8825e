/*
 * Shows one lock device's details and actions, loaded from the local database by the MAC passed in
 * the intent, as a single-section list driven by SectionedAdapter. setRows builds an ordered list
 * of DetailObject rows from the device and the user's permissions, and viewType, viewHolder,
 * bindData and itemTapped all branch on the same row titles, so a title decides the cell layout,
 * how it is bound and what a tap does. Edits such as name, type, location, MAC, switches, photo,
 * delete and transfer go to the server through ApiClient first and are written to the local
 * database only when the call reports no error. Controller delegate callbacks deliver RSSI, errors
 * and disconnects, while a database observer feeds each stored device change into updateButtons to
 * keep the unlock and reboot buttons current. Picker, photo and unit-selection screens report back
 * through onActivityResult using the companion request codes.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.extensions.checkLockNoBluetooth
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.ImageType
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.DetailObject
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.firmware.UpdateFirmwareActivity
import com.ixlatix.storagesmartentry.ui.images.CaptureImageActivity
import com.ixlatix.storagesmartentry.ui.images.ImageDetailDialogFragment
import com.ixlatix.storagesmartentry.ui.install.TestAccessCodesActivity
import com.ixlatix.storagesmartentry.viewmodels.NokeDeviceViewModel
import com.ixlatix.storagesmartentry.viewmodels.PersistedNokeDeviceViewModel
import com.ixlatix.storagesmartentry.views.ConnectionStateButton
import com.ixlatix.storagesmartentry.views.DeleteCell
import com.ixlatix.storagesmartentry.views.DetailCell
import com.ixlatix.storagesmartentry.views.DetailCellDelegate
import com.ixlatix.storagesmartentry.views.EditImageCell
import com.ixlatix.storagesmartentry.views.EditImageCellDelegate
import com.ixlatix.storagesmartentry.views.ManufacturingInfoCell
import com.ixlatix.storagesmartentry.views.NextCell
import com.ixlatix.storagesmartentry.views.SwitchCell
import com.ixlatix.storagesmartentry.views.UnlockCell

import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is both data source and delegate for its own SectionedAdapter and passes itself as
 * the delegate to cells, the device controller and the RSSI and error callbacks, so all list, cell
 * and Bluetooth events arrive here.
 */
class DeviceDetailActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, NokeDeviceController.DeviceControllerDelegate, DetailCellDelegate, NokeDeviceController.DeviceErrorDelegate, NokeDeviceController.RssiUpdateDelegate, SwitchCell.SwitchCellDelegate, EditImageCellDelegate {

    /**
     * View type ids returned by viewType and turned into holders by viewHolder; they must stay
     * distinct, and any id not handled in viewHolder falls back to a DetailCell.
     */
    val BASIC_CELL = 1

    val UNLOCK_CELL = 2

    val DELETE_CELL = 3

    val DETAIL_CELL = 4

    val SWITCH_CELL = 5

    var IMAGE_CELL = 6

    val MANUFACTURING_CELL = 7

    /**
     * Unit user id from the intent; setRows compares it with the signed-in user's id to decide
     * whether a rented unit keeps its unlock row.
     */
    private var unitUserUUID: String? = null

    /**
     * User-facing location label chosen in the picker; updateDevice converts it with
     * serverLocationString, and while it is null the stored installLocation is sent unchanged.
     */
    private var selectedLocation: String? = null

    /**
     * Captured from the reboot row in bindData, so it stays null until that row has been bound at
     * least once.
     */
    private var rebootButton: ConnectionStateButton? = null

    /**
     * Captured from the unlock row in bindData; updateButtons updates it only once it is non-null.
     */
    private var unlockButton: ConnectionStateButton? = null

    /**
     * Edit text of the Location row, kept so onActivityResult can show the picked location before
     * it is saved.
     */
    private var selectedLocationEditText: EditText? = null

    /**
     * Edit text of the Type row, kept so onActivityResult can show the picked hardware type before
     * it is saved.
     */
    private var selectedHardwareType: EditText? = null

    /**
     * Signal views taken from the signal strength cell; didUpdateRssi writes to them directly
     * instead of rebinding the row through the adapter.
     */
    private var signalStrengthImage: ImageView? = null

    private var signalStrengthLabel: EditText? = null

    /**
     * Set when the signal strength row is bound; didUpdateRssi treats a null value as the row not
     * being on screen yet and skips the update.
     */
    private var signalStrengthIndex: IndexPath? = null

    private lateinit var recyclerView: RecyclerView

    /**
     * Assigned in setupAdapter once the device has loaded.
     */
    lateinit var adapter: SectionedAdapter

    /**
     * Assigned in setupAdapter; reading it earlier throws because it is lateinit, which is why
     * deviceSet guards the RSSI callback that may arrive first.
     */
    lateinit var device: PersistedNokeDevice

    /**
     * Becomes true together with the device assignment, letting callbacks check whether device can
     * be read.
     */
    private var deviceSet = false

    /**
     * Ordinal of RentalState from the intent, 0 when absent; setRows compares it with
     * RentalState.Rented.ordinal.
     */
    var unitRentalState = 0

    /**
     * While true, updateButtons leaves the reboot button's state alone; cleared by a disconnect, a
     * Bluetooth error or an error dialog.
     */
    private var isUnlocking = false

    /**
     * While true, updateButtons leaves the unlock button's state alone; cleared by the same events
     * as isUnlocking.
     */
    private var isRebooting = false

    /**
     * First object of the manufacturing data array from the server; null until
     * getManufacturingData receives a non-empty array, and handed as-is to the manufacturing cell.
     */
    private var manufacturingData: JSONObject? = null

    /**
     * Ordered rows of the only section: a row's position is its IndexPath.row and its title
     * selects the cell, so list order equals screen order.
     */
    private var rows = mutableListOf<DetailObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_device_detail)
        recyclerView = findViewById(R.id.recycler_view)
        // Registered before the device has loaded, so didUpdateRssi can be called while device is
        // still unset and must check deviceSet.
        NokeDeviceController.getInstance(this).setRssiDelegate(this)

        val intent = intent

        if(intent != null) {
            // A missing extra gives 0, which is compared with RentalState.Rented.ordinal in
            // setRows.
            unitRentalState = intent.getIntExtra("rentalState", 0)
            if (intent.hasExtra("unitUserUUID")) {
                unitUserUUID = intent.getStringExtra("unitUserUUID")
            }
            // A missing MAC reaches fetchDevice as null, which then loads nothing and the list is
            // never given an adapter.
            val mac = intent.getStringExtra("mac")
            fetchDevice(mac)
        }
    }

    override fun onResume() {
        super.onResume()

        // Registering again on each resume makes this activity the receiver of RSSI and error
        // callbacks whenever it returns to the front.
        NokeDeviceController.getInstance(this).setRssiDelegate(this)
        NokeDeviceController.getInstance(this).setErrorDelegate(this)
    }

    override fun numberOfSections(): Int {
        // Everything is in one section, so every method here indexes rows by IndexPath.row alone.
        return 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped without any message; the request code then
        // decides which screen is answering.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_ITEM) {
                // Both pickers share SELECT_ITEM, so the selectType extra in the returned data
                // tells the hardware and location cases apart.
                if (data != null && data.hasExtra("selectType")) {
                    val type = data.getStringExtra("selectType")
                    if(type == "Hardware") {
                        if(data.hasExtra("selectedType")) {
                            val selectedType = data.getStringExtra("selectedType")
                            // The returned type string is parsed with HardwareType.fromString and
                            // shown in its user-facing form; nothing is sent to the server until
                            // the row is saved.
                            selectedHardwareType?.setText(HardwareType.userFacingValue(HardwareType.fromString(selectedType)))
                        }
                    }
                    else if(type == "Location") {
                        if(data.hasExtra("selectedLocation")) {
                            // Kept in selectedLocation because saveTapped for Location passes no
                            // value and updateDevice reads this field instead.
                            selectedLocation = data.getStringExtra("selectedLocation")
                            selectedLocationEditText?.setText(selectedLocation ?: "")
                        }
                    }
                }
            }
            else if (requestCode == CAPTURE_IMAGE) {
                // The capture screen returns the image as a Uri extra; androidx toFile accepts
                // only file-scheme Uris.
                val imagePath = data?.extras?.get("uri") as? Uri
                if(imagePath != null) {
                    val file = imagePath.toFile()
                    // Matches the API level check in setRows that decides whether the Add Photo
                    // row exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Upload first; only a non-null returned URL is stored locally and
                        // triggers a reload.
                        ApiClient(this).saveImage(ImageType.Lock, device.uuid, file) { imageUrl ->
                            if(imageUrl != null) {
                                updateDeviceUrlAndReloadData(imageUrl)
                            }
                        }
                    }
                }
            }
            else if(requestCode == SELECT_UNIT) {
                if(data != null) {
                    val selectedUnit = data.getStringExtra("selectedUnit")
                    // The transfer is not started until the user confirms in this dialog, which
                    // names the current device and the chosen unit.
                    val alertDialog = AlertDialog.Builder(this)
                        .setTitle(getString(R.string.transfer_unit_controller))
                        .setMessage("${getString(R.string.transfer_unit_controller_confirm)} ${device.name} ${getString(R.string.to_unit)} $selectedUnit? ${getString(R.string.unit_controller_will_be_renamed)}")
                        .setPositiveButton(getString(R.string.transfer)) { dialog, id ->
                            if (selectedUnit != null) {
                                // The selected unit name becomes both the new name and the unit
                                // name of the recreated lock.
                                transferDevice(selectedUnit)
                            }
                        }
                        .setNegativeButton(R.string.cancel) { dialog, id ->
                        }
                        .create()
                    alertDialog.show()
                }
            }
            else {
                // Any other request code with RESULT_OK is only logged.
                Log.d(TAG, "Unhandled request code ${requestCode}")
            }
        }
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.size
    }

    override fun viewType(indexPath: IndexPath): Int {
        // Literal titles such as image, unlock, locate, reboot and delete are internal row ids,
        // while the others are localized strings, so matching follows the current locale; for
        // example the Sync Lock title gives BASIC_CELL, and Name, MAC or Temperature match nothing
        // and end as DETAIL_CELL.
        val item = rows[indexPath.row]
        when(item.title) {
            "image" -> {
                return IMAGE_CELL
            }
            "unlock" -> {
                // Unlock, locate and reboot all use the UnlockCell layout; bindData then
                // configures each button differently.
                return UNLOCK_CELL
            }
            "locate" -> {
                return UNLOCK_CELL
            }
            "reboot" -> {
                return UNLOCK_CELL
            }
            "delete" -> {
                return DELETE_CELL
            }
            getString(R.string.advanced_settings) -> {
                return BASIC_CELL
            }
            getString(R.string.update_firmware) -> {
                return BASIC_CELL
            }
            getString(R.string.transfer_unit_controller) -> {
                return BASIC_CELL
            }
            getString(R.string.lock_diagnostics) -> {
                return BASIC_CELL
            }
            getString(R.string.sync_lock) -> {
                return BASIC_CELL
            }
            getString(R.string.add_photo) -> {
                return BASIC_CELL
            }
            getString(R.string.test_access_codes) -> {
                return BASIC_CELL
            }
            getString(R.string.unit_alarm) -> {
                return SWITCH_CELL
            }
            getString(R.string.front_motion) -> {
                return SWITCH_CELL
            }
            getString(R.string.manufacturing_info) -> {
                return MANUFACTURING_CELL
            }
        }

        return DETAIL_CELL
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        // Each view type id maps to one layout and holder class; an unknown id gets a DetailCell,
        // the same fallback viewType uses.
        if(viewType == IMAGE_CELL) {
            return EditImageCell(layoutInflater.inflate(R.layout.edit_image_cell, parent, false))
        } else if(viewType == BASIC_CELL) {
            return NextCell(layoutInflater.inflate(R.layout.next_cell, parent, false))
        } else if (viewType == UNLOCK_CELL) {
            return UnlockCell(layoutInflater.inflate(R.layout.unlock_cell, parent, false))
        } else if (viewType == DELETE_CELL) {
            return DeleteCell(layoutInflater.inflate(R.layout.delete_cell, parent, false))
        }
        else if(viewType == SWITCH_CELL) {
            return SwitchCell(layoutInflater.inflate(R.layout.switch_cell, parent, false))
        }
        else if(viewType == MANUFACTURING_CELL) {
            return ManufacturingInfoCell(layoutInflater.inflate(R.layout.manufacturing_info_cell_layout, parent, false))
        }

        return DetailCell(layoutInflater.inflate(R.layout.detail_cell, parent, false))
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        val item = rows[indexPath.row]
        // Branches on the same titles as viewType, and each holder is cast with as?, so a holder
        // of the wrong class is silently left unbound rather than crashing.
        when (item.title) {
            "image" -> {
                val editImageCell = holder as? EditImageCell
                editImageCell?.setup(this)
                // The image is downloaded from the stored URL every time this row is bound.
                editImageCell?.downloadImage(this, device.imageUrl)
            }
            getString(R.string.type) -> {
                val detailCell = holder as? DetailCell
                detailCell?.setup(item, this, false)
                // The Type edit text is kept so a hardware type picked in the selector can be
                // shown here.
                selectedHardwareType = detailCell?.editText
            }
            getString(R.string.location) -> {
                val detailCell = holder as? DetailCell
                detailCell?.setup(item, this, false)
                selectedLocationEditText = detailCell?.editText
            }
            getString(R.string.signal_strength) -> {
                val detailCell = holder as? DetailCell
                detailCell?.setup(item)
                signalStrengthImage = detailCell?.signalStrengthImage
                signalStrengthLabel = detailCell?.editText
                // Recording the index marks the signal row as bound, which enables didUpdateRssi
                // to write into the captured views.
                signalStrengthIndex = indexPath
            }
            "unlock" -> {
                val unlockCell = holder as? UnlockCell
                unlockCell?.button?.setHardwareType(device.hwType)
                unlockButton = unlockCell?.button
                // Binding the unlock row applies the current connection state and installs its
                // click handler via updateButtons.
                updateButtons(device)
            }
            "locate" -> {
                val locateCell = holder as? UnlockCell
                // Locate reuses the unlock button layout with its own title and sends a server
                // request through clickLocate rather than a Bluetooth command.
                locateCell?.button?.setButtonTitle("Locate")
                locateCell?.button?.setOnClickListener {
                    clickLocate()
                }
            }
            "reboot" -> {
                val rebootCell = holder as? UnlockCell
                // The command type is set before the hardware type and state so the button shows
                // as a reboot control.
                rebootCell?.button?.setCommandType(ConnectionStateButton.CommandType.Reboot)
                rebootCell?.button?.setHardwareType(device.hwType)
                rebootButton = rebootCell?.button
                updateButtons(device)
            }
            getString(R.string.advanced_settings) -> {
                val nextCell = holder as? NextCell
                // Navigation rows only show their title; the tap is handled in itemTapped.
                nextCell?.textView?.text = item.title
            }
            getString(R.string.add_photo) -> {
                val nextCell = holder as? NextCell
                nextCell?.textView?.text = item.title
            }
            getString(R.string.update_firmware) -> {
                val nextCell = holder as? NextCell
                nextCell?.textView?.text = item.title
            }
            getString(R.string.transfer_unit_controller) -> {
                val nextCell = holder as? NextCell
                nextCell?.textView?.text = item.title
            }
            getString(R.string.lock_diagnostics) -> {
                val nextCell = holder as? NextCell
                nextCell?.textView?.text = item.title
            }
            getString(R.string.sync_lock) -> {
                val nextCell = holder as? NextCell
                nextCell?.textView?.text = item.title
            }
            getString(R.string.test_access_codes) -> {
                val nextCell = holder as? NextCell
                nextCell?.textView?.text = item.title
            }
            getString(R.string.unit_alarm) -> {
                val switchCell = holder as? SwitchCell
                switchCell?.setup(device.alarmsOn)
                switchCell?.textView?.text = item.title
                // The key strings given here are the ones switchValueChanged matches to pick the
                // server field to change.
                switchCell?.setDelegate(this, "unit_alarm", indexPath)
            }
            getString(R.string.front_motion) -> {
                val switchCell = holder as? SwitchCell
                switchCell?.setup(device.frontMotion)
                switchCell?.textView?.text = item.title
                switchCell?.setDelegate(this, "front_motion", indexPath)
            }
            "delete" -> {
                val deleteCell = holder as? DeleteCell
                // Delete asks for confirmation in deleteTapped before anything is sent.
                deleteCell?.delete?.setOnClickListener {
                    deleteTapped()
                }
            }
            getString(R.string.manufacturing_info) -> {
                val manufacturingCell = holder as? ManufacturingInfoCell
                // Receives null until manufacturing data arrives; getManufacturingData then
                // refreshes the whole list so this row is bound again with the data.
                manufacturingCell?.setup(manufacturingData)
            }
            else -> {
                val detailCell = holder as? DetailCell
                // Every other title, such as Name, MAC, voltages, version and installer details,
                // uses the default DetailCell setup with this activity as its delegate.
                detailCell?.setup(item, this)
            }
        }
    }

    override fun itemTapped(indexPath: IndexPath) {
        val item = rows[indexPath.row]
        Log.d(TAG, "ITEM TITLE: ${item.title}")
        // Only navigation rows react to a tap; detail and switch rows report through their own
        // delegate callbacks instead.
        when (item.title) {
            getString(R.string.advanced_settings) -> {
                val intent = Intent(this, LockSettingsActivity::class.java)
                // Lock settings receives the whole device object as an extra; the update firmware,
                // lock diagnostics and sync lock screens below do the same.
                intent.putExtra("device", device)
                startActivity(intent)
            }
            getString(R.string.update_firmware) -> {
                val intent = Intent(this, UpdateFirmwareActivity::class.java)
                intent.putExtra("device", device)
                startActivity(intent)
            }
            getString(R.string.transfer_unit_controller) -> {
                val intent = Intent(this, SelectDeviceUnitActivity::class.java)
                // The chosen unit comes back in onActivityResult under SELECT_UNIT, where a
                // confirmation dialog starts the transfer.
                startActivityForResult(intent, SELECT_UNIT)
            }
            getString(R.string.lock_diagnostics) -> {
                val intent = Intent(this, DiagnosticLockActivity::class.java)
                intent.putExtra("device", device)
                startActivity(intent)
            }
            getString(R.string.sync_lock) -> {
                val intent = Intent(this, SyncUnitControllerActivity::class.java)
                intent.putExtra("device", device)
                startActivity(intent)
            }
            getString(R.string.test_access_codes) -> {
                val intent = Intent(this, TestAccessCodesActivity::class.java)
                // Only the device uuid is passed to the access code test.
                intent.putExtra("uuid", device.uuid)
                startActivity(intent)
            }
            getString(R.string.add_photo) -> {
                val intent = Intent(this, CaptureImageActivity::class.java)
                // Same capture path as editImageTapped; the result is uploaded in
                // onActivityResult.
                startActivityForResult(intent, CAPTURE_IMAGE)
            }
        }
    }

    private fun fetchDevice(mac: String?) {
        Log.d("DEVICE", "MAC: $mac")
        // A null MAC loads nothing, and a MAC with no stored device leaves the screen without an
        // adapter.
        mac?.let { nonNullMac ->
            DatabaseHelper(this).deviceByMac(nonNullMac) {
                it?.let { unwrappedDevice ->
                    setupAdapter(unwrappedDevice)
                    if (PermissionHelper(this).isSupportUser()) {
                        // Only support users fetch manufacturing data, matching the condition
                        // under which setRows adds the manufacturing row; a missing hardware
                        // version is sent as an empty string.
                        getManufacturingData(unwrappedDevice.mac, unwrappedDevice.hwVersionString ?: "")
                    }
                }
            }
        }
    }

    private fun deleteTapped() {
        // Deletion is only sent after the user confirms here.
        val alertDialog = AlertDialog.Builder(this).setTitle(R.string.delete)
            .setMessage(R.string.delete_unit_controller)
            .setPositiveButton(R.string.delete) { dialog, id ->
                deleteDevice()
            }
            .setNegativeButton(R.string.cancel) { dialog, id ->
            }
            .create()
        alertDialog.show()
    }

    /**
     * Transfer is a server delete followed by a create under the new unit name. If the delete
     * fails, nothing changes locally. The local row is removed before the create is sent; when the
     * create succeeds a dialog tells so and closes the screen.
     */
    private fun transferDevice(unitName: String) {
        val uuid = device.uuid
        ApiClient(this).deleteLock(uuid) {
            // When the server delete fails, an error dialog is shown and neither the local record
            // nor any create request is touched.
            if (it != null) {
                errorDialog(it)
                return@deleteLock
            } else {
                runOnUiThread {
                    // Delete old device
                    val helper = DatabaseHelper(this)
                    // The old local record is removed before the create request is sent, so the
                    // device is gone locally even if the create then fails.
                    helper.deleteDevice(device)

                    // Use new unit information
                    val lock = JSONObject()
                    lock.put("hwVersion", device.hwVersionString)
                    // The MAC is carried over from the old device so the recreated lock is the
                    // same hardware under the new unit name.
                    lock.accumulate("mac", device.mac)
                    lock.accumulate("name", unitName)
                    lock.accumulate("unitName", unitName)
                    lock.accumulate("zoneId", -1)

                    // createLocks takes an array, so the single lock is wrapped in a one-element
                    // JSONArray.
                    val params = JSONArray()
                    params.put(lock)
                    ApiClient(this).createLocks(params, TransferDeviceErrorCallback(this, unitName))
                }
            }
        }
    }

    private fun deleteDevice() {
        val uuid = device.uuid
        // Server delete first; the local record is deleted and the screen closed only when no
        // error is returned.
        ApiClient(this).deleteLock(uuid) {
            if (it == null) {
                runOnUiThread {
                    val helper = DatabaseHelper(this)
                    helper.deleteDevice(device)
                    finish()
                }
            } else {
                // The error dialog is skipped once the activity is finishing, since there is no
                // window left to show it on.
                if (!this.isFinishing) {
                    runOnUiThread {
                        errorDialog(it)
                    }
                }
            }
        }
    }

    private fun setupAdapter(unwrappedDevice: PersistedNokeDevice) {
        runOnUiThread {
            Log.d("DEVICE", "SETUP ADAPTER")
            // The device must be assigned before setRows, which reads it, and before the adapter
            // exists, so the first row count is the final list.
            device = unwrappedDevice
            deviceSet = true
            setRows()
            recyclerView.layoutManager = LinearLayoutManager(this)
            adapter = SectionedAdapter(this, this)
            adapter.setDelegate(this)
            // The button references are set only when their rows are bound, so updateButtons
            // applies the state again whenever the unlock or reboot row is bound.
            unlockButton?.setConnectionState(device.connectionState.ordinal)
            rebootButton?.setConnectionState(device.connectionState.ordinal)
            recyclerView.adapter = adapter
            // From here each stored change to this device is pushed to updateButtons.
            observeDevice(device.uuid)
        }
    }

    private fun getManufacturingData(mac: String, hwType: String) {
        // Any error is ignored; a null or empty array leaves manufacturingData unchanged and
        // causes no refresh.
        ApiClient(this).getManufacturingData(mac, hwType) { error, array ->
            array?.let { nonNullArray ->
                if(nonNullArray.length() > 0) {
                    manufacturingData = nonNullArray.getJSONObject(0);
                    runOnUiThread {
                        // A full refresh rebinds every row, which hands the new data to the
                        // manufacturing cell.
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {

    }

    override fun didDiscover(noke: NokeDevice, type: DeviceType) {
        val mac = noke.mac
        if(mac == device.mac) {
        }
    }

    override fun didConnect(noke: NokeDevice) {

    }

    override fun didDisconnect(noke: NokeDevice) {
        // A disconnect ends any running command, so both flags are cleared and the next observed
        // device state updates both buttons.
        isUnlocking = false
        isRebooting = false
    }

    override fun didDismissError() {

    }

    override fun didUnlock(noke: NokeDevice) {

    }

    override fun locationAccessNotGranted() {

    }

    override fun saveTapped(title: String, value: String) {
        // The title of the saved row decides what is sent; for example saving Name as Unit 12
        // calls updateDevice with that name and null type, so the stored type name is sent with
        // it.
        if(title == getString(R.string.name)) {
            updateDevice(value, null)
        }
        else if(title == getString(R.string.type)) {
            updateDevice(null, value)
        }
        else if(title == getString(R.string.location)) {
            // Location carries no value here because the picked location is already kept in
            // selectedLocation, which updateDevice reads.
            updateDevice(null,null)
        }
        else if(title == getString(R.string.mac)) {
            // MAC changes go through their own endpoint instead of the general lock edit.
            updateMac(value)
        }
    }

    override fun editTapped(title: String) {
        // Type and Location both open the same selector under SELECT_ITEM, told apart only by the
        // selectType extra.
        if(title == getString(R.string.type)) {
            val intent = Intent(this, SelectItemActivity::class.java).apply {
                putExtra("selectType", "Hardware")
            }
            startActivityForResult(intent, SELECT_ITEM)
        }
        if(title == getString(R.string.location)){
            val intent = Intent(this, SelectItemActivity::class.java).apply {
                putExtra("selectType", "Location")
            }
            startActivityForResult(intent, SELECT_ITEM)
        }
    }

    private fun updateMac(mac: String) {
        // The server edit comes first; the new MAC is written to the device and local database
        // only when no error is returned.
        ApiClient(this).editLockMac(device.uuid, mac) { error, s ->
            if(error == null) {
                Log.d(TAG, "ERROR IS : ${error}")
                device.mac = mac
                DatabaseHelper(this).updateDevice(device)
            }
            else{
                runOnUiThread {
                    errorDialog(error)
                }
            }
        }
    }

    private fun updateDevice(newName: String?, newType: String?) {
        // Each null argument falls back to the stored value, so one call can change the name or
        // the type without clearing the other.
        val name = newName ?: device.name
        val type = newType ?: device.hwType.name
        // A picked label is converted to its server key, for example the localized Outdoor label
        // becomes outdoor, and a label that matches no key becomes an empty string.
        val location = if(selectedLocation != null) serverLocationString(selectedLocation!!) else device.installLocation
        // The status is sent as setup only when the type changes; every other edit sends an empty
        // status.
        val lockStatus = if(newType != null) "setup" else ""

        // On success the name and type are kept locally, the unit's access type follows the type,
        // and a changed type asks for a sync.
        ApiClient(this).editLock(device.uuid, name, type, lockStatus, location, UpdateDeviceResultCallback(lockStatus, this, name, type))
    }

    public fun requiresSyncDialog() {
        // Only confirms the update with an OK button; dismissing it does nothing else.
        val alertDialog = AlertDialog.Builder(this)
            .setMessage(R.string.device_updated)
            .setPositiveButton(R.string.ok) { dialog, id ->
                dialog.dismiss()
            }
            .create()
        alertDialog.show()
    }

    override fun showBluetoothErrorDialog(mac: String) {
        // A Bluetooth error ends any running command, so both flags are cleared before the check.
        isUnlocking = false
        isRebooting = false
        checkLockNoBluetooth(mac)
    }

    override fun showErrorDialog(message: String) {
        // Flags are cleared before showing the dialog so later observed states update both buttons
        // again.
        isUnlocking = false
        isRebooting = false
        runOnUiThread {
            val alertDialog = AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(message)
                .setNegativeButton(R.string.ok) { dialog, id ->
                }
                .create()
            // Showing is skipped while finishing, and any exception from showing on a window that
            // is going away is caught and logged.
            try {
                if (!this.isFinishing) {
                    alertDialog.show()
                }
            } catch (e: Exception) {
                Log.e("DIALOG", "Bad Token Exception")
            }
        }
    }

    override fun showErrorDialog(error: SEError) {
        errorDialog(error)
    }

    private fun clickLocate() {
        val uuid = device.uuid
        // Locate is a server request; only a successful request shows the dialog saying the unit
        // controller will beep.
        ApiClient(this).locateLock(uuid) {
            if(it == null) {
                runOnUiThread {
                    val alertDialog = AlertDialog.Builder(this)
                        .setTitle(R.string.locating_unit)
                        .setMessage(R.string.unit_controller_beep)
                        .setNegativeButton(R.string.ok) { dialog, id ->
                        }
                        .create()
                    try {
                        if (!this.isFinishing) {
                            alertDialog.show()
                        }
                    } catch (e: Exception) {
                        Log.e("DIALOG", "Bad Token Exception")
                    }
                }
            }
        }
    }

    override fun didUpdateRssi(noke: NokeDevice) {
        // deviceSet guards the lateinit device because this delegate is registered in onCreate
        // before the device loads, and the MAC check drops updates from other nearby devices.
        if(deviceSet && noke.mac == device.mac) {
            val signalIndex = signalStrengthIndex
            if(signalIndex != null) {
                val deviceModel = NokeDeviceViewModel(noke, this)
                // The icon and text come from NokeDeviceViewModel built from the live device and
                // are written into the captured views without rebinding the row.
                signalStrengthImage?.setImageDrawable(deviceModel.rssiDrawable())
                signalStrengthLabel?.setText(deviceModel.rssiString())
            }
        }
    }

    override fun switchValueChanged(key: String, value: Boolean, index: IndexPath?) {
        // The key is the string given to the cell in bindData; each branch writes to the server
        // and updates the local device only when no error is returned.
        if(key == "front_motion") {
            val apiClient = ApiClient(this)
            apiClient.editLock(device.uuid, frontMotion = value) {
                if (it != null) {
                    errorDialog(it)
                } else {
                    device.frontMotion = value
                    DatabaseHelper(this).updateDevice(device)
                }
            }
        }
        else if(key == "unit_alarm") {
            val apiClient = ApiClient(this)
            // The alarm edit passes the value positionally, while the front motion edit uses the
            // named frontMotion argument.
            apiClient.editLock(device.uuid, value) {
                if (it != null) {
                    errorDialog(it)
                } else {
                    device.alarmsOn = value
                    DatabaseHelper(this).updateDevice(device)
                }
            }
        }
    }

    private fun serverLocationString(fromString: String): String {
        // Maps the localized labels back to the server's keys, for example the indoor climate
        // control label becomes indoor_climate_control; any other text becomes an empty string.
        return when(fromString) {
            getString(R.string.indoor) -> {
                "indoor"
            }
            getString(R.string.outdoor) -> {
                "outdoor"
            }
            getString(R.string.indoor_climate_control) -> {
                "indoor_climate_control"
            }
            getString(R.string.unknown) -> {
                "unknown"
            }
            else -> {
                ""
            }
        }
    }

    override fun editImageTapped() {
        // Same capture screen and request code as the Add Photo row, so the result follows one
        // path in onActivityResult.
        val intent = Intent(this, CaptureImageActivity::class.java)
        startActivityForResult(intent, CAPTURE_IMAGE)
    }

    override fun deleteImageTapped() {
        // The photo is deleted only after the user confirms.
        val alertDialog = AlertDialog.Builder(this).setTitle(R.string.delete_photo)
            .setMessage(R.string.this_cannot_be_undone)
            .setPositiveButton(R.string.delete) { dialog, id ->
                deleteImage(device.uuid)
            }
            .setNegativeButton(R.string.cancel) { dialog, id ->
            }
            .create()
        alertDialog.show()
    }

    override fun imageTapped(image: Bitmap) {
        val newFragment = ImageDetailDialogFragment()
        // The tapped bitmap is handed straight to the detail dialog, which is shown under the tag
        // image.
        newFragment.setBitmap(image)
        newFragment.show(supportFragmentManager, "image")
    }

    private fun deleteImage(uuid: String) {
        // After a successful server delete the local image URL is reset by passing null to the
        // reload step.
        ApiClient(this).deleteImage(ImageType.Lock, uuid) {
            if(it != null) {
                errorDialog(it)
            } else{
                updateDeviceUrlAndReloadData(null)
            }
        }
    }

    private fun updateDeviceUrlAndReloadData(imageUrl: String?) {
        // The record is fetched again by uuid and handed, together with the new URL or null, to
        // UpdateDeviceUrlCallback.
        DatabaseHelper(this).fetchDeviceByUUID(device.uuid, UpdateDeviceUrlCallback(imageUrl, this))
    }

    fun setRows() {
        // Row values come from PersistedNokeDeviceViewModel, while every condition below depends
        // on PermissionHelper or device fields.
        val deviceModel = PersistedNokeDeviceViewModel(device, this)
        // Passed as the MAC row's editable flag, so only users with ManageLocksMac permission get
        // an editable MAC.
        val viewMac = PermissionHelper(this).has(PermissionHelper.Permission.ManageLocksMac)

        rows = mutableListOf<DetailObject>().apply {
            add(DetailObject("image",false, ""))
            add(DetailObject(getString(R.string.name), true, deviceModel.getName()))
            add(DetailObject(getString(R.string.type), true, deviceModel.getType()))
            add(DetailObject(getString(R.string.mac), viewMac, deviceModel.getMac()))
            add(DetailObject(getString(R.string.location), true, deviceModel.getInstallLocation()))
            add(DetailObject(getString(R.string.wired_voltage), false, deviceModel.getWiredVoltage()))
            add(DetailObject(getString(R.string.battery_voltage), false, deviceModel.getBatteryVoltage()))
            add(DetailObject(getString(R.string.version), false, deviceModel.getVersion()))
            add(DetailObject(getString(R.string.signal_strength), false, ""))
            add(DetailObject(getString(R.string.unit_alarm), false, ""))
        }

        // The image row is added first and then removed by passing a new DetailObject with the
        // same fields, so this relies on DetailObject equality.
        if(device.imageUrl == null || device.imageUrl == "") {
            rows.remove(DetailObject("image",false, ""))
        }

        val hwType = device.hwVersionString
        // Front motion is offered only for hardware versions 1A, 2E or 3E, and only to installer
        // accounts.
        if((hwType == "1A" || hwType == "2E" || hwType == "3E") && PermissionHelper(this).has(PermissionHelper.Permission.InstallerAccount)) {
            rows.add(DetailObject(getString(R.string.front_motion), false, ""))
        }

        // Installer tools add temperature, gateway status and last updated rows after the basic
        // details.
        if(PermissionHelper(this).has(PermissionHelper.Permission.ViewInstallerTools)) {
            rows.add(DetailObject(getString(R.string.temperature), false, deviceModel.getTemperatureString()))
            rows.add(DetailObject(getString(R.string.gateway_status), false, deviceModel.getGatewayStatus()))
            rows.add(DetailObject(getString(R.string.last_updated), false, deviceModel.getLastUpdated()))
        }

        // Same support user condition under which fetchDevice requests manufacturing data.
        if(PermissionHelper(this).isSupportUser()) {
            rows.add(DetailObject(getString(R.string.manufacturing_info), false, ""))
        }

        if(PermissionHelper(this).has(PermissionHelper.Permission.ViewInstallerTools)) {
            // A hardware version containing K adds Sync Lock and Test Access Codes ahead of Lock
            // Diagnostics.
            if(device.hwVersionString?.contains("K") == true) {
                rows.add(DetailObject(getString(R.string.sync_lock), false, getString(R.string.sync_lock)))
                rows.add(DetailObject(getString(R.string.test_access_codes), false, getString(R.string.test_access_codes)))
            }
            rows.add(DetailObject(getString(R.string.lock_diagnostics), false, getString(R.string.lock_diagnostics)))
        }

        if (PermissionHelper(this).has(PermissionHelper.Permission.ManageLocks)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Add Photo appears only when there is no image; once an image exists, editing and
                // deleting go through the image cell.
                if (device.imageUrl == null || device.imageUrl == "") {
                    rows.add(DetailObject(getString(R.string.add_photo), false, ""))
                }
            }
        }

        // Transfer, update firmware and advanced settings are added for every user, in this order.
        rows.add(DetailObject(getString(R.string.transfer_unit_controller), false, getString(R.string.transfer_unit_controller)))
        rows.add(DetailObject(getString(R.string.update_firmware), false, getString(R.string.update_firmware)))
        rows.add(DetailObject(getString(R.string.advanced_settings), false, getString(R.string.advanced_settings)))

        // Reboot appears only for devices that support an offline reboot.
        if(device.hasOfflineReboot()) {
            rows.add(DetailObject("reboot", false, ""))
        }

        rows.add(DetailObject("locate", false, ""))
        rows.add(DetailObject("unlock", false, ""))

        if(PermissionHelper(this).has(PermissionHelper.Permission.DeleteLocks)) {
            rows.add(DetailObject("delete", false, ""))
        }

        // For a rented unit the unlock row is removed unless the site has installer accounts
        // enabled and the user has installer permission, or the user is the unit's own user; for
        // example a rented unit on a site without installer accounts, viewed by someone else,
        // loses the row.
        if(unitRentalState == RentalState.Rented.ordinal) {
            SiteHelper.selectedSite(this) {
                if(!it.installerAccountsEnabled || !PermissionHelper(this).has(PermissionHelper.Permission.InstallerAccount)) {
                    if(unitUserUUID != SharedPreferencesHelper(this).userUUID) {
                        rows.remove(DetailObject("unlock", false, ""))
                    }
                }
            }
        }
    }

    private fun updateButtons(unwrappedDevice: PersistedNokeDevice) {
        //Keep connection button states and click handlers updated
        if(!isRebooting) {
            // While a reboot is running, the unlock button keeps its current look instead of
            // following the connection state.
            unlockButton?.setConnectionState(unwrappedDevice.connectionState.ordinal)
        }
        // The handlers capture the device passed in, so each observed update replaces them with
        // ones using the latest state.
        unlockButton?.setOnClickListener {
            // The unlocking flag is only set when the device is not disconnected, but the unlock
            // request is sent in either state.
            if(unwrappedDevice.connectionState != ConnectionState.Disconnected) {
                isUnlocking = true
                isRebooting = false
            }
            NokeDeviceController.getInstance(this).clickUnlock(unwrappedDevice, this)
        }
        // While an unlock is running, the reboot button is left alone; otherwise its command type
        // and state are applied again.
        if(!isUnlocking) {
            rebootButton?.setCommandType(ConnectionStateButton.CommandType.Reboot)
            rebootButton?.setConnectionState(unwrappedDevice.connectionState.ordinal)
        }
        rebootButton?.setOnClickListener {
            // Reboot is sent only when the device is not disconnected; a tap on a disconnected
            // device does nothing.
            if(unwrappedDevice.connectionState != ConnectionState.Disconnected) {
                isRebooting = true
                isUnlocking = false
                NokeDeviceController.getInstance(this).clickReboot(unwrappedDevice, this)
            }
        }
    }

    private fun observeDevice(deviceUUID: String) {
        DatabaseHelper(this).observeDeviceWithUUID(deviceUUID) {
            // observe is called on the UI thread with this activity as lifecycle owner, and each
            // non-null device emitted is passed to updateButtons.
            runOnUiThread {
                it?.observe(this, {
                    it?.let {
                        updateButtons(it)
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Request codes passed to startActivityForResult and matched in onActivityResult must stay
         * distinct; TAG labels this screen's log lines.
         */
        val TAG: String = DeviceDetailActivity::class.java.simpleName
        val SELECT_UNIT = 2
        val SELECT_ITEM = 10
        val CAPTURE_IMAGE = 12
    }
}
