/*
 * Tests the hold-open sheet for the Exit Gate unit against the fake server's holds list. The cases
 * are an open-ended hold, a two-hour hold, a day-long schedule, a schedule that ends before it
 * starts, and a zero-length timed hold. Each step opens the sheet through the row's button and
 * fills a DialogFragment found by its tag. It then waits for the server to hold exactly one hold
 * for the lock, which removeHold deletes so the next step starts from none. Date and time pickers
 * are reached one after the other through ShadowDialog's latest dialog.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.openUnit
import com.ixlatix.storagesmartentry.ui.units.UnitsJobsTest.Companion.row
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

/** J28: hold an entry open now, for a time, on a schedule, and cancel the hold. */
@RunWith(RobolectricTestRunner::class)
class HoldJobsTest {
    @get:Rule val session = TestSession()

    /**
     * The server's holds whose lockUUID matches; every check in these tests uses lock-exit-gate.
     */
    private fun holds(lock: String): List<JsonObject> = session.server.objects("holds").filter { it.get("lockUUID").asString == lock }

    private fun holdButton(detail: UnitDetailActivity, title: String): View {
        val rows = detail.findViewById<RecyclerView>(R.id.recycler_view)
        // row throws until a row shows title; runCatching turns that into null for the wait.
        val button = session.await { runCatching { row(rows, title) }.getOrNull() }.findViewById<View>(R.id.unlock_button)
        // the button's text and its click handler arrive in separate posts from the hold lookup
        Thread.sleep(200)
        session.await { true }
        return button
    }

    /**
     * Finds a DialogFragment by tag only once its view exists, so requireView on the result does
     * not throw. T is erased, so the cast does not check the type; a fragment of another type
     * under the tag fails only where it is used as T.
     */
    private fun <T : DialogFragment> dialog(detail: UnitDetailActivity, tag: String): T =
        session.await { @Suppress("UNCHECKED_CAST") (detail.supportFragmentManager.findFragmentByTag(tag) as? T)?.takeIf { it.view != null } }

    private fun openAddHold(detail: UnitDetailActivity): AddHoldDialog {
        // The hold_open row's button opens the AddHoldDialog tagged addHold.
        holdButton(detail, detail.getString(R.string.hold_open)).performClick()
        return dialog(detail, "addHold")
    }

