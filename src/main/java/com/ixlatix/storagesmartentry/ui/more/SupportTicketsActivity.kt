/*
 * Lists all support tickets and opens one in SupportTicketDetailActivity when it is tapped. The
 * list comes only from a database observer: the adapter starts empty, and each emission replaces
 * its items, with a null list shown as empty. ApiClient.readTickets runs on launch and on
 * pull-to-refresh. Its callback only stops the refresh spinner and shows any error, so new data
 * reaches the screen through the observer.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SESupportTicket
import com.ixlatix.storagesmartentry.extensions.errorDialog

class SupportTicketsActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SESupportTicket> {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeLayout: SwipeRefreshLayout
    /**
     * Starts with an empty list and is refilled by setObserver; rows use the support_ticket_cell
     * layout and report clicks back to this activity.
     */
    private lateinit var adapter: RecyclerViewAdapter<SESupportTicket>

    // ---------------------------------------------
    // ACTIVITY LIFECYCLE
    // ---------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_support_tickets)

        setViews()
        setAdapter()
        // Views and adapter must exist before the observer and listeners touch them. The first
        // fetch is started only after the observer has been requested.
        setObserver()
        setListeners()
        fetchTickets()
    }

    // ---------------------------------------------
    // PRIVATE HELPER FUNCTIONS
    // ---------------------------------------------
    private fun setViews() {
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)

        swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_container)
    }

    private fun setAdapter() {
        adapter =
            RecyclerViewAdapter(listOf<SESupportTicket>(), this, R.layout.support_ticket_cell)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun setObserver() {
        val helper = DatabaseHelper(this)
        helper.observeSupportTickets { liveData ->
            liveData?.let {
                runOnUiThread {
                    // observe must run on the main thread; binding it to this activity's lifecycle
                    // stops updates once the activity is destroyed.
                    it.observe(this) { tickets ->
                        runOnUiThread {
                            adapter.setItems(tickets ?: listOf())
                        }
                    }
                }
            }
        }
    }

    private fun setListeners() {
        swipeLayout.setOnRefreshListener {
            fetchTickets()
        }
    }

    // ---------------------------------------------
    // OnRecyclerViewItemClickListener IMPLEMENTATION
    // ---------------------------------------------
    override fun onItemClick(item: SESupportTicket, position: Int?) {
        val intent = Intent(this, SupportTicketDetailActivity::class.java).apply {
            // Uses the "ticket" key, which SupportTicketDetailActivity reads with a non-null
            // assertion; position is not used.
            putExtra("ticket", item)
        }
        startActivity(intent)
    }

    private fun fetchTickets() {
        val client = ApiClient(this)
        client.readTickets { error ->
            runOnUiThread {
                swipeLayout.isRefreshing = false

                error?.let {
                    errorDialog(it)
                }
            }
        }
    }
}
