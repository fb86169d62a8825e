/*
 * Handles the result of a device update. On success it asks for a sync if syncFlag is non-empty,
 * then applies the new name and hardware type to activity.device. It then asks the server to
 * change the unit's access type, and that response chains through UpdateDeviceErrorCallback into
 * UpdateDeviceUnitCallback. Finally it stores the device. On error it logs and shows a dialog.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.util.Log
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.models.SEError

internal class UpdateDeviceResultCallback(private val syncFlag: String, private val activity: DeviceDetailActivity, private val name: String, private val type: String) : (SEError?, String?) -> Unit {
    override fun invoke(seError: SEError?, result: String?) {
        if (seError == null) {
            // An empty syncFlag means no sync prompt.
            if (syncFlag != "") {
                activity.runOnUiThread {
                    activity.requiresSyncDialog()
                }
            }

            activity.device.name = name
            // The type is normalised before lookup, for example "Pad Lock" becomes "padlock".
            activity.device.hwType = HardwareType.fromString(type.lowercase().replace(" ", ""))

            // Unit and Padlock hardware map to "rentable", and every other type maps to "site".
            var unitType = "rentable"
            if (activity.device.hwType != HardwareType.Unit &&
                activity.device.hwType != HardwareType.Padlock
            ) {
                unitType = "site"
            }

            // hwType must already be updated here, because UpdateDeviceUnitCallback later reads
            // activity.device.hwType for the unit's icon.
            ApiClient(activity).editUnitAccess(
                activity.device.unitUUID,
                unitType,
                UpdateDeviceErrorCallback(activity, unitType)
            )
            Log.d(
                DeviceDetailActivity.TAG,
                "HARDWARE TYPE IS: " + activity.device.hwType + " from " + type
            )
            activity.device.syncFlag = syncFlag
            DatabaseHelper(activity).updateDevice(activity.device)
        } else {
            Log.d(DeviceDetailActivity.TAG, "ERROR IS : $seError")
            activity.runOnUiThread {
                activity.errorDialog(seError)
            }
        }
    }

}
