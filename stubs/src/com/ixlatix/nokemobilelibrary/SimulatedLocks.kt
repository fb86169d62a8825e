// Stand-in for the lock maker's BLE SDK (com.ixlatix.nokemobilelibrary), which no registry serves:
// there is no radio here. This object is the "air": the locks and fobs that are in Bluetooth range,
// set by the tests and the start command, and whether Bluetooth is on. LockRadio reads it.
package com.ixlatix.nokemobilelibrary

object SimulatedLocks {

    /** One device in range: what it advertises, and the command strings it has received. */
    class Lock(val mac: String, var rssi: Int, val hardwareVersion: String, val version: String, val name: String) {
        /** After a firmware command the device restarts in its update mode and advertises as such. */
        var firmwareMode = false
        val received = mutableListOf<String>()
    }

    /** Bluetooth of the phone; off = no scans and no connections. */
    @Volatile
    var bluetoothOn = true

    private val locks = LinkedHashMap<String, Lock>()

    /** Radios that are scanning: they hear of a device as it comes in range. */
    private val scanners = LinkedHashSet<LockRadio>()

    /** Puts a device in range (or updates its signal), e.g. inRange("D0:00:00:00:01:01", -55, "2E"). */
    @Synchronized
    fun inRange(mac: String, rssi: Int = -60, hardwareVersion: String = "2E", version: String = "1.0.0", name: String = mac): Lock {
        val lock = locks[mac]?.also { it.rssi = rssi } ?: Lock(mac, rssi, hardwareVersion, version, name)
        locks[mac] = lock
        scanners.forEach { it.advertise(lock) }
        return lock
    }

    @Synchronized
    internal fun scanning(radio: LockRadio, on: Boolean) {
        if (on) scanners.add(radio) else scanners.remove(radio)
    }

    @Synchronized
    internal fun isScanning(radio: LockRadio): Boolean = radio in scanners

    @Synchronized
    fun outOfRange(mac: String) {
        locks.remove(mac)
    }

    /** Nothing in range, Bluetooth on. */
    @Synchronized
    fun clear() {
        locks.clear()
        bluetoothOn = true
    }

    @Synchronized
    fun get(mac: String): Lock? = locks[mac]

    @Synchronized
    fun all(): List<Lock> = locks.values.toList()

    /** The command strings a device has received since it came in range. */
    @Synchronized
    fun received(mac: String): List<String> = locks[mac]?.received?.toList() ?: emptyList()
}
