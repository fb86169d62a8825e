package com.ixlatix.storagesmartentry.controllers

import android.content.Intent
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.nokemobilelibrary.SimulatedLocks
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.helpers.location.GeofenceTransitionsIntentService
import com.ixlatix.storagesmartentry.models.SEError
import com.google.android.gms.location.Geofence
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The lock jobs through NokeDeviceController and the BLE stand-in (SimulatedLocks puts devices in range),
 * against the stand-in server, after a login as a seeded user.
 */
@RunWith(RobolectricTestRunner::class)
class NokeDeviceControllerTest {

    /**
     * Each test gets a fresh server and database, and the session clears the controller's devices
     * before the test.
     */
    @get:Rule
    val session = TestSession()

    /**
     * The MAC put in range before each test, with a seeded row that signIn waits for.
     */
    private val a101 = "D0:00:00:00:01:01"
    /**
     * Seeded on the server but never put in range here, so it is never discovered.
     */
    private val frontGate = "D0:00:00:00:03:01"
    /**
     * The controller is a per-application singleton, so the delegates set in signIn stay on it
     * across these calls.
     */
    private val controller get() = NokeDeviceController.getInstance(session.app)

    /** What the screens would hear from the controller. */
    private val heard = mutableListOf<String>()
    /**
     * Keeps the discovered device objects by MAC, so the fob, which has no stored row, can be
     * connected to directly.
     */
    private val seen = mutableMapOf<String, NokeDevice>()
    /**
     * Stays null until delivered; tests wait on it with session.await.
     */
    private var diagnostics: JSONObject? = null
    private var error: SEError? = null

    /**
     * Records each callback as a string such as "discover MAC Lock -55" or "connect MAC
     * Verifying". Tests compare these strings and their order, so changing a format breaks the
     * assertions.
     */
    private val screen = object : NokeDeviceController.DeviceControllerDelegate, NokeDeviceController.DeviceErrorDelegate,
        NokeDeviceController.DiagnosticsDelegate {
        override fun didDiscover(noke: NokeDevice, type: DeviceType) {
            seen[noke.mac] = noke
            heard.add("discover ${noke.mac} $type ${noke.rssi}")
        }
        override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {}
        // The device reports its state as an ordinal; indexing values() turns it back into the
        // enum name.
        override fun didConnect(noke: NokeDevice) { heard.add("connect ${noke.mac} ${ConnectionState.values()[noke.connectionState]}") }
        override fun didDisconnect(noke: NokeDevice) {}
        override fun didUnlock(noke: NokeDevice) { heard.add("unlock ${noke.mac} ${ConnectionState.values()[noke.connectionState]}") }
        override fun didDismissError() {}
        override fun showBluetoothErrorDialog(mac: String) { heard.add("bluetooth error $mac") }
        override fun showErrorDialog(message: String) { heard.add("error $message") }
        // SEError reports go to the error field instead of heard, so they never change heard's
        // order.
        override fun showErrorDialog(error: SEError) { this@NokeDeviceControllerTest.error = error }
        override fun locationAccessNotGranted() {}
        override fun didGetDiagnostics(diagnostics: JSONObject?) { this@NokeDeviceControllerTest.diagnostics = diagnostics }
    }

    /**
     * Clearing first means only this MAC is in range unless a test adds another.
     */
    @Before
    fun inRange() {
        SimulatedLocks.clear()
        SimulatedLocks.inRange(a101, -55, "2E")
    }

    @After
    fun outOfRange() {
        // Stopping both kinds of scan keeps the singleton from reporting into the next test.
        controller.stopScanning(session.app)
        controller.stopScanningForAllDevices()
        SimulatedLocks.clear()
    }

    /**
     * The delegates are attached only after the lock's row exists. heard therefore starts empty,
     * and its first entry is this test's first discovery.
     */
    private fun signIn(email: String, password: String) {
        session.login(email, password)
        row(a101)
        controller.delegate = screen
        controller.setErrorDelegate(screen)
    }

