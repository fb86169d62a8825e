/*
 * Covers the gateway screens reached from the More tab and the Security list of alarm units, all
 * against the fake server in TestSession. openGateway() grants the manager the support permission,
 * logs in, walks More, then the gateway list, then the detail screen, and returns the detail
 * activity for each gateway test. rename() and confirm() are the shared steps: editing a row
 * through its edit button, and accepting whichever kind of alert dialog the screen shows. Each
 * test then waits for the server record to change: the name, the comment, the image URL or the
 * record's removal. One test stops the server first and expects an error dialog.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog as CompatDialog
import com.google.gson.JsonPrimitive
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.ui.units.UnitDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** J64: gateways (More -> Gateways, MoreFragment.gatewaysTapped) and alarms (More -> Security). */
@RunWith(RobolectricTestRunner::class)
class GatewaysJobsTest {
    @get:Rule val session = TestSession()

    /**
     * Returns the server's record for the seeded gateway, or null once it has been deleted.
     */
    private fun gateway() = session.server.find("gateways", "uuid", "gateway-1")

    /** The manager, with the support right to edit gateways, opens Office Gateway from the list. */
    private fun openGateway(): Activity {
        // The permission is added to the server's user record before login, so the logged-in
        // manager carries it; !! fails the test if the user is not seeded.
        session.server.find("users", "email", "manager@example.com")!!
            .getAsJsonArray("permissions").add(JsonPrimitive("support_view_gateways"))
        val main = session.login("manager@example.com", "5678")
        moreRow(session, main, "Gateways").performClick()
        val list = session.start(shadowOf(main).nextStartedActivity)
        // The list loads asynchronously, so row() is retried until the gateway's cell exists.
        session.await { runCatching { row(list, "Office Gateway") }.getOrNull() }.performClick()
        val detail = session.start(shadowOf(list).nextStartedActivity)
        // Waits until the detail screen shows the gateway's name before any test edits it.
        session.await { runCatching { row(detail, "Office Gateway") }.getOrNull() }
        return detail
    }

    /**
     * The row's edit button is tapped twice: the first tap opens the text field for editing and
     * the second saves what was typed.
     */
    private fun rename(detail: Activity, to: String) {
        val name = row(detail, detail.getString(R.string.name))
        name.findViewById<View>(R.id.edit_button).performClick()
        name.findViewById<EditText>(R.id.edit_text).setText(to)
        name.findViewById<View>(R.id.edit_button).performClick()
    }

    /**
     * Tries an AppCompat dialog first; if the latest dialog is not one, the cast gives null and
     * the platform AlertDialog's positive button is tapped instead.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as? CompatDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
            ?: ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test fun supportManagerRenamesAGatewayAndDeletesIt() {
        val detail = openGateway()
        rename(detail, "Front Office Gateway")
        session.await { gateway()!!.get("gatewayName").asString.takeIf { it == "Front Office Gateway" } }
        // The detail screen's own gateway object must also take the new name, not just the server.
        session.await { (detail as GatewayDetailActivity).gateway.name.takeIf { it == "Front Office Gateway" } }

        row(detail, detail.getString(R.string.comments)).let {
            it.findViewById<View>(R.id.edit_button).performClick()
            it.findViewById<EditText>(R.id.edit_text).setText("Moved to the lobby")
            it.findViewById<View>(R.id.edit_button).performClick()
        }
        session.await { gateway()!!.get("comment").asString.takeIf { it == "Moved to the lobby" } }
        // Saving the comment must leave the earlier rename in place on the server.
        assertEquals("Front Office Gateway", gateway()!!.get("gatewayName").asString)

        row(detail, detail.getString(R.string.delete)).findViewById<View>(R.id.delete).performClick()
        confirm()
        // The detail screen closes once the delete succeeds.
        session.await { detail.isFinishing.takeIf { it } }
        assertNull(gateway())
    }

    @Test fun managerAddsAGatewayPhotoAndDeletesIt() {
        val detail = openGateway()
        row(detail, detail.getString(R.string.add_photo)).performClick()
        val capture = shadowOf(detail).nextStartedActivityForResult
        // Writes a 40x30 solid blue PNG into the cache dir; the result below points at it through
        // a file Uri.
        val photo = File(detail.cacheDir, "gateway.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Sends the capture result back by hand, with the photo under the "uri" extra.
        shadowOf(detail).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("uri", Uri.fromFile(photo)))
        // A non-empty imageURL means the photo reached the server.
        session.await { gateway()!!.get("imageURL").asString.takeIf { it.isNotEmpty() } }

        // the photo replaces the add-photo row; its delete button removes it after a confirmation
        val image = session.await { runCatching { row(detail, "Office Gateway") }.getOrNull()
            ?.let { (detail.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_view)).getChildAt(0) }
            ?.findViewById<View>(R.id.delete_button) }
        // image is the delete button of the list's first child, looked up once the name row is
        // laid out; tapping it asks for confirmation.
        image.performClick()
        confirm()
        session.await { gateway()!!.get("imageURL").asString.takeIf { it.isEmpty() } }
        // With the photo gone, the add-photo row is shown again.
        session.await { runCatching { row(detail, detail.getString(R.string.add_photo)) }.getOrNull() }
    }

    @Test fun renameWithTheServerDownShowsTheError() {
        val detail = openGateway()
        // Stopped after the detail screen has loaded, so only the rename request fails.
        session.server.stop()
        rename(detail, "Front Office Gateway")
        assertNotNull(session.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } })
    }

    @Test fun managerOpensAnAlarmUnitFromSecurity() {
        // Marking the lock as alarm hardware before login makes the sync store an alarm unit.
        session.server.find("locks", "uuid", "lock-a101")!!.addProperty("hwType", "alarm")
        val main = session.login("manager@example.com", "5678")
        // the row shows once the alarm unit is stored
        session.await { session.result<Int> { DatabaseHelper(main).getAlarmCount(it) }.takeIf { it > 0 } }
        moreRow(session, main, "Security").performClick()
        val security = session.start(shadowOf(main).nextStartedActivity)
        session.await { runCatching { row(security, "A101") }.getOrNull() }.performClick()
        // The tap on the alarm unit opens the unit detail screen for that lock's unit, identified
        // by the unitUUID extra.
        val unit = shadowOf(security).nextStartedActivity
        assertEquals(UnitDetailActivity::class.java.name, unit.component!!.className)
        assertEquals("unit-a101", unit.getStringExtra("unitUUID"))
    }
}
