/*
 * Row view for a support-ticket list. Once inflated, it caches its three text views, and showData
 * fills them from a SESupportTicket; items of any other type leave them untouched.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.database.entities.SESupportTicket

class SupportTicketCell: LinearLayout, RecyclerViewCell<Any> {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    lateinit var titleTv: TextView
    lateinit var openForTv: TextView
    lateinit var ticketOwnerTv: TextView

    /**
     * Child lookups have to wait until inflation finishes, because showData called before this
     * point would read uninitialized lateinit fields.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        titleTv = findViewById(R.id.title_tv)
        openForTv = findViewById(R.id.open_for_tv)
        ticketOwnerTv = findViewById(R.id.ticket_owner_tv)
    }

    override fun showData(item: Any) {
        // Any other item type is ignored, so a recycled row keeps the text from its previous bind.
        if (item is SESupportTicket) {
            titleTv.text = item.subject
            openForTv.text = item.openDurationString(context)
            ticketOwnerTv.text = item.createdBy
        }
    }
}
