/*
 * Shows activity-log entries in a RecyclerView and asks the API for an activity search on the unit
 * whose UUID arrives in the launching intent. The list is filled only by a LiveData observer on
 * the local activity-log table. The API callback's success branch never touches the adapter, and
 * its error branch shows a dialog. setViews must run before observeActivity, because the observer
 * writes to the lateinit adapter.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.models.ActivityQuery

class UnitActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<ActivityLog> {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<ActivityLog>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unit)

        // This call must come before observeActivity, since the observer calls adapter.setItems
        // and would throw UninitializedPropertyAccessException if the adapter were not yet
        // assigned.
        setViews()

        if (intent != null) {
            // The search is built around this one UUID read from the intent extras.
            val unitUUID = intent.getStringExtra("unitUUID") ?: ""
            fetchData(getQuery(unitUUID))
        }

        observeActivity()
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts with an empty list, so rows appear only once the database observer
        // delivers data.
        adapter = RecyclerViewAdapter<ActivityLog>(ArrayList(), this, R.layout.smart_entry_cell)
        recyclerView.adapter = adapter
    }

    private fun observeActivity() {
        runOnUiThread {
            // getAll takes no unit argument, so the list shows every entry the table holds;
            // observe(this) stops updates when the activity's lifecycle ends.
            AppDatabase.getAppDatabase(this).activityLogDao()
                .getAll().observe(this) {
                    // A null emission is ignored, which leaves the previously shown items in
                    // place.
                    it?.let {
                        adapter.setItems(it)
                    }
                }
        }
    }

    private fun fetchData(query: ActivityQuery) {
        ApiClient(this).activitySearch(query, true) { error ->
            when (error) {
                null -> {
                    runOnUiThread {
                    }
                }
                else -> errorDialog(error)
            }
        }
    }

    private fun getQuery(unitUUID: String): ActivityQuery {
        val page = ActivityQuery.Details.Page(10, 0)
        val details = ActivityQuery.Details(page)
        val query = ActivityQuery(details)
        // This wraps the single UUID into a one-element array, the form the query field expects.
        query.unitUUIDs = Array(1) { unitUUID }
        return query
    }

    override fun onItemClick(item: ActivityLog, position: Int?) {
    }
}
