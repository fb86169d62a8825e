/*
 * A bottom sheet where the user picks an hours value and a minutes value, then hands the caller an
 * end date that far past the current time. onCreateView binds the views, fills the hours and
 * minutes lists, builds the pickers' labels from those lists, then wires the buttons. The lists
 * and the pickers share the same indices, so a picker's value is a position in its list. The
 * caller must set lockUUID before Done is pressed, or no result is reported.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.addingHours
import com.ixlatix.storagesmartentry.extensions.addingMinutes
import java.util.Date

class HoldDurationDialog : BottomSheetDialogFragment() {

    private lateinit var cancelButton: TextView
    private lateinit var doneButton: TextView
    private lateinit var hoursPicker: NumberPicker
    private lateinit var minutesPicker: NumberPicker
    /**
     * The JvmName annotations rename the generated setters so they do not clash on the JVM with
     * the explicit setLockUUID and setDelegate functions, which have the same signature.
     */
    @set:JvmName("lockUUIDValue")
    var lockUUID: String? = null
    fun setLockUUID(lockUUID: String?) { this.lockUUID = lockUUID }

    @set:JvmName("delegateValue")
    var delegate: HoldDurationDelegate? = null
    fun setDelegate(delegate: HoldDurationDelegate?) { this.delegate = delegate }
    /**
     * These hold the actual amounts, and picker positions index into them. They must be filled
     * before setupPickers, which reads them for labels and sizes.
     */
    private val hours = mutableListOf<Int>()
    private val minutes = mutableListOf<Int>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.hold_duration_dialog, container, false)

        setViews(view)
        setupValues()
        setupPickers()
        setListeners()

        return view
    }

    private fun setViews(view: View){
        cancelButton = view.findViewById(R.id.cancel_button)
        doneButton = view.findViewById(R.id.done_button)
        hoursPicker = view.findViewById(R.id.hours_picker)
        minutesPicker = view.findViewById(R.id.minutes_picker)
    }

    private fun setupValues(){
        // The hours list gets the thirteen values 0 through 12.
        for (i in 0 until 13){
            hours.add(i)
        }

        for (i in 0 until 12){
            minutes.add(i * 5)
        }

        // Adding 1 and sorting places it second, giving 0, 1, 5, 10 … 55, which is thirteen
        // entries.
        minutes.add(1)
        minutes.sort()
    }

    private fun setupPickers(){
        val hoursValues = hourValues()
        hoursPicker.minValue = 0
        // Picker bounds are list indices, not amounts, and the displayed strings supply the
        // visible text.
        hoursPicker.maxValue = hoursValues.size - 1
        hoursPicker.displayedValues = hoursValues

        val minutesValues = minuteValues()
        minutesPicker.minValue = 0
        minutesPicker.maxValue = minutesValues.size - 1
        minutesPicker.displayedValues = minutesValues

        // These listeners only log the new index and do not change any state.
        hoursPicker.setOnValueChangedListener { picker, oldVal, newVal ->  Log.d("HOLD", newVal.toString()) }
        minutesPicker.setOnValueChangedListener { picker, oldVal, newVal ->  Log.d("HOLD", newVal.toString()) }
    }

    private fun setListeners(){
        cancelButton.setOnClickListener {
            dismiss()
        }

        // The result goes to the delegate only when a lock UUID is set. The sheet is dismissed in
        // every case.
        doneButton.setOnClickListener {
            val uuid = lockUUID
            if (uuid != null) {
                delegate?.endDateSelected(uuid, getEndDate())
            }
            dismiss()
        }
    }

    /**
     * The singular unit string is used only for exactly 1, so 0 takes the plural.
     */
    private fun hourValues(): Array<String>{
        val values = mutableListOf<String>()

        for (hour in hours){
            if (hour == 1) {
                values.add("$hour ${getString(R.string.hour)}")
            } else{
                values.add("$hour ${getString(R.string.hours)}")
            }
        }

        return values.toTypedArray()
    }

    private fun minuteValues(): Array<String>{
        val values = mutableListOf<String>()

        for (minute in minutes){
            if (minute == 1) {
                values.add("$minute ${getString(R.string.minute)}")
            } else{
                values.add("$minute ${getString(R.string.minutes)}")
            }
        }
        return values.toTypedArray()
    }

    private fun getEndDate(): Date{
        // Each picker position is turned back into its amount. For example, position 2 on hours
        // gives 2 and position 3 on minutes gives 10, so the date is two hours and ten minutes
        // from now.
        val hoursAdded = hours[hoursPicker.value]
        val minutesAdded = minutes[minutesPicker.value]

        var now = Date()
        now = now.addingHours(hoursAdded)
        now = now.addingMinutes(minutesAdded)

        return now
    }
}
