/*
 * Shows a searchable list of units from the local database and lets the user pick one unit,
 * returned at once, or several, toggled with checkmarks and returned as UUIDs on Done. onCreate
 * reads the launch extras, binds the views, wires the listeners and creates the adapter before it
 * loads any rows. The database callbacks, pull-to-refresh and search all end by replacing
 * `searchResults` and assigning it to `adapter.items`. Selection lives in `selectedUnitUUIDs`,
 * which bindData reads to draw each row's checkmark.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.ClientUnitCell

import java.util.Locale

class SelectUnitsActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEUnitandDevices>, DataBinder<SEUnitandDevices>, SearchView.OnQueryTextListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<SEUnitandDevices>
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var searchView: SearchView
    /**
     * Full list from the last fetch; search always filters this list, never `searchResults`.
     */
    private var units: List<SEUnitandDevices> = listOf()
    private lateinit var doneButton: TextView
    /**
     * A UUID appears at most once, because onItemClick removes an existing entry instead of adding
     * it again.
     */
    private var selectedUnitUUIDs: MutableList<String> = mutableListOf()
    private var singleSelection: Boolean = false
    private var searchResults: List<SEUnitandDevices> = listOf()
    /**
     * Picks the DatabaseHelper query in fetchUnits; any value other than "units", "all" or
     * "entries" matches no branch, so the list stays empty.
     */
    private var type: String = "units"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_units)
        singleSelection = intent?.getBooleanExtra("singleSelection", false) ?: false
        type = intent?.getStringExtra("type") ?: "units"
        setViews()
        setListeners()
        setAdapter()
        // Must come after setAdapter, since the fetch callback assigns `adapter.items`.
        fetchUnits()
    }

    private fun setViews() {
        searchView = findViewById(R.id.search_view)
        recyclerView = findViewById(R.id.recycler_view)
        swipeContainer = findViewById(R.id.swipe_container)
        doneButton = findViewById(R.id.done_button)
        // A tap in single mode ends the activity, so there is nothing to confirm.
        if (singleSelection) doneButton.visibility = View.GONE
    }

    private fun setListeners() {
        swipeContainer.setOnRefreshListener {
            refreshUnits()
        }
        doneButton.setOnClickListener {
            doneTapped()
        }
        searchView.setOnQueryTextListener(this)
    }

    private fun setAdapter() {
        // Starts with the empty `searchResults`; the activity serves as both the click listener
        // and the binder.
        adapter = RecyclerViewAdapter(searchResults, this, R.layout.client_unit_cell, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun fetchUnits() {
        when (type) {
            "units" -> {
                val dh = DatabaseHelper(this)
                dh.fetchUnits { units ->
                    runOnUiThread {
                        // Stops any pull-to-refresh spinner; the next lines reset `searchResults`
                        // to the full list, dropping any filter even if the search box still holds
                        // text.
                        swipeContainer.isRefreshing = false
                        this@SelectUnitsActivity.units = units
                        searchResults = this@SelectUnitsActivity.units
                        adapter.items = searchResults
                    }
                }
            }
            "all" -> {
                val dh = DatabaseHelper(this)
                dh.fetchAllUnits { units ->
                    runOnUiThread {
                        swipeContainer.isRefreshing = false
                        this@SelectUnitsActivity.units = units
                        searchResults = this@SelectUnitsActivity.units
                        adapter.items = searchResults
                    }
                }
            }
            "entries" -> {
                val dh = DatabaseHelper(this)
                dh.fetchEntries{ units ->
                    runOnUiThread {
                        swipeContainer.isRefreshing = false
                        this@SelectUnitsActivity.units = units
                        searchResults = this@SelectUnitsActivity.units
                        adapter.items = searchResults
                    }
                }
            }
        }
    }

    private fun doneTapped() {
        val resultIntent = Intent()
        // The selected UUIDs are copied into an ArrayList, so the intent gets its own list that
        // later toggles cannot change.
        resultIntent.putExtra("uuids", ArrayList(selectedUnitUUIDs))
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun refreshUnits() {
        val apiClient = ApiClient(this)
        // Fetches locks from the server, then reloads from the database; the spinner is cleared
        // only in fetchUnits' callback.
        apiClient.getLocksByUser {
            fetchUnits()
        }
    }

    override fun onItemClick(item: SEUnitandDevices, position: Int?) {
        if (singleSelection) {
            val resultIntent = Intent()
            // Single mode returns the tapped row's unit under "selectedUnit" and skips the UUID
            // list.
            resultIntent.putExtra("selectedUnit", item.unit)
            setResult(RESULT_OK, resultIntent)
            finish()
        } else {
            // Toggles membership, e.g. tap A gives [A], tap B gives [A, B], tap A again gives [B].
            if (selectedUnitUUIDs.contains(item.unit.uuid)) {
                selectedUnitUUIDs.remove(item.unit.uuid)
            } else {
                selectedUnitUUIDs.add(item.unit.uuid)
            }
            // Every row is rebound because the checkmarks are drawn in bindData from
            // `selectedUnitUUIDs`.
            adapter.notifyDataSetChanged()
        }
    }

    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<SEUnitandDevices>, item: SEUnitandDevices, position: Int?) {
        (holder.cell as? ClientUnitCell)?.let { cell ->
            cell.showData(item)
            // The cell's action controls are hidden so that here a row is only for choosing.
            cell.button.visibility = View.GONE
            cell.holdButton.visibility = View.GONE
            cell.offline.visibility = View.GONE
            cell.locateButton.visibility = View.GONE
            // The section is always 0, and a null position falls back to row 0.
            val accType = if (selectedUnitUUIDs.contains(item.unit.uuid)) AccessoryType.Check else AccessoryType.None
            cell.setAccessoryType(accType, IndexPath(0, position ?: 0))
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Case-insensitive substring match on the unit name in the default locale, e.g. "b1"
        // matches "Unit B12"; a null or empty query restores the full list.
        if (newText != null && newText != "") {
            searchResults = units.filter { unit ->
                unit.unit.name!!.lowercase(Locale.getDefault()).contains(newText.lowercase(Locale.getDefault()))
            }
            adapter.items = searchResults
        } else {
            searchResults = units
            adapter.items = searchResults
        }
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Filtering already runs on each text change, so submit only marks the event handled.
        return true
    }
}
