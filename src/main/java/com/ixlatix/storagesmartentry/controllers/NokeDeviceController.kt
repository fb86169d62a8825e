package com.ixlatix.storagesmartentry.controllers

import android.content.Context
import android.util.Log
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.models.SEError
import org.json.JSONObject
import java.io.File

/**
 * One per process. Keeps the locks the app knows (from the database) by mac address as NokeDevices, whose
 * connection state and rssi the Bluetooth side updates, and tells the screens through its delegates.
 */
class NokeDeviceController private constructor(private val context: Context) {

    companion object {
        val TAG: String = NokeDeviceController::class.java.simpleName

        @Volatile
        private var instance: NokeDeviceController? = null

        fun getInstance(context: Context): NokeDeviceController {
            return instance ?: synchronized(this) {
                instance ?: NokeDeviceController(context.applicationContext ?: context).also { instance = it }
            }
        }
    }

    /** What a connection is for: the command sent once the lock is connected. */
    enum class RequestType {
        None, Unlock, FirmwareUpdate
    }

    interface DeviceControllerDelegate {
        fun didDiscover(noke: NokeDevice, type: DeviceType)
        fun didDiscoverNew(noke: NokeDevice, type: DeviceType)
        fun didConnect(noke: NokeDevice)
        fun didDisconnect(noke: NokeDevice)
        fun didUnlock(noke: NokeDevice)
        fun didDismissError()
        fun didError(device: NokeDevice?, e: SEError?) {
            Log.e(TAG, "Error from ${device?.mac}: ${e?.message}")
        }
    }

    interface DeviceErrorDelegate {
        fun showBluetoothErrorDialog(mac: String)
        fun showErrorDialog(message: String)
        fun showErrorDialog(error: SEError)
        fun locationAccessNotGranted()
    }

    interface RssiUpdateDelegate {
        fun didUpdateRssi(noke: NokeDevice)
    }

    interface DiagnosticsDelegate {
        fun didGetDiagnostics(diagnostics: JSONObject?)
    }

    interface FirmwareUpdateDelegate {
        fun firmwareUpdateReady(file: File)
        fun nokeReadyForFirmwareUpdate(noke: NokeDevice)
        fun selectImage(noke: NokeDevice, images: List<JSONObject>, commands: ArrayList<String>)
    }

    // Screens use both the property and the setter form.
    @set:JvmName("assignDelegate")
    var delegate: DeviceControllerDelegate? = null
    @set:JvmName("assignErrorDelegate")
    var errorDelegate: DeviceErrorDelegate? = null
    var diagnosticsDelegate: DiagnosticsDelegate? = null
    private var rssiDelegate: RssiUpdateDelegate? = null
    private var firmwareUpdateDelegate: FirmwareUpdateDelegate? = null

    fun setDelegate(delegate: DeviceControllerDelegate?) {
        this.delegate = delegate
    }

    fun setErrorDelegate(errorDelegate: DeviceErrorDelegate?) {
        this.errorDelegate = errorDelegate
    }

    fun setRssiDelegate(rssiDelegate: RssiUpdateDelegate?) {
        this.rssiDelegate = rssiDelegate
    }

    fun setFirmwareUpdateDelegate(firmwareUpdateDelegate: FirmwareUpdateDelegate?) {
        this.firmwareUpdateDelegate = firmwareUpdateDelegate
    }

    /** mac -> device, for every lock the app knows. */
    private val devices = mutableMapOf<String, NokeDevice>()

    /** Connections asked for and not yet made, by mac: the command to send once connected. */
    private val pendingRequests = mutableMapOf<String, RequestType>()

    /** Units a "nearby" notification was posted for since the last clear, so each is posted once. */
    private val notifiedUnits = mutableSetOf<String>()

    /** True while scanning should report every lock in range, not only the app's own. */
    var scanningForAllDevices = false
        private set

    /**
     * Registers a stored lock. A lock already registered keeps its live state (connection, rssi); its
     * stored details are refreshed only when update is true (rows just saved from the server).
     */
    fun addDevice(device: PersistedNokeDevice, update: Boolean = false) {
        synchronized(devices) {
            val existing = devices[device.mac]
            if (existing != null && !update) return
            val noke = existing ?: NokeDevice(device.name, device.mac)
            noke.name = device.name
            noke.hardwareVersion = device.hwVersionString ?: ""
            noke.version = device.versionString ?: ""
            noke.added = true
            devices[device.mac] = noke
        }
    }

    fun removeDevice(mac: String) {
        synchronized(devices) {
            devices.remove(mac)
        }
        synchronized(pendingRequests) {
            pendingRequests.remove(mac)
        }
    }

    fun getDeviceByMac(mac: String): NokeDevice? {
        synchronized(devices) {
            return devices[mac]
        }
    }

    fun clearDevices() {
        synchronized(devices) {
            devices.clear()
        }
        synchronized(pendingRequests) {
            pendingRequests.clear()
        }
    }

    fun clearNotifiedUnits() {
        synchronized(notifiedUnits) {
            notifiedUnits.clear()
        }
    }

    fun startScanningForAllDevices() {
        scanningForAllDevices = true
    }

    /**
     * A lock that is not registered cannot be reached over Bluetooth: the error delegate is told, so the
     * screen can offer the alternatives (remote unlock).
     */
    fun connectToDevice(device: PersistedNokeDevice, context: Context, type: RequestType) {
        val noke = getDeviceByMac(device.mac)
        if (noke == null) {
            errorDelegate?.showBluetoothErrorDialog(device.mac)
            return
        }
        connectToDevice(noke, type)
    }

    /** Queues the request; the Bluetooth side connects and sends it. */
    fun connectToDevice(noke: NokeDevice, type: RequestType) {
        synchronized(pendingRequests) {
            pendingRequests[noke.mac] = type
        }
        Log.d(TAG, "Connect to ${noke.mac} for $type")
    }

    /**
     * Unlocks over Bluetooth when the lock is in range (Discovered); otherwise the error delegate is told
     * the lock cannot be reached over Bluetooth.
     */
    fun clickUnlock(device: PersistedNokeDevice, context: Context) {
        val noke = getDeviceByMac(device.mac)
        if (noke != null && noke.connectionState == ConnectionState.Discovered.ordinal) {
            connectToDevice(noke, RequestType.Unlock)
        } else {
            errorDelegate?.showBluetoothErrorDialog(device.mac)
        }
    }
}
