/*
 * Finds one nearby fob over Bluetooth, checks its firmware version with the server, and then
 * either opens the firmware update screen, syncs the fob to its existing user (manager sync), or
 * connects and lets the user name it before running setup. Scanning starts in onStart, and the
 * first fob that didDiscover reports becomes connectedNoke, so later discoveries only serve to
 * reconnect to it. The controller's delegate callbacks (didConnect, didDisconnect, didUnlock)
 * drive the rest, using setupState to decide whether a new connection should start setup.
 * setupState, connectedNoke, userUUID and userPin are shared across these callbacks and the Next
 * button, and didUnlock ends the flow by returning to MainActivity.
 */
package com.ixlatix.storagesmartentry.ui.fobs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.extensions.checkLockNoBluetooth
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.firmware.UpdateFirmwareActivity
import com.ixlatix.storagesmartentry.views.RipplePulseLayout

import java.util.Locale

import org.json.JSONObject

class ScanFobActivity : AppCompatActivity(), NokeDeviceController.DeviceControllerDelegate, NokeDeviceController.DeviceErrorDelegate  {

    private lateinit var pulseLayout: RipplePulseLayout
    private var connectedNoke: NokeDevice? = null
    private var setupState = SetupState.Discover
    private var fobFinished = false
    private var disconnectDialog: AlertDialog? = null
    private lateinit var instructionsText: TextView
    private lateinit var nameLayout: LinearLayout
    private lateinit var scanLayout: RelativeLayout
    private lateinit var nextBtn: ImageView
    private lateinit var pulseText: TextView
    private lateinit var nameField: EditText
    private lateinit var helpText: TextView
    private var userUUID = ""
    private var userPin = ""
    /**
     * Chosen from the "mode" extra in onCreate; ManagerSync looks up the fob's user by MAC and
     * syncs, while the other modes connect and show the naming step.
     */
    private var scanType = FobScanType.Tenant;
    private val FOB_USER_REQUEST_CODE = 700

    companion object {
        /**
         * The firmware update path leaves the device here, in the companion, rather than in the
         * update intent.
         */
        var selectedDevice: NokeDevice? = null
        private const val UPDATE_FIRMWARE = 132
    }



    /**
     * The names must match the "mode" extra exactly, because onCreate turns it into a value with
     * valueOf.
     */
    enum class FobScanType {
        Tenant,
        ManagerAdd,
        ManagerSync
    }

    /**
     * Discover is the starting state, clickNext moves to Setup, requestSetup moves to Sync, and
     * didUnlock moves to Done.
     */
    enum class SetupState {
        Discover,
        Name,
        Setup,
        Sync,
        Done
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("FOB", "ON CREATE")
        setContentView(R.layout.activity_scan_fob)

        pulseLayout = findViewById<View>(R.id.ripplepulse) as RipplePulseLayout
        nameLayout = findViewById<View>(R.id.nameView) as LinearLayout
        scanLayout = findViewById<View>(R.id.scanView) as RelativeLayout
        nextBtn = findViewById<ImageView>(R.id.next)
        instructionsText = findViewById<TextView>(R.id.instructions_text)
        pulseText = findViewById<TextView>(R.id.pulse_text)
        nameField = findViewById<EditText>(R.id.name_edit_text)
        helpText = findViewById<TextView>(R.id.help_text)
        helpText.setOnClickListener { clickHelp() }
        nextBtn.setOnClickListener { clickNext() }
        val scanLayout = findViewById<View>(R.id.scanView) as RelativeLayout
        scanLayout.visibility = View.VISIBLE
        nameLayout.visibility = View.GONE

        // If the extra is missing, toString gives "null" and valueOf throws
        // IllegalArgumentException, so every caller must pass a valid mode.
        scanType = FobScanType.valueOf(intent.getStringExtra("mode").toString())
        // The tenant UUID and PIN are read only for ManagerAdd when isClient() is false; otherwise
        // userUUID stays "" and requestSetup uses the setup call without a user.
        if (!PermissionHelper(this).isClient()){
            if(scanType == FobScanType.ManagerAdd) {
                userUUID = intent.getStringExtra("tenantUUID") ?: ""
                userPin = intent.getStringExtra("pin").toString()
            }
        }
        pulseLayout.startRippleAnimation()
    }

    override fun onResume() {
        super.onResume()
        // The error delegate is set in onResume, while the device delegate and scanning are set up
        // in onStart.
        NokeDeviceController.getInstance(this).setErrorDelegate(this);
    }

    override fun onStart() {
        super.onStart()
        NokeDeviceController.getInstance(this).setDelegate(this)
        NokeDeviceController.getInstance(this).startScanningForAllDevices()
        Log.d("FOB", "Set delegate, scanning for fobs")
     }
    override fun onDestroy() {
        super.onDestroy()
        NokeDeviceController.getInstance(this).stopScanning(this)
        NokeDeviceController.getInstance(this).setDelegate(null)
    }


