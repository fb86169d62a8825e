/*
 * Tests the More tab's rows for each role, logout, ending demo mode and the installer-view switch,
 * all against the fake server in TestSession. The file-level helpers are shared across the test
 * package: moreList selects the More tab and lays out its list, moreTitles reads the laid-out
 * titles, and moreRow waits for one titled row; row() from the settings tests finds rows in other
 * screens. Local data is checked through the unit DAO on a worker thread, with session.result
 * turning the callback into a value.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonPrimitive
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.login.LoginValidateActivity
import com.ixlatix.storagesmartentry.ui.units.SelectDemoModeUnitActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The More tab (MoreFragment): its rows per role, J08 log out, J65 demo end and the installer view. */
@RunWith(RobolectricTestRunner::class)
class MoreJobsTest {
    @get:Rule val session = TestSession()

    /**
     * Waits for the newest shown platform AlertDialog with this title, so other open dialogs are
     * skipped, then taps its positive button.
     */
    private fun confirm(title: String) = session.await {
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { shadowOf(it).title.toString() == title }
    }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    /**
     * Reads the unit's demo flag on a new thread and returns it through session.result; first()
     * throws if no stored unit has this uuid.
     */
    private fun unitInDemo(uuid: String): Boolean = session.result { done ->
        Thread { done(AppDatabase.getAppDatabase(session.app).seUnitDao().unitsWithUUIDs(listOf(uuid)).first().demoMode) }.start()
    }

    @Test fun clientAndManagerGetTheirRows() {
        val tenant = session.login("tenant@example.com", "1234")
        // Logout is the last row, so waiting for it means the list is complete before the titles
        // are read.
        moreRow(session, tenant, "Logout")
        val client = moreTitles(tenant)
        assertTrue(client.containsAll(listOf("About", "Account", "Feedback", "Fobs", "Help & support", "Report an issue", "Settings")))
        assertFalse(client.any { it in listOf("Gateways", "Demo mode", "Lock scanner", "Add gateway", "Tutorials") })
        assertEquals("Logout", client.last())

        // A second login in the same test switches to the manager, whose list is read the same
        // way.
        val manager = session.login("manager@example.com", "5678")
        moreRow(session, manager, "Logout")
        val rows = moreTitles(manager)
        assertTrue(rows.containsAll(listOf("About", "Account", "Add gateway", "Demo mode", "Feedback", "Fob lookup", "Gateways",
            "Help & support", "Lock scanner", "Settings", "Support tickets", "Sync fob for tenant", "Tutorials")))
        assertFalse(rows.any { it in listOf("Fobs", "Report an issue", "Security", "Access codes", "Installer view") })
        // Every row but the final Logout is in alphabetical order: dropLast(1) removes Logout and
        // the rest must equal its sorted copy.
        assertEquals(rows.dropLast(1).sorted(), rows.dropLast(1))
    }

    @Test fun tenantLogsOut() {
        val main = session.login("tenant@example.com", "1234")
        val me = session.server.find("users", "email", "tenant@example.com")!!
        // onSite is set to 1 on the server so that the logout's change to -1, checked below, is
        // visible.
        me.addProperty("onSite", 1)
        moreRow(session, main, "Logout").performClick()
        confirm("Logout")

        assertEquals(LoginValidateActivity::class.java.name, session.await { shadowOf(main).nextStartedActivity }.component!!.className)
        assertTrue(main.isFinishing)
        assertFalse(session.prefs.loggedIn)
        session.await { me.get("onSite").asInt.takeIf { it == -1 } }
        val units = AppDatabase.getAppDatabase(session.app).seUnitDao()
        // Logout clears the local unit table; the count is read on a worker thread and awaited
        // until it reaches 0.
        session.await { session.result<Int> { done -> Thread { done(units.getCount()) }.start() }.takeIf { it == 0 } }
    }

