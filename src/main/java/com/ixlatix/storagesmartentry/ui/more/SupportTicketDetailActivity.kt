/*
 * Shows one support ticket's fields as a read-only, single-section list and keeps them current.
 * The ticket arrives as a parcelable "ticket" extra. onCreate then wires views, row titles, the
 * sectioned adapter, listeners and a database observer. The adapter calls back into this activity
 * for counts and cells. Each database emission replaces the held ticket and rebinds all rows.
 * Pull-to-refresh asks ApiClient for the ticket but only clears the spinner or shows an error. A
 * permission-gated edit button forwards the current ticket to EditSupportTicketActivity.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SESupportTicket
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.views.DetailCellNoEdit

class SupportTicketDetailActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate {
    /**
     * Set from the intent in onCreate, then replaced by each non-null database emission; bindData
     * and editTapped always read the latest value.
     */
    private lateinit var ticket: SESupportTicket
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var editButton: TextView

    /**
     * Localized row titles in display order; a title's position is its row index, and its text
     * selects the field shown in bindData.
     */
    private lateinit var rows: List<String>

    private lateinit var adapter: SectionedAdapter

    /**
     * ---------------------------------------------
     * Activity Lifecycle
     * --------------------------------------------
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_support_ticket_detail)

        intent?.let {
            // The caller must supply a "ticket" parcelable extra, or the !! throws on start. The
            // steps below must run in this order because each reads lateinit fields set by an
            // earlier one: the adapter needs rows, the listeners need views, and the observer
            // needs ticket.id.
            ticket = it.getParcelableExtra("ticket")!!
            setViews()
            setRows()
            setAdapter()
            setListeners()
            setObserver()
        }

    }

     /**
     * ---------------------------------------------
     * Private Helper Methods
     * --------------------------------------------
     */
    private fun setViews() {
        editButton = findViewById(R.id.edit_button)
        // GONE unless the user holds the EditHubspotTickets permission, so the edit click listener
        // can only fire for permitted users.
        editButton.visibility = if (PermissionHelper(this).has(PermissionHelper.Permission.EditHubspotTickets)) View.VISIBLE else View.GONE

        recyclerView = findViewById(R.id.recycler_view)

        swipeContainer = findViewById(R.id.swipe_container)
    }

    private fun setRows() {
        rows = listOf(getString(R.string.created_date),
            getString(R.string.status),
            getString(R.string.created_by),
            getString(R.string.priority),
            getString(R.string.subject),
            getString(R.string.content)
        )
    }

    private fun setAdapter() {
        adapter = SectionedAdapter(this, this)
        adapter.delegate = this

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun setListeners() {
        swipeContainer.setOnRefreshListener {
            fetchTicket()
        }

        editButton.setOnClickListener {
            editTapped()
        }
    }

    private fun setObserver() {
        val helper = DatabaseHelper(this)
        helper.observeSupportTicket(ticket.id) { liveData ->
            liveData?.let {
                // LiveData.observe must be called on the main thread, and this callback may arrive
                // on another thread. Observing with this activity ties the subscription to its
                // lifecycle.
                runOnUiThread {
                    // A null emission keeps the previous ticket; otherwise the new one replaces it
                    // and all six rows are rebound.
                    it.observe(this) { ticket ->

                        this.ticket = ticket ?: return@observe

                        runOnUiThread {
                            adapter.notifyDataSetChanged()
                        }

                    }
                }
            }
        }
    }

    private fun editTapped() {
        val intent = Intent(this, EditSupportTicketActivity::class.java)
        intent.putExtra("ticket", ticket)
        startActivity(intent)
    }

    private fun fetchTicket() {
        val ticketID = ticket.id

        // Only the spinner and the error dialog are handled here; the values on screen change only
        // through the observer.
        val client = ApiClient(this)
        client.readTicket(ticketID) { error ->
            runOnUiThread {
                swipeContainer.isRefreshing = false

                error?.let {
                    errorDialog(it)
                }
            }
        }
    }

    /**
     * ---------------------------------------------
     * AdapterDataSource Implementation
     * --------------------------------------------
     */
    override fun numberOfSections(): Int {
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.size
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.detail_cell_no_edit, parent, false)
        // viewType is ignored, so every row uses the same non-editable title/detail cell.
        return DetailCellNoEdit(view)
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        // Rows are matched by their localized title text, so the six titles must stay distinct. If
        // two resolved to the same text, the first matching branch would fill both rows.
        val row = rows[indexPath.row]

        if (holder is DetailCellNoEdit) {
            holder.title.text = row

            when (row) {
                getString(R.string.created_date) -> {
                    holder.detail.text = ticket.createdDateString(this)
                }
                getString(R.string.status) -> {
                    holder.detail.text = ticket.status
                }
                getString(R.string.created_by) -> {
                    holder.detail.text = ticket.createdBy
                }
                getString(R.string.priority) -> {
                    holder.detail.text = ticket.priorityString(this)
                }
                getString(R.string.subject) -> {
                    holder.detail.text = ticket.subject
                }
                getString(R.string.content) -> {
                    holder.detail.text = ticket.content
                }
            }
        }
    }
    override fun itemTapped(indexPath: IndexPath) {
        // Nothing to do here
    }
}
