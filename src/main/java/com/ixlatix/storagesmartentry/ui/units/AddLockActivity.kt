/*
 * Collects the details of one scanned lock (MAC, name, unit, hardware type, install location,
 * zone, access and exit flags) and saves it in one of three ways. onCreate reads the launching
 * intent and fills the form. Picker screens started for a result update the fields through
 * onActivityResult. The private fields those pickers set (selectedLocation, zoneUUID, zoneName,
 * unitSelected) are later read by saveQrDevice and saveDevice. clickSave picks the path: store a
 * QRLock locally, post the lock to the server and return its uuid, or report failed hardware,
 * delete the old device and then post the new one.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController.DeviceControllerDelegate
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController.DeviceErrorDelegate
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.QRLock
import com.ixlatix.storagesmartentry.extensions.checkLockNoBluetooth
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.install.ReportFailedHardwareActivity
import com.ixlatix.storagesmartentry.ui.qrscanner.QRLocksActivity
import com.ixlatix.storagesmartentry.viewmodels.QRLockViewModel
import org.json.JSONArray
import org.json.JSONObject

class AddLockActivity : AppCompatActivity(), DeviceControllerDelegate, DeviceErrorDelegate {

    companion object {

        // Helper Variables
        val TAG = DeviceDetailActivity::class.java.simpleName
        /**
         * Request code shared by the hardware, location and zone pickers; the returned
         * "selectType" extra tells onActivityResult which picker answered.
         */
        val SELECT_ITEM = 10
        val SELECT_HARDWARE_TYPE = 1
        /**
         * Request code for ReportFailedHardwareActivity; a RESULT_OK answer starts removal of
         * deviceToRemove.
         */
        val REPORT_FAILED_HARDWARE = 25
        val SELECT_UNIT = 2
        val SELECT_ZONE = 3
    }

    private var dialog: KProgressHUD? = null
    /**
     * When true, saving posts the lock to the server and returns its uuid to the caller instead of
     * storing a QRLock locally; "Scan another" is hidden.
     */
    private var setResult = false
    /**
     * Once true, NameTextWatcher stops copying the typed name into the unit field. It is set by a
     * unitName extra or by a unit picked through SELECT_UNIT.
     */
    private var unitSelected = false
    private var zoneId = 0
    /**
     * Hardware version from the "type" extra; substring checks on it choose labels, defaults and
     * which layouts are visible.
     */
    private var hwType = ""
    private var zoneUUID = ""
    private var zoneName = ""
    /**
     * Localized location label from the location picker; serverLocationString turns it into the
     * server key when saving.
     */
    private var selectedLocation = ""
    private var bulkUpload = false
    private var fromHome = false
    private var unitName: String? = null

    private var trace : Trace? = null

    // Data
    private var newNoke: NokeDevice? = null
    /**
     * When present, this screen replaces failed hardware: Save first reports it, then deletes it
     * and creates the new lock.
     */
    private var deviceToRemove: PersistedNokeDevice? = null

    // Views
    private lateinit var nameText: TextView
    private lateinit var deviceText: TextView
    private lateinit var locationText: EditText
    private lateinit var unitText: TextView
    private lateinit var siteName: TextView
    private lateinit var instructionsTextView: TextView
    private lateinit var macText: TextView
    private lateinit var accessSwitch: SwitchCompat
    private lateinit var saveBtn: Button
    private lateinit var scanAnother: Button
    private lateinit var zoneText: TextView
    private lateinit var isExitLayout: LinearLayout
    private lateinit var isExitSwitch: SwitchCompat
    private lateinit var sitewideAccessLayout: LinearLayout
    private lateinit var deviceTypeLayout: LinearLayout

    /**
     * Reads the extras before calling setViews, because setViews reads unitName and hwType to
     * decide exit-layout visibility and the instructions text.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_lock)

        val mac = intent.getStringExtra("mac")
        if (intent.hasExtra("bulkUpload")) {
            this.bulkUpload = intent.getBooleanExtra("bulkUpload", false)
        }
        if (intent.hasExtra("fromHome")) {
            this.fromHome = intent.getBooleanExtra("fromHome", false)
        }
        if (intent.hasExtra("deviceToRemove")) {
            deviceToRemove = intent.getParcelableExtra("deviceToRemove")
        }
        if (intent.hasExtra("unitName")) {
            unitName = intent.getStringExtra("unitName")
            unitSelected = true
        }

        setResult = intent.getBooleanExtra("setResult", false)

        // A missing "type" extra gives the text "null" from Kotlin's nullable toString. That text
        // contains none of the case-sensitive markers checked below.
        hwType = intent.getStringExtra("type").toString()
        setViews()
        unitText.text = unitName
        val deviceCount = intent.getIntExtra("deviceCount", 0)
        if (deviceCount == 0) {
            // Extras unitName "A12" and deviceCount 3 produce the name "A12 (3)"; a count of 0
            // shows only the unit name.
            nameText.text = unitName
        } else {
            nameText.text = "$unitName ($deviceCount)"
        }

        macText.text = mac
        // Get known noke
        newNoke = if (mac == null) {
            null
        } else {
            NokeDeviceController.getInstance(this).getDeviceByMac(mac)
        }

        // The watcher is attached after the initial name is set, so that text is not copied into
        // the unit. The deviceToRemove name set further down does pass through it.
        nameText.addTextChangedListener(NameTextWatcher())

        deviceText.text = getString(R.string.unit)
        // The checks run in order and later ones overwrite the label: a type containing both "P"
        // and "K" ends up as a gate with site access on. Then "1A" replaces any of these and hides
        // the access, type and exit layouts.
        if (hwType.contains("I") || hwType.contains("P"))
        {
            deviceText.text = getString(R.string.padlock)
        }
        if (hwType.contains("K"))
        {
            deviceText.text = getString(R.string.gate)
            accessSwitch.isChecked = true
        }

        if (hwType.contains("1A"))
        {
            val unitLabel = QRLockViewModel.displayString("unit", this)
            deviceText.text = unitLabel
            sitewideAccessLayout.visibility = View.GONE
            deviceTypeLayout.visibility = View.GONE
            isExitLayout.visibility = View.GONE
        }

        SiteHelper.selectedSite(this) {
            siteName.text = it.name
        }

        zoneText.text = getString(R.string.default_zone)

        // Set device controller delegate
        NokeDeviceController.getInstance(this).setDelegate(this)

        // Replacement mode: the name comes from the failed device, and Save finishes the flow
        // rather than offering another scan.
        if (deviceToRemove != null) {
            nameText.text = deviceToRemove!!.name
            scanAnother.visibility = View.GONE
            saveBtn.setText(R.string.done)
        }

        if (setResult) {
            scanAnother.visibility = View.GONE
            saveBtn.text = getString(R.string.done)
        }
    }

    /**
     * Binds views and makes the picker fields non-typable (TYPE_NULL), so a tap opens the matching
     * picker screen. Must run after unitName and hwType are read.
     */
    fun setViews() {
        // Get Views
        macText = findViewById(R.id.mac_edit_text)
        nameText = findViewById(R.id.name_edit_text)
        deviceText = findViewById(R.id.device_edit_text)
        deviceText.inputType = InputType.TYPE_NULL;
        deviceText.setOnClickListener { selectItemTapped("Hardware") }
        locationText = findViewById(R.id.location_edit_text)
        locationText.inputType = InputType.TYPE_NULL;
        locationText.setOnClickListener { selectItemTapped("Location") }
        unitText = findViewById(R.id.unit_edit_text)
        unitText.inputType = InputType.TYPE_NULL;
        unitText.setOnClickListener {clickEditUnit()}
        zoneText = findViewById(R.id.zone_edit_text)
        zoneText.inputType = InputType.TYPE_NULL;
        zoneText.setOnClickListener {selectItemTapped("Zone")}
        accessSwitch = findViewById(R.id.access_switch)
        saveBtn = findViewById(R.id.save_btn)
        saveBtn.setOnClickListener { clickSave() }
        scanAnother = findViewById(R.id.scan_another_btn)
        scanAnother.setVisibility(View.VISIBLE)
        scanAnother = findViewById(R.id.scan_another_btn)
        scanAnother.setOnClickListener { scanAnotherTapped() }
        siteName = findViewById(R.id.site_name)
        isExitLayout = findViewById(R.id.is_exit_layout)
        isExitSwitch = findViewById(R.id.is_exit_switch)
        // The exit switch starts disabled; only a hardware pick whose label is outside the fixed
        // list in onActivityResult enables it.
        isExitSwitch.isEnabled = false

        // The exit option is offered only when no unit was passed in by the caller.
        if (unitName == null)
        {
            isExitLayout.visibility = View.VISIBLE
        }
        else
        {
            isExitLayout.visibility = View.GONE
        }

        sitewideAccessLayout = findViewById(R.id.sitewide_access_layout)
        deviceTypeLayout = findViewById(R.id.device_type_layout)

        instructionsTextView = findViewById(R.id.instructions_tv)
        if (hwType.contains("K"))
        {
            instructionsTextView.text = getString(R.string.fill_out_below_add_unit_controller)
        }
        else
        {
            instructionsTextView.text = getString(R.string.fill_out_below_add_keypad)
        }
    }

    /**
     * Registers this activity for errors and restarts scanning on every resume. The device
     * delegate is set only once, in onCreate.
     */
    override fun onResume() {
        super.onResume()
        NokeDeviceController.getInstance(this).setErrorDelegate(this)
        NokeDeviceController.getInstance(this).startScanningForAllDevices()
    }

     fun clickEditUnit() {
         val intent = Intent(this, SelectDeviceUnitActivity::class.java)
         startActivityForResult(intent, SELECT_UNIT)
    }

    private fun selectItemTapped(type: String) {
        val intent = Intent(this, SelectItemActivity::class.java)
        intent.putExtra("selectType", type)
        intent.putExtra("hwVersion", hwType)
        startActivityForResult(intent, SELECT_ITEM)
    }

    /**
     * Saves locally like clickSave and then only finishes, without opening QRLocksActivity.
     */
    fun scanAnotherTapped() {
        if (allRequiredFieldsAreSet()) {
            saveQrDevice()
            finish()
        } else {
            displayError(getString(R.string.missing_field))
        }
    }

    /**
     * Marks the known scanned device as added, then stores a QRLock with tested value 0. The
     * hardware label and the location label are mapped to server strings, and the exit flag is
     * taken from the switch.
     */
    fun saveQrDevice() {
        newNoke?.added = true

        // A checked switch means site-wide access ("site"); otherwise the lock is "rentable".
        val accessType = if (accessSwitch.isChecked) "site" else "rentable"
        val lock = QRLock(macText.text.toString(), accessType, nameText.text.toString(), 0, QRLockViewModel.serverString(deviceText.text.toString(), this), unitText.text.toString(), zoneId, zoneUUID, zoneName, serverLocationString(selectedLocation), hwType, isExitSwitch.isChecked)
        Log.d(TAG, "DEVICE TYPE: ${lock.type}")
        DatabaseHelper(this).saveQrLock(lock)
    }

    fun navigateBack() {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(0)
        startActivity(intent)
    }

    /**
     * Once the required fields pass, there are three paths: deviceToRemove starts the
     * failed-hardware flow; setResult posts to the server and returns a uuid; otherwise the lock
     * is stored locally and QRLocksActivity opens.
     */
    fun clickSave() {
        // Check all required fields are set
        if (allRequiredFieldsAreSet()) {
            if (deviceToRemove != null) {
                reportFailedHardware(deviceToRemove!!)
            } else {
                if (setResult) {
                    saveDevice()
                } else {
                    saveQrDevice()
                    // Finish current activity and navigate to QRLocksActivity
                    finish()
                    startActivity(Intent(this, QRLocksActivity::class.java))
                }

            }
        } else {
            displayError(getString(R.string.missing_field))
        }
    }

    private fun displayError(message: String) {
        val alert = AlertDialog.Builder(this)
        alert.setMessage(message)
        alert.setPositiveButton(R.string.ok) { dialog, which -> }
        val dialog = alert.create()
        dialog.show()
    }

    /**
     * Location is not required; an unpicked location is saved as "" by serverLocationString.
     */
    private fun allRequiredFieldsAreSet(): Boolean {
        return (macText.text.toString() != "" &&
                nameText.text.toString() != "" &&
                unitText.text.toString() != "" &&
                deviceText.text.toString() != "" &&
                zoneText.text.toString() != ""
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers are ignored, so fields keep their previous values.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                SELECT_ITEM -> {
                    if (data != null && data.hasExtra("selectType")) {
                        when (data.getStringExtra("selectType")) {
                            "Hardware" -> {
                                if (data.hasExtra("selectedType")) {
                                    val type = data.getStringExtra("selectedType")
                                    Log.d(TAG, "SELECTED TYPE: $type")
                                    val displayString = QRLockViewModel.displayString(type, this)
                                    deviceText.text = displayString
                                    // Labels in this list turn the exit option off and make access
                                    // rentable. Any other label, such as the gate label, enables
                                    // the exit switch and sets site access.
                                    if (displayString == getString(R.string.unit) || displayString == getString(R.string.padlock)  || displayString == getString(R.string.alarm) || displayString == getString(R.string.repeater) || displayString == getString(R.string.temperature)  || displayString == getString(R.string.sample)  || displayString == getString(R.string.demo)) {
                                        isExitSwitch.isChecked = false
                                        isExitSwitch.isEnabled = false
                                        accessSwitch.isChecked = false
                                    } else {
                                        isExitSwitch.isEnabled = true
                                        accessSwitch.isChecked = true
                                    }
                                }
                            }
                            "Location" -> {
                                if (data.hasExtra("selectedLocation")) {
                                    val location = data.getStringExtra("selectedLocation")
                                    Log.d("SELECT", "SELECTED LOCATION: $location")
                                    locationText.setText(location)
                                    selectedLocation = location ?: ""
                                }
                            }
                            "Zone" -> {
                                // Both zone extras must be present, so the UUID and the name are
                                // always updated together.
                                if (data.hasExtra("selectedZoneName") && data.hasExtra("selectedZoneUUID")) {
                                    val zoneUuid = data.getStringExtra("selectedZoneUUID")
                                    this.zoneUUID = zoneUuid ?: ""
                                    zoneText.text = data.getStringExtra("selectedZoneName")
                                    zoneName = data.getStringExtra("selectedZoneName")!!
                                }
                            }
                        }
                    }
                }
                SELECT_UNIT -> {
                    if (data != null && data.hasExtra("selectedUnit")) {
                        val unit = data.getStringExtra("selectedUnit")
                        unitText.setText(unit)
                        // Stops NameTextWatcher from overwriting this chosen unit when the name is
                        // edited.
                        unitSelected = true
                    }
                }
                REPORT_FAILED_HARDWARE -> {
                    // Removal starts only after the report screen returns RESULT_OK and only in
                    // replacement mode.
                    deviceToRemove?.let { removeDevice(it) }
                }
                else -> Log.d(DeviceDetailActivity.TAG, "Unhandled request code $requestCode")
            }
        }
    }

    /**
     * Mirrors the name into the unit field while no unit has been chosen. For example, typing "B7"
     * also sets the unit to "B7".
     */
    private inner class NameTextWatcher : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            if (!unitSelected) {
                unitText.text = s.toString()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }

    //NokeDeviceController.DeviceControllerDelegate implementation
    override fun didDiscover(noke: NokeDevice, type: DeviceType) {}

    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {}

    override fun didConnect(noke: NokeDevice) {}

    override fun didDisconnect(noke: NokeDevice) {}

    /**
     * After an unlock, waits 2000 ms on the current thread's handler, then opens MainActivity.
     */
    override fun didUnlock(noke: NokeDevice) {
        Handler().postDelayed({
            navigateBack()
        }, 2000)
    }

    override fun showBluetoothErrorDialog(mac: String) {
        checkLockNoBluetooth(mac)
    }

    override fun showErrorDialog(message: String) {
        // Builds and shows the dialog on the UI thread, so it can be called from any thread.
        // Showing is skipped while the activity is finishing.
        runOnUiThread {
            val dialog = android.app.AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(message)
                .setNegativeButton(R.string.ok) { di, _ -> }
                .create()
            try {
                if (!isFinishing)
                    dialog.show()
            } catch (e: Exception) {
                //WindowManager$BadTokenException will be caught and the app would not display
                //the 'Force Close' message
                Log.e("DIALOG", "Bad Token Exception")
            }
        }
    }

    override fun showErrorDialog(error: SEError) {
        errorDialog(error)
    }

    override fun didDismissError() {}

    override fun locationAccessNotGranted() {}

    /**
     * Maps a localized location label to the key sent to the server. Any text that is not one of
     * the four labels, including an empty selection, gives "".
     */
    private fun serverLocationString(fromString: String) : String {
        when {
            fromString == getString(R.string.indoor) -> {
                return "indoor"
            }
            fromString == getString(R.string.outdoor) -> {
                return "outdoor"
            }
            fromString == getString(R.string.indoor_climate_control) -> {
                return "indoor_climate_control"
            }
            fromString == getString(R.string.unknown) -> {
                return "unknown"
            }
            else -> {
                return ""
            }
        }
    }

    // REMOVAL
    private fun reportFailedHardware(device: PersistedNokeDevice) {
        val intent = Intent(this, ReportFailedHardwareActivity::class.java)
        intent.putExtra("device", device)
        startActivityForResult(intent, REPORT_FAILED_HARDWARE)
    }

    /**
     * Deletes the old lock on the server first. Only on success is the local record removed and
     * the new lock created through saveDevice. On error the loading HUD is hidden and the local
     * record stays.
     */
    private fun removeDevice(device: PersistedNokeDevice) {
        val uuid = device.uuid
        // This HUD stays up into saveDevice; its createLocks branch hides it without showing one
        // of its own.
        showLoading()
        ApiClient(this).deleteLock(uuid) {
            if (it != null) {
                runOnUiThread {
                    hideLoading()
                    errorDialog(it)
                }
            } else {
                runOnUiThread {
                    DatabaseHelper(this).deleteDevice(device)
                    saveDevice()
                }

            }
        }
    }

    private fun saveDevice() {
        val accessType = if (accessSwitch.isChecked) "site" else "rentable"
        // The server calls take a JSON array, here holding one lock object. accumulate on a new
        // key stores a plain value.
        val array = JSONArray()
        val jsonObject = JSONObject()
        jsonObject.accumulate("mac", macText.text)
        jsonObject.accumulate("name", nameText.text)
        jsonObject.accumulate("accessType", accessType)
        // The server type is mapped from the display label, as in saveQrDevice.
        jsonObject.accumulate("type", QRLockViewModel.serverString(deviceText.text.toString(), this))
        // This sends the unit shown in unitText, including a unit chosen through SELECT_UNIT.
        jsonObject.accumulate("unitName", unitText.text.toString())
        jsonObject.accumulate("tested_at", 0)
        jsonObject.accumulate("zoneId", zoneId)
        jsonObject.accumulate("zoneUUID", zoneUUID)
        jsonObject.accumulate("hwVersion", hwType)
        jsonObject.accumulate("installLocation", serverLocationString(selectedLocation))
        array.put(jsonObject)

        // Replacement mode without setResult reaches the createLocks branch; clickSave calls
        // saveDevice only when setResult is true.
        if (setResult) {
            showLoading()
            // On success the new uuid goes back to the caller as the "uuid" extra with RESULT_OK.
            // UI work is wrapped in runOnUiThread whatever thread the callback uses.
            ApiClient(this).createSingleLock(array) {error, uuid ->
                if (error != null) {
                    runOnUiThread {
                        errorDialog(error)
                        hideLoading()
                    }
                } else {
                    runOnUiThread {
                        hideLoading()
                        val intent = Intent()
                        intent.putExtra("uuid", uuid)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                }
            }
        } else {
            // No showLoading here; this branch relies on the HUD that removeDevice started.
            ApiClient(this).createLocks(array) {
                if (it != null) {
                    runOnUiThread {
                        errorDialog(it)
                        hideLoading()
                    }
                } else {
                    runOnUiThread {
                        hideLoading()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                }
            }
        }
    }

    /**
     * Starts a performance trace named "createLocks" and a spinner that cannot be cancelled. Each
     * call replaces the stored trace and dialog, so hideLoading acts on the latest pair.
     */
    fun showLoading() {
        trace = FirebasePerformance.getInstance().newTrace("createLocks")
        trace?.start()
        dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.nokeBlue))
            .show()
    }

    /**
     * Stops the trace and dismisses the HUD; the safe calls make this a no-op if showLoading never
     * ran.
     */
    fun hideLoading() {
        trace?.stop()
        dialog?.dismiss()
    }
}
