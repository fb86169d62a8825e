/*
 * Covers the fob flows: a tenant adds a fob, a manager adds one for a tenant with a PIN, a wrong
 * PIN is refused, a manager syncs a fob (including after an unknown one), a tenant syncs a nearby
 * fob from the main screen's sheet, support looks a fob up and removes its user, and a tenant
 * lists their fobs. SimulatedLocks puts fobs in range with a mac, a signal level, a type and a
 * firmware version, and it is cleared before each test so no fob carries over. Results are read
 * from the server's records, its outbox and its request log, from the local database, and from the
 * messages SimulatedLocks received. Screens are reached through the "+" menu or moreRow, and each
 * started activity is started by hand with session.start.
 */
package com.ixlatix.storagesmartentry.ui.fobs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.nokemobilelibrary.SimulatedLocks
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.ui.more.moreRow
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.home.FobSyncBottomFragment
import com.ixlatix.storagesmartentry.ui.nav.AddItemFragment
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
import java.time.Duration

/**
 * J56–J60, fobs. The More tab is not in the build yet: its rows are reached with the intents
 * MoreFragment sends ("Sync fob for tenant", "Fob lookup", "Fobs").
 */
@RunWith(RobolectricTestRunner::class)
class FobsJobsTest {
    @get:Rule val session = TestSession()

    /**
     * The server has no record for this mac until a set-up succeeds, as the wrong-PIN test
     * asserts.
     */
    private val newFob = "F0:00:00:00:00:21"
    /**
     * This fob already exists on the server and belongs to the tenant user, whose name it carries.
     */
    private val terrysFob = "F0:00:00:00:00:01"

