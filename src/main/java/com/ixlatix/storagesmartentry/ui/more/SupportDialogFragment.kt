/*
 * Shows a support menu that cannot be cancelled and forwards each option tap to an optional
 * listener before closing itself. Which options are visible depends on whether PermissionHelper
 * reports a client. onCreateView inflates the layout, then setViews binds the views and sets their
 * visibility, then setListeners wires the clicks, which need the bound fields. The helpers below
 * build an Eastern-time window from 8:00 to 20:00 for the current day.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.PermissionHelper

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class SupportDialogFragment : DialogFragment() {

    /**
     * These are bound in setViews, and reading any of them before onCreateView has run throws
     * because they are lateinit.
     */
    private lateinit var message: TextView
    private lateinit var faqs: TextView
    private lateinit var viewTenantSupport:TextView
    private lateinit var callSupport: TextView
    private lateinit var callFrontDesk: TextView
    private lateinit var submitTicket: TextView
    private lateinit var cancel: TextView

    /**
     * This may stay null, but every tap handler still calls dismiss, so a tap then only closes the
     * dialog.
     */
    var delegate: SupportDialogListener? = null
    /**
     * This is read only in setViews, so it must be set before the view is created to take effect.
     */
    var hideFaqsButton = false
    var hideTenantSupportButton = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.support_dialog_fragment, container, false)
        // Back presses and outside taps no longer close the dialog, so only the cancel view or an
        // option tap dismisses it.
        this.isCancelable = false

        setViews(rootView)
        setListeners()

        return rootView
    }

    private fun setViews(rootView: View) {
        faqs = rootView.findViewById(R.id.faqs)
        message = rootView.findViewById(R.id.message_tv)
        viewTenantSupport = rootView.findViewById(R.id.view_tenant_support)
        callSupport = rootView.findViewById(R.id.call_support)
        callFrontDesk = rootView.findViewById(R.id.call_front_desk)
        submitTicket = rootView.findViewById(R.id.submit_support_ticket)
        cancel = rootView.findViewById(R.id.cancel)

        // If the fragment is not attached to an activity, the role check is skipped and the
        // layout's default visibility stays.
        activity?.let {
            // Clients get the front desk option, while others lose the message text and get the
            // call and ticket options instead.
            if (PermissionHelper(it).isClient()) {
                callFrontDesk.visibility = View.VISIBLE
            } else {
                message.visibility = View.GONE
                callSupport.visibility = View.VISIBLE
                submitTicket.visibility = View.VISIBLE
            }
        }

        // These checks run after the role branch, so the flags hide their views for either role.
        if (hideFaqsButton)
            faqs.visibility = View.GONE

        if (hideTenantSupportButton)
            viewTenantSupport.visibility = View.GONE
    }

    private fun setListeners() {
        faqs.setOnClickListener { faqsTapped() }
        viewTenantSupport.setOnClickListener { viewTenantSupportTapped() }
        callFrontDesk.setOnClickListener { callFrontDeskTapped() }
        callSupport.setOnClickListener { callUsTapped() }
        submitTicket.setOnClickListener { submitTicketTapped() }
        cancel.setOnClickListener { cancelTapped() }
    }

    private fun faqsTapped() {
        delegate?.faqsTapped()
        dismiss()
    }

    private fun viewTenantSupportTapped() {
        delegate?.viewTenantSupportTapped()
        dismiss()
    }

    private fun callUsTapped() {
        delegate?.callSupportTapped()
        dismiss()
    }

    private fun callFrontDeskTapped() {
        delegate?.callFrontDeskTapped()
        dismiss()
    }

    private fun submitTicketTapped() {
        delegate?.submitTicketTapped()
        dismiss()
    }

    private fun cancelTapped() {
        dismiss()
    }

    /**
     * This keeps today's date in the Eastern zone and sets the clock to 20:00:00.000, so at 23:30
     * Eastern the result is earlier that same evening.
     */
    private fun supportEndTime(): Date {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("US/Eastern")
        calendar[Calendar.HOUR_OF_DAY] = 20
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    private fun supportStartTime(): Date {
        val calendar = Calendar.getInstance()
        calendar.timeZone = TimeZone.getTimeZone("US/Eastern")
        calendar[Calendar.HOUR_OF_DAY] = 8
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    private fun withinSupportHours(): Boolean {
        // Both bounds are exclusive, so exactly 8:00:00.000 Eastern gives false.
        return Date().compareTo(supportStartTime()) > 0 && Date().compareTo(supportEndTime()) < 0
    }

    companion object {
        val TAG: String = SupportDialogFragment::class.java.simpleName
    }

    interface SupportDialogListener {
        fun faqsTapped()
        fun viewTenantSupportTapped()
        fun callSupportTapped()
        fun callFrontDeskTapped()
        fun submitTicketTapped()
    }
}
