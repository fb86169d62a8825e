/*
 * Receives the outcome of a device transfer as a function object, where a null error means
 * success. It first asks the API client to reload the user's locks. On failure it shows the error
 * dialog. On success it shows an alert naming unitName, and OK finishes this activity and opens
 * MainActivity.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity

internal class TransferDeviceErrorCallback(private val activity: DeviceDetailActivity, private val unitName: String) : (SEError?) -> Unit {
    override fun invoke(seError: SEError?) {
        // Runs before the outcome is checked, so the refresh is requested on both success and
        // failure.
        ApiClient(activity).getLocksByUser()
        if (seError != null) {
            activity.errorDialog(seError)
        } else {
            // Posts to the main thread, so the alert is built there whatever thread invokes this
            // callback.
            activity.runOnUiThread {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.success)
                    .setMessage(activity.getString(R.string.unit_controller_transferred) + " " + unitName + " " + activity.getString(R.string.successfully))
                    .setPositiveButton(R.string.ok) { _: DialogInterface, _: Int ->
                        activity.finish()
                        activity.startActivity(Intent(activity, MainActivity::class.java))
                    }
                    .create()
                    .show()
            }
        }
    }
}
