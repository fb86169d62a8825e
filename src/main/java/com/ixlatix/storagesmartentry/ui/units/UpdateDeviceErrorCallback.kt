/*
 * Runs after a unit access edit. On success it loads the device's unit by UUID and passes it, with
 * the same access type, to UpdateDeviceUnitCallback. An error ends the chain silently.
 */
package com.ixlatix.storagesmartentry.ui.units

import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.models.SEError

internal class UpdateDeviceErrorCallback(private val activity: DeviceDetailActivity, private val accessType: String) : (SEError?) -> Unit {
    override fun invoke(seError: SEError?) {
        if (seError == null) {
            DatabaseHelper(activity).fetchUnitByUUID(
                activity.device.unitUUID,
                UpdateDeviceUnitCallback(activity, accessType)
            )
        }
    }
}
