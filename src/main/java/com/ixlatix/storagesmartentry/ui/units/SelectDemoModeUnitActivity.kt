/*
 * Lists units that are vacant and rentable so the user can pick one for demo mode. fetchData
 * observes a database query and stores the full result in units. The search box filters from that
 * stored list, so clearing the query restores everything. Tapping a unit turns on the demo-mode
 * preference, marks that unit in the database, and returns to MainActivity.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.views.ClientUnitCell
import java.util.Locale

class SelectDemoModeUnitActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEUnitandDevices>, DataBinder<SEUnitandDevices>, SearchView.OnQueryTextListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var searchView: SearchView
    private lateinit var adapter: RecyclerViewAdapter<SEUnitandDevices>

    /**
     * This field holds the latest unfiltered query result and is the source every search filters
     * from.
     */
    private var units: List<SEUnitandDevices> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_demo_mode_unit)

        setViews()
        setListeners()
        fetchData()
    }

    private fun setViews(){
        recyclerView = findViewById(R.id.recycler_view)
        searchView = findViewById(R.id.search_view)

        recyclerView.layoutManager = LinearLayoutManager(this)

        // The adapter starts empty and uses this activity both to bind cells and to receive
        // clicks.
        adapter = RecyclerViewAdapter(listOf(), this, R.layout.client_unit_cell, this)

        recyclerView.adapter = adapter
    }

    private fun setListeners(){
        searchView.setOnQueryTextListener(this)
    }

    private fun fetchData(){
        // The filter compares exact strings, so only rows whose rentalState is exactly Vacant and
        // whose accessType is exactly Rentable are shown.
        val query = "SELECT * FROM units WHERE rentalState == 'Vacant' AND accessType == 'Rentable'"
        val simpleQuery = SimpleSQLiteQuery(query)


        DatabaseHelper(this).unitsWithFilter(simpleQuery) { data ->
            if (data != null) {
                // The callback may not run on the main thread, but LiveData.observe must be called
                // there, so observation is moved to the UI thread. A null result adds no observer,
                // and the list stays empty.
                runOnUiThread {
                    data.observe(this) { data ->
                        units = data ?: listOf()
                        adapter.setItems(units)
                    }
                }
            }
        }
    }

    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<SEUnitandDevices>, item: SEUnitandDevices, position: Int?) {
        val cell = holder.cell

        (cell as? ClientUnitCell)?.let {
            it.showData(item)

            // hide irrelevant elements
            it.holdButton.visibility = View.GONE
            it.button.visibility = View.GONE
            it.offline.visibility = View.GONE
            it.locateButton.visibility = View.GONE
        }
    }

    override fun onItemClick(item: SEUnitandDevices, position: Int?) {
        SharedPreferencesHelper(this).setDemoMode(true)
        // The preference is written before the database is updated, and then the navigation
        // follows.
        DatabaseHelper(this).setUnitToDemoMode(item.unit)

        val intent = Intent(this, MainActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TOP, together with finish, removes the activities above an existing
        // MainActivity so Back does not return to this picker.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)

        finish()
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning true consumes the submit, because filtering already happens as the user types.
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        if (newText != null && newText.isNotEmpty()) {
            val updatedUnits = mutableListOf<SEUnitandDevices>()
            for (unit in units){
                // The match is a case-insensitive substring test in the default locale. For
                // example, typing "a1" matches a unit named "A12".
                if (unit.unit.name.lowercase(Locale.getDefault()).contains(newText.lowercase(Locale.getDefault()))){
                    updatedUnits.add(unit)
                }
            }
            adapter.setItems(updatedUnits)

        } else{
            adapter.setItems(units)
        }
        return true
    }
}
