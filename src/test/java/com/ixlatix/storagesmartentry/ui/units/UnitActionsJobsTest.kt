/*
 * Robolectric tests cover unit actions on the detail screen: locating a unit's controller, sharing
 * a unit with site managers and revoking that, a manager declining a share, and a manager asking a
 * tenant for access. Each test logs in, opens a unit through openUnit, taps a row found by its
 * title and answers the message dialogs that follow. Results are checked on the fake server's
 * units, locks and accessRequests objects. Dialogs are found by searching Robolectric's list of
 * shown dialogs; the dialog passed to nextDialog is skipped, so a confirm is not mistaken for the
 * dialog that follows it.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.openUnit
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** J29 locate a unit; J36 share a unit with site management, revoke, decline, request access. */
@RunWith(RobolectricTestRunner::class)
class UnitActionsJobsTest {
    @get:Rule val session = TestSession()

    /**
     * Returns the object with this uuid from a server collection; first throws
     * NoSuchElementException when none matches.
     */
    private fun obj(list: String, uuid: String): JsonObject = session.server.objects(list).first { it.get("uuid").asString == uuid }

    private fun rowOf(detail: UnitDetailActivity, text: String): View {
        val rows = detail.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits with a limit of 5000 for a row titled text; on failure the AssertionError lists
        // the row titles that did appear and the current site's allowManagerShares value.
        return runCatching { session.await(5000) { runCatching { row(rows, text) }.getOrNull() } }.getOrElse {
            throw AssertionError("no row '$text' in " + detail.rows.map { it.title } + " site " + com.ixlatix.storagesmartentry.helpers.SiteHelper.site?.allowManagerShares)
        }
    }

    /** The newest showing message dialog other than [previous] (the main screen may show other dialogs meanwhile). */
    private fun nextDialog(previous: Dialog? = null): Dialog = session.await {
        // Skips previous, hidden dialogs and dialogs without message text; the last remaining
        // match is the newest.
        ShadowDialog.getShownDialogs().lastOrNull { it !== previous && it.isShowing && !it.findViewById<TextView>(android.R.id.message)?.text.isNullOrEmpty() }
    }

    /**
     * Meant for dialogs that nextDialog returned, which always have a message view.
     */
    private fun message(dialog: Dialog): String = dialog.findViewById<TextView>(android.R.id.message).text.toString()

    private fun answerYes(dialog: Dialog) {
        // The framework and AppCompat AlertDialog classes both have getButton but share no type
        // that declares it, so each is matched; any other dialog is left unanswered.
        when (dialog) {
            is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    /** Location granted before (the main screen asks for it first otherwise). */
    @org.junit.Before fun locationGranted() =
        org.robolectric.Shadows.shadowOf(session.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)

    @Test fun tenantLocatesUnit() {
        val main = session.login("tenant@example.com", "1234") as MainActivity
        val detail = openUnit(session, main, "A101")
        // Locate is the button inside the row (unlock_button), not the row itself.
        rowOf(detail, detail.getString(R.string.locate)).findViewById<View>(R.id.unlock_button).performClick()
        val dialog = nextDialog()
        assertEquals(detail.getString(R.string.unit_controller_beep), message(dialog))
        // A successful locate is recorded on the server lock as lastLocateRequest.
        assertNotNull(obj("locks", "lock-a101").get("lastLocateRequest"))
    }

    @Test fun locatingAnOfflineControllerShowsError() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "A103")
        rowOf(detail, detail.getString(R.string.locate)).findViewById<View>(R.id.unlock_button).performClick()
        val dialog = nextDialog()
        // For A103's controller the dialog title is the error string, and no locate request is
        // stored on its lock.
        assertEquals(detail.getString(R.string.error), (dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)).text.toString())
        assertEquals(null, obj("locks", "lock-a103").get("lastLocateRequest"))
    }

    @Test fun tenantSharesUnitWithSiteAndRevokes() {
        val main = session.login("tenant@example.com", "1234") as MainActivity
        val detail = openUnit(session, main, "A101")
        rowOf(detail, detail.getString(R.string.share_access_site)).performClick()
        val confirm = nextDialog()
        // The confirm message names the unit, formatted into share_access_site_confirm.
        assertEquals(detail.getString(R.string.share_access_site_confirm, "A101"), message(confirm))
        answerYes(confirm)
        // Waits until the server unit's shareWManagers turns true.
        session.await { obj("units", "unit-a101").get("shareWManagers").asBoolean.takeIf { it } }
        // the row turns into "revoke"
        rowOf(detail, detail.getString(R.string.revoke_access_site)).performClick()
        // Passing confirm keeps the first, still listed dialog from being returned again.
        answerYes(nextDialog(confirm))
        session.await { obj("units", "unit-a101").get("shareWManagers").asBoolean.takeIf { !it } }
    }

    @Test fun managerDeclinesShareAndRequestsAccess() {
        // the site's request-access feature is on for the manager
        obj("users", "user-manager").getAsJsonArray("featureFlags").add(JsonPrimitive("request_unit_access"))
        val main = session.login("manager@example.com", "5678") as MainActivity

        // B201's tenant shares it with the site: the manager declines
        val b201 = openUnit(session, main, "B201")
        // The decline action is the button inside the decline_share row.
        rowOf(b201, b201.getString(R.string.decline_share)).findViewById<View>(R.id.unlock_button).performClick()
        answerYes(nextDialog())
        session.await { obj("units", "unit-b201").get("shareWManagers").asBoolean.takeIf { !it } }
        b201.finish()

        // A101 is rented and not shared: the manager asks the tenant for access
        val a101 = openUnit(session, main, "A101")
        // The latest dialog is remembered so that the request's confirm is told apart from any
        // dialog shown before the tap.
        val before = ShadowDialog.getLatestDialog()
        rowOf(a101, a101.getString(R.string.request_access)).findViewById<View>(R.id.unlock_button).performClick()
        val ask = nextDialog(before)
        answerYes(ask)
        // After yes, a second dialog reports that access was requested.
        val done = nextDialog(ask)
        assertEquals(a101.getString(R.string.access_requested), message(done))
        // single() also asserts that exactly one request was stored.
        val request = session.server.objects("accessRequests").single()
        assertEquals("unit-a101", request.get("unitUUID").asString)
        assertEquals("user-tenant", request.get("userUUID").asString)
    }

    @Test fun tenantCannotRevokeSiteAccessToAUnitThatIsNotTheirs() {
        val main = session.login("tenant@example.com", "1234") as MainActivity
        // B201 is shared to the tenant by its renter, who shares it with the site; only the renter may revoke
        val detail = openUnit(session, main, "B201")
        rowOf(detail, detail.getString(R.string.revoke_access_site)).performClick()
        val confirm = nextDialog()
        answerYes(confirm)
        // Confirming the revoke leads to an error dialog, and the server unit keeps shareWManagers
        // true.
        val error = nextDialog(confirm)
        assertEquals(detail.getString(R.string.error), error.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        assertTrue(obj("units", "unit-b201").get("shareWManagers").asBoolean)
    }
}
