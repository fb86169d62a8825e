package com.ixlatix.storagesmartentry.views

import com.ixlatix.storagesmartentry.models.IndexPath

/**
 * Told when a cell's trailing accessory (see AccessoryType) is tapped, with the row it was set for.
 */
interface AccessoryTappedDelegate {
    fun accessoryTapped(indexPath: IndexPath)
}
