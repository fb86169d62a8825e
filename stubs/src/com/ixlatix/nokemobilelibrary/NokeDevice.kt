// Stand-in for the lock maker's BLE SDK device class (com.ixlatix.nokemobilelibrary.NokeDevice), which no
// registry serves: only the members the app calls, written from its callers. The app's NokeDeviceController
// creates these and keeps them up to date.
package com.ixlatix.nokemobilelibrary

class NokeDevice(var name: String, var mac: String) {
    /** Signal strength of the last advertisement seen, in dBm; 0 = no reading yet. */
    var rssi: Int = 0
    /** Whether the lock is registered to the app's account (a device the app knows from its database). */
    var added: Boolean = false
    val isAdded: Boolean
        get() = added
    /** Hardware version string, e.g. "2E" (unit), "K…" (keypad), "F…" (fob). */
    var hardwareVersion: String = ""
    /** Firmware version string. */
    var version: String = ""
    /** Connection state as the ordinal of the app's ConnectionState (0 = disconnected). */
    var connectionState: Int = 0
}
