/*
 * Shows the app's alert dialogs from any Activity: error reports with an optional details screen,
 * plain one- or two-button messages, permission prompts, and the remote-unlock flow. Every dialog
 * is built and shown inside runOnUiThread, so callers may call these from background callbacks.
 * The permission prompts only call requestPermissions, so the activity's
 * onRequestPermissionsResult must tell them apart by request code: 200 for location, 300 for wifi
 * and 400 for Bluetooth. checkLockNoBluetooth reads a lock from the database, then routes to
 * either noBluetoothUnlockDialog or remoteUnlockDialog, and a remote-unlock failure is fed back
 * into errorDialog.
 */
package com.ixlatix.storagesmartentry.extensions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.errors.ErrorDetailActivity

/**
 * Does nothing when error or its message is null, so callers can pass any API result straight in.
 * The handler runs only when OK is tapped.
 */
fun Activity.errorDialog(error: SEError?, handler: (() -> Unit)? = null) {
    if (error?.message != null) {
        runOnUiThread {
            val message = error.message
            val dialog = AlertDialog.Builder(this)
                .setTitle(getString(R.string.error))
                .setPositiveButton(R.string.ok
                ) { _, _ ->
                    handler?.invoke()
                }
                .setMessage(message)
                .create()
            // The Details button is added to the already created dialog with setButton. The error
            // travels as an Intent extra under the key "error", so ErrorDetailActivity must read
            // that key and SEError must remain a type putExtra accepts.
            if (error.shouldShowDetails()) {
                dialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.details)
                ) { _, _ ->
                    val intent = Intent(this, ErrorDetailActivity::class.java)
                    intent.putExtra("error", error)
                    startActivity(intent)
                }
            }
            dialog.show()
        }
    }
}

/**
 * Single-button variant. Title and message may be null. The handler fires only on OK.
 */
fun Activity.basicDialog(
    title: String?,
    message: String?,
    handler: (() -> Unit)? = null
) {
    runOnUiThread {
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok
            ) { _, _ ->
                handler?.invoke()
            }.create()
        dialog.show()
    }
}

/**
 * Because handler comes before the required secondary parameters, a caller who passes them by
 * position must also pass handler, even as null, or use named arguments.
 */
fun Activity.basicDialog(
    title: String?,
    message: String?,
    handler: (() -> Unit)? = null,
    secondaryButtonTitle: String,
    secondaryHandler: () -> Unit ) {
    runOnUiThread {
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok
            ) { _, _ ->
                handler?.invoke()
            }
            .setNegativeButton(secondaryButtonTitle) { _, _ ->
                secondaryHandler()
            }
            .create()
        dialog.show()
    }
}

fun Activity.locationAccessRequiredDialog() {
    runOnUiThread {
        val message: String = getString(R.string.app_name)+" "+getString(R.string.location_access_message)
        // A new list is built on each call, so the Bluetooth entries added below never pile up
        // across calls.
        val permissions: MutableList<String> = mutableListOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are added only on API 31 (S) and above. On older
        // releases only the two location permissions are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
        }
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.location_access_required)
            .setMessage(message)
            .setPositiveButton(R.string.ok) {
                    _, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Location permission request code
                    requestPermissions(
                        permissions.toTypedArray(),
                        200
                    )
                }
            }.create()
        dialog.show()
    }
}

/**
 * The builder uses the passed context, not the receiver activity, while requestPermissions still
 * goes through the receiver. Results arrive with request code 400.
 */
fun Activity.bluetoothScanRequiredDialog(context: Context) {
    runOnUiThread {
        val message: String = getString(R.string.app_name)+" "+getString(R.string.bluetooth_scan_permission_message)
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.bluetooth_access_required)
            .setMessage(message)
            .setPositiveButton(R.string.ok) {
                    _, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Bluetooth scan permission request code
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT),
                        400
                    )
                }
            }
            .create()
        dialog.show()
    }
}

fun Activity.requestWifiPermissionDialog() {
    runOnUiThread {
        // Unlike the other prompts, this title and message are hard-coded strings, not string
        // resources.
        val message: String = getString(R.string.app_name)+" is requesting access to wifi to connect to the site's wifi network"
        val dialog = AlertDialog.Builder(this)
            .setTitle("Wifi Permission")
            .setMessage(message)
            .setPositiveButton(R.string.ok) {
                    _, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Wifi permission request code
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.CHANGE_NETWORK_STATE,
                            Manifest.permission.CHANGE_WIFI_STATE),
                        300
                    )
                }
            }
            .create()
        dialog.show()
    }
}

fun Activity.locationDeniedDialog() {
    runOnUiThread {
        // Settings sends the user to this app's own details page, built as a package URI from
        // packageName. Cancel only dismisses the dialog.
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.location_services_disabled)
            .setMessage(R.string.enable_location_services)
            .setPositiveButton(R.string.settings
            ) { _, _ ->
                // Open app details settings so the user can allow location access
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    data = Uri.fromParts("package", packageName, null)
                }
                startActivity(intent)
            }
            .setNegativeButton(R.string.cancel
            ) { _, _ ->
            }
            .create()
        dialog.show()
    }
}

fun Activity.checkLockNoBluetooth(mac: String) {
    // The lookup answers through a callback. Only a known lock with gwDelinquent equal to 1 gets
    // the offline notice. An unknown MAC (null lock) or any other value goes to the remote-unlock
    // prompt.
    DatabaseHelper(this).deviceByMac(mac) { lock ->
        if (lock != null && lock.gwDelinquent == 1) {
            noBluetoothUnlockDialog()
        }
        else {
            remoteUnlockDialog(mac)
        }
    }
}

/**
 * Uses the platform android.app.AlertDialog, not the AppCompat one used above. On Yes the unlock
 * request is sent, and its callback passes the error to errorDialog, which shows nothing when
 * error is null or has no message.
 */
fun Activity.remoteUnlockDialog(mac: String) {
    runOnUiThread {
        val dialog = android.app.AlertDialog.Builder(this)
            .setTitle(R.string.remote_unlock)
            .setMessage(R.string.remote_unlock_prompt)
            .setPositiveButton(R.string.yes) { _, _ ->
                ApiClient(this).requestRemoteUnlock(mac) { error ->
                    errorDialog(error)
                }
            }
            .setNegativeButton(R.string.no) { _, _ ->
                //DO NOTHING
            }
            .create()
        // Showing is skipped while the activity is finishing. Any exception thrown by show is
        // caught and logged under the "DIALOG" tag instead of crashing.
        try {
            if (!this.isFinishing()) {
                dialog.show()
            }
        } catch (exception: Exception) {
            Log.e("DIALOG", "Bad Token Exception")
        }
    }
}

/**
 * Information only: the OK button just closes the dialog.
 */
fun Activity.noBluetoothUnlockDialog() {
    runOnUiThread {
        val dialog = android.app.AlertDialog.Builder(this)
            .setTitle(R.string.lock_offline)
            .setMessage(R.string.remote_unlock_offline)
            .setPositiveButton(R.string.ok) { _, _ ->
            }
            .create()
        try {
            if (!this.isFinishing) {
                dialog.show()
            }
        } catch (exception: Exception) {
            Log.e("DIALOG", "Bad Token Exception")
        }
    }
}

fun Activity.tag(): String {
    // Uses the runtime class, so a subclass reports its own simple name, not the declared receiver
    // type.
    return this::class.java.simpleName
}
