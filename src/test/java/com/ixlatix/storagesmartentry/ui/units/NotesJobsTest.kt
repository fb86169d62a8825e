/*
 * Robolectric tests drive a unit's tasks screen and check each step against the "notes" collection
 * of the session's fake server. openTasks logs in as a manager, opens unit A103 and taps its tasks
 * row. addNoteScreen then taps the add button. Both pass the intent the previous activity started
 * to session.start, so they must run in that order. One test adds a task with a picked photo, then
 * edits the seeded task's message and completes it; the other checks that a task with only a title
 * is not saved.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.images.CaptureImageActivity
import com.ixlatix.storagesmartentry.ui.notes.AddUnitNoteActivity
import com.ixlatix.storagesmartentry.ui.notes.NoteDetailActivity
import com.ixlatix.storagesmartentry.ui.notes.UnitNotesActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.layout
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.openUnit
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J38: a unit's tasks: list, add one with a photo, edit and complete one. */
@RunWith(RobolectricTestRunner::class)
class NotesJobsTest {
    @get:Rule val session = TestSession()

    /**
     * Fetched anew on each call, so the polling blocks below see the server's later writes.
     */
    private fun notes(): List<JsonObject> = session.server.objects("notes")

    private fun openTasks(): UnitNotesActivity {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "A103")
        val rows = detail.findViewById<RecyclerView>(R.id.recycler_view)
        // The row may not be bound yet, so row's lookup failure becomes null inside await until
        // the tasks row appears; the click starts the tasks screen, which the next line takes from
        // the detail's started-activity queue.
        session.await { runCatching { row(rows, detail.getString(R.string.tasks)) }.getOrNull() }.performClick()
        // nextStartedActivity only records the intent; session.start is what creates the tasks
        // screen so the test can use it.
        return session.start(shadowOf(detail).nextStartedActivity) as UnitNotesActivity
    }

    private fun addNoteScreen(tasks: UnitNotesActivity): AddUnitNoteActivity {
        tasks.findViewById<View>(R.id.add_button).performClick()
        return session.start(shadowOf(tasks).nextStartedActivity) as AddUnitNoteActivity
    }

    /** The visible text field of a form row (one line or several). */
    private fun field(list: RecyclerView, title: String): EditText = row(list, title).let { row ->
        listOf(R.id.edit_text, R.id.multi_line_edit_text).map { row.findViewById<EditText>(it) }.first { it.visibility == View.VISIBLE }
    }

    @Test fun addTaskWithPhotoAndComplete() {
        val tasks = openTasks()
        val list = tasks.findViewById<RecyclerView>(R.id.recycler_view)
        // Waiting for the seeded task "Overlock A103" makes sure the list has loaded before the
        // add screen is opened.
        session.await { runCatching { row(list, "Overlock A103") }.getOrNull() }

        // add a task with a photo chosen on the device
        val add = addNoteScreen(tasks)
        val form = add.findViewById<RecyclerView>(R.id.recycler_view)
        // The photo row starts the capture screen for a result; that request intent is kept so the
        // same intent can be answered further down.
        row(form, add.getString(R.string.add_photo)).findViewById<View>(R.id.add_photo_tv).performClick()
        val captureIntent = shadowOf(add).nextStartedActivityForResult
        val capture = session.start(captureIntent.intent) as CaptureImageActivity
        // Choosing a photo asks for a file through ACTION_GET_CONTENT rather than the camera,
        // which the next assertion checks.
        capture.findViewById<View>(R.id.choose_photo).performClick()
        val pick = shadowOf(capture).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A 40x30 PNG filled with red is written to the capture screen's cache dir, so the
        // returned file URI points at an image that can be decoded.
        val photo = File(capture.cacheDir, "picked.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Delivering the pick result should make the capture screen finish at once and put the
        // chosen image under the "uri" extra as a file: URI.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertTrue(capture.isFinishing)
        val captured = shadowOf(capture).resultIntent
        assertEquals("file", (captured.extras!!.get("uri") as Uri).scheme)
        // The capture result goes back to the add screen with the request intent it started and
        // the capture screen's own result code.
        shadowOf(add).receiveResult(captureIntent.intent, shadowOf(capture).resultCode, captured)

        field(form, add.getString(R.string.title)).setText("Replace door seal")
        field(form, add.getString(R.string.message)).setText("The seal on the roll-up door is torn.")
        // R.id.button is looked up on the whole form list; it is the save button.
        form.findViewById<View>(R.id.button).performClick()
        // The wait lasts until a note with this heading also has a non-empty imageURL, meaning the
        // photo reached the server; on failure the error lists the server's notes and the latest
        // dialog's text, to show why saving stopped.
        val created = runCatching { session.await { notes().firstOrNull { it.get("heading")?.asString == "Replace door seal" }?.takeIf { it.get("imageURL").asString.isNotEmpty() } } }.getOrElse { throw AssertionError(notes().toString() + " " + org.robolectric.shadows.ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text) }
        assertEquals("unit-a103", created.get("unitUUID").asString)
        // takeIf { it } yields null while the screen is still open, so this waits until the add
        // screen finishes after saving.
        session.await { add.isFinishing.takeIf { it } }

        // complete the seeded task
        session.await { runCatching { row(list, "Overlock A103") }.getOrNull() }.performClick()
        val note = session.start(shadowOf(tasks).nextStartedActivity) as NoteDetailActivity
        // its message shows, and an edit of it is saved
        val detailList = note.findViewById<RecyclerView>(R.id.recycler_view)
        // field throws until the message row is bound, hence runCatching inside await.
        val message = session.await { runCatching { field(detailList, note.getString(R.string.message)) }.getOrNull() }
        assertEquals("Overlock applied, tenant notified by letter.", message.text.toString())
        val messageRow = row(detailList, note.getString(R.string.message))
        // The first press of the row's edit button starts editing and the second saves; the
        // setText between them is the edit.
        messageRow.findViewById<View>(R.id.edit_button).performClick()
        message.setText("Overlock removed after payment.")
        messageRow.findViewById<View>(R.id.edit_button).performClick()
        // Polls the server note "note-a103" until its description holds the new text.
        session.await { notes().first { it.get("noteUUID").asString == "note-a103" }.get("description").asString.takeIf { it == "Overlock removed after payment." } }
        note.findViewById<TextView>(R.id.complete_button).performClick()
        // Completing removes the note from the server's notes entirely; the wait ends once no note
        // has that noteUUID.
        session.await { notes().none { it.get("noteUUID").asString == "note-a103" }.takeIf { it } }
    }

    @Test fun taskWithoutMessageCannotBeSaved() {
        val tasks = openTasks()
        val add = addNoteScreen(tasks)
        val form = add.findViewById<RecyclerView>(R.id.recycler_view)
        field(form, add.getString(R.string.title)).setText("Replace door seal")
        form.findViewById<View>(R.id.button).performClick()
        session.await { true }
        // Only the seeded note exists and the add screen is still open, so a task without a
        // message is neither sent nor closed.
        assertEquals(1, notes().size)
        assertTrue(!add.isFinishing)
    }
}
