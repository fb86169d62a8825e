/*
 * Syncs one unit controller or keypad. The device is taken from extra "device" or looked up by
 * extra "uuid", then connected to through the shared NokeDeviceController with an Unlock request.
 * The activity is the controller's delegate and error delegate from onCreate until onDestroy.
 * didUnlock marks the stored device synced, while errors go into the status text or a dialog.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.models.SEError

/**
 * Syncs a unit controller or keypad over Bluetooth: it is sent the server's commands for it (as
 * unlock and setup sends them), which bring its configuration and access codes up to date, and its
 * sync flag is cleared. The device comes as extra "device", or by its "uuid" from the database.
 */
class SyncUnitControllerActivity : AppCompatActivity(), NokeDeviceController.DeviceControllerDelegate,
    NokeDeviceController.DeviceErrorDelegate {

    private lateinit var statusText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sync_unit_controller)
        statusText = findViewById(R.id.status_tv)
        // The controller is shared, so these delegates replace any set elsewhere until onDestroy
        // clears them.
        val controller = NokeDeviceController.getInstance(this)
        controller.delegate = this
        controller.errorDelegate = this
        val device = intent.getParcelableExtra<PersistedNokeDevice>("device")
        if (device != null) {
            sync(device)
        } else {
            DatabaseHelper(this).fetchDeviceByUUID(intent.getStringExtra("uuid") ?: "") { stored ->
                runOnUiThread { stored?.let { sync(it) } ?: showErrorDialog(getString(R.string.error_try_later)) }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that the shared controller stops calling back into a destroyed activity.
        NokeDeviceController.getInstance(this).setDelegate(null)
        NokeDeviceController.getInstance(this).setErrorDelegate(null)
    }

    private fun sync(device: PersistedNokeDevice) {
        title = device.name
        statusText.text = getString(R.string.syncing)
        // An Unlock request is what carries the server's commands to the device, and didUnlock
        // reports that they were taken.
        NokeDeviceController.getInstance(this).connectToDevice(device, this, NokeDeviceController.RequestType.Unlock)
    }

    override fun didConnect(noke: NokeDevice) {}

    /** The device has taken the server's commands. */
    override fun didUnlock(noke: NokeDevice) {
        val databaseHelper = DatabaseHelper(this)
        // The stored device is looked up by MAC because the callback gives only the library's
        // NokeDevice.
        databaseHelper.deviceByMac(noke.mac) { stored ->
            stored?.let {
                // An empty syncFlag marks the device synced. "Sync complete" shows even when no
                // stored device matches the MAC.
                it.syncFlag = ""
                databaseHelper.updateDevice(it)
            }
            runOnUiThread { statusText.text = getString(R.string.sync_complete) }
        }
    }

    override fun didDiscover(noke: NokeDevice, type: DeviceType) {}
    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {}
    override fun didDisconnect(noke: NokeDevice) {}
    override fun didDismissError() {}

    override fun showBluetoothErrorDialog(mac: String) {
        runOnUiThread { showErrorDialog(getString(R.string.bluetooth_device_not_in_range)) }
    }

    override fun showErrorDialog(message: String) {
        // Plain-text errors, including the Bluetooth range error, go into the status text instead
        // of a dialog.
        runOnUiThread { statusText.text = message }
    }

    override fun showErrorDialog(error: SEError) {
        runOnUiThread { errorDialog(error) }
    }

    override fun locationAccessNotGranted() {}
}
