package com.ixlatix.storagesmartentry.controllers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.ixlatix.nokemobilelibrary.LockRadio
import com.ixlatix.nokemobilelibrary.LockRadioListener
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.UnlockMethod
import com.ixlatix.storagesmartentry.helpers.JobSchedulerService
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SmartEntryBroadcastReceiver
import com.ixlatix.storagesmartentry.helpers.location.bluetoothDisabledNotification
import com.ixlatix.storagesmartentry.helpers.location.sendActionableNotification
import com.ixlatix.storagesmartentry.models.SEError
import org.json.JSONObject
import java.io.File

/**
 * One per process. Keeps the locks the app knows (from the database) by mac address as NokeDevices, whose
 * connection state and rssi the Bluetooth side updates, and tells the screens through its delegates.
 *
 * A request moves a lock Discovered -> Connecting -> Verifying (connected; commands being fetched) ->
 * Syncing (commands sent) -> Unlocked, each state saved on the lock's row. Online commands come from the
 * server; without the server an unlock falls back to the offline key and command stored on the row.
 * Bluetooth answers and delegate calls come on the main thread; server answers are posted to it.
 */
class NokeDeviceController private constructor(@Volatile private var context: Context) : LockRadioListener {

    companion object {
        val TAG: String = NokeDeviceController::class.java.simpleName

        @Volatile
        private var instance: NokeDeviceController? = null

        fun getInstance(context: Context): NokeDeviceController {
            val appContext = context.applicationContext ?: context
            return instance?.also { it.context = appContext } ?: synchronized(this) {
                instance ?: NokeDeviceController(appContext).also { instance = it }
            }
        }
    }

    /** What a connection is for: the command sent once the lock is connected. */
    enum class RequestType {
        None, Unlock, FirmwareUpdate, Unshackle, Reboot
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

    /** Devices in range that the app does not know (reported while scanning for all devices), by mac. */
    private val discovered = mutableMapOf<String, NokeDevice>()

    /** Connections asked for and not yet made, by mac: the command to send once connected. */
    private val pendingRequests = mutableMapOf<String, RequestType>()

    /** Reason (emergency) and PIN (tenant override) of an unlock asked for by mac, until it is sent. */
    private val unlockExtras = mutableMapOf<String, Pair<String?, String?>>()

    /** Units a "nearby" notification was posted for since the last clear, so each is posted once. */
    private val notifiedUnits = mutableSetOf<String>()

    /** True while scanning should report every lock in range, not only the app's own. */
    var scanningForAllDevices = false
        private set

    /** True while scanning should report devices waiting in their firmware update mode. */
    private var scanningForFirmwareDevices = false

    private val radio = LockRadio(context).also { it.listener = this }
    private val main = Handler(Looper.getMainLooper())

