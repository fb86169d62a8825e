/*
 * Lists the units whose hardware type is Alarm and opens a unit's detail screen when one is
 * tapped. onCreate builds the list with an empty adapter. observeUnits then asks DatabaseHelper
 * for an observable query and, once it arrives, attaches an observer that replaces the adapter's
 * items on each update. Taps come back through onItemClick because the activity passes itself to
 * the adapter as its click listener.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.ui.units.UnitDetailActivity

class SecurityActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEUnitandDevices> {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<SEUnitandDevices>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The list starts empty, and rows appear only once the observed query delivers data.
        adapter = RecyclerViewAdapter(mutableListOf(), this, R.layout.client_unit_cell)
        adapter.setHeaderString(getString(R.string.no_items_found, getString(R.string.alarms)))
        recyclerView.adapter = adapter
        observeUnits()
    }

    private fun observeUnits() {
        DatabaseHelper(this@SecurityActivity).observeUnitsWithHardwareType(HardwareType.Alarm) { units ->
            units?.let {
                // LiveData observers must be registered on the main thread, so registration is
                // posted there. The observer is bound to this activity's lifecycle, so updates
                // stop when the activity is destroyed.
                runOnUiThread {
                    it.observe(this@SecurityActivity, Observer { unitsFetched ->
                        unitsFetched?.let { data ->
                            adapter.setItems(data)
                        }
                    })
                }
            }
        }
    }

    override fun onItemClick(item: SEUnitandDevices, position: Int?) {
        val intent = Intent(this@SecurityActivity, UnitDetailActivity::class.java)
        // Only the unit's uuid travels in the intent, under the key "unitUUID".
        intent.putExtra("unitUUID", item.unit.uuid)
        startActivity(intent)
    }

}
