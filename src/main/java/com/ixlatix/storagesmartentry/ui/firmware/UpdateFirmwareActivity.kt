/*
 * Runs a firmware update for either a persisted lock or a fob, and shows its progress. With a
 * "device" extra, it loads and observes that device's database record and connects once the record
 * reports Discovered. Without one, it takes the fob from ScanFobActivity, scans, and connects when
 * that fob is discovered. The controller then calls selectImage, and the user's pick in
 * onItemClick requests the download. After that, firmwareUpdateReady stores the file and scans for
 * firmware-mode devices, and nokeReadyForFirmwareUpdate starts the Nordic DFU service.
 * ProgressListener relays DFU progress, completion and failure back to the UI.
 */
package com.ixlatix.storagesmartentry.ui.firmware

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.services.DfuService
import com.ixlatix.storagesmartentry.ui.fobs.ScanFobActivity
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper
import org.json.JSONObject
import java.io.File

/**
 * Acts as the controller's firmware and device delegate, and as the click listener for the
 * firmware list dialog.
 */
class UpdateFirmwareActivity : AppCompatActivity(), NokeDeviceController.FirmwareUpdateDelegate, OnRecyclerViewItemClickListener<JSONObject>, NokeDeviceController.DeviceControllerDelegate {

    /**
     * Once true, updateUI returns early and didDiscover ignores further discoveries, so late state
     * changes cannot restart a connection or overwrite the status text.
     */
    private var updateStarted = false
    /**
     * Guards both connectToDevice overloads, so the controller is asked to connect at most once
     * for each instance of this activity.
     */
    private var connectionStarted = false
    /**
     * Assigned in selectImage on the UI thread and dismissed in onItemClick.
     */
    private lateinit var dialog: AlertDialog
    /**
     * Set only by selectImage. onItemClick reads this and savedNoke, so a click before selectImage
     * would throw UninitializedPropertyAccessException.
     */
    private lateinit var savedCommands: ArrayList<String>
    private lateinit var savedNoke: NokeDevice
    private lateinit var progressTextView: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var instructionTextView: TextView
    private lateinit var actionButton: TextView
    private var macAddress = ""
    var device: PersistedNokeDevice? = null
    var fob: NokeDevice? = null
    private var firmwareFile: File? = null

    private var adapter: RecyclerViewAdapter<JSONObject>? = null
    /**
     * The same instance must be passed to both register and unregister, so it is held in a field.
     */
    private val progressListener = ProgressListener()

    companion object {
        val TAG: String = UpdateFirmwareActivity::class.java.simpleName
    }

    /**
     * Restores general scanning before leaving, as finishActivity does.
     */
    override fun onBackPressed() {
        NokeDeviceController.getInstance(this).startScanning()
        super.onBackPressed()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_firmware)
        setViews()
        intent?.let {
            if(it.hasExtra("device")) {
                device = it.getParcelableExtra("device")
                // Shows an initial state from the parcelled copy, then re-reads the record by mac
                // so later changes can be observed.
                device?.let { dev ->
                    updateUI(dev)
                }
                device?.mac?.let {
                    fetchDevice(it)
                }
            } else {
                // May be null, in which case didDiscover's mac comparison never matches a real
                // device.
                fob = ScanFobActivity.selectedDevice
                instructionTextView.text = getString(R.string.wake_fob)
                Log.d("FOBFW", "GOT FOB FROM COMPANION OBJECT: $fob")
                NokeDeviceController.getInstance(this).delegate = this
                NokeDeviceController.getInstance(this).startScanning(200)

            }
        }

