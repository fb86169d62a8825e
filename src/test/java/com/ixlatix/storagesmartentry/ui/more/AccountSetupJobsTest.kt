/*
 * Drives the account-setup checklist against the fake server held by TestSession. A tenant flagged
 * for setup sees a badge on the More tab's Settings row and taps it, which opens Settings with a
 * bar counting setup steps. settings() performs that walk and returns an ActivityController, so a
 * test can later pause and resume the screen. One test completes the one-touch step through the
 * checklist and checks the server record, the pref and the bar's count; the other stops the server
 * before the checklist starts and expects an error dialog.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J11: the account-setup checklist: the badge on More -> Settings, the "set up account" bar of Settings. */
@RunWith(RobolectricTestRunner::class)
class AccountSetupJobsTest {
    /**
     * JUnit builds a new instance of this class, and with it a new TestSession, for every test
     * method.
     */
    @get:Rule val session = TestSession()

    /**
     * Reads the setup items the fake server keeps for the tenant and returns the one with this
     * name; first throws NoSuchElementException if the server has no such item.
     */
    private fun item(name: String) = session.server.state.getAsJsonObject("accountSetup").getAsJsonArray("user-tenant")
        .map { it.asJsonObject }.first { it.get("name").asString == name }

    /** A tenant still flagged for setup (set by the update-required login) opens Settings. */
    private fun settings(): ActivityController<SettingsActivity> {
        val main = session.login("tenant@example.com", "1234")
        // Set after login and before the More tab is read, so the Settings row is built with the
        // badge.
        session.prefs.checkUserAccountSetupProgress = true
        // the Settings row carries a badge when the More tab comes back into view
        moreRow(session, main, "Settings")
        // Moving to Home and back makes the More tab reappear; each badge() call below goes back
        // to More, because moreRow selects that tab through moreList.
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_home
        fun badge() = moreRow(session, main, "Settings").findViewById<View>(R.id.accessory).visibility
        session.await { badge().takeIf { it == View.VISIBLE } }
        moreRow(session, main, "Settings").performClick()
        // Tapping the row must clear the badge, so this waits for GONE, not just for any change.
        session.await { badge().takeIf { it == View.GONE } }
        // Settings is built by hand from the intent the tap started, and setup() runs it up to
        // resumed.
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
    }

    @Test fun tenantEnablesOneTouchFromTheChecklist() {
        val screen = settings()
        val settings = screen.get()
        val bar = settings.findViewById<View>(R.id.setup_account_layout)
        session.await { bar.takeIf { it.visibility == View.VISIBLE } }
        val progress = settings.findViewById<ProgressBar>(R.id.progress_bar)
        // The bar counts four setup steps in all.
        assertEquals(4, progress.max)
        // Kept to compare against, so the test does not depend on how many steps the seed data
        // already marks done.
        val doneBefore = progress.progress

        bar.performClick()
        val checklist = session.start(shadowOf(settings).nextStartedActivity)
        // The checklist fills in asynchronously, so row() is retried until the one-touch row
        // exists; the confirmation dialog's positive button then turns the step on.
        session.await { runCatching { row(checklist, checklist.getString(R.string.enable_one_touch)) }.getOrNull() }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        session.await { item("enabledOneStep").get("complete").asBoolean.takeIf { it } }
        assertTrue(session.prefs.oneTouchEnabled)

        // back in Settings the bar counts the step
        screen.pause().resume()
        // Pausing and resuming Settings makes it reload the count, which must be exactly one
        // higher, e.g. 1 before and 2 after.
        session.await { progress.progress.takeIf { it == doneBefore + 1 } }
    }

    @Test fun checklistWithTheServerDownShowsTheError() {
        val settings = settings().get()
        session.await { settings.findViewById<View>(R.id.setup_account_layout).takeIf { it.visibility == View.VISIBLE } }
            .performClick()
        // The intent is taken while the server still runs, so only the checklist's own requests
        // hit the stopped server.
        val next = shadowOf(settings).nextStartedActivity
        session.server.stop()
        session.start(next)
        // Any dialog that is showing counts as the error.
        assertNotNull(session.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } })
    }
}
