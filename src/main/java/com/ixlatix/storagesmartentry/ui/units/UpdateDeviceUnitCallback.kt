/*
 * The last step of the update chain. It copies the device's hardware type into the unit's icon
 * type, converts the access type string, and saves the unit. A null result or unit does nothing.
 */
package com.ixlatix.storagesmartentry.ui.units

import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices

internal class UpdateDeviceUnitCallback(private val activity: DeviceDetailActivity, private val accessType: String) : (SEUnitandDevices?) -> Unit {
    override fun invoke(seUnitandDevices: SEUnitandDevices?) {
        seUnitandDevices?.unit?.let {
            it.iconType = activity.device.hwType
            it.accessType = it.accessTypeFromString(accessType)
            DatabaseHelper(activity).updateUnit(it)
        }
    }
}
