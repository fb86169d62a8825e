/*
 * Lists gateways from the local database, with search and pull-to-refresh. onCreate builds the
 * list and calls ApiClient.gatewayStats, and only when that returns does it start observing
 * DatabaseHelper's gateway query. Pull-to-refresh reruns gatewayStats and only stops the spinner,
 * leaving the current observer in place. Each change to the search text replaces the observed
 * query, and a generation counter drops query results that arrive after a newer request. Tapping a
 * row opens GatewayDetailActivity with that gateway as an extra.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEGateway

class GatewaysActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEGateway>, SearchView.OnQueryTextListener {

    lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var searchView: SearchView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<SEGateway>

    private var liveData : LiveData<List<SEGateway>>? = null
    /**
     * Incremented on every setupObserver call; only the callback that carries the latest value may
     * install its LiveData.
     */
    private var observerGeneration = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateways)

        recyclerView = findViewById(R.id.recycler_view)

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RecyclerViewAdapter(ArrayList(), this, R.layout.smart_entry_cell)
        swipeContainer = findViewById(R.id.swipe_container)
        searchView = findViewById(R.id.search_view)

        adapter.setHeaderString(getString(R.string.no_items_found, "Gateways"))

        recyclerView.adapter = adapter
        // Nothing is listed until this first stats request calls back.
        ApiClient(this).gatewayStats {
            this.setupObserver()
        }
        swipeContainer.setOnRefreshListener {
            ApiClient(this).gatewayStats {
                this.runOnUiThread {
                    swipeContainer.isRefreshing = false
                }
            }
        }
        searchView.setOnQueryTextListener(this)
    }

    private fun setupObserver(searchText: String? = null) {
        // Detaches the old query at once, so its results stop updating the list while the new
        // query is pending.
        liveData?.removeObservers(this)
        val generation = ++observerGeneration

        DatabaseHelper(this).observeGateways(searchText) {
            // A null result installs nothing, so after the removal above the list keeps its last
            // items and stops updating.
            it?.let {
                this.runOnUiThread {
                    // E.g. if requests 2 and 3 are pending and 2 answers last, 2 != 3 here and its
                    // LiveData is discarded.
                    if (generation != observerGeneration) return@runOnUiThread
                    liveData?.removeObservers(this@GatewaysActivity)
                    liveData = it
                    liveData?.observe(this@GatewaysActivity) { gateways ->
                        adapter.setItems(gateways ?: emptyList())
                    }
                }
            }
        }
    }

    override fun onItemClick(item: SEGateway, position: Int?) {
        val intent = Intent(this, GatewayDetailActivity::class.java)
        intent.putExtra("gateway", item)
        startActivity(intent)
    }

    /**
     * Submitting adds nothing, since filtering already happens on every text change.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = true

    override fun onQueryTextChange(newText: String?): Boolean {
        // An empty query is treated as no search text and passed as null.
        if(newText == "") {
            setupObserver()
        } else {
            setupObserver(newText)
        }
        return true
    }
}