    @Test fun managerEndsDemoMode() {
        val main = session.login("manager@example.com", "5678")
        moreRow(session, main, "Demo mode").performClick()
        val select = session.start(shadowOf(main).nextStartedActivity)
        assertEquals(SelectDemoModeUnitActivity::class.java.name, select.javaClass.name)
        session.await { runCatching { row(select, "A102") }.getOrNull() }.performClick()
        // Choosing a unit marks that stored unit as in demo mode and sets the demo pref.
        session.await { unitInDemo("unit-a102").takeIf { it } }
        assertTrue(session.prefs.demoMode)

        val demo = session.start(shadowOf(select).nextStartedActivity)
        // The demo screen has its own More tab, where the End demo row lives.
        moreRow(session, demo, "End demo").performClick()
        assertFalse(session.prefs.demoMode)
        // Ending the demo clears the pref at once and starts MainActivity; the unit's flag is
        // cleared later, hence the wait below.
        assertEquals(MainActivity::class.java.name, shadowOf(demo).nextStartedActivity.component!!.className)
        session.await { (!unitInDemo("unit-a102")).takeIf { it } }
    }

    @Test fun supportManagerTurnsTheInstallerViewOnAndOff() {
        session.server.find("users", "email", "manager@example.com")!!
            .getAsJsonArray("permissions").add(JsonPrimitive("support_view_gateways"))
        val main = session.login("manager@example.com", "5678")
        // The tap switches the pref on and finishes the main screen, which is started again in the
        // new mode.
        moreRow(session, main, "Installer view").performClick()
        assertTrue(session.prefs.simulatedInstallerMode)
        assertTrue(main.isFinishing)

        // the rebuilt screen keeps the row, which switches back
        val installer = session.start(shadowOf(main).nextStartedActivity)
        moreRow(session, installer, "Installer view").performClick()
        assertFalse(session.prefs.simulatedInstallerMode)
    }
}

/**
 * Only rows inside the 1080x6000 box get child views, so childCount counts laid-out rows, not
 * adapter items.
 */
private fun moreList(main: Activity): RecyclerView {
    val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
    if (nav.selectedItemId != R.id.tab_more) nav.selectedItemId = R.id.tab_more
    // The More fragment is found by the tab id as its tag; !! fails the test if the tab was never
    // created.
    val more = (main as FragmentActivity).supportFragmentManager.findFragmentByTag(R.id.tab_more.toString())!!
    val list = more.requireView().findViewById<RecyclerView>(R.id.recycler_view)
    // The list is measured and laid out by hand with exact specs, so its children exist without a
    // real screen.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 6000)
    return list
}

/** The row titles of the More tab, top to bottom. */
internal fun moreTitles(main: Activity): List<String> = moreList(main).let { list ->
    (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title_tv).text.toString() }
}

/**
 * Opens the More tab of [main] and waits for its row titled [text]. Rows built after the tab was
 * first drawn show when the tab is shown again, so a user who misses one goes to Home and back.
 */
internal fun moreRow(session: TestSession, main: Activity, text: String): View {
    // tries counts passes of the await block; on every 50th miss (50, 100, …) the tab is switched
    // to Home, and the next pass's moreList selects More again and redraws it.
    var tries = 0
    return session.await {
        // A child matches only if its title equals text and settingsRows holds the same text at
        // its adapter position; getOrNull gives null for NO_POSITION (-1), so a detached child
        // never matches.
        val list = moreList(main)
        // the tab keeps drawn rows when it rebuilds its list unseen: a row counts once a tap on it lands on that title
        val rows = ((main as FragmentActivity).supportFragmentManager.findFragmentByTag(R.id.tab_more.toString()) as MoreFragment).settingsRows
        (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.title_tv)?.text?.toString() == text && rows.getOrNull(list.getChildAdapterPosition(it)) == text }
            ?: null.also { if (++tries % 50 == 0) main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_home }
    }
}
