/*
 * Lists the client's fobs from the local database and keeps that list live. Pull-to-refresh only
 * asks the server for the user's locks, and the rows change when the observed database data
 * changes. The "+" button opens the fob scanner in Tenant mode.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.ui.fobs.ScanFobActivity

/**
 * The client's own fobs (More → Fobs): the fobs stored from the server's lock list, refreshed by
 * pull-to-refresh; "+" adds a fob to the account (ScanFobActivity in Tenant mode).
 */
class FobsActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<PersistedNokeDevice> {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var addBtn: ImageButton
    private lateinit var adapter: RecyclerViewAdapter<PersistedNokeDevice>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fobs)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The list starts with no rows. Its header holds the "no items found" text naming My fobs.
        adapter = RecyclerViewAdapter(arrayListOf(), this, R.layout.smart_entry_cell)
        adapter.headerString = getString(R.string.no_items_found, getString(R.string.my_fobs))
        recyclerView.adapter = adapter

        swipeRefreshLayout = findViewById(R.id.swipe_container)
        swipeRefreshLayout.setOnRefreshListener {
            // The callback only stops the spinner, and it does so on the main thread because the
            // callback may arrive on another thread. The rows change through the database observer
            // below, not through this result.
            ApiClient(this).getLocksByUser {
                runOnUiThread { swipeRefreshLayout.isRefreshing = false }
            }
        }

        addBtn = findViewById(R.id.add_btn)
        addBtn.setOnClickListener {
            val intent = Intent(this, ScanFobActivity::class.java)
            // The scanner reads its mode as the enum constant's name.
            intent.putExtra("mode", ScanFobActivity.FobScanType.Tenant.name)
            startActivity(intent)
        }

        // The LiveData is handed over in a callback, so observing it is moved to the main thread.
        // Observing with this activity as the owner ends updates when the activity is destroyed,
        // and a null list becomes an empty one.
        DatabaseHelper(this).observeFobs { liveData ->
            runOnUiThread {
                liveData?.observe(this) { fobs ->
                    adapter.setItems(fobs ?: emptyList())
                }
            }
        }
    }

    /** A fob row has no further screen. */
    override fun onItemClick(item: PersistedNokeDevice, position: Int?) {
    }
}