        // Registered after either branch, so DFU callbacks reach this screen whichever path
        // started it.
        DfuServiceListenerHelper.registerProgressListener(this, progressListener)
    }

    override fun onDestroy() {
        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener)
        super.onDestroy()
    }

    private fun setViews() {
        progressTextView = findViewById(R.id.progress_tv)
        progressBar = findViewById(R.id.progress_bar)
        instructionTextView = findViewById(R.id.instructions_tv)
        actionButton = findViewById(R.id.action_button)
        actionButton.background.setColorFilter(getMainColor(this), PorterDuff.Mode.SRC_ATOP)

        // Stays hidden until updateFinished or updateFailed changes it.
        actionButton.visibility = View.INVISIBLE
    }

    class Receiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                Log.d(TAG, it.extras.toString())
            }
        }
    }

    private fun setDebugReceiver() {
        // Listens for the DFU library's log broadcast action and logs each intent's extras through
        // Receiver.
        val intentFilter = IntentFilter("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG")
        LocalBroadcastManager.getInstance(this).registerReceiver(Receiver(), intentFilter)
    }

    private fun fetchDevice(mac: String) {
        Log.d(TAG, "Fetching Device")
        // A null result is ignored. A device without a uuid is shown once but not observed.
        DatabaseHelper(this).deviceByMac(mac) { device ->
            device?.let {
                updateUI(device)
                device.uuid?.let {
                    observeDevice(it)
                }
            }
        }
    }

    private fun updateUI(device: PersistedNokeDevice) {
        // Checked before posting, so updates that arrive after the update has begun are dropped.
        if (updateStarted)  return
        runOnUiThread {
            when (device.connectionState) {
                ConnectionState.Disconnected -> {
                    instructionTextView.text = getString(R.string.wake_lock)
                }
                ConnectionState.Discovered -> {
                    // Database emissions can repeat Discovered, and connectionStarted turns those
                    // repeats into no-ops.
                    connectToDevice(device)
                    instructionTextView.text = getString(R.string.downloading_firmware_update)
                }
                else -> {}
            }
        }
    }

    private fun observeDevice(uuid: String) {
        Log.d(TAG, "Observing Device")
        DatabaseHelper(this).observeDeviceWithUUID(uuid) { result ->
            runOnUiThread {
                // Observing with the activity as lifecycle owner must happen on the main thread,
                // which is why this is posted. A null result means nothing is observed.
                result?.observe(this, DeviceObserver())
            }
        }
    }

    private inner class DeviceObserver: Observer<PersistedNokeDevice?> {
        override fun onChanged(t: PersistedNokeDevice?) {
            t?.let {
                // Keeps the field current so it matches the latest emitted record.
                device = t
                updateUI(it)
            }
        }
    }

    private fun connectToDevice(device: PersistedNokeDevice) {
        if (!connectionStarted) {
            connectionStarted = true
            // The delegate is set before connecting so the firmware callbacks (selectImage,
            // firmwareUpdateReady) reach this activity.
            NokeDeviceController.getInstance(this).setFirmwareUpdateDelegate(this)
            NokeDeviceController.getInstance(this).connectToDevice(device, this, NokeDeviceController.RequestType.FirmwareUpdate)
        }
    }

    /**
     * Takes a DFU percent, for example 42, which sets the bar to 42 and the label to "42%".
     */
    fun updateProgress(progress: Int) {
        runOnUiThread {
            progressBar.progress = progress
            progressTextView.text = "$progress%"
        }
    }

    // NOKECONTROLLER DELEGATES

    override fun firmwareUpdateReady(file: File) {
        Log.d("NokeDeviceController", "Firmware update ready, starting scanning for firmware devices")
        // Marks the update as begun so later record changes, such as the lock going Disconnected
        // while it reboots, do not replace the status.
        updateStarted = true
        instructionTextView.text = getString(R.string.preparing_device)
        // Held for nokeReadyForFirmwareUpdate. If it is still null there, no DFU is started.
        firmwareFile = file

        runOnUiThread {
            NokeDeviceController.getInstance(this).startScanningForFirmwareDevices()
        }
    }

    override fun nokeReadyForFirmwareUpdate(noke: NokeDevice) {
        instructionTextView.text = getString(R.string.updating_firmware)
        // Normal scanning is stopped before the DFU session connects to the device.
        NokeDeviceController.getInstance(this).stopScanning(this)
        firmwareFile?.let {
            runOnUiThread {
                startUpdate(noke, it)
            }
        }

    }

    private fun startUpdate(noke: NokeDevice, file: File) {
        Log.d(TAG, "File Length: ${file.length()}")
        Log.d(TAG, "NOKE NAME: ${noke.name}")
        // The DFU service needs its notification channel on API 26 and above before it can run.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) DfuServiceInitiator.createDfuNotificationChannel(this)
        // Builds a DFU request for the device's mac: run in the foreground, keep the bond, wait
        // 500 ms before preparing data objects, and suppress the notification.
        val starter =
            DfuServiceInitiator(noke.mac)
                .setDeviceName(noke.name)
                .setForeground(true)
                .setKeepBond(true)
                .setPrepareDataObjectDelay(500)
                .setDisableNotification(true)
        starter.setZip(file.path)
        // Launches DfuService. From here on, ProgressListener drives the UI.
        starter.start(this, DfuService::class.java)
    }

    /**
     * Only progress, start, abort, completion and error change state. The other callbacks are
     * no-ops.
     */
    private inner class ProgressListener: DfuProgressListener {
        override fun onProgressChanged(
            deviceAddress: String,
            percent: Int,
            speed: Float,
            avgSpeed: Float,
            currentPart: Int,
            partsTotal: Int
        ) {
            updateProgress(percent)
        }

        override fun onDeviceConnected(deviceAddress: String) {
        }

        override fun onDfuAborted(deviceAddress: String) {
            updateFailed()
        }

        override fun onDfuProcessStarting(deviceAddress: String) {
            // Set again here, because the DFU service can start on paths where firmwareUpdateReady
            // was not the trigger.
            updateStarted = true
        }

        override fun onEnablingDfuMode(deviceAddress: String) {
        }

        override fun onDfuProcessStarted(deviceAddress: String) {
        }

        override fun onDeviceConnecting(deviceAddress: String) {
        }

        override fun onFirmwareValidating(deviceAddress: String) {
        }

        override fun onDeviceDisconnecting(deviceAddress: String?) {
        }

        override fun onDfuCompleted(deviceAddress: String) {
            updateFinished()
        }

        override fun onDeviceDisconnected(deviceAddress: String) {
        }

        /**
         * Errors and aborts both end in the same failure screen.
         */
        override fun onError(deviceAddress: String, error: Int, errorType: Int, message: String?) {
            updateFailed()
            Log.d(TAG, "Error: $error $message $errorType $deviceAddress")
        }

    }

    private fun cancelUpdate() {

    }

    private fun retryUpdate() {

    }

    private fun updateFinished() {
        // Posted to the UI thread because DFU callbacks may arrive off it.
        runOnUiThread {
            instructionTextView.text = getString(R.string.firmware_update_complete)
            actionButton.visibility = View.VISIBLE
            actionButton.text = getString(R.string.done)
            actionButton.setOnClickListener {
                // Done leads to finishActivity, which reports RESULT_OK to the caller.
                finishActivity()
            }
        }
    }

    private fun updateFailed() {
        runOnUiThread {
            // Shows the error message and sets the button to retry.
            instructionTextView.text = getString(R.string.firmware_update_error)
            actionButton.visibility = View.GONE
            actionButton.text = getString(R.string.retry)
            actionButton.setOnClickListener {
                retryUpdate()
            }
        }
    }

    private fun finishActivity() {
        // Ends firmware-mode scanning before resuming general scanning, so the caller's screen
        // sees normal discoveries again.
        NokeDeviceController.getInstance(this).stopScanningForFirmwareDevices()
        NokeDeviceController.getInstance(this).startScanning()
        setResult(AppCompatActivity.RESULT_OK)
        finish()
    }

    override fun onItemClick(item: JSONObject, position: Int?) {
        Log.d(TAG, "SELECTED FIRMWARE")
        // Builds the download request from the chosen row. For example,
        // {"file":"a.zip","folder":"v2"} becomes {"file":"a.zip","folder":"v2","fileType":"zip"}.
        // getString throws JSONException if either key is missing.
        item.let {
            val obj = JSONObject()
            obj.accumulate("file", it.getString("file"))
            obj.accumulate("folder", it.getString("folder"))
            obj.accumulate("fileType", "zip")
            // Uses the noke and commands saved by selectImage, then closes the picker dialog.
            NokeDeviceController.getInstance(this).requestFirmwareDownload(savedNoke, this, savedCommands, obj)
            dialog.dismiss()
        }
    }

    override fun selectImage(
        noke: NokeDevice,
        images: List<JSONObject>,
        commands: ArrayList<String>
    ) {
        // Saved so onItemClick can pass them back to requestFirmwareDownload once the user picks
        // an image.
        savedNoke = noke
        savedCommands = commands
        Log.d(TAG, "SELECT IMAGE: ${images.size}")
        runOnUiThread {
            val builder = AlertDialog.Builder(this)
            val itemView = this.layoutInflater.inflate(R.layout.select_firmware_layout, null)
            val recycler_view = itemView.findViewById<RecyclerView>(R.id.recycler_view)
            val layoutManager = LinearLayoutManager(this@UpdateFirmwareActivity)
            recycler_view.layoutManager = layoutManager
            // This local adapter shadows the field, so the field itself stays null.
            val adapter = RecyclerViewAdapter(images, this, R.layout.firmware_cell)
            recycler_view.adapter = adapter
            adapter.notifyDataSetChanged()
            builder.setView(itemView)
            this.dialog = builder.show()
        }
    }

    override fun didDiscover(noke: NokeDevice, type: DeviceType) {
        // Only the fob taken from ScanFobActivity is considered, and only before the update has
        // begun.
        if (noke.mac == fob?.mac && !updateStarted) {
            when (noke.connectionState) {
                // NokeDevice exposes its connection state as an int, so it is compared with the
                // enum ordinals.
                ConnectionState.Discovered.ordinal -> {
                    // Set before connecting so repeated Discovered callbacks from the ongoing scan
                    // are ignored.
                    updateStarted = true
                    Log.d("FOBFW", "Connecting to device")
                    connectToDevice(noke)
                }
                ConnectionState.Disconnected.ordinal -> {
                    // Leaves the flag clear so a later Discovered callback can still start the
                    // connection.
                    updateStarted = false
                    instructionTextView.text = getString(R.string.squeeze_your_fob_to_start)
                }
            }
        }
    }

    /**
     * Fob-path overload. It shares connectionStarted with the persisted-device overload, so
     * whichever runs first blocks the other.
     */
    fun  connectToDevice(device: NokeDevice) {
        if (!connectionStarted) {
            connectionStarted = true
            NokeDeviceController.getInstance(this).setFirmwareUpdateDelegate(this)
            NokeDeviceController.getInstance(this).connectToDevice(
                device,
                NokeDeviceController.RequestType.FirmwareUpdate
            )
        }
    }

    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {

    }

    override fun didError(device: NokeDevice?, e: SEError?) {
        // Falls through to the interface's default error handling.
        super.didError(device, e)
    }

    override fun didConnect(noke: NokeDevice) {

    }

    override fun didUnlock(noke: NokeDevice) {

    }

    override fun didDisconnect(noke: NokeDevice) {

    }

    override fun didDismissError() {

    }
}