    /**
     * Registers a stored lock. A lock already registered keeps its live state (connection, rssi); its
     * stored details are refreshed only when update is true (rows just saved from the server), and the
     * row about to be saved takes the live connection state.
     */
    fun addDevice(device: PersistedNokeDevice, update: Boolean = false) {
        synchronized(devices) {
            val existing = devices[device.mac]
            if (existing != null && !update) return
            val noke = existing ?: synchronized(discovered) { discovered.remove(device.mac) } ?: NokeDevice(device.name, device.mac)
            noke.name = device.name
            noke.hardwareVersion = device.hwVersionString ?: ""
            noke.version = device.versionString ?: ""
            noke.added = true
            devices[device.mac] = noke
            device.connectionState = ConnectionState.values()[noke.connectionState]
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

    /** A known lock, or a device found while scanning for all devices. */
    private fun device(mac: String): NokeDevice? =
        getDeviceByMac(mac) ?: synchronized(discovered) { discovered[mac] }

    fun clearDevices() {
        synchronized(devices) {
            devices.clear()
        }
        synchronized(pendingRequests) {
            pendingRequests.clear()
        }
        radio.disconnectAll()
        clearDiscoveredDevices()
    }

    /** Forgets the devices found in range, so the next scan reports each of them again. */
    fun clearDiscoveredDevices() {
        synchronized(discovered) {
            discovered.clear()
        }
        synchronized(devices) { devices.values.toList() }
            .filter { it.connectionState == ConnectionState.Discovered.ordinal }
            .forEach { setState(it, ConnectionState.Disconnected) }
    }

    fun clearNotifiedUnits() {
        synchronized(notifiedUnits) {
            notifiedUnits.clear()
        }
    }

    // region Scanning

    /**
     * Reports the devices in range and those that come in range until stopScanning (the interval, in ms,
     * is how often the radio may repeat a device's report). Without Bluetooth the user is told to turn it on.
     */
    fun startScanning(interval: Long = 3000L) {
        if (!radio.isBluetoothEnabled) {
            bluetoothDisabledNotification(context)
            return
        }
        Log.d(TAG, "Scanning every $interval ms")
        radio.startScan()
    }

    fun stopScanning(context: Context) {
        radio.stopScan()
    }

    fun startScanningForAllDevices() {
        scanningForAllDevices = true
        startScanning()
    }

    fun stopScanningForAllDevices() {
        scanningForAllDevices = false
    }

    fun startScanningForFirmwareDevices() {
        scanningForFirmwareDevices = true
        startScanning()
    }

    fun stopScanningForFirmwareDevices() {
        scanningForFirmwareDevices = false
    }

    override fun onDiscovered(noke: NokeDevice, firmwareMode: Boolean) {
        if (firmwareMode) {
            if (scanningForFirmwareDevices) firmwareUpdateDelegate?.nokeReadyForFirmwareUpdate(device(noke.mac) ?: noke)
            return
        }
        val known = getDeviceByMac(noke.mac)
        if (known != null) {
            known.rssi = noke.rssi
            known.version = noke.version
            if (known.hardwareVersion.isEmpty()) known.hardwareVersion = noke.hardwareVersion
            val cameInRange = known.connectionState == ConnectionState.Disconnected.ordinal
            if (cameInRange) setState(known, ConnectionState.Discovered)
            rssiDelegate?.didUpdateRssi(known)
            delegate?.didDiscover(known, typeOf(known))
            if (cameInRange) cameNearby(known)
        } else if (scanningForAllDevices) {
            val found = synchronized(discovered) { discovered[noke.mac] }
            if (found == null) {
                noke.connectionState = ConnectionState.Discovered.ordinal
                synchronized(discovered) { discovered[noke.mac] = noke }
                delegate?.didDiscoverNew(noke, typeOf(noke))
            }
            val device = found ?: noke
            device.rssi = noke.rssi
            delegate?.didDiscover(device, typeOf(device))
        }
    }

    private fun typeOf(noke: NokeDevice): DeviceType =
        if (noke.hardwareVersion.contains("F", ignoreCase = true)) DeviceType.Fob else DeviceType.Lock

    /**
     * A known lock came in range: with one-touch on for it, it is unlocked at once; otherwise a
     * notification offers to unlock it (posted once per lock until clearNotifiedUnits, and only
     * while the app is in the background).
     */
    private fun cameNearby(noke: NokeDevice) {
        if (typeOf(noke) == DeviceType.Fob) return
        val prefs = SharedPreferencesHelper(context)
        if (prefs.getOneTouchEnabled() && prefs.unlockMethodForMac(noke.mac) == UnlockMethod.OneStep) {
            connectToDevice(noke, RequestType.Unlock)
            return
        }
        val first = synchronized(notifiedUnits) { notifiedUnits.add(noke.mac) }
        if (!first) return
        val id = noke.mac.hashCode()
        val intent = Intent(context, SmartEntryBroadcastReceiver::class.java)
        intent.action = JobSchedulerService.UNLOCK_ACTION
        intent.putExtra(JobSchedulerService.EXTRA_NOTIFICATION_ID, id)
        intent.putExtra("extraMacAddress", noke.mac)
        val pendingIntent = PendingIntent.getBroadcast(context, id, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        sendActionableNotification(id, context, noke.name, context.getString(R.string.unit_nearby_notif, noke.name),
            pendingIntent, context.getString(R.string.unlock))
    }

    // endregion

    // region Connections and commands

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

    /** Connects (unless connected already) and sends what the request type asks for once connected. */
    fun connectToDevice(noke: NokeDevice, type: RequestType) {
        if (!radio.isBluetoothEnabled) {
            errorDelegate?.showBluetoothErrorDialog(noke.mac)
            return
        }
        synchronized(pendingRequests) {
            pendingRequests[noke.mac] = type
        }
        Log.d(TAG, "Connect to ${noke.mac} for $type")
        if (radio.isConnected(noke.mac)) {
            main.post { onConnected(noke.mac) }
        } else {
            setState(noke, ConnectionState.Connecting)
            radio.connect(noke.mac)
        }
    }

    fun disconnectDevice(noke: NokeDevice) {
        radio.disconnect(noke.mac)
    }

    /**
     * Unlocks over Bluetooth when the lock is in range (Discovered); otherwise the error delegate is told
     * the lock cannot be reached over Bluetooth. A lock busy with a request is left to it.
     */
    fun clickUnlock(device: PersistedNokeDevice, context: Context) {
        clickRequest(device, RequestType.Unlock)
    }

    /** Unlock by mac, e.g. from the notification; reason = emergency unlock, pin = the tenant's override PIN. */
    fun clickUnlock(mac: String, context: Context, reason: String? = null, pin: String? = null) {
        DatabaseHelper(context).deviceByMac(mac) { device ->
            main.post {
                if (device == null) {
                    errorDelegate?.showBluetoothErrorDialog(mac)
                } else {
                    if (getDeviceByMac(mac)?.connectionState == ConnectionState.Discovered.ordinal) {
                        synchronized(unlockExtras) { unlockExtras[mac] = Pair(reason, pin) }
                    }
                    clickRequest(device, RequestType.Unlock)
                }
            }
        }
    }

    /** Opens a padlock's shackle. */
    fun clickUnshackle(device: PersistedNokeDevice, context: Context) {
        clickRequest(device, RequestType.Unshackle)
    }

    /** Sends the reboot command stored on the lock's row. */
    fun clickReboot(device: PersistedNokeDevice, context: Context) {
        clickRequest(device, RequestType.Reboot)
    }

    private fun clickRequest(device: PersistedNokeDevice, type: RequestType) {
        val noke = getDeviceByMac(device.mac)
        if (!radio.isBluetoothEnabled || noke == null || noke.connectionState == ConnectionState.Disconnected.ordinal) {
            synchronized(unlockExtras) { unlockExtras.remove(device.mac) }
            errorDelegate?.showBluetoothErrorDialog(device.mac)
            return
        }
        if (noke.connectionState == ConnectionState.Discovered.ordinal) {
            connectToDevice(noke, type)
        }
    }

    /** Sets a connected fob up with a name, for the signed-in user or (staff) for userUUID with the tenant's PIN. */
    fun requestFobSetup(noke: NokeDevice, context: Context, name: String, userUUID: String? = null, pin: String? = null) {
        setState(noke, ConnectionState.Syncing)
        ApiClient(context).fobSetupCommands(noke.mac, name, noke.hardwareVersion, noke.version, userUUID, pin) { error, commands ->
            main.post { if (error != null) failed(noke, error) else send(noke, commands) }
        }
    }

    /** Writes a tenant's current access to a connected fob. */
    fun requestFobSync(noke: NokeDevice, userUUID: String, context: Context) {
        setState(noke, ConnectionState.Syncing)
        ApiClient(context).fobSyncCommands(noke.mac, userUUID) { error, commands ->
            main.post { if (error != null) failed(noke, error) else send(noke, commands) }
        }
    }

    /**
     * Downloads the chosen firmware image ({file, folder, fileType}) and sends the commands that restart
     * the lock in its firmware update mode; the delegate then gets the file.
     */
    fun requestFirmwareDownload(noke: NokeDevice, context: Context, commands: ArrayList<String>, file: JSONObject) {
        ApiClient(context).downloadFirmware(file) { error, firmware ->
            main.post {
                if (error != null || firmware == null) {
                    failed(noke, error ?: SEError.Deserializer(this.context).deserialize(SEError.Unknown))
                } else {
                    send(noke, commands)
                    firmwareUpdateDelegate?.firmwareUpdateReady(firmware)
                }
            }
        }
    }

    override fun onConnected(mac: String) {
        val noke = device(mac) ?: return
        val type = synchronized(pendingRequests) { pendingRequests.remove(mac) } ?: RequestType.None
        setState(noke, ConnectionState.Verifying)
        delegate?.didConnect(noke)
        when (type) {
            RequestType.Unlock -> unlock(noke, false)
            RequestType.Unshackle -> unlock(noke, true)
            RequestType.Reboot -> DatabaseHelper(context).deviceByMac(mac) { device ->
                main.post {
                    val command = device?.rebootCmd
                    if (command.isNullOrEmpty()) failed(noke, SEError.Deserializer(context).deserialize(SEError.EmptyCommands))
                    else send(noke, listOf(command))
                }
            }
            RequestType.FirmwareUpdate -> ApiClient(context).firmwareImages(noke.mac, noke.hardwareVersion, noke.version) { error, images, commands ->
                main.post {
                    if (error != null) failed(noke, error)
                    else firmwareUpdateDelegate?.selectImage(noke, images, ArrayList(commands))
                }
            }
            RequestType.None -> if (diagnosticsDelegate != null && typeOf(noke) == DeviceType.Lock) radio.requestDiagnostics(mac)
        }
    }

    /**
     * Online: the server's commands (with the emergency reason or override PIN). When the server cannot
     * be reached, a plain unlock uses the offline key and command stored on the lock's row, unless they
     * have expired or online unlocks are forced.
     */
    private fun unlock(noke: NokeDevice, unshackle: Boolean) {
        val (reason, pin) = synchronized(unlockExtras) { unlockExtras.remove(noke.mac) } ?: Pair(null, null)
        ApiClient(context).unlockCommands(noke.mac, reason, pin, unshackle) { error, commands ->
            if (error == null) {
                main.post { send(noke, commands) }
                return@unlockCommands
            }
            val unreachable = error.code == SEError.NetworkError || error.code == SEError.RequestTimedOut
            if (!unreachable || reason != null || pin != null || SharedPreferencesHelper(context).getForceOnlineUnlocks()) {
                main.post { failed(noke, error) }
                return@unlockCommands
            }
            DatabaseHelper(context).deviceByMac(noke.mac) { device ->
                val key = device?.offlineKey.takeUnless { it.isNullOrEmpty() } ?: device?.masterOfflineKey
                val command = device?.offlineUnlockCommand
                main.post {
                    if (device == null || key.isNullOrEmpty() || command.isNullOrEmpty() || device.offlineKeyExpired()) {
                        failed(noke, error)
                    } else {
                        setState(noke, ConnectionState.Syncing)
                        radio.offlineUnlock(noke.mac, key, command)
                    }
                }
            }
        }
    }

    private fun send(noke: NokeDevice, commands: List<String>) {
        if (commands.isEmpty()) {
            failed(noke, SEError.Deserializer(context).deserialize(SEError.EmptyCommands))
            return
        }
        setState(noke, ConnectionState.Syncing)
        radio.sendCommands(noke.mac, commands)
    }

    /** The request failed: the connection is dropped and the screens are told. */
    private fun failed(noke: NokeDevice, error: SEError) {
        Log.d(TAG, "Request to ${noke.mac} failed: ${error.code}")
        radio.disconnect(noke.mac)
        setState(noke, ConnectionState.Discovered)
        errorDelegate?.showErrorDialog(error)
        delegate?.didError(noke, error)
    }

    override fun onUnlocked(mac: String) {
        val noke = device(mac) ?: return
        setState(noke, ConnectionState.Unlocked)
        delegate?.didUnlock(noke)
    }

    /**
     * A fob set up is confirmed to the server and the fob saved with the user's locks before the screen
     * hears of it (didUnlock ends the fob flows); diagnostics go to their delegate.
     */
    override fun onResponse(mac: String, response: String) {
        val noke = device(mac) ?: return
        when (response) {
            "setup" -> ApiClient(context).fobSetupComplete(mac) { error ->
                main.post {
                    if (error != null) failed(noke, error) else {
                        setState(noke, ConnectionState.Unlocked)
                        delegate?.didUnlock(noke)
                    }
                }
            }
            "synced" -> {
                setState(noke, ConnectionState.Unlocked)
                delegate?.didUnlock(noke)
            }
            "rebooting", "firmware" -> Log.d(TAG, "$mac: $response")
            else -> diagnosticsDelegate?.didGetDiagnostics(try { JSONObject(response) } catch (e: Exception) { null })
        }
    }

    /** The lock dropped the connection (after opening, or when asked); it is still in range. */
    override fun onDisconnected(mac: String) {
        val noke = device(mac) ?: return
        synchronized(pendingRequests) { pendingRequests.remove(mac) }
        setState(noke, ConnectionState.Discovered)
        delegate?.didDisconnect(noke)
    }

    /** The lock cannot be reached over Bluetooth (out of range, or Bluetooth off). */
    override fun onError(mac: String?, message: String) {
        Log.d(TAG, "Bluetooth error ${mac ?: ""}: $message")
        val noke = mac?.let { device(it) } ?: return
        synchronized(pendingRequests) { pendingRequests.remove(mac) }
        setState(noke, ConnectionState.Disconnected)
        errorDelegate?.showBluetoothErrorDialog(mac)
        delegate?.didError(noke, SEError.Deserializer(context).deserialize(SEError.DeviceErrorUnknown))
    }

    // endregion

    /** The device's state, saved on its row when it is one of the app's locks. */
    private fun setState(noke: NokeDevice, state: ConnectionState) {
        noke.connectionState = state.ordinal
        if (getDeviceByMac(noke.mac) != null) {
            DatabaseHelper(context).updateDeviceConnectionState(state, noke.mac)
        }
    }
}