    @Before fun setUp() {
        // Fobs placed in range by an earlier test would otherwise still be visible.
        SimulatedLocks.clear()
        // location and Bluetooth granted before (the main screen asks for them first otherwise)
        shadowOf(session.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
    }

    /** "+" → the bottom row ("Add fob" / "Add fob to tenant"): the screen it opens. */
    private fun plusBottomRow(main: MainActivity): Activity {
        // The bottom row opens ScanFobActivity for a tenant and SelectTenantActivity for a
        // manager, as the casts at the call sites show.
        shadowOf(main).clickMenuItem(R.id.action_add)
        val menu = session.await { (main.supportFragmentManager.findFragmentByTag("add") as? AddItemFragment)?.view }
        menu.findViewById<View>(R.id.bottom_add_layout).performClick()
        return session.start(session.await { shadowOf(main).nextStartedActivity })
    }

    private fun rowView(list: RecyclerView, position: Int): View {
        // measure(0, 0) passes an UNSPECIFIED spec in both directions. Laying out 10000 pixels
        // high then binds the holder for the position, and the !! fails if that position was not
        // laid out.
        list.measure(0, 0); list.layout(0, 0, 1000, 10000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The fob found: name it, Next, and wait for DONE; then back on the main screen. */
    private fun nameAndSetUp(scan: ScanFobActivity, name: String) {
        // The name view appears once the scan has found the fob.
        session.await { scan.findViewById<View>(R.id.nameView).takeIf { it.visibility == View.VISIBLE } }
        scan.findViewById<EditText>(R.id.name_edit_text).setText(name)
        scan.findViewById<View>(R.id.next).performClick()
        session.await { scan.findViewById<TextView>(R.id.pulse_text).text.toString().takeIf { it == "DONE" } }
        // Two seconds of main-looper time let the delayed return to the main screen run after
        // DONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, session.await { shadowOf(scan).nextStartedActivity }.component!!.className)
    }

    /**
     * The identity check skips the dialog passed in, so a dialog that is still showing from an
     * earlier step is not taken as the next one.
     */
    private fun nextDialog(previous: Dialog? = null): Dialog = session.await { ShadowDialog.getLatestDialog()?.takeIf { it !== previous && it.isShowing } }

    /** "+" → "Add fob to tenant" → Terry → the tenant's PIN screen (a PIN was sent to Terry). */
    private fun openTenantPin(): FobPinActivity {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val select = plusBottomRow(main) as SelectTenantActivity
        val list = select.findViewById<RecyclerView>(R.id.recycler_view)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerViewAdapter<SEUser>
        // This waits until the tenant user appears in the adapter's items. Until then indexOfFirst
        // gives -1, and takeIf turns that into null.
        val terry = session.await { adapter.getItems().indexOfFirst { it.uuid == "user-tenant" }.takeIf { it >= 0 } }
        rowView(list, terry).performClick()
        return session.start(session.await { shadowOf(select).nextStartedActivity }) as FobPinActivity
    }

    /** J56: a tenant adds a fob ("+" → Add fob); its firmware (2.1.0) passes the check first. */
    @Test fun tenantAddsFob() {
        val main = session.login("tenant@example.com", "1234") as MainActivity
        SimulatedLocks.inRange(newFob, -40, "F1", "2.1.0")
        val scan = plusBottomRow(main) as ScanFobActivity
        nameAndSetUp(scan, "Bike shed fob")
        // the firmware was checked before the set-up
        val paths = session.server.requests.map { it.get("path").asString }
        // The check request must appear and come before the set-up request. If the check were
        // missing, indexOf would return -1 and the range test would fail.
        assertTrue(paths.indexOf("fobs/firmware/check/") in 0 until paths.indexOf("fobs/setup/"))
        val fob = session.server.find("locks", "mac", newFob)!!
        assertEquals("Bike shed fob", fob.get("name").asString)
        assertEquals("user-tenant", fob.get("ownerUUID").asString)
        assertTrue(fob.get("setupComplete").asBoolean)
        // The local database also gets the new fob with its name.
        assertEquals("Bike shed fob", session.result<PersistedNokeDevice?> { DatabaseHelper(session.app).deviceByMac(newFob, it) }?.name)
    }

    /** J57: a manager adds a fob to Terry with the PIN Terry got (resent by SMS). */
    @Test fun managerAddsFobToTenant() {
        val pinScreen = openTenantPin()
        // The outbox size is taken before the resend, so the test can prove the resend added
        // exactly one message.
        val sent = session.server.outbox.size
        pinScreen.findViewById<View>(R.id.resend_text).performClick()
        val dialog = nextDialog()
        assertEquals(pinScreen.getString(R.string.pin_code_sent), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertEquals(sent + 1, session.server.outbox.size)
        // The PIN is read from the newest outbox entry, which is the one just resent.
        val pin = session.server.outbox.last().get("pin").asString
        pinScreen.findViewById<EditText>(R.id.pin_view).setText(pin)
        pinScreen.findViewById<View>(R.id.next_btn).performClick()
        // The fob is put in range after the PIN is submitted and before the scan screen starts.
        SimulatedLocks.inRange(newFob, -40, "F1", "2.1.0")
        val scan = session.start(session.await { shadowOf(pinScreen).nextStartedActivity }) as ScanFobActivity
        nameAndSetUp(scan, "Terry's gate fob")
        val fob = session.server.find("locks", "mac", newFob)!!
        assertEquals("user-tenant", fob.get("ownerUUID").asString)
        assertEquals("Terry's gate fob", fob.get("name").asString)
    }

    /** J57 error path: a wrong tenant PIN is refused; no fob is made. */
    @Test fun wrongTenantPinIsRefused() {
        val pinScreen = openTenantPin()
        // The screen still moves on to scanning with a wrong PIN. The refusal comes when the
        // set-up is attempted.
        pinScreen.findViewById<EditText>(R.id.pin_view).setText("000000")
        pinScreen.findViewById<View>(R.id.next_btn).performClick()
        SimulatedLocks.inRange(newFob, -40, "F1", "2.1.0")
        val scan = session.start(session.await { shadowOf(pinScreen).nextStartedActivity }) as ScanFobActivity
        session.await { scan.findViewById<View>(R.id.nameView).takeIf { it.visibility == View.VISIBLE } }
        scan.findViewById<EditText>(R.id.name_edit_text).setText("Gate fob")
        scan.findViewById<View>(R.id.next).performClick()
        val error = nextDialog()
        assertEquals(scan.getString(R.string.error), error.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        // No lock record exists for the new mac after the refusal.
        assertNull(session.server.find("locks", "mac", newFob))
    }

    /** J58: a manager syncs Terry's fob (More → Sync fob for tenant). */
    @Test fun managerSyncsTenantFob() {
        val main = session.login("manager@example.com", "5678")
        // The last-updated date is recorded so the sync can be shown to change it.
        val before = session.server.find("locks", "mac", terrysFob)!!.get("lastUpdatedDate").asString
        SimulatedLocks.inRange(terrysFob, -40, "F1", "3.2.1")
        moreRow(session, main, "Sync fob for tenant").performClick()
        val scan = session.start(shadowOf(main).nextStartedActivity) as ScanFobActivity
        session.await { scan.findViewById<TextView>(R.id.pulse_text).text.toString().takeIf { it == "DONE" } }
        // The fob must have received a message starting with "sync:".
        assertTrue(SimulatedLocks.received(terrysFob).any { it.startsWith("sync:") })
        assertTrue(session.server.find("locks", "mac", terrysFob)!!.get("lastUpdatedDate").asString != before)
    }

    /** J58 error path: a fob the server doesn't know shows the error; its OK scans on, and Terry's fob is synced. */
    @Test fun managerSyncAfterAnUnknownFob() {
        val main = session.login("manager@example.com", "5678")
        SimulatedLocks.inRange("F0:00:00:00:00:99", -40, "F1", "3.2.1")
        moreRow(session, main, "Sync fob for tenant").performClick()
        val scan = session.start(shadowOf(main).nextStartedActivity) as ScanFobActivity
        // A mac the server does not know raises an AppCompat error dialog while the scan is
        // running.
        val error = session.await { (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.takeIf { it.isShowing } }
        // The fobs in range are swapped before OK is pressed, so the scan that resumes finds only
        // the known fob.
        SimulatedLocks.clear()
        SimulatedLocks.inRange(terrysFob, -40, "F1", "3.2.1")
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        session.await { scan.findViewById<TextView>(R.id.pulse_text).text.toString().takeIf { it == "DONE" } }
    }

    /** J58: Terry's fob nearby → the sync sheet on the main screen; Sync sends it its access. */
    @Test fun tenantSyncsFobFoundNearby() {
        val main = session.login("tenant@example.com", "1234") as MainActivity
        // The test waits until the login sync has stored the fob locally and only then puts it in
        // range, so the sheet can match it.
        session.await { session.result<PersistedNokeDevice?> { DatabaseHelper(session.app).deviceByMac(terrysFob, it) } }
        SimulatedLocks.inRange(terrysFob, -40, "F1", "3.2.1")
        val sheet = session.await { main.supportFragmentManager.findFragmentByTag("syncfob") as? FobSyncBottomFragment }
        // The sheet's list must hold exactly one fob before its row is read.
        val list = session.await { sheet.view?.findViewById<RecyclerView>(R.id.recycler_view)?.takeIf { it.adapter!!.itemCount == 1 } }
        val row = rowView(list, 0)
        assertEquals("Terry's fob", row.findViewById<TextView>(R.id.name_view).text.toString())
        row.findViewById<View>(R.id.unlock_btn).performClick()
        // The fob's seeded unlock count of 3 becomes 4 after the unlock button is pressed.
        session.await { session.server.find("locks", "mac", terrysFob)!!.get("unlockCount").asInt.takeIf { it == 4 } }
        session.await { SimulatedLocks.received(terrysFob).takeIf { it.isNotEmpty() } }
    }

    /** J59: support looks Terry's fob up (More → Fob lookup) and removes its user. */
    @Test fun lookUpFobAndRemoveUser() {
        val main = session.login("manager@example.com", "5678")
        SimulatedLocks.inRange(terrysFob, -40, "F1", "3.2.1")
        moreRow(session, main, "Fob lookup").performClick()
        val scanner = session.start(shadowOf(main).nextStartedActivity)
        val list = scanner.findViewById<RecyclerView>(R.id.recycler_view)
        // The scanner lists the one fob in range.
        session.await { list.adapter!!.itemCount.takeIf { it == 1 } }
        rowView(list, 0).performClick()
        val lookup = session.start(session.await { shadowOf(scanner).nextStartedActivity }) as FobLookupActivity
        session.await { lookup.findViewById<TextView>(R.id.name).text.toString().takeIf { it == "Terry's fob" } }
        assertEquals("Terry Tenant", lookup.findViewById<TextView>(R.id.user_name).text.toString())
        // The user_phone field shows the tenant's email here.
        assertEquals("tenant@example.com", lookup.findViewById<TextView>(R.id.user_phone).text.toString())
        lookup.findViewById<View>(R.id.remove_user).performClick()
        (nextDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After confirmation, the user field falls back to not_assigned and the server clears
        // ownerUUID to an empty string.
        session.await { lookup.findViewById<TextView>(R.id.user_name).text.toString().takeIf { it == lookup.getString(R.string.not_assigned) } }
        assertEquals("", session.server.find("locks", "mac", terrysFob)!!.get("ownerUUID").asString)
    }

    /** J60: a tenant's own fobs (More → Fobs); "+" adds one. */
    @Test fun myFobs() {
        val main = session.login("tenant@example.com", "1234")
        moreRow(session, main, "Fobs").performClick()
        val fobs = session.start(shadowOf(main).nextStartedActivity)
        val list = fobs.findViewById<RecyclerView>(R.id.recycler_view)
        // The tenant owns exactly one fob.
        session.await { (list.adapter as RecyclerViewAdapter<*>).getItems().size.takeIf { it == 1 } }
        assertEquals("Terry's fob", rowView(list, 0).findViewById<TextView>(R.id.title_tv).text.toString())
        fobs.findViewById<View>(R.id.add_btn).performClick()
        val add = session.await { shadowOf(fobs).nextStartedActivity }
        assertEquals(ScanFobActivity::class.java.name, add.component!!.className)
        // The "+" button opens ScanFobActivity with the mode extra set to "Tenant".
        assertEquals("Tenant", add.getStringExtra("mode"))
    }
}
