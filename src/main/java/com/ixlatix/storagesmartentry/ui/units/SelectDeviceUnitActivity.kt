/*
 * Lets the user pick an existing unit from a live, searchable list or type a new unit name, and
 * returns the chosen name to the caller under "selectedUnit". observeUnits subscribes to the unit
 * table through the Room DAO, so the list refreshes whenever the stored units change. Each update
 * is kept in units. The searchActive flag decides whether that update replaces what the adapter
 * shows or waits until the search is cleared. Tapping the add row swaps it for a text field, and
 * its save button returns the typed name through the same result key as a tapped row.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import java.util.Locale

class SelectDeviceUnitActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEUnitandDevices>, SearchView.OnQueryTextListener {

    private lateinit var adapter: RecyclerViewAdapter<SEUnitandDevices>
    private lateinit var recyclerView: RecyclerView
    private lateinit var newUnitText: EditText
    private lateinit var newUnitLayout: LinearLayout
    private lateinit var addLayout: LinearLayout
    private lateinit var saveBtn: Button
    private lateinit var searchView: SearchView
    private var units = listOf<SEUnitandDevices>()
    /**
     * True while the search box has text, so a database update arriving mid-search does not wipe
     * out the filtered view; units still receives the update, and clearing the search then shows
     * the latest data.
     */
    private var searchActive = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_device_unit)

        searchView = findViewById(R.id.search_view)
        addLayout = findViewById(R.id.add_unit_layout)
        addLayout.setOnClickListener {
           addNewUnit()
        }
        newUnitLayout = findViewById(R.id.new_unit_layout)
        newUnitText = findViewById(R.id.new_unit_text)
        saveBtn = findViewById(R.id.save_btn)
        saveBtn.setOnClickListener {
            clickSave()
        }
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // No DataBinder is passed here, unlike the device list, and rows use the title_cell
        // layout.
        adapter = RecyclerViewAdapter(arrayListOf(), this, R.layout.title_cell)
        recyclerView.adapter = adapter
        searchView.setOnQueryTextListener(this)
        observeUnits()
    }

    override fun onItemClick(item: SEUnitandDevices, position: Int?) {
        val data = Intent()
        // Only the unit's name is returned, not the SEUnitandDevices object.
        data.putExtra("selectedUnit", item.unit.name)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * Uses the same "selectedUnit" key as onItemClick, so the caller receives a unit name either
     * way and cannot tell a new name from an existing one.
     */
    private fun clickSave() {
        val data = Intent()
        data.putExtra("selectedUnit", newUnitText.text.toString())
        setResult(RESULT_OK, data)
        finish()
    }

    private fun observeUnits() {
        // LiveData.observe must be called on the main thread; runOnUiThread runs the block at once
        // when already on it, as it is from onCreate. Passing the activity as lifecycle owner ties
        // the subscription to the activity's lifecycle.
        runOnUiThread {
            AppDatabase.getAppDatabase(this)
                .seUnitDao()
                .observeAll()
                .observe(this) {
                    it?.let {
                        units = it
                        // Updates that arrive during a search are only stored; onQueryTextChange
                        // applies them when the query is cleared.
                        if (!searchActive) {
                            adapter.setItems(it)
                        }
                    }
                }
        }
    }

    /**
     * Swaps the add row for the name input and save button; nothing in this activity switches them
     * back.
     */
    private fun addNewUnit() {
        addLayout.visibility = View.GONE
        newUnitLayout.visibility = View.VISIBLE
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Null or empty text ends the search and shows the latest units.
        if (newText.isNullOrEmpty()) {
            searchActive = false
            adapter.setItems(units)
        } else {
            searchActive = true
            // Case-insensitive substring match on the unit name in the default locale; for example
            // "b1" matches "Block B12".
            val filteredList = units.filter {
                it.unit.name!!.lowercase(Locale.getDefault()).contains(newText.lowercase(Locale.getDefault()))
            }
            adapter.setItems(filteredList)
        }

        return true
    }
}
