/*
 * Lists only the sites that have at least one site map, filters them by name as the user types,
 * and opens map management for a tapped site. onCreate sets up the views, adapter and search
 * listener before the first fetch, because fetchSites re-applies the current query through the
 * adapter. onResume fetches again, so the list is refreshed each time the screen returns. The
 * activity serves as the adapter's binder, click handler and query listener.
 */
package com.ixlatix.storagesmartentry.ui.sitemap

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.views.SiteCell
import java.util.Locale

class SiteMapSitesActivity : AppCompatActivity(),
    OnRecyclerViewItemClickListener<SESite>,
    DataBinder<SESite>,
    SearchView.OnQueryTextListener
{
    lateinit var adapter: RecyclerViewAdapter<SESite>
    private lateinit var searchView: SearchView
    private lateinit var recyclerView: RecyclerView
    // Holds the full, unfiltered result of the latest fetch. The adapter only ever gets this list
    // or a filtered copy of it, so each search starts again from every site.
    var sites = listOf<SESite>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_map_sites)

        setViews()
        setAdapter()
        setListeners()
        fetchSites()
    }

    override fun onResume() {
        super.onResume()
        fetchSites()
    }

    private fun setViews() {
        searchView = findViewById(R.id.search_view)
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun setAdapter() {
        adapter = RecyclerViewAdapter(sites, this, R.layout.site_cell, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun setListeners() {
        searchView.setOnQueryTextListener(this)
    }

    private fun fetchSites() {
        DatabaseHelper(this).fetchAllMaps { maps ->
            DatabaseHelper(this).fetchAllSites { allSites ->
                // Only list sites that have at least one site map
                val siteIds = maps.map { it.siteUUID }.filter { it != "" }
                sites = allSites.filter { siteIds.contains(it.uuid) }

                // The adapter update is posted to the main thread whatever thread the callback
                // runs on. Passing the current query keeps an active search filtered after a
                // reload.
                runOnUiThread {
                    onQueryTextChange(searchView.query?.toString())
                }
            }
        }
    }

    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<SESite>, item: SESite, position: Int?) {
        val siteCell = holder.cell
        if (siteCell is SiteCell) {
            siteCell.title.text = item.name
            // The nearby indicator in the shared cell layout is always hidden in this list.
            siteCell.nearbyImage.visibility = View.GONE
        }
    }

    override fun onItemClick(item: SESite, position: Int?) {
        val intent = Intent(this, ManageSiteMapsActivity::class.java)
        intent.putExtra("siteUUID", item.uuid)
        startActivity(intent)
    }

    // Submitting adds nothing, since filtering already runs on every text change. Returning true
    // marks the event as handled.
    override fun onQueryTextSubmit(query: String?): Boolean  = true

    override fun onQueryTextChange(newText: String?): Boolean {
        // A null or empty query shows every site. Otherwise the match is a case-insensitive
        // substring test on the name, so "nor" matches "North Yard".
        if (newText != "" && newText != null) {
            val filtered = sites.filter {
                it.name.lowercase(Locale.getDefault()).contains(newText.lowercase(Locale.getDefault()))
            }
            adapter.setItems(filtered)
        } else {
            adapter.setItems(sites)
        }
        return true
    }
}
