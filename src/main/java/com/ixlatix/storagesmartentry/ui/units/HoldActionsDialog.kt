/*
 * Bottom sheet that describes a hold as scheduled, active indefinitely or active with an end time,
 * and offers a button to remove it. The caller must set hold before the view is created, because
 * updateUI and the click listener read the lateinit property. A timed active hold shows a
 * countdown that a background Timer refreshes every second, and onDestroyView cancels that timer.
 * Removing the hold calls ApiClient.removeHold. On success the delegate is told and the sheet
 * dismisses itself.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.entities.SEHold
import com.ixlatix.storagesmartentry.extensions.countdownString
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.extensions.toDateTimeString
import java.util.Timer
import java.util.TimerTask

/**
 * A dialog that delegates actions for removing a hold from a unit.
 */
class HoldActionsDialog() : BottomSheetDialogFragment() {

    interface HoldRemovedDelegate {
        fun holdRemoved()
    }

    /**
     * JvmName renames the generated setter so it does not clash on the JVM with the explicit
     * setHold of the same signature (the same applies to delegate below).
     */
    @set:JvmName("holdValue")
    lateinit var hold: SEHold
    fun setHold(hold: SEHold) { this.hold = hold }

    @set:JvmName("delegateValue")
    var delegate: HoldRemovedDelegate? = null
    fun setDelegate(delegate: HoldRemovedDelegate?) { this.delegate = delegate }

    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var removeHoldButton: Button
    private lateinit var countdownLabel: TextView
    /**
     * Holds at most one timer at a time, because startTimer cancels any earlier one before making
     * a new one.
     */
    private var countdownTimer: Timer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.hold_actions_dialog, container, false)

        setViews(rootView)
        updateUI()
        setListeners()

        return rootView
    }

    private fun setViews(rootView: View) {
        title = rootView.findViewById(R.id.title_tv)
        description = rootView.findViewById(R.id.description_tv)
        removeHoldButton = rootView.findViewById(R.id.remove_hold_button)
        countdownLabel = rootView.findViewById(R.id.countdown_tv)

        activity?.let {
            removeHoldButton.background.setColorFilter(
                it.getColorHelper(R.color.unlockedGreen), PorterDuff.Mode.SRC_ATOP
            )
        }
    }

    private fun setListeners() {
        removeHoldButton.setOnClickListener { removeHold(hold.uuid) }
    }

    private fun updateUI() {
        // Returns early when the fragment is detached, since getString needs an attached context.
        activity ?: return

        // A future hold is checked before an active one. A hold that is neither keeps the layout's
        // default texts. If either date is missing, a scheduled hold keeps its default
        // description.
        if (hold.isInFuture()) {
            title.text = getString(R.string.hold_scheduled)
            // Hold formatted date text
            val startDate = hold.startDate()
            val endDate = hold.endDate()
            if (startDate != null && endDate != null) {
                val formattedStartDate = startDate.toDateTimeString()
                val formattedEndDate = endDate.toDateTimeString()
                description.text = getString(R.string.hold_scheduled_description) +
                        " $formattedStartDate - $formattedEndDate"
            }
        } else if (hold.isActive()) {
            title.text = getString(R.string.hold_active)
            if (hold.isIndefinite()) {
                description.text = getString(R.string.hold_active_description)
            } else {
                description.text = getString(R.string.hold_active_timer_description)
                val endDate = hold.endDate()
                endDate?.let {
                    // The label is filled at once so it is not empty during the first second
                    // before the timer's first tick.
                    countdownLabel.visibility = View.VISIBLE
                    countdownLabel.text = it.countdownString()
                    startTimer()
                }
            }
        }
    }

    private fun startTimer() {
        val task = object : TimerTask() {
            override fun run() {
                // Runs on the Timer's own thread. The end date is read again on each tick, and the
                // text update is posted to the UI thread. If the fragment has no activity, that
                // tick is skipped.
                hold.endDate()?.let { endDate ->
                    activity?.runOnUiThread {
                        countdownLabel.text = endDate.countdownString()
                    }
                }
            }
        }
        countdownTimer?.cancel()
        // Fixed-rate scheduling with a 1000 ms delay and period gives one update per second.
        countdownTimer = Timer("HoldCountdown").also { it.scheduleAtFixedRate(task, 1000L, 1000L) }
    }

    override fun onDestroyView() {
        // The timer is cancelled here so its ticks stop updating views that are being torn down.
        countdownTimer?.cancel()
        countdownTimer = null
        super.onDestroyView()
    }

    private fun removeHold(holdUUID: String) {
        if (holdUUID == "") return
        activity?.let {
            // On error the labelled return leaves only the callback, so the sheet stays open and
            // the delegate is not told.
            ApiClient(it).removeHold(holdUUID) { seError ->
                seError?.let { error ->
                    it.errorDialog(error)
                    return@removeHold
                }
                it.runOnUiThread {
                    // The delegate is told before dismiss, while the fragment is still showing.
                    delegate?.holdRemoved()
                    dismiss()
                }
            }
        }
    }

}