    @Test fun holdOpenNowForATimeOnAScheduleAndCancel() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "Exit Gate")

        // now: an open-ended hold
        openAddHold(detail).requireView().findViewById<View>(R.id.hold_open).performClick()
        // singleOrNull is null with no holds and also with two, so this waits for exactly one.
        session.await { holds("lock-exit-gate").singleOrNull() }
        // the button turns into "Close"; it offers to remove the hold
        removeHold(detail)

        // for two hours
        openAddHold(detail).requireView().findViewById<View>(R.id.set_time).performClick()
        val duration = dialog<HoldDurationDialog>(detail, "holdDuration")
        // Sets two hours; the minutes picker is left as it opened.
        duration.requireView().findViewById<NumberPicker>(R.id.hours_picker).value = 2
        duration.requireView().findViewById<View>(R.id.done_button).performClick()
        val timed = session.await { holds("lock-exit-gate").singleOrNull() }
        val end = DateFormatHelper().date(timed.get("endTime").asString, true)!!
        // Converts milliseconds to hours: 7,200,000 ms is 2.0. The 1.9 to 2.1 band allows six
        // minutes either way for time spent in the test.
        val hours = (end.time - Date().time) / 3_600_000.0
        assertTrue("ends in about two hours: $hours", hours in 1.9..2.1)
        removeHold(detail)

        // on a schedule: from now to tomorrow
        openAddHold(detail).requireView().findViewById<View>(R.id.set_schedule).performClick()
        val schedule = dialog<ScheduleHoldDialog>(detail, "scheduleHold")
        // The start is today and the end is one day ahead; both time pickers are accepted as they
        // open.
        pickDate(schedule.requireView().findViewById(R.id.start_date_tv), 0)
        pickDate(schedule.requireView().findViewById(R.id.end_date_tv), 1)
        schedule.requireView().findViewById<View>(R.id.done_button).performClick()
        val scheduled = session.await { holds("lock-exit-gate").singleOrNull() }
        val start = DateFormatHelper().date(scheduled.get("startTime").asString, true)!!
        val scheduledEnd = DateFormatHelper().date(scheduled.get("endTime").asString, true)!!
        // Both times come from the server's hold, so 86,400,000 ms apart gives 24.0, allowed
        // within 0.1 hour.
        assertEquals(24.0, (scheduledEnd.time - start.time) / 3_600_000.0, 0.1)
        removeHold(detail)

        // a schedule ending at an earlier hour of its start's day is not sent: the sheet stays open
        openAddHold(detail).requireView().findViewById<View>(R.id.set_schedule).performClick()
        val backwards = dialog<ScheduleHoldDialog>(detail, "scheduleHold")
        // Both are on tomorrow's date, starting at 10:00 and ending at 9:00, so the end is one
        // hour before the start.
        pickDate(backwards.requireView().findViewById(R.id.start_date_tv), 1, hour = 10)
        pickDate(backwards.requireView().findViewById(R.id.end_date_tv), 1, hour = 9)
        backwards.requireView().findViewById<View>(R.id.done_button).performClick()
        session.await { true }
        // The sheet still showing, with no hold on the server, shows the schedule was never sent.
        assertTrue(backwards.dialog?.isShowing == true)
        assertTrue(holds("lock-exit-gate").isEmpty())
    }

    private fun removeHold(detail: UnitDetailActivity) {
        // While a hold exists, the row's button reads Close and opens HoldActionsDialog tagged
        // holds.
        holdButton(detail, detail.getString(R.string.close)).performClick()
        dialog<HoldActionsDialog>(detail, "holds").requireView().findViewById<Button>(R.id.remove_hold_button).performClick()
        session.await { holds("lock-exit-gate").takeIf { it.isEmpty() } }
        // let { null } turns a still-attached fragment into null, and the elvis gives true once it
        // is gone, so the next step cannot find the old sheet.
        session.await { detail.supportFragmentManager.findFragmentByTag("holds")?.let { null } ?: true }
    }

    /** Taps a date label, moves the date picker [days] ahead and accepts it and the time picker (at [hour], if given). */
    private fun pickDate(label: View, days: Int, hour: Int? = null) {
        label.performClick()
        val datePicker = session.await { ShadowDialog.getLatestDialog() as? DatePickerDialog }
        // Today plus days. Calendar months count from 0, and updateDate takes them the same way,
        // so no adjustment is needed.
        val c = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The time picker opens after the date is accepted; it is told apart from the date picker
        // by identity.
        val timePicker = session.await { ShadowDialog.getLatestDialog()?.takeIf { it !== datePicker } }
        // updateTime sets the hour with minute 0; without an hour the picker keeps its own time.
        hour?.let { (timePicker as android.app.TimePickerDialog).updateTime(it, 0) }
        (timePicker as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        session.await { true }
    }

    @Test fun holdEndingBeforeItStartsIsRefused() {
        val main = session.login("manager@example.com", "5678") as MainActivity
        val detail = openUnit(session, main, "Exit Gate")
        openAddHold(detail).requireView().findViewById<View>(R.id.set_time).performClick()
        // zero hours, zero minutes: the hold would end now
        dialog<HoldDurationDialog>(detail, "holdDuration").requireView().findViewById<View>(R.id.done_button).performClick()
        // Any showing dialog counts as the error, and no hold may reach the server.
        val error: Dialog = session.await { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertTrue(error.isShowing)
        assertTrue(holds("lock-exit-gate").isEmpty())
    }
}