    override fun didDiscover(noke: NokeDevice, type: DeviceType) {
        // Only the first fob is taken. Assigning connectedNoke before anything else sends every
        // later discovery to the reconnect branch below.
        if (type == DeviceType.Fob && connectedNoke == null) {
            connectedNoke = noke
            NokeDeviceController.getInstance(this).stopScanning(this)
            val version = noke.version
            // The version check is asynchronous, and its result is posted to the main thread with
            // runOnUiThread before any views change.
            checkFobNeedsUpdate(version){ update ->
                runOnUiThread {
                    if (update) {
                        updateFirmware(noke)
                    } else {
                        if (scanType == FobScanType.ManagerSync) {
                            val client = ApiClient(this)
                            // Looks up the fob's assigned user by its MAC address, so a sync can
                            // only proceed for a fob that is already linked to someone.
                            client.getUser(noke.mac) { error, response ->

                                if (error == null) {
                                    // Only a successful response continues the flow; an error is
                                    // shown, and its OK releases the fob and restarts scanning.
                                    val data = JSONObject(response).getJSONObject("data")
                                    didFindUser(noke, data)
                                } else errorDialog(error) {
                                    connectedNoke = null
                                    NokeDeviceController.getInstance(this).startScanningForAllDevices()
                                }
                            }
                        } else {
                            // Connecting happens in the background while the name view is shown.
                            // Setup itself waits for clickNext, because didConnect does nothing
                            // until setupState is Setup.
                            NokeDeviceController.getInstance(this).connectToDevice(
                                noke,
                                NokeDeviceController.RequestType.None
                            )
                            findViewById<View>(R.id.scanView).visibility = View.GONE
                            findViewById<View>(R.id.nameView).visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
        else {
            // The known fob showed up again: reconnect to it
            connectedNoke?.let {
                if(it.mac == noke.mac) {
                    runOnUiThread {
                        disconnectDialog?.dismiss()
                    }
                    // Scanning was restarted by showDisconnectDialog, so it is stopped again
                    // before reconnecting to the same MAC.
                    NokeDeviceController.getInstance(this).stopScanning(this)
                    Log.d("FOBFW", "I THINK THIS IS THE CULPRIT")
                    NokeDeviceController.getInstance(this).connectToDevice(
                        noke,
                        NokeDeviceController.RequestType.None
                    )
                }
            }
        }
    }

    fun didFindUser(noke: NokeDevice, data: JSONObject) {
        val tenantActivityIntent = Intent(this, FobUserActivity::class.java)
        tenantActivityIntent.putExtra("firstName", data.getString("firstName"))
        tenantActivityIntent.putExtra("lastName", data.getString("lastName"))
        tenantActivityIntent.putExtra("phone", data.getString("phone"))

        // Uses a non-blank "uuid" when present and falls back to the numeric "id". For example, a
        // uuid of " " is empty once spaces are removed, so an id of 42 gives "42".
        val uuid = if (data.getOptionalString("uuid") != null) {
            val uuid = data.getOptionalString("uuid")
            if (uuid?.replace(" ","") != "") {
                data.getString("uuid")
            } else {
                data.getInt("id").toString()
            }
        } else {
            data.getInt("id").toString()
        }
        userUUID = uuid
        // An id of 0 gives "0" and is treated the same as no user: an error is shown instead of
        // connecting.
        if (uuid != "" && userUUID != "0") {
            NokeDeviceController.getInstance(this).connectToDevice(noke, NokeDeviceController.RequestType.None)
        } else {
            showErrorDialog("This fob has not been assigned to a tenant. Please add the fob to a tenant account or try a different fob")
        }
    }

    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Called from didConnect in ManagerSync mode, and sends the userUUID that didFindUser stored.
     */
    private fun siteManagerSync() {
        runOnUiThread {
            showSyncUI()
            connectedNoke?.let {
                    NokeDeviceController.getInstance(this).requestFobSync(
                        it,
                        userUUID,
                        this
                    )
                }
            }
        }

    override fun didUnlock(noke: NokeDevice) {
        // Marks the flow finished. The DONE label stays up for 2000 ms before the fob is
        // disconnected and the app returns to MainActivity.
        setupState = SetupState.Done
        fobFinished = true
        runOnUiThread {
            pulseLayout.stopRippleAnimation()
            instructionsText.visibility = View.INVISIBLE
            pulseText.text = getString(R.string.done_caps)
            val handler = Handler()
            handler.postDelayed({
                NokeDeviceController.getInstance(this).disconnectDevice(noke)
                navigateBack()
            }, 2000)

        }
    }

    /**
     * Used both after a finished unlock and when an error dialog is dismissed. It disconnects any
     * held fob before starting MainActivity.
     */
    private fun navigateBack() {
        connectedNoke?.let {
            NokeDeviceController.getInstance(this).disconnectDevice(it)
        }
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(0)
        startActivity(intent)
    }

    override fun didConnect(noke: NokeDevice) {
        if (scanType == FobScanType.ManagerSync) {
            siteManagerSync()
        } else {
            // A connection only triggers setup after Next has been pressed and the MAC matches the
            // held fob. requestSetup then moves the state to Sync, so a repeat connect does not
            // run setup twice.
            if(setupState == SetupState.Setup) {
                connectedNoke?.let {
                    if(it.mac == noke.mac) {
                        requestSetup(it)
                    }
                }
            }
        }
    }

    override fun didDisconnect(noke: NokeDevice) {
        // Disconnects are reported only during the Setup state; once setup is requested (Sync) or
        // finished, a drop shows no dialog.
        if(setupState == SetupState.Setup) {
            connectedNoke?.let {
                if(noke.mac == it.mac) {
                    showDisconnectDialog()
                }
            }
        }
    }

    /**
     * Restarts scanning with this activity as the delegate so that didDiscover can find the same
     * MAC and reconnect. The dialog is kept in a field so that rediscovery can dismiss it.
     */
    private fun showDisconnectDialog() {
        NokeDeviceController.getInstance(this).setDelegate(this)
        NokeDeviceController.getInstance(this).startScanningForAllDevices()
        runOnUiThread {
            disconnectDialog = AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(R.string.fob_disconnected)
                .setNegativeButton(
                    R.string.ok
                ) { dialog, which -> }
                .create()
            disconnectDialog!!.show()
        }
    }

    private fun requestSetup(noke: NokeDevice) {
        setupState = SetupState.Sync
        // An empty userUUID means no tenant is attached, so only the typed name is sent. Otherwise
        // the UUID and PIN from the intent are sent as well.
        if (userUUID == "") {
            NokeDeviceController.getInstance(this).requestFobSetup(
                noke,
                this,
                nameField.text.toString()
            )
        }else {
            NokeDeviceController.getInstance(this).requestFobSetup(
                noke,
                this,
                nameField.text.toString(),
                userUUID, userPin
            )
        }
    }
    
    override fun didDismissError() {
        navigateBack()
    }

    /**
     * If the fob has already dropped, the disconnect dialog restarts scanning. On reconnect,
     * didConnect sees the Setup state and calls requestSetup, so setup is not lost.
     */
    private fun clickNext() {
        hideKeyboard(this)
        setupState = SetupState.Setup
        connectedNoke?.let {
            // connectionState is an Int here, so it is compared against the enum's ordinal.
            if(it.connectionState == ConnectionState.Disconnected.ordinal) {
                showDisconnectDialog()
            }
            else{
            requestSetup(it)
            }
            // The syncing view is shown whichever branch was taken, but only when a fob is held.
            showSyncUI()
        }
    }

    private fun showSyncUI() {
        instructionsText.text = getString(R.string.sync_fob_wait)
        pulseText.text = getString(R.string.syncing).uppercase()
        val scanLayout = findViewById<View>(R.id.scanView) as RelativeLayout
        scanLayout.visibility = View.VISIBLE
        nameLayout.visibility = View.GONE
    }

    private fun clickHelp() {
        val url = FlavorDefines.supportURL
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        startActivity(i)
    }

    /**
     * The keyboard is hidden only when some view in the activity has focus.
     */
    private fun hideKeyboard(activity: Activity) {
        if (activity.currentFocus == null) {
            View(activity)
        } else {
            activity.currentFocus?.let {
                hideKeyboard(activity, it)
            }
        }
    }

    private fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun showBluetoothErrorDialog(mac: String) {
        checkLockNoBluetooth(mac)
    }

    /**
     * Building and showing the dialog are posted to the main thread. The dialog is skipped while
     * the activity is finishing, and any exception from show is logged rather than thrown.
     */
    override fun showErrorDialog(message: String) {
        runOnUiThread {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.error)
            .setMessage(message)
            .setNegativeButton(
                R.string.ok
            ) { dialog, which -> }
            .create()
            try {
                if (!this.isFinishing) {
                    alertDialog.show()
                }
            }catch (ex: Exception) {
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
     * Passes the server's answer straight through: true means the given firmware version needs an
     * update.
     */
    private fun checkFobNeedsUpdate(fobFwVersion: String, completion: (Boolean) -> Unit) {
        val client = ApiClient(this)

        client.fobVersionCheck(fobFwVersion) { update ->
            completion(update)
        }
    }

    private fun updateFirmware(noke: NokeDevice) {
        val fwUpdateActivity = Intent(this, UpdateFirmwareActivity::class.java)
        // Clearing connectedNoke lets a later discovery treat the fob as new instead of as a
        // reconnect.
        connectedNoke = null
        selectedDevice = noke
        startActivityForResult(fwUpdateActivity, UPDATE_FIRMWARE)
    }

}
