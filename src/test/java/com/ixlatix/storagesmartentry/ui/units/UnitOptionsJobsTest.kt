package com.ixlatix.storagesmartentry.ui.units

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.database.entities.UnlockMethod
import com.ixlatix.storagesmartentry.database.entities.stringValue
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.nav.SearchFragment
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.layout
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.openUnit
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J32 search units; J34 mark an entry as an exit; J35 choose how my lock unlocks. */
@RunWith(RobolectricTestRunner::class)
class UnitOptionsJobsTest {
    @get:Rule val session = TestSession()

    /**
     * Runs before every test, so each screen starts with fine location already granted to the
     * shadowed application.
     */
    @Before fun locationGranted() = shadowOf(session.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Reads the server's live unit object, so a check made after a request sees what that request
     * changed; first throws if no unit has that uuid.
     */
    private fun unit(uuid: String): JsonObject = session.server.objects("units").first { it.get("uuid").asString == uuid }

    private fun rowOf(detail: UnitDetailActivity, text: String): View {
        val list = detail.findViewById<RecyclerView>(R.id.recycler_view)
        // row throws while the list lacks a matching row, and runCatching turns that into null so
        // await keeps waiting.
        return session.await { runCatching { row(list, text) }.getOrNull() }
    }

    /**
     * The switch is set pressed before the click so the change looks like a user's touch;
     * performClick then toggles its checked state.
     */
    private fun flip(detail: UnitDetailActivity) = rowOf(detail, detail.getString(R.string.is_exit)).findViewById<SwitchCompat>(R.id.cell_switch).apply {
        isPressed = true
        performClick()
    }

    @Test fun managerSearchesUnitsAndOpensOne() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        shadowOf(main).clickMenuItem(R.id.action_search)
        val search = session.await { main.supportFragmentManager.findFragmentByTag("search") as? SearchFragment }
        search.requireView().findViewById<EditText>(R.id.search_field).setText("B20")
        val list = search.requireView().findViewById<RecyclerView>(R.id.search_recycler_view)
        @Suppress("UNCHECKED_CAST")
        val found = session.await { (list.adapter as RecyclerViewAdapter<Any>).items.map { (it as SEUnitandDevices).unit.name }.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("B201"), found)
        // Measure and layout make the RecyclerView create view holders; without them
        // findViewHolderForAdapterPosition returns null.
        layout(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Robolectric records the started intent instead of opening the screen, so the test reads
        // it to check the target class and the unitUUID extra.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(UnitDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("unit-b201", opened.getStringExtra("unitUUID"))
    }

    @Test fun managerMarksAnEntryAsExit() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "Front Gate")
        flip(detail)
        // takeIf { it } gives null while the flag is false, so this waits until the server has
        // stored isExit as true.
        session.await { unit("unit-front-gate").get("isExit").asBoolean.takeIf { it } }
        val db = DatabaseHelper(detail)
        // session.result adapts the callback-style fetch; this second wait holds until the local
        // copy of the unit also shows the exit flag.
        session.await { session.result<SEUnitandDevices?> { db.fetchUnitByUUID("unit-front-gate", it) }?.unit?.isExit?.takeIf { it } }
    }

    @Test fun exitRefusedByServerShowsError() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "Front Gate")
        // The permission is taken away only after the detail screen is open; the server's
        // units/edit route requires manage_units, so the save that the flip sends is refused with
        // error 11.
        session.server.objects("users").first { it.get("uuid").asString == "user-manager" }
            .getAsJsonArray("permissions").remove(JsonPrimitive("manage_units"))
        flip(detail)
        session.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // After the refusal, the server's stored flag is still false.
        assertFalse(unit("unit-front-gate").get("isExit").asBoolean)
    }

    @Test fun tenantChoosesOneTouchUnlock() {
        val main = session.login("tenant@example.com", "1234") as MainActivity
        val detail = openUnit(session, main, "A101")
        rowOf(detail, detail.getString(R.string.unlock_method)).performClick()
        val sheet = session.await { detail.supportFragmentManager.findFragmentByTag("unlockMethod") as? UnlockMethodFragment }
        sheet.requireView().findViewById<View>(R.id.one_touch_button).performClick()
        // The choice is kept in the app's preferences per lock MAC, not on the server.
        assertEquals(UnlockMethod.OneStep, session.prefs.unlockMethodForMac("D0:00:00:00:01:01"))
        // The row is looked up again, so the label read is the one the screen shows after the
        // choice.
        val label = rowOf(detail, detail.getString(R.string.unlock_method)).findViewById<EditText>(R.id.edit_text)
        assertEquals(stringValue(UnlockMethod.OneStep, detail), label.text.toString())
    }
}
