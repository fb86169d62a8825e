/*
 * Tests the lock tool screens reached from a lock's device screen: firmware update, diagnostics,
 * advanced settings, keypad sync and access-code testing. Each has a not-in-range or refused case
 * as well. Locks are put in or out of range through SimulatedLocks before the app looks for them.
 * Results are read from a simulated lock's received commands, the fake server's objects, the local
 * database and screen text. The access-code test moves to its next code only after keypadAccess
 * appends an access event to the server's activity list.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ixlatix.nokemobilelibrary.SimulatedLocks
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.services.DfuService
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.firmware.UpdateFirmwareActivity
import com.ixlatix.storagesmartentry.ui.install.TestAccessCodesActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.layout
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.openUnit
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.discovered
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.row
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.rowOf
import no.nordicsemi.android.dfu.DfuBaseService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** J43 update firmware; J44 lock diagnostics; J45 advanced lock settings; J46 sync a keypad and test its codes. */
@RunWith(RobolectricTestRunner::class)
class LockToolsJobsTest {
    @get:Rule val session = TestSession()

    /**
     * Hardware addresses of A102's lock and the Front Gate keypad, the keys the simulator and
     * discovered calls use.
     */
    private val a102 = "D0:00:00:00:01:02"
    private val keypad = "D0:00:00:00:03:02"

    @Before fun setUp() {
        // Fine location is granted so screens that look for locks find it already allowed.
        shadowOf(session.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // Simulated range and command state is cleared before and after each test.
        SimulatedLocks.clear()
    }

    @After fun tearDown() = SimulatedLocks.clear()

    private fun lock(uuid: String): JsonObject = session.server.objects("locks").first { it.get("uuid").asString == uuid }



    /** The manager, with the installer tools where asked, opens a lock: Units → unit → Locks → the lock. */
    private fun openDevice(unit: String, lockUUID: String, installerTools: Boolean = false): DeviceDetailActivity {
        // The installer tools permission is added to the manager on the server before login, so
        // the signed-in user carries it.
        if (installerTools) session.server.objects("users").first { it.get("uuid").asString == "user-manager" }
            .getAsJsonArray("permissions").add(JsonPrimitive("view_installer_tools"))
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, unit)
        detail.findViewById<RecyclerView>(R.id.recycler_view).let { list ->
            session.await { runCatching { row(list, "${detail.getString(R.string.locks)}: 1") }.getOrNull() ?: runCatching { row(list, "${detail.getString(R.string.locks)}: 2") }.getOrNull() }
        }.performClick()
        val locks = session.start(shadowOf(detail).nextStartedActivity) as UnitLocksActivity
        val list = locks.findViewById<RecyclerView>(R.id.recycler_view)
        @Suppress("UNCHECKED_CAST")
        val position = session.await { (list.adapter as RecyclerViewAdapter<PersistedNokeDevice>).items.indexOfFirst { it.uuid == lockUUID }.takeIf { it >= 0 } }
        // A layout pass is needed before a view holder exists at that position.
        layout(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return session.start(shadowOf(locks).nextStartedActivity) as DeviceDetailActivity
    }

    /**
     * Opens a tool row by its string resource title and starts the screen that the row queued.
     */
    private fun open(device: DeviceDetailActivity, title: Int): Activity {
        rowOf(session, device, device.getString(title)).performClick()
        return session.start(shadowOf(device).nextStartedActivity)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test fun managerUpdatesALocksFirmware() {
        // A102 is put in range before the device is opened, so the update screen finds it.
        SimulatedLocks.inRange(a102)
        val device = openDevice("A102", "lock-a102")
        discovered(session, a102)
        val update = open(device, R.string.update_firmware) as UpdateFirmwareActivity
        // the images offered for the lock: pick one
        val picker = session.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        val images = picker.findViewById<RecyclerView>(R.id.recycler_view)
        layout(images)
        images.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the lock restarts in its update mode and the image goes to the DFU service
        val dfu = session.await { shadowOf(session.app).nextStartedService }
        assertEquals(DfuService::class.java.name, dfu.component!!.className)
        assertEquals(a102, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS))
        // The file at that path must hold the text of the chosen image.
        assertEquals("firmware image 2E_3.3.0", File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)!!).readText())
        assertTrue(SimulatedLocks.received(a102).any { it.startsWith("firmware:") })

