/*
 * Drives the unit-controller screens end to end under Robolectric, using the TestSession's fake
 * server and the SimulatedLocks radio. There is one test for each job named in the class comment,
 * plus refusal cases. Each test logs in as the manager and reaches a unit's detail screen through
 * openUnit. It then moves on by starting, through session.start, each intent a screen queues,
 * because Robolectric only records a started intent. Results are checked in three places: commands
 * a simulated lock received, objects on the fake server, and dialogs or finishing state on screen.
 * The dialog helpers read ShadowDialog's latest dialog, so tests note the current dialog before
 * any step that should open a new one.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.chaos.view.PinView
import com.google.gson.JsonObject
import com.ixlatix.nokemobilelibrary.SimulatedLocks
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.layout
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.openUnit
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.discovered
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.row
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.rowOf
import com.ixlatix.storagesmartentry.views.ActionSheetDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** J30 unshackle / reboot; J31 tenant-PIN override and emergency unlock; J40 manage a unit controller; J41 transfer it; J42 replace a failed one. */
@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    /**
     * A new test instance is made per test, so each test gets its own session; every helper below
     * uses its app, fake server and await.
     */
    @get:Rule val session = TestSession()

    /**
     * Hardware addresses of the simulated locks for units A101 and A102; the same strings key
     * SimulatedLocks' command logs and the discovered calls.
     */
    private val a101 = "D0:00:00:00:01:01"
    private val a102 = "D0:00:00:00:01:02"

    @Before fun setUp() {
        // Fine location is granted up front, so the app finds it already allowed when it looks for
        // locks.
        shadowOf(session.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        // SimulatedLocks is reached statically, so its range and command state is cleared before
        // and after each test to keep one test's locks out of the next.
        SimulatedLocks.clear()
    }

    @After fun tearDown() = SimulatedLocks.clear()

    /**
     * Returns the server's lock with this uuid; first throws if none matches, so a missing lock
     * fails the test right here.
     */
    private fun lock(uuid: String): JsonObject = session.server.objects("locks").first { it.get("uuid").asString == uuid }


    /**
     * The unlock_button inside the row found by its text; the same view id carries each action
     * used here: Unlock, Unshackle and Reboot.
     */
    private fun button(activity: Activity, text: String): View = rowOf(session, activity, text).findViewById(R.id.unlock_button)


    /** [button] once the screen has given it its action (it does when the lock's state reaches it). */
    private fun ready(button: View): View = session.await { button.takeIf { it.hasOnClickListeners() } }

    /**
     * Waits for a showing dialog other than previous. getLatestDialog keeps returning an older
     * dialog until a newer one appears, so pass the dialog last handled. With null, any showing
     * dialog will do.
     */
    private fun nextDialog(previous: Dialog? = null): Dialog = session.await { ShadowDialog.getLatestDialog()?.takeIf { it !== previous && it.isShowing } }

    /**
     * The cast throws unless the dialog is an AppCompat AlertDialog; which is one of the
     * DialogInterface button constants.
     */
    private fun press(dialog: Dialog, which: Int) = (dialog as androidx.appcompat.app.AlertDialog).getButton(which).performClick()

    /** The next screen [from] started that is a [type] (other intents, e.g. permission requests, are passed over). */
    private fun started(from: Activity, type: Class<*>): android.content.Intent = session.await {
        // Pulls queued intents one at a time until the queue is empty. Intents before a match are
        // dropped from the queue, and with no match this try yields null.
        generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == type.name }
    }

    /** Units → unit → "Locks: 1" → the lock. */
    private fun openDevice(detail: UnitDetailActivity): DeviceDetailActivity {
        // The row text is built as "Locks: 1", so this path only works for a unit with exactly one
        // lock.
        rowOf(session, detail, "${detail.getString(R.string.locks)}: 1").performClick()
        // The click only queues an intent; starting it through the session brings up the lock
        // list.
        val locks = session.start(shadowOf(detail).nextStartedActivity) as UnitLocksActivity
        val list = locks.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the adapter holds at least one lock before laying out.
        session.await { list.adapter?.itemCount?.takeIf { it > 0 } }
        // Without a layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(list)
        // Position 0 is the unit's only lock.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return session.start(shadowOf(locks).nextStartedActivity) as DeviceDetailActivity
    }

    /**
     * The test unshackles A102 as a padlock and waits for the command. It then lets the shackle
     * close and the lock reappear, and reboots the lock from its device screen.
     */
    @Test fun managerUnshacklesAPadlockAndRebootsItsController() {
        // This is done before login, so the lock is already a padlock when the app loads data
        // after signing in, and the unit row shows Unshackle.
        lock("lock-a102").addProperty("hwType", "padlock")
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "A102")
        val unshackle = button(detail, detail.getString(R.string.unshackle))
        // The lock is reported discovered only after the row is found; ready then waits for the
        // click listener that the lock's state gives the button.
        discovered(session, a102)
        ready(unshackle).performClick()
        // Only the command's prefix is checked; what follows the colon is not asserted.
        session.await { SimulatedLocks.received(a102).firstOrNull { it.startsWith("unshackle:") } }
        // the shackle closes again and the lock drops the connection
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // The lock is reported discovered again after it dropped the connection, before the device
        // screen is opened for the reboot.
        discovered(session, a102)

        val device = openDevice(detail)
        button(device, device.getString(R.string.reboot)).performClick()
        // The reboot must be the lock's latest received command, matched in full.
        session.await { SimulatedLocks.received(a102).lastOrNull()?.takeIf { it == "reboot:c4e19a" } }
    }

    /**
     * The lock is discovered in range and then leaves range before the tap; a dialog must appear
     * and no command may reach the lock.
     */
    @Test fun unshackleOutOfRangeOffersRemoteUnlock() {
        lock("lock-a102").addProperty("hwType", "padlock")
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "A102")
        val unshackle = button(detail, detail.getString(R.string.unshackle))
        discovered(session, a102)
        // the lock is carried out of range before the tap
        SimulatedLocks.outOfRange(a102)
        ready(unshackle).performClick()
        val dialog = nextDialog()
        assertTrue(dialog.isShowing)
        // An empty log shows the unshackle never reached the lock.
        assertTrue(SimulatedLocks.received(a102).isEmpty())
    }

    @Test fun managerOpensAnOccupiedUnitWithTheTenantsPinOrInAnEmergency() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "A101")
        val unlock = button(detail, detail.getString(R.string.unlock))
        discovered(session, a101)

        // the tenant is sent a PIN, which the manager enters
        ready(unlock).performClick()
        // This is the first dialog after tapping Unlock on an occupied unit: its positive button
        // takes the PIN route, and its neutral button the emergency route used below.
        val ask = nextDialog()
        press(ask, DialogInterface.BUTTON_POSITIVE)
        // The PIN screen is picked out by class, passing over other intents the unit screen may
        // have queued.
        val pinScreen = session.start(started(detail, EnterPinUnlockActivity::class.java)) as EnterPinUnlockActivity
        // The PIN comes from the last message in the fake server's outbox addressed to the tenant
        // user.
        val pin = session.server.outbox.last { it.get("to").asString == "user-tenant" }.get("pin").asString
        pinScreen.findViewById<PinView>(R.id.pin_view).setText(pin)
        pinScreen.findViewById<View>(R.id.remote_unlock_button).performClick()
        // wrongTenantPinIsRefused expects the count to stay at 3, so reaching 4 here means one
        // remote unlock was recorded.
        session.await { lock("lock-a101").get("unlockCount").asInt.takeIf { it == 4 } }
        // Closing the PIN screen returns to the unit screen for the second unlock.
        pinScreen.finish()

        // emergency: fire, over Bluetooth
        ready(unlock).performClick()
        // ask is passed so the wait skips the first choice dialog, which getLatestDialog would
        // still return.
        press(nextDialog(ask), DialogInterface.BUTTON_NEUTRAL)
        // The emergency choices come as an ActionSheetDialog fragment tagged emergencyDialog; the
        // as? cast yields null until that fragment is attached.
        val sheet = session.await { detail.supportFragmentManager.findFragmentByTag("emergencyDialog") as? ActionSheetDialog }
        val actions = sheet.requireView().findViewById<ViewGroup>(R.id.button_layout)
        (0 until actions.childCount).map { actions.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title).text == detail.getString(R.string.fire) }.performClick()
        // The fire choice must send an unlock command to A101.
        session.await { SimulatedLocks.received(a101).firstOrNull { it.startsWith("unlock:") } }
        // The override must also be logged on the server as an activity whose event subtype is
        // lock.override.use.
        assertTrue(session.server.objects("activity").any { it.getAsJsonObject("event").get("subtype").asString == "lock.override.use" })
    }

    /**
     * The test enters a PIN that no message carried; a new dialog must show and the unlock count
     * must stay at 3.
     */
    @Test fun wrongTenantPinIsRefused() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "A101")
        val unlock = button(detail, detail.getString(R.string.unlock))
        discovered(session, a101)
        ready(unlock).performClick()
        press(nextDialog(), DialogInterface.BUTTON_POSITIVE)
        val pinScreen = session.start(started(detail, EnterPinUnlockActivity::class.java)) as EnterPinUnlockActivity
        // Noted before the PIN is entered, so nextDialog waits for the refusal instead of the
        // earlier choice dialog.
        val before = ShadowDialog.getLatestDialog()
        pinScreen.findViewById<PinView>(R.id.pin_view).setText("0000")
        pinScreen.findViewById<View>(R.id.remote_unlock_button).performClick()
        nextDialog(before)
        assertEquals(3, lock("lock-a101").get("unlockCount").asInt)
    }

    /**
     * Text of a dialog's standard message view; on a dialog without one, findViewById returns null
     * and reading its text throws.
     */
    private fun message(dialog: Dialog): String = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    /**
     * This overload is for framework AlertDialogs; callers cast to android.app.AlertDialog to
     * reach it, while the first press takes AppCompat dialogs.
     */
    private fun press(dialog: android.app.AlertDialog, which: Int) = dialog.getButton(which).performClick()

    /** Edits a detail row: Edit, type (or pick), Save. */
    private fun edit(row: View, text: String?) {
        // One call presses the edit button once and types text if it is given. The tests call it
        // twice: first with text, then with null, so the second press saves.
        row.findViewById<View>(R.id.edit_button).performClick()
        // With null nothing is typed, so the field keeps its text or what a picker put there.
        text?.let { row.findViewById<EditText>(R.id.edit_text).setText(it) }
    }

    /** Taps the row of a picker screen's list that shows [text] and hands its answer back to [caller]. */
    private fun pick(caller: Activity, text: String) {
        // The picker intent is the caller's next queued intent, so this must follow the tap that
        // opens the picker.
        val intent = shadowOf(caller).nextStartedActivity
        val picker = session.start(intent)
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // row throws until the list shows text; runCatching turns that into null for the wait.
        session.await { runCatching { row(list, text) }.getOrNull() }.performClick()
        // The picker was started by hand, so its result code and intent are handed back to the
        // caller here.
        shadowOf(caller).receiveResult(intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /**
     * The test renames A102's lock, changes its type to door, turns alarms on and deletes it. It
     * checks the server after each step, and the local database after the delete.
     */
    @Test fun managerManagesAUnitController() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val device = openDevice(openUnit(session, main, "A102"))

        // rename
        val name = rowOf(session, device, "A102")
        // The first call opens the name field and types; the second presses again to save.
        edit(name, "A102 Lock")
        edit(name, null)
        session.await { lock("lock-a102").get("name").asString.takeIf { it == "A102 Lock" } }

        // a new type is picked and saved: the unit becomes an entry and the lock asks for a sync
        val type = rowOf(session, device, device.getString(R.string.type))
        edit(type, null)
        // The door choice is made on the picker screen between the two presses on the type row.
        pick(device, device.getString(R.string.door))
        edit(type, null)
        assertEquals(device.getString(R.string.device_updated), message(nextDialog()))
        session.await { lock("lock-a102").get("hwType").asString.takeIf { it == "door" } }
        // Read without waiting, right after hwType has been seen as door.
        assertEquals("setup", lock("lock-a102").get("syncFlag").asString)
        session.await { session.server.objects("units").first { it.get("uuid").asString == "unit-a102" }.get("accessType").asString.takeIf { it == "site" } }

        // alarms on
        rowOf(session, device, device.getString(R.string.unit_alarm)).findViewById<SwitchCompat>(R.id.cell_switch).apply { isPressed = true; performClick() }
        // Awaits alarmsOn true on the server. The switch was marked pressed before the click, as a
        // touch would leave it.
        session.await { lock("lock-a102").get("alarmsOn").asBoolean.takeIf { it } }

        // delete, once the locks sync that the type change started has landed
        session.settle()
        // Noted so the delete confirmation is told apart from the device_updated dialog shown
        // earlier.
        val before = ShadowDialog.getLatestDialog()
        // After layout creates the rows, exactly one visible row must have a delete view; single
        // throws if none or several do.
        device.findViewById<RecyclerView>(R.id.recycler_view).let { list ->
            layout(list)
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.delete) }.single().performClick()
        }
        // The confirmation is a framework AlertDialog, so the second press overload applies.
        press(nextDialog(before) as android.app.AlertDialog, DialogInterface.BUTTON_POSITIVE)
        session.await { device.isFinishing.takeIf { it } }
        assertTrue(session.server.objects("locks").none { it.get("uuid").asString == "lock-a102" })
        // The lock must also be gone from the local database, where deviceByMac for A102 gives
        // null.
        assertEquals(null, session.result<PersistedNokeDevice?> { DatabaseHelper(session.app).deviceByMac(a102, it) })
    }

    /**
     * A MAC one group short is typed and saved. The server refuses it, a dialog appears, and the
     * stored MAC keeps its old value.
     */
    @Test fun macRefusedByServerShowsError() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val device = openDevice(openUnit(session, main, "A102"))
        val mac = rowOf(session, device, a102)
        edit(mac, "D0:00:00:00:01")
        // Noted after typing and before saving, so the wait below catches the refusal.
        val before = ShadowDialog.getLatestDialog()
        edit(mac, null)
        nextDialog(before)
        assertEquals(a102, lock("lock-a102").get("mac").asString)
    }

    /**
     * Moves A102's controller to unit A105 through the picker. It checks the server lock's unit
     * and name, and that closing the success dialog finishes the screen and starts the main
     * screen.
     */
    @Test fun managerTransfersAControllerToAnotherUnit() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val device = openDevice(openUnit(session, main, "A102"))
        rowOf(session, device, device.getString(R.string.transfer_unit_controller)).performClick()
        // A105 is chosen in the unit picker that the transfer row opened.
        pick(device, "A105")
        val confirm = nextDialog()
        press(confirm as android.app.AlertDialog, DialogInterface.BUTTON_POSITIVE)
        val done = nextDialog(confirm)
        // The success dialog must name the target unit.
        assertTrue(message(done).contains("A105"))
        val moved = session.server.objects("locks").single { it.get("mac").asString == a102 }
        assertEquals("unit-a105", moved.get("unitUUID").asString)
        assertEquals("A105", moved.get("name").asString)
        press(done as android.app.AlertDialog, DialogInterface.BUTTON_POSITIVE)
        session.await { device.isFinishing.takeIf { it } }
        // Consumes queued intents until one for MainActivity is found.
        started(device, MainActivity::class.java)
    }

    /**
     * The manager's lock permissions are removed on the server after the device screen is open, so
     * the transfer is refused; the lock stays in A102 and the screen stays open.
     */
    @Test fun transferRefusedByServerKeepsTheController() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val device = openDevice(openUnit(session, main, "A102"))
        session.server.objects("users").first { it.get("uuid").asString == "user-manager" }.getAsJsonArray("permissions").let {
            // JsonArray.remove drops the first element equal to each permission string.
            it.remove(com.google.gson.JsonPrimitive("delete_locks")); it.remove(com.google.gson.JsonPrimitive("manage_locks"))
        }
        rowOf(session, device, device.getString(R.string.transfer_unit_controller)).performClick()
        pick(device, "A105")
        val confirm = nextDialog()
        press(confirm as android.app.AlertDialog, DialogInterface.BUTTON_POSITIVE)
        // Any new dialog will do; its text is not checked.
        nextDialog(confirm)
        assertEquals("unit-a102", lock("lock-a102").get("unitUUID").asString)
        assertFalse(device.isFinishing)
    }

    /**
     * Replaces A102's controller with a lock found by scanning. It checks that the form needs a
     * name and that a failure reason is reported. It also checks that the old lock is removed
     * while the new one joins the unit in the chosen zone.
     */
    @Test fun managerReplacesAFailedController() {
        val fresh = "D0:00:00:00:09:01"
        // The new lock is put in range before login so the scan screen can list it.
        SimulatedLocks.inRange(fresh, -50, "2E")
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "A102")
        rowOf(session, detail, detail.getString(R.string.replace_unit_controller)).performClick()
        // the new controller is found nearby
        val scan = session.start(started(detail, com.ixlatix.storagesmartentry.ui.more.ScanLockActivity::class.java))
        val found = scan.findViewById<RecyclerView>(R.id.recycler_view)
        session.await { found.adapter?.itemCount?.takeIf { it > 0 } }
        layout(found)
        found.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val add = session.start(started(scan, AddLockActivity::class.java)) as AddLockActivity
        // the form comes filled in for the unit; without a name it is refused
        val name = add.findViewById<TextView>(R.id.name_edit_text)
        assertEquals("A102", name.text.toString())
        // it goes in a zone of the site
        val zoneUUID = UnitsJobsTest.pickFirstZone(session, add, add.findViewById(R.id.zone_edit_text))
        // Emptied to show that a save without a name is refused.
        name.text = ""
        // Noted so the wait skips any dialog the form already showed.
        val tip = ShadowDialog.getLatestDialog()
        add.findViewById<View>(R.id.save_btn).performClick()
        val missing = nextDialog(tip)
        assertEquals(add.getString(R.string.missing_field), message(missing))
        // Dismissed so it is not taken for a later dialog.
        missing.dismiss()
        name.text = "A102"
        // With the name back, saving moves on to the failure report screen.
        add.findViewById<View>(R.id.save_btn).performClick()

        // why the old one failed
        val reportIntent = started(add, com.ixlatix.storagesmartentry.ui.install.ReportFailedHardwareActivity::class.java)
        val report = session.start(reportIntent)
        // A reason row is chosen by its text, then the save row's button is pressed.
        rowOf(session, report, "Does not power on").performClick()
        rowOf(session, report, report.getString(R.string.save)).findViewById<View>(R.id.button).performClick()
        session.await { report.isFinishing.takeIf { it } }
        // The report screen was started by hand, so its result is passed back to the add screen,
        // which then finishes.
        shadowOf(add).receiveResult(reportIntent, shadowOf(report).resultCode, shadowOf(report).resultIntent)

        session.await { add.isFinishing.takeIf { it } }
        // single throws unless exactly one failed hardware report exists.
        assertEquals("fhr-1", session.server.objects("failedHardwareReports").single().get("reasonUUID").asString)
        assertTrue(session.server.objects("locks").none { it.get("uuid").asString == "lock-a102" })
        assertEquals("unit-a102", session.server.objects("locks").single { it.get("mac").asString == fresh }.get("unitUUID").asString)
        // The body of the last create request holds a locks array; its first entry must carry the
        // zone picked earlier.
        val sent = session.server.requests.last { it.get("path").asString == "locks/create/" }.getAsJsonObject("body")
        assertEquals(zoneUUID, sent.getAsJsonArray("locks")[0].asJsonObject.get("zoneUUID").asString)
    }
}
