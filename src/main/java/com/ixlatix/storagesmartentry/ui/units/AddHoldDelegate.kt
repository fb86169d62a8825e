package com.ixlatix.storagesmartentry.ui.units

/** AddHoldDialog's three choices for a lock. */
interface AddHoldDelegate {
    fun holdOpenTapped(lockUUID: String)
    fun setTimeTapped(lockUUID: String)
    fun setScheduleTapped(lockUUID: String)
}