    /** The lock's row once the login's sync has saved it. */
    private fun row(mac: String): PersistedNokeDevice = session.await { session.result<PersistedNokeDevice?> { DatabaseHelper(session.app).deviceByMac(mac, it) } }

    /**
     * Polls the stored row, not the device object, so it waits for the state to be written.
     */
    private fun awaitState(mac: String, state: ConnectionState) = session.await { row(mac).takeIf { it.connectionState == state } }

    /**
     * Waits for both the delegate's discovery and the row's Discovered state before unlocking,
     * since clickUnlock reads the row.
     */
    private fun discover(mac: String) {
        controller.startScanning()
        session.await { heard.firstOrNull { it.startsWith("discover $mac") } }
        awaitState(mac, ConnectionState.Discovered)
    }

    @Test
    fun unlockOfASeededLockFromDiscoveryToDidUnlock() {
        signIn("tenant@example.com", "1234")
        discover(a101)
        // The first event must be the discovery, with type Lock and the RSSI given to inRange.
        assertEquals("discover $a101 Lock -55", heard.first())

        controller.clickUnlock(row(a101), session.app)
        session.await { heard.firstOrNull { it.startsWith("unlock") } }
        awaitState(a101, ConnectionState.Unlocked)

        // After discovery, the delegate hears a connect while the state is Verifying, then the
        // unlock.
        assertEquals(listOf("connect $a101 Verifying", "unlock $a101 Unlocked"), heard.drop(1))
        // the server's commands went to the lock, and the server logged the unlock
        assertTrue(SimulatedLocks.received(a101).isNotEmpty())
        // The server's activity log must hold a lock.unlock event naming this lock and the tenant.
        assertTrue(session.server.objects("activity").any {
            val event = it.getAsJsonObject("event")
            event.get("subtype").asString == "lock.unlock" && event.getAsJsonObject("lock").get("id").asString == "lock-a101" &&
                event.getAsJsonObject("by").get("userId").asString == "user-tenant"
        })
    }

    @Test
    fun outOfRangeAndBluetoothOffReachTheErrorDelegate() {
        signIn("tenant@example.com", "1234")
        discover(a101)

        // never seen: no connection is tried
        controller.clickUnlock(row(frontGate), session.app)
        assertEquals("bluetooth error $frontGate", heard.last())

        // seen, then gone before the connection
        SimulatedLocks.outOfRange(a101)
        controller.clickUnlock(row(a101), session.app)
        session.await { heard.lastOrNull { it == "bluetooth error $a101" } }
        awaitState(a101, ConnectionState.Disconnected)
        assertTrue(SimulatedLocks.received(a101).isEmpty())

        // Bluetooth off
        SimulatedLocks.inRange(a101, -60)
        discover(a101)
        heard.clear()
        SimulatedLocks.bluetoothOn = false
        // The MAC overload must report the Bluetooth error and nothing else.
        controller.clickUnlock(a101, session.app)
        session.await { heard.firstOrNull() }
        assertEquals(listOf("bluetooth error $a101"), heard)
    }

    @Test
    fun offlineUnlockFromTheStoredKeys() {
        signIn("tenant@example.com", "1234")
        discover(a101)
        // Stopped after discovery, so the unlock can only use the keys stored on the row.
        session.server.stop()

        controller.clickUnlock(row(a101), session.app)
        session.await { heard.firstOrNull { it.startsWith("unlock") } }
        awaitState(a101, ConnectionState.Unlocked)
        // the key and command stored on the row (seed: offlineKey + offlineUnlockCommand)
        assertEquals(listOf("0011223344556677a1b2c3d4e5f6"), SimulatedLocks.received(a101))

        // an expired key opens nothing: the error reaches the screen and the lock is available again
        SimulatedLocks.inRange(a101, -55)
        // An offline expiration in the past; the row is reset to Discovered so the click is
        // accepted.
        val expired = row(a101).apply { offlineExpiration = "2020-01-01T00:00:00Z"; connectionState = ConnectionState.Discovered }
        DatabaseHelper(session.app).updateDevice(expired)
        // The controller's in-memory device keeps its own state, so it is reset to Discovered too.
        controller.getDeviceByMac(a101)!!.connectionState = ConnectionState.Discovered.ordinal
        controller.clickUnlock(expired, session.app)
        // The expired key is reported as NetworkError to the error delegate, and the row returns
        // to Discovered.
        assertEquals(SEError.NetworkError, session.await { error }.code)
        awaitState(a101, ConnectionState.Discovered)
        // Only the first unlock was heard; the expired attempt adds none.
        assertEquals(1, heard.count { it.startsWith("unlock") })
    }

