// Stand-in for the lock maker's BLE SDK (com.ixlatix.nokemobilelibrary), which no registry serves:
// scanning, connecting and sending command strings to the devices SimulatedLocks has in range, with
// the answers a lock gives. It checks nothing in the commands; it only reads their kind from the
// text the stand-in server puts first ("setup:", "sync:", "diag", "reboot:", "firmware:"; anything
// else, e.g. an offline unlock command, opens the lock). Answers come on the main thread.
package com.ixlatix.nokemobilelibrary

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/** What the radio reports; every call comes on the main thread. */
interface LockRadioListener {
    fun onDiscovered(noke: NokeDevice, firmwareMode: Boolean)
    fun onConnected(mac: String)
    fun onDisconnected(mac: String)
    fun onUnlocked(mac: String)
    /** A lock's answer to a command that does not open it: "setup", "synced", "rebooting", "firmware" or diagnostics JSON. */
    fun onResponse(mac: String, response: String)
    fun onError(mac: String?, message: String)
}

class LockRadio(@Suppress("UNUSED_PARAMETER") context: Context) {

    companion object {
        /** How long an opened lock stays open before it relocks and drops the connection. */
        const val UNLOCK_HOLD_MS = 5000L
        const val OUT_OF_RANGE = "Device out of range"
        const val NOT_CONNECTED = "Device not connected"
        const val BLUETOOTH_OFF = "Bluetooth is off"
    }

    var listener: LockRadioListener? = null
    private val main = Handler(Looper.getMainLooper())
    private val connected = mutableSetOf<String>()

    val isBluetoothEnabled: Boolean
        get() = SimulatedLocks.bluetoothOn

    /**
     * Reports every device in range now, with its signal strength, and each device that comes in range
     * (or changes its signal) until stopScan.
     */
    fun startScan() {
        if (!isBluetoothEnabled) {
            post { listener?.onError(null, BLUETOOTH_OFF) }
            return
        }
        SimulatedLocks.scanning(this, true)
        SimulatedLocks.all().forEach { advertise(it) }
    }

    fun stopScan() {
        SimulatedLocks.scanning(this, false)
    }

    /** An advertisement of a device in range. */
    internal fun advertise(lock: SimulatedLocks.Lock) {
        if (!isBluetoothEnabled) return
        val noke = NokeDevice(lock.name, lock.mac).apply {
            rssi = lock.rssi
            hardwareVersion = lock.hardwareVersion
            version = lock.version
        }
        val firmwareMode = lock.firmwareMode
        // a radio that stopped scanning hears no more advertisements, even those already on their way
        post { if (SimulatedLocks.isScanning(this)) listener?.onDiscovered(noke, firmwareMode) }
    }

    fun connect(mac: String) {
        val reachable = isBluetoothEnabled && SimulatedLocks.get(mac) != null
        post {
            if (reachable) {
                synchronized(connected) { connected.add(mac) }
                listener?.onConnected(mac)
            } else {
                listener?.onError(mac, if (isBluetoothEnabled) OUT_OF_RANGE else BLUETOOTH_OFF)
            }
        }
    }

    fun disconnect(mac: String) {
        val was = synchronized(connected) { connected.remove(mac) }
        if (was) post { listener?.onDisconnected(mac) }
    }

    /** Drops every connection (e.g. on sign-out). */
    fun disconnectAll() {
        synchronized(connected) { connected.toList() }.forEach { disconnect(it) }
    }

    fun isConnected(mac: String): Boolean = synchronized(connected) { mac in connected }

    /** Sends the commands in order; the device answers each as it understands it. */
    fun sendCommands(mac: String, commands: List<String>) {
        val lock = SimulatedLocks.get(mac)
        if (lock == null || !isConnected(mac)) {
            post { listener?.onError(mac, if (lock == null) OUT_OF_RANGE else NOT_CONNECTED) }
            return
        }
        synchronized(SimulatedLocks) { lock.received.addAll(commands) }
        commands.forEach { answer(lock, it) }
    }

    /** Asks a connected lock for its state (lock, LED, temperature, voltages, sensors). */
    fun requestDiagnostics(mac: String) {
        sendCommands(mac, listOf("diag"))
    }

    /** Opens a lock with the key and command stored for use without the server. */
    fun offlineUnlock(mac: String, key: String, command: String) {
        sendCommands(mac, listOf("$key$command"))
    }

    private fun answer(lock: SimulatedLocks.Lock, command: String) {
        val mac = lock.mac
        when {
            command.startsWith("setup:") -> post { listener?.onResponse(mac, "setup") }
            command.startsWith("sync:") -> post { listener?.onResponse(mac, "synced") }
            command.startsWith("diag") -> post { listener?.onResponse(mac, diagnostics().toString()) }
            command.startsWith("reboot:") -> {
                post { listener?.onResponse(mac, "rebooting") }
                disconnect(mac)
            }
            command.startsWith("firmware:") -> {
                lock.firmwareMode = true
                post { listener?.onResponse(mac, "firmware") }
                disconnect(mac)
            }
            else -> {
                post { listener?.onUnlocked(mac) }
                main.postDelayed({ disconnect(mac) }, UNLOCK_HOLD_MS)
            }
        }
    }

    /** What a lock reports about itself. */
    private fun diagnostics(): JSONObject = JSONObject()
        .put("lockState", "locked")
        .put("ledState", "off")
        .put("temperature", "21")
        .put("batteryVoltage", "3700")
        .put("wiredVoltage", "12000")
        .put("interiorMotion", "0")
        .put("exteriorMotion", "1")
        .put("batteryChargingControl", "1")
        .put("batteryChargingStatus", "0")
        .put("touchSensorState", "notTouched")

    private fun post(block: () -> Unit) {
        main.post(block)
    }
}
