/*
 * Sets the image URL, which may be null, on a loaded device and makes it the activity's current
 * device. It then persists the device and refreshes the rows on the UI thread. A null device does
 * nothing.
 */
package com.ixlatix.storagesmartentry.ui.units

import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice

internal class UpdateDeviceUrlCallback(
    private val imageUrl: String?,
    private val activity: DeviceDetailActivity
) : (PersistedNokeDevice?) -> Unit {
    override fun invoke(persistedNokeDevice: PersistedNokeDevice?) {
        persistedNokeDevice?.let { device ->
            device.imageUrl = imageUrl
            activity.device = device
            DatabaseHelper(activity).updateDevice(device)
            // Runs after activity.device is replaced, so setRows reads the updated device.
            activity.runOnUiThread {
                activity.setRows()
                activity.adapter.notifyDataSetChanged()
            }
        }
    }
}
