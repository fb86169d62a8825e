/*
 * A bottom sheet that offers hold open, set time and set schedule actions for one lock, plus
 * cancel. The caller supplies lockUUID and delegate through the setters. Each action button passes
 * the UUID to the matching delegate method and then closes the sheet. If either value is null, the
 * tap only closes the sheet.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R

class AddHoldDialog : BottomSheetDialogFragment() {

    private lateinit var holdOpenButton: TextView
    private lateinit var setTimeButton: TextView
    private lateinit var setScheduleButton: TextView
    private lateinit var cancelButton: TextView

    /**
     * The JvmName renames the property's generated setter, which would otherwise clash on the JVM
     * with the explicit setLockUUID below. Both paths assign the same field.
     */
    @set:JvmName("lockUUIDValue")
    var lockUUID: String? = null
    fun setLockUUID(lockUUID: String?) { this.lockUUID = lockUUID }
    /**
     * Renamed for the same reason, so that the explicit setDelegate can exist.
     */
    @set:JvmName("delegateValue")
    var delegate: AddHoldDelegate? = null
    fun setDelegate(delegate: AddHoldDelegate?) { this.delegate = delegate }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.add_hold_dialog, container, false)
        setViews(view)
        setListeners()
        return view
    }

    private fun setViews(view: View) {
        holdOpenButton = view.findViewById(R.id.hold_open)
        setTimeButton = view.findViewById(R.id.set_time)
        setScheduleButton = view.findViewById(R.id.set_schedule)
        cancelButton = view.findViewById(R.id.cancel)
    }

    private fun setListeners() {
        holdOpenButton.setOnClickListener {
            this.lockUUID?.let {
                delegate?.holdOpenTapped(it)
            }
            // Runs whether or not the delegate was called, so every action tap closes the sheet.
            dismiss()
        }

        setTimeButton.setOnClickListener {
            this.lockUUID?.let {
                delegate?.setTimeTapped(it)
            }
            dismiss()
        }

        setScheduleButton.setOnClickListener {
            this.lockUUID?.let {
                delegate?.setScheduleTapped(it)
            }
            dismiss()
        }
        // Cancel only closes the sheet and never calls the delegate.
        cancelButton.setOnClickListener {
            dismiss()
        }
    }
}