        // The test sends the DFU progress broadcast with PROGRESS_COMPLETED for A102, and the
        // screen must then show the completion text.
        LocalBroadcastManager.getInstance(update).sendBroadcast(Intent(DfuBaseService.BROADCAST_PROGRESS)
            .putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, a102).putExtra(DfuBaseService.EXTRA_DATA, DfuBaseService.PROGRESS_COMPLETED))
        session.await { text(update, R.id.instructions_tv).takeIf { it == update.getString(R.string.firmware_update_complete) } }
    }

    @Test fun firmwareUpdateWaitsForALockOutOfRange() {
        // There is no inRange call, so A102 is out of range after setUp; the screen asks to wake
        // the lock and starts no service.
        val device = openDevice("A102", "lock-a102")
        val update = open(device, R.string.update_firmware) as UpdateFirmwareActivity
        session.await { text(update, R.id.instructions_tv).takeIf { it == update.getString(R.string.wake_lock) } }
        assertNull(shadowOf(session.app).nextStartedService)
    }

    @Test fun installerReadsLockDiagnostics() {
        SimulatedLocks.inRange(a102)
        val device = openDevice("A102", "lock-a102", installerTools = true)
        discovered(session, a102)
        val diagnostics = open(device, R.string.lock_diagnostics) as DiagnosticLockActivity
        // the lock advertises again and the screen connects to it
        SimulatedLocks.inRange(a102, -50)
        val list = diagnostics.findViewById<RecyclerView>(R.id.recycler_view)
        session.await { runCatching { row(list, diagnostics.getString(R.string.Locked)) }.getOrNull() }
        // row throws if no row shows tempString(21), so this line is itself a check.
        row(list, diagnostics.tempString(21))
        // diag must be the only command sent.
        assertEquals(listOf("diag"), SimulatedLocks.received(a102))
        // the lock's connection ends: the screen shows it disconnected
        NokeDeviceController.getInstance(session.app).let { it.disconnectDevice(it.getDeviceByMac(a102)!!) }
        session.await { runCatching { row(list, diagnostics.getString(R.string.disconnected)) }.getOrNull() }
    }

    @Test fun managerChangesAdvancedLockSettings() {
        val device = openDevice("A102", "lock-a102")
        val settings = open(device, R.string.advanced_settings)
        val fireTime = rowOf(session, settings, settings.getString(R.string.fire_time))
        // The fire time field shows 30 before it is changed.
        session.await { fireTime.findViewById<EditText>(R.id.edit_text).text.toString().takeIf { it == "30" } }
        // The edit button is pressed once to open the field and again to save 45.
        fireTime.findViewById<View>(R.id.edit_button).performClick()
        fireTime.findViewById<EditText>(R.id.edit_text).setText("45")
        fireTime.findViewById<View>(R.id.edit_button).performClick()
        // The ?. chain yields null while settings or fireTime is absent, so the wait lasts until
        // 45 arrives.
        session.await { lock("lock-a102").getAsJsonObject("settings")?.get("fireTime")?.asInt?.takeIf { it == 45 } }
    }

    @Test fun lockSettingOutOfRangeIsRefused() {
        val device = openDevice("A102", "lock-a102")
        val settings = open(device, R.string.advanced_settings)
        val fireTime = rowOf(session, settings, settings.getString(R.string.fire_time))
        session.await { fireTime.findViewById<EditText>(R.id.edit_text).text.toString().takeIf { it == "30" } }
        fireTime.findViewById<View>(R.id.edit_button).performClick()
        // The screen refuses 300 for fire time, showing the range message.
        fireTime.findViewById<EditText>(R.id.edit_text).setText("300")
        fireTime.findViewById<View>(R.id.edit_button).performClick()
        val dialog = session.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals(settings.getString(R.string.value_outside_range), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // JsonObject.get gives null for an absent member, so no settings were written to the
        // server.
        assertNull(lock("lock-a102").get("settings"))
    }

    @Test fun installerSyncsAKeypadAndTestsItsCodes() {
        SimulatedLocks.inRange(keypad, -60, "K2")
        // The codes the test screen shows in turn, each followed by #.
        session.server.state.add("testAccessCodes", JsonArray().apply { add("1111"); add("2222") })
        // Flags the keypad with syncFlag setup on the server before login.
        lock("keypad-front-gate").addProperty("syncFlag", "setup")
        val device = openDevice("Front Gate", "keypad-front-gate", installerTools = true)
        discovered(session, keypad, "K2")

        // the keypad is sent the server's commands and its sync flag is cleared
        val sync = open(device, R.string.sync_lock)
        session.await { text(sync, R.id.status_tv).takeIf { it == sync.getString(R.string.sync_complete) } }
        assertTrue(SimulatedLocks.received(keypad).isNotEmpty())
        assertEquals("", session.result<PersistedNokeDevice?> { DatabaseHelper(sync).deviceByMac(keypad, it) }!!.syncFlag)
        // The sync screen is closed before the code test is opened from the same device screen.
        sync.finish()

        val test = open(device, R.string.test_access_codes) as TestAccessCodesActivity
        // The first code from the server's list is shown with a trailing #.
        session.await { text(test, R.id.code_tv).takeIf { it == "1111#" } }
        // someone types the code on the keypad: it reports the access
        keypadAccess()
        // Waits up to 15_000 for the second code, once the first access event is on the server.
        session.await(15_000) { text(test, R.id.code_tv).takeIf { it == "2222#" } }
        keypadAccess()
        // After the second access the screen finishes, returning RESULT_OK with the keypad's uuid.
        session.await(15_000) { test.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(test).resultCode)
        assertEquals("keypad-front-gate", shadowOf(test).resultIntent.getStringExtra("uuid"))
    }

    @Test fun keypadOutOfRangeCannotBeSynced() {
        // The keypad is not put in range, so the sync screen reports it out of range and sends
        // nothing.
        val device = openDevice("Front Gate", "keypad-front-gate", installerTools = true)
        val sync = open(device, R.string.sync_lock)
        session.await { text(sync, R.id.status_tv).takeIf { it == sync.getString(R.string.bluetooth_device_not_in_range) } }
        assertTrue(SimulatedLocks.received(keypad).isEmpty())
    }

    private fun keypadAccess() {
        // A UTC timestamp in yyyy-MM-dd'T'HH:mm:ss'Z' form, one second after now.
        val now = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + 1000))
        val event = JsonObject().apply {
            // An offline access code event naming the Front Gate keypad and unit ids.
            addProperty("subtype", "unlock.accessed_offline_access_code"); addProperty("level", "info"); addProperty("siteId", "site-harbor"); addProperty("version", "1")
            add("lock", JsonObject().apply { addProperty("name", "Front Gate Keypad"); addProperty("id", "keypad-front-gate") })
            add("unit", JsonObject().apply { addProperty("name", "Front Gate"); addProperty("id", "unit-front-gate") })
        }
        // Appended while holding the server object's monitor, so the append cannot interleave with
        // other code that synchronizes on the same server.
        synchronized(session.server) {
            // nanoTime gives each appended event a distinct id.
            session.server.state.getAsJsonArray("activity").add(JsonObject().apply { addProperty("id", "act-${System.nanoTime()}"); addProperty("createdAt", now); add("event", event) })
        }
    }
}
