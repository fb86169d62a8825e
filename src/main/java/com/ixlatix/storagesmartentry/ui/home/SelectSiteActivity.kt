/*
 * Lists sites from the database so the user can pick one, returning the chosen site's uuid to the
 * caller as the activity result. onCreate sets up the list adapter, with this activity as both
 * click listener and row binder, then the search box, then asks for the last known location. Every
 * query goes through fetchSites, which wraps the text in % signs and orders results by distance
 * only when the text is empty and a location is known. bindData also reads currentLocation, so the
 * nearby marker appears only on rows bound after a location has arrived.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.views.SiteCell
import kotlin.comparisons.compareBy
import kotlin.comparisons.thenBy

class SelectSiteActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SESite>, DataBinder<SESite> {

    private lateinit var recyclerView: RecyclerView
    private lateinit var searchBar: SearchView
    private lateinit var adapter: RecyclerViewAdapter<SESite>
    /**
     * Stays null without location permission or when no last location exists; sorting and the
     * nearby marker then fall back.
     */
    var currentLocation: Location? = null

    companion object {
        val TAG: String = SelectSiteActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_site)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RecyclerViewAdapter(ArrayList<SESite>(), this, R.layout.site_cell, this)
        recyclerView.adapter = adapter

        searchBar = findViewById(R.id.search_bar)
        searchBar.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // Each change runs a new database search; submit is consumed without extra work.
                fetchSites(searchBar.query.toString())
                return true
            }
        })

        fetchCurrentLocation()
    }

    private fun fetchCurrentLocation() {
        // Either fine or coarse permission is enough to ask for the last location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
            PackageManager.PERMISSION_GRANTED) {
            // if we have no permission, fetch without location
            fetchSites("")
            return
        }

        val fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        // lastLocation can succeed with null; the list is loaded either way, so the first fetch
        // waits for this callback.
        fusedLocationClient.lastLocation.addOnSuccessListener { location : Location? ->
            currentLocation = location
            fetchSites("")
        }
    }

    private fun fetchSites(searchText: String){
        // For example "oak" becomes "%oak%", and an empty search becomes "%%".
        val fuzzySearchText = "%$searchText%"

        DatabaseHelper(this).searchSites(fuzzySearchText) { sites ->
            this.runOnUiThread {
                // A null result becomes an empty list; typed searches keep database order, while
                // an empty search is sorted by distance when currentLocation is set.
                val siteList: List<SESite> =
                    if (searchText != "") sites ?: listOf()
                    else currentLocation?.let {
                        sortSitesByLocation(sites ?: listOf(), it)
                    } ?: (sites ?: listOf())
                adapter.setItems(siteList)
            }
        }
    }

    private fun sortSitesByLocation(sites: List<SESite>, location: Location): List<SESite> {
        // A null distance becomes Int.MAX_VALUE, so such sites come last; equal distances fall
        // back to alphabetical order by name.
        return sites.sortedWith(compareBy<SESite> { it.distanceFromLocation(location, 3218) ?: Int.MAX_VALUE }.thenBy { it.name })
    }

    private fun filterSitesForInstaller(sites: List<SESite>, location: Location): List<SESite> {
        return sites.filter { it.distanceFromLocation(location, 32186) ?: Int.MAX_VALUE <= 32186 }
            .sortedWith(compareBy<SESite> { it.distanceFromLocation(location, 3218) ?: Int.MAX_VALUE }.thenBy { it.name })
    }

    override fun onItemClick(item: SESite, position: Int?) {
        val intent = Intent();
        Log.d("TAG", "SELECTED SITE: ${item.uuid}")
        intent.putExtra("selectedSite", item.uuid)
        // The caller reads the uuid from the "selectedSite" extra once finish returns control.
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<SESite>, item: SESite, position: Int?) {
        // Rows whose cell is not a SiteCell are left unbound.
        val siteCell = holder.cell as? SiteCell ?: return
        siteCell.title.text = item.name
        // Visible only with a known location and a distance below 3218; a null distance counts as
        // Int.MAX_VALUE and hides the marker.
        siteCell.nearbyImage.visibility =
            currentLocation?.let {
                if ((item.distanceFromLocation(it, 3218) ?: Int.MAX_VALUE) < 3218)
                    View.VISIBLE
                else
                    View.GONE
            } ?: View.GONE
    }


}
