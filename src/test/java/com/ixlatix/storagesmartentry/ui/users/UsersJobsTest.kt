package com.ixlatix.storagesmartentry.ui.users

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsForUserActivity
import com.ixlatix.storagesmartentry.views.ActionSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UsersJobsTest {
    @get:Rule val session = TestSession()

    /**
     * Collects the text of every TextView under view, depth first in child order; EditText and
     * Button are TextViews, so their text is included too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The list row showing [text], once the list has it. */
    private fun row(list: RecyclerView, text: String): View = session.await {
        // Measuring and laying out on each poll makes the RecyclerView bind rows for items that
        // arrived since the last try; only rows that fit the 3000 pixel height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        // A row matches when any of its texts contains text, so "FRANKIE" would find a row reading
        // "FRANKIE FRIEND"; a null result makes await try again.
        list.layout(0, 0, 1000, 3000)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).any { it.contains(text) } }
    }

    /**
     * Each share as a (recipientUUID, unitUUID) pair, read from the server's state at the time of
     * the call.
     */
    private fun shares() = session.server.objects("shares").map { it.get("recipientUUID").asString to it.get("unitUUID").asString }

    /**
     * Starts AddUserActivity straight from an intent rather than through the menu.
     */
    private fun openAddUser(main: Activity): AddUserActivity {
        // the "+" menu's "Share unit" opens this screen
        val add = session.start(Intent(main, AddUserActivity::class.java)) as AddUserActivity
        Thread.sleep(200) // the owner row is read in the background
        session.await { true }
        return add
    }

    @Test fun j52ShareUnitsByPhoneForADuration() {
        val main = session.login("tenant@example.com", "1234")
        val add = openAddUser(main)
        // The server's shares/create matches a phone either as stored or with the user's country
        // dial code in front; this test expects the recipient to be user-manager.
        add.findViewById<EditText>(R.id.phone_edit_text).setText("15550201")
        add.findViewById<View>(R.id.next_btn).performClick()
        val select = session.start(shadowOf(add).nextStartedActivity) as SelectUnitActivity
        row(select.findViewById(R.id.recycler_view), "A101").performClick()
        select.findViewById<View>(R.id.next_btn).performClick()
        // await gives null until a fragment tagged "shareDuration" exists and is an
        // ActionSheetDialog.
        val sheet = session.await { select.supportFragmentManager.findFragmentByTag("shareDuration") as? ActionSheetDialog }
        // row2 is used here because the sheet is not a RecyclerView; it finds the clickable
        // container whose only text is the one-week label.
        row2(sheet.requireView(), select.getString(R.string.one_week)).performClick()
        val confirm = session.await { ShadowDialog.getLatestDialog() as? AlertDialog }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The share flow ends by starting MainActivity again.
        val back = session.await { shadowOf(select).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, back.component!!.className)
        val share = session.server.objects("shares").single { it.get("recipientUUID").asString == "user-manager" }
        assertEquals("unit-a101", share.get("unitUUID").asString)
        // The server stores 1970-01-01T00:00:01Z when no endDate is sent, so a value starting with
        // "20" shows that the one-week end date reached it.
        assertTrue(share.get("endDate").asString.startsWith("20"))
    }

    /**
     * Searching depth first from root, a ViewGroup matches when its whole subtree holds exactly
     * one text, equal to text, and it has a click listener. A group is tried before its children,
     * so the outermost such group wins, and !! throws when none matches.
     */
    private fun row2(root: View, text: String): View {
        fun find(v: View): View? = when {
            v is ViewGroup && texts(v).singleOrNull() == text && v.hasOnClickListeners() -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(root)!!
    }

    @Test fun j52RefusesOwnPhone() {
        val main = session.login("tenant@example.com", "1234")
        val add = openAddUser(main)
        add.findViewById<EditText>(R.id.phone_edit_text).setText("15550101")
        add.findViewById<View>(R.id.next_btn).performClick()
        val dialog = session.await { ShadowDialog.getLatestDialog() }
        // The dialog's texts are read from its window's decor view; one of them must equal
        // cannot_share_with_self.
        assertTrue(texts(dialog.window!!.decorView).any { it == add.getString(R.string.cannot_share_with_self) })
        // No next screen may have been started after the refused number.
        assertEquals(null, shadowOf(add).nextStartedActivity)
    }

    @Test fun j53PeopleIShareWithAndTheirDetails() {
        val main = session.login("tenant@example.com", "1234")
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_users
        val users = main.findViewById<RecyclerView>(R.id.users_recycler_view)
        // The substring match in row lets the first name alone pick the person's row.
        row(users, "FRANKIE").performClick()
        val details = session.start(shadowOf(main).nextStartedActivity) as UserDetailsActivity
        assertEquals("FRANKIE FRIEND", details.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("5550102", details.findViewById<TextView>(R.id.contact_view).text.toString())
        details.findViewById<View>(R.id.units_layout).performClick()
        val units = session.start(shadowOf(details).nextStartedActivity) as UnitsForUserActivity
        // The units screen must list A101 as a row.
        assertNotNull(row(units.findViewById(R.id.recycler_view), "A101"))
    }

    @Test fun j54StopSharingAPerson() {
        val main = session.login("tenant@example.com", "1234")
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_users
        row(main.findViewById(R.id.users_recycler_view), "FRANKIE").performClick()
        val details = session.start(shadowOf(main).nextStartedActivity) as UserDetailsActivity
        details.findViewById<View>(R.id.remove_user).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the server no longer holds a share of unit-a101 for user-friend, then until
        // the details screen is finishing.
        session.await { shares().takeIf { ("user-friend" to "unit-a101") !in it } }
        session.await { details.isFinishing.takeIf { it } }
    }

    @Test fun j54StopSharingAUnitRefusedByTheServerThenDone() {
        val main = session.login("tenant@example.com", "1234")
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.tab_users
        row(main.findViewById(R.id.users_recycler_view), "FRANKIE").performClick()
        val details = session.start(shadowOf(main).nextStartedActivity) as UserDetailsActivity
        details.findViewById<View>(R.id.units_layout).performClick()
        val units = session.start(shadowOf(details).nextStartedActivity) as UnitsForUserActivity
        val unitRow = row(units.findViewById(R.id.recycler_view), "A101")
        // Local helper that opens the unit's menu, taps remove_unit and confirms in the newest
        // dialog; it runs twice, once refused and once accepted.
        fun removeUnit() {
            unitRow.performClick()
            // await gives null until the fragment tagged more_list has a view that is a
            // RecyclerView.
            val menu = session.await { units.supportFragmentManager.findFragmentByTag("more_list")?.view as? RecyclerView }
            row(menu, units.getString(R.string.remove_unit)).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // the server no longer holds this share: it refuses, and the screen says so
        val share = session.server.find("shares", "uuid", "share-a101-friend")!!.apply { addProperty("recipientUUID", "user-other") }
        removeUnit()
        // Waits for a showing AlertDialog whose texts include the error string.
        session.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && texts(it.window!!.decorView).any { t -> t == units.getString(R.string.error) } } }
        // After the refusal the units screen stays open.
        assertTrue(!units.isFinishing)

        // Restoring the recipient lets the second attempt match the share; the error dialog is
        // dismissed before that attempt.
        share.addProperty("recipientUUID", "user-friend")
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()
        removeUnit()
        // Done when the server no longer holds the pair and the units screen is finishing.
        session.await { shares().takeIf { ("user-friend" to "unit-a101") !in it } }
        session.await { units.isFinishing.takeIf { it } }
    }
}