    @Test
    fun fobSetUpForAUser() {
        val fob = "F0:00:00:00:00:09"
        // The fob has no seeded row, so only the scan for all devices reports it; lock-only
        // scanning would miss it.
        SimulatedLocks.inRange(fob, -40, "F1", "2.1.0")
        signIn("manager@example.com", "5678")
        controller.startScanningForAllDevices()
        session.await { heard.firstOrNull { it == "discover $fob Fob -40" } }

        // the tenant's PIN, as FobPinActivity has it sent
        session.result<SEError?> { ApiClient(session.app).userPin("user-tenant", it) }
        val pin = session.server.outbox.last().get("pin").asString
        val noke = seen.getValue(fob)
        // A setup request needs an open connection, made here with no follow-up request.
        controller.connectToDevice(noke, NokeDeviceController.RequestType.None)
        session.await { heard.firstOrNull { it.startsWith("connect $fob") } }

        // a wrong PIN is refused by the server
        controller.requestFobSetup(noke, session.app, "Gate fob", "user-tenant", "000000")
        // A PIN the server did not send is refused with ErrPinExpired.
        assertEquals(SEError.ErrPinExpired, session.await { error }.code)

        // The refused setup leaves the fob needing a new connection, so the test waits for a
        // second connect.
        controller.connectToDevice(noke, NokeDeviceController.RequestType.None)
        session.await { heard.count { it.startsWith("connect $fob") }.takeIf { it == 2 } }
        controller.requestFobSetup(noke, session.app, "Gate fob", "user-tenant", pin)
        // A successful setup is heard as an unlock of the fob.
        session.await { heard.firstOrNull { it.startsWith("unlock $fob") } }

        // The server must hold exactly one lock with the fob's MAC, named and owned as requested,
        // and the local row must have the name.
        val saved = session.server.objects("locks").single { it.get("mac").asString == fob }
        assertEquals("Gate fob", saved.get("name").asString)
        assertEquals("user-tenant", saved.get("ownerUUID").asString)
        assertEquals("Gate fob", row(fob).name)
    }

    @Test
    fun diagnosticsDelivered() {
        signIn("installer@example.com", "9999")
        // Diagnostics have their own delegate, set separately from the one in signIn.
        controller.diagnosticsDelegate = screen
        discover(a101)

        // A connection with no request still brings the lock's diagnostics back to the delegate.
        controller.connectToDevice(row(a101), session.app, NokeDeviceController.RequestType.None)
        val json = session.await { diagnostics }
        assertEquals("locked", json.getString("lockState"))
        assertEquals("21", json.getString("temperature"))
        // The only command sent is the diagnostics request.
        assertEquals(listOf("diag"), SimulatedLocks.received(a101))
    }

    @Test
    fun geofenceEnterReportsOnSite() {
        signIn("tenant@example.com", "1234")
        // Builds the intent a geofence enter event carries, with the transition extra and an empty
        // geofence list.
        val enter = Intent(session.app, GeofenceTransitionsIntentService::class.java)
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", ArrayList<ByteArray>())
        // Runs the service's handler directly, without a system dispatch.
        Robolectric.buildIntentService(GeofenceTransitionsIntentService::class.java, enter).create().handleIntent()

        // The enter event must mark the tenant on site at the seeded site on the server.
        session.await { session.server.find("users", "uuid", "user-tenant")!!.get("onSite")?.asString?.takeIf { it == "site-harbor" } }
        // Entering the site must also leave the controller scanning for all devices.
        assertTrue(controller.scanningForAllDevices)
    }
}
