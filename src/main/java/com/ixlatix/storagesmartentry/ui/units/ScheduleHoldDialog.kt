/*
 * Lets the user choose a start and end date-time for a hold on a lock, then reports them to a
 * delegate. Tapping either label opens a date picker, then a time picker. The combined value
 * reaches startDateSelected or endDateSelected, which set the observable date properties. Those
 * properties update the labels and fill in the other date if it is still empty. Done passes
 * lockUUID and both dates to the delegate, so lockUUID and the delegate must be set before then.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getDate
import com.ixlatix.storagesmartentry.extensions.getTime
import com.ixlatix.storagesmartentry.extensions.setTime
import com.ixlatix.storagesmartentry.extensions.toDateTimeString
import java.util.Calendar
import java.util.Date
import kotlin.properties.Delegates

class ScheduleHoldDialog : BottomSheetDialogFragment() {
    private lateinit var cancelButton: TextView
    private lateinit var doneButton: TextView
    internal lateinit var startTime: TextView
    internal lateinit var endTime: TextView
    /**
     * The JVM setter is renamed so that it does not clash with the explicit setDelegate below,
     * which has the same JVM signature.
     */
    @set:JvmName("delegateValue")
    var delegate: ScheduleHoldDelegate? = null
    fun setDelegate(delegate: ScheduleHoldDelegate?) { this.delegate = delegate }
    @set:JvmName("lockUUIDValue")
    var lockUUID: String? = null
    fun setLockUUID(lockUUID: String?) { this.lockUUID = lockUUID }
    /**
     * The observer writes to startTime, so assigning a date before setViews has run throws because
     * the lateinit view is not yet initialized. The first pick also copies the value into endDate.
     * The callback runs after startDate is stored, so endDate's observer sees a non-null start and
     * does not loop back.
     */
    internal var startDate: Date? by Delegates.observable(initialValue = null) { _, _, newValue ->
        newValue?.let {
            startTime.text = newValue.toDateTimeString()
            if (endDate == null) {
                endDate = newValue
            }
        }
    }
    /**
     * Mirrors startDate: the first end pick also becomes the start if none was chosen.
     */
    internal var endDate: Date? by Delegates.observable(initialValue = null) { _, _, newValue ->
        newValue?.let {
            endTime.text = newValue.toDateTimeString()
            if (startDate == null) {
                startDate = newValue
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.schedule_hold_dialog, container, false)
        setViews(view)
        setListeners()
        return view
    }

    private fun setViews(view: View) {
        with(view) {
            cancelButton = findViewById(R.id.cancel_button)
            doneButton = findViewById(R.id.done_button)
            startTime = findViewById(R.id.start_date_tv)
            endTime = findViewById(R.id.end_date_tv)

            // The labels show the current time, but startDate and endDate stay null until a pick,
            // so Done does nothing until both fields have been set.
            val currentDate = Date()
            startTime.text = currentDate.toDateTimeString()
            endTime.text = currentDate.toDateTimeString()
        }
    }

    private fun setListeners() {
        cancelButton.setOnClickListener {
            dismiss()
        }

        // Acts only when both dates and lockUUID are set and the end is after the start; otherwise
        // the sheet stays open.
        doneButton.setOnClickListener {
            startDate?.let { start ->
                endDate?.takeIf { it.after(start) }?.let { end ->
                    lockUUID?.let { uuid ->
                        delegate?.datesSelected(uuid, start, end)
                        dismiss()
                    }
                }
            }
        }

        startTime.setOnClickListener {
            // The end date caps the start picker, and the start date is the floor of the end
            // picker, so start never passes end by day; on the same day Done checks the times.
            selectDate(startDate, completion = this::startDateSelected, maxDate = endDate)
        }

        endTime.setOnClickListener {
            selectDate(endDate, completion = this::endDateSelected, minDate = startDate)
        }
    }

    /**
     * currentDate seeds the day the picker opens on; null opens it on today.
     */
    private fun selectDate(
        currentDate: Date?,
        minDate: Date? = null,
        maxDate: Date? = null,
        completion: (Date?) -> Unit,
    ) {
        activity?.let { activity ->
            val datePickerDialog: DatePickerDialog
            with(Calendar.getInstance()) {
                time = currentDate ?: Date()
                val year: Int = get(Calendar.YEAR)
                val month: Int = get(Calendar.MONTH)
                val day: Int = get(Calendar.DAY_OF_MONTH)

                // The year, month and day arguments are ignored; getDate reads the chosen day from
                // the picker view instead.
                datePickerDialog = DatePickerDialog(activity, { view, _, _, _ ->
                    val dateSelected = view.getDate()
                    // After the day is picked, ask for the time and combine both
                    selectTime {
                        if (dateSelected != null && it != null) {
                            completion(dateSelected.setTime(it))
                        } else {
                            completion(null)
                        }
                    }
                }, year, month, day)
            }
            // With no minDate, the floor is the current moment, so past days cannot be chosen. For
            // the end picker, the floor is the chosen start.
            datePickerDialog.datePicker.minDate = minDate?.time ?: Date().time
            // The start picker is capped only once an end date exists.
            maxDate?.let { datePickerDialog.datePicker.maxDate = it.time }
            datePickerDialog.show()
        }
    }

    private fun selectTime(completion: (Date?) -> Unit) {
        val timePicker: TimePickerDialog
        activity?.let { activity ->
            with(Calendar.getInstance()) {
                val hour = get(Calendar.HOUR_OF_DAY)
                val minute = get(Calendar.MINUTE)
                // The picker opens at the current hour and minute, in 12-hour mode. Cancelling
                // either picker never calls completion, so the dates stay unchanged.
                timePicker = TimePickerDialog(activity, { view, _, _ ->
                    completion(view.getTime())
                }, hour, minute, false)
            }

            timePicker.show()
        }
    }

    /**
     * A null from selectDate means the day or time could not be read, and the previous start is
     * kept.
     */
    internal fun startDateSelected(date: Date?) {
        date?.let { startDate = it }
    }

    internal fun endDateSelected(date: Date?) {
        date?.let {
            endDate = it
        }
    }
}
