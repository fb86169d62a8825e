package com.ixlatix.storagesmartentry.ui.home

import android.content.Context
import android.util.Log
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController

// The session's scanning calls as the screens make them (refresh: stop, fetch, start for 3000 ms).
// NokeDeviceController gains startScanning/stopScanning/disconnectDevice as members with the lock controller's issue;
// a member wins over these extensions, which then only log, and this file can go.

fun NokeDeviceController.startScanning(duration: Long) {
    Log.d("NokeDeviceController", "startScanning($duration) not yet in the controller")
}

fun NokeDeviceController.stopScanning(context: Context) {
    Log.d("NokeDeviceController", "stopScanning not yet in the controller")
}

fun NokeDeviceController.disconnectDevice(noke: NokeDevice) {
    Log.d("NokeDeviceController", "disconnectDevice(${noke.mac}) not yet in the controller")
}
