/*
 * Tests the support-ticket screens for a manager: opening a seeded ticket, adding a comment
 * through the edit screen and checking the text stored on the server. A second test stops the
 * server before the list opens and expects an error dialog.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J63: support tickets as More -> Support tickets opens them (MoreFragment.supportTicketsTapped). */
@RunWith(RobolectricTestRunner::class)
class SupportTicketJobsTest {
    @get:Rule val session = TestSession()

    @Test fun managerOpensATicketAndAddsAComment() {
        val main = session.login("manager@example.com", "5678")
        val list = session.start(Intent(main, SupportTicketsActivity::class.java))
        // The list loads asynchronously, so the ticket's cell is awaited.
        val cell = session.await { runCatching { row(list, "Gate keypad slow") }.getOrNull() }
        cell.performClick()

        val detail = session.start(shadowOf(list).nextStartedActivity)
        detail.findViewById<View>(R.id.edit_button).performClick()
        // The edit button opens a separate screen for the comment text.
        val edit = session.start(shadowOf(detail).nextStartedActivity)
        edit.findViewById<EditText>(R.id.edit_text).setText("Keypad replaced.")
        edit.findViewById<View>(R.id.save_button).performClick()

        // The edit screen closes once the save succeeds.
        session.await { edit.isFinishing.takeIf { it } }
        val ticket = session.server.objects("tickets").first { it.get("objectId").asInt == 5001 }
        // The server keeps the old content, then a blank line, then the new comment.
        assertEquals("The front gate keypad takes several seconds to respond.\n\nKeypad replaced.",
            ticket.getAsJsonObject("properties").getAsJsonObject("content").get("value").asString)
    }

    @Test fun ticketsWithTheServerDownShowTheError() {
        val main = session.login("manager@example.com", "5678")
        session.server.stop()
        // Stopped before the list starts, so loading the tickets fails.
        session.start(Intent(main, SupportTicketsActivity::class.java))
        assertNotNull(session.await { ShadowDialog.getLatestDialog() })
    }
}
