/*
 * Shows stored device records in a searchable list and returns the one the user taps to the
 * calling activity as its result. onCreate sets up the search view and an empty adapter first,
 * then fetchDevices loads records through DatabaseHelper.allUnitControllers, keeps them in devices
 * and pushes them to the adapter. Search filters that cached list in memory without going back to
 * the database. onItemClick places the chosen record in the result intent under "selectedDevice"
 * and closes the screen.
 */
package com.ixlatix.storagesmartentry.ui.units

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
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.views.SmartEntryCell
import java.util.Locale

class SelectDeviceActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<PersistedNokeDevice>,
    DataBinder<PersistedNokeDevice>, SearchView.OnQueryTextListener {

    private lateinit var adapter: RecyclerViewAdapter<PersistedNokeDevice>
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchView: SearchView
    /**
     * Full unfiltered list from the database, kept so every search filters from the complete set
     * instead of from the last filtered result.
     */
    private var devices = listOf<PersistedNokeDevice>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_device)
        setViews()
        setAdapter()
        fetchDevices()
    }

    private fun setViews() {
        searchView = findViewById(R.id.search_view)
        recyclerView = findViewById(R.id.recycler_view)
        searchView.setOnQueryTextListener(this)
    }

    private fun setAdapter() {
        // Starts with an empty list until fetchDevices returns; the activity is passed as both the
        // click listener and the DataBinder, so bindData below fills each smart_entry_cell.
        adapter = RecyclerViewAdapter(listOf<PersistedNokeDevice>(), this, R.layout.smart_entry_cell, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * Fills the cell with the device and hides its button and moreBtn, so each row only shows data
     * and offers no per-row actions here.
     */
    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<PersistedNokeDevice>, item: PersistedNokeDevice, position: Int?) {
        (holder?.cell as? SmartEntryCell)?.showData(item)
        (holder?.cell as? SmartEntryCell)?.button?.visibility = View.GONE
        (holder?.cell as? SmartEntryCell)?.moreBtn?.visibility = View.GONE
    }

    override fun onItemClick(item: PersistedNokeDevice, position: Int?) {
        val data = Intent()
        // The caller reads the chosen record back from the result intent with the key
        // "selectedDevice".
        data.putExtra("selectedDevice", item)
        setResult(RESULT_OK, data)
        finish()
    }

    private fun fetchDevices() {
        DatabaseHelper(this).allUnitControllers {
            // A null result from the helper becomes an empty list, so the adapter never receives
            // null.
            devices = it ?: listOf()

            // runOnUiThread makes sure the adapter update runs on the main thread, whichever
            // thread calls this callback.
            runOnUiThread {
                adapter?.setItems(devices)
            }
        }
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        val filter = newText ?: ""

        // A null or empty query restores the full list.
        if (filter == "") {
            adapter.setItems(devices)
        } else {
            // Case-insensitive substring match on the name in the default locale: the query "gate"
            // keeps a device named "Front Gate".
            adapter.setItems(devices.filter { device ->
                device.name!!.lowercase(Locale.getDefault()).contains(filter.lowercase(Locale.getDefault()))
            })
        }

        return true
    }

    /**
     * Returning true marks the submit as handled, so SearchView takes no default action; filtering
     * already happens as the text changes.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }
}
