/*
 * Tests a unit's detail screen for a manager: renaming a unit, a rename the server refuses, and
 * pull-to-refresh of the unit's lock. rename finds the row showing the current name, presses its
 * edit button, types the new name and presses again to save. Results are checked on the fake
 * server's units and in the app's local database. The database answers through callbacks, which
 * session.result turns into values.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.openUnit
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J33: a unit's detail screen, and renaming the unit; J14 its refresh. */
@RunWith(RobolectricTestRunner::class)
class UnitDetailJobsTest {
    @get:Rule val session = TestSession()

    private fun unit(uuid: String): JsonObject = session.server.objects("units").first { it.get("uuid").asString == uuid }

    /**
     * from is matched as row text, so it must be the name currently shown.
     */
    private fun rename(detail: UnitDetailActivity, from: String, to: String) {
        val rows = detail.findViewById<RecyclerView>(R.id.recycler_view)
        val nameRow = session.await { runCatching { row(rows, from) }.getOrNull() }
        nameRow.findViewById<TextView>(R.id.edit_button).performClick()
        // The first press has to give the name field focus before typing.
        assertTrue("the name field takes the focus for typing", nameRow.findViewById<EditText>(R.id.edit_text).hasFocus())
        nameRow.findViewById<EditText>(R.id.edit_text).setText(to)
        nameRow.findViewById<TextView>(R.id.edit_button).performClick()
    }

    @Test fun viewAndRenameUnit() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "A102")
        val rows = detail.findViewById<RecyclerView>(R.id.recycler_view)
        // the manager's rows: name, rental status, locks count
        session.await { runCatching { row(rows, detail.getString(R.string.rental_status)) }.getOrNull() }
        rename(detail, "A102", "A102 North")
        // Waits for the server copy to carry the new name.
        session.await { unit("unit-a102").get("name").asString.takeIf { it == "A102 North" } }
        val db = DatabaseHelper(detail)
        // The local copy must follow too: fetchUnitByUUID answers through a callback, and the wait
        // holds until the stored name matches.
        session.await { session.result<SEUnitandDevices?> { cb -> db.fetchUnitByUUID("unit-a102", cb) }?.unit?.name?.takeIf { it == "A102 North" } }
    }

    /** J14: the manager pulls the detail down; the unit's lock comes again from the server, with no error. */
    @Test fun managerRefreshesTheUnitsLock() {
        // location granted before, so that the main screen's own request stays away
        org.robolectric.Shadows.shadowOf(session.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "A102")
        // The server lock is renamed after the screen has loaded, so the new name can reach the
        // local device table only through the refresh.
        val lock = session.server.objects("locks").first { it.get("uuid").asString == "lock-a102" }
        lock.addProperty("name", "A102 door")
        val swipe = detail.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        session.pullToRefresh(swipe)
        // The local device is found by the lock's mac and polled until it has the new name.
        session.await { session.result<PersistedNokeDevice?> { DatabaseHelper(detail).deviceByMac(lock.get("mac").asString, it) }?.name?.takeIf { it == "A102 door" } }
        session.await { (!swipe.isRefreshing).takeIf { it } }
        // No dialog is showing, so the refresh raised no error.
        assertNull(ShadowDialog.getShownDialogs().firstOrNull { it.isShowing })
    }

    @Test fun renameRefusedByServerShowsError() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "A102")
        // the manager loses the right to manage units meanwhile
        session.server.objects("users").first { it.get("uuid").asString == "user-manager" }
            .getAsJsonArray("permissions").remove(com.google.gson.JsonPrimitive("manage_units"))
        rename(detail, "A102", "A102 North")
        // An error dialog shows, and the server keeps the old name.
        assertNotNull(session.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } })
        assertEquals("A102", unit("unit-a102").get("name").asString)
    }
}
