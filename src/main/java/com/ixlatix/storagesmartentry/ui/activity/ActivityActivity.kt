/*
 * Shows the activity log entries for a single unit or user, chosen by the "type" extra of the
 * launching intent. On create it sets up the list and pull-to-refresh, then calls
 * ApiClient.activitySearch behind a non-cancellable progress HUD. When the search callback
 * receives null, the screen subscribes to the local activity log table, and the adapter is
 * refilled on every emission. The list is therefore fed from the database rather than from the
 * search result directly. onDestroy empties that table.
 */
package com.ixlatix.storagesmartentry.ui.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.models.ActivityQuery

class ActivityActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<ActivityLog> {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var adapter: RecyclerViewAdapter<ActivityLog>
    /**
     * Holds the HUD so hideLoading and onDestroy can dismiss it; it stays null until the first
     * load.
     */
    var dialog: KProgressHUD? = null

    companion object {
        val TAG: String = ActivityActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activity)
        setViews()
        fetchIntentActivity()
    }

    private fun fetchIntentActivity() {
        intent?.let{
            // "unit" filters by unitUUID only and "user" by userUUID only, while any other or
            // missing type loads nothing and shows no HUD.
            when (it.getStringExtra("type")){
                "unit" -> fetchActivity(null, it.getStringExtra("unitUUID"))
                "user" -> fetchActivity(it.getStringExtra("userUUID"))
            }
        }
    }

    /**
     * Emptying the stored log here means the next visit shows nothing from the database until its
     * own search fills it.
     */
    override fun onDestroy() {
        hideLoading()
        dialog = null
        super.onDestroy()
        // clears the stored activity log
        DatabaseHelper(this).deleteAllActivity()
    }

    private fun fetchActivity(userUUID: String?, unitUUID: String? = null) {
        showLoading()
        val query = ActivityQuery.basicQuery(0, this)
        // The query starts from basicQuery, and each filter set here is a one-element array of
        // UUIDs.
        if(userUUID!=null) {
            query.performerUUIDs = arrayOf(userUUID)
        }
        if(unitUUID!=null) {
            query.unitUUIDs = arrayOf(unitUUID)
        }
        val api = ApiClient(this)

        api.activitySearch(query, true) {
            hideLoading()
            // The observer is attached only when the callback receives null, so any other value
            // leaves the list as it was.
            if (it == null){
                setUpObserver()
            }
        }
    }

    fun showLoading() {
        dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(getMainColor(this))
            .show()
    }
    fun hideLoading() {
        dialog?.dismiss()
    }

    fun setViews(){
        recyclerView = this.findViewById(R.id.recycler_view)
        swipeRefreshLayout = this.findViewById(R.id.swipe_container)
        swipeRefreshLayout.setOnRefreshListener {
            // The swipe spinner is cleared at once because the HUD shows progress instead.
            swipeRefreshLayout.isRefreshing = false
            fetchIntentActivity()
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RecyclerViewAdapter(ArrayList(), this, R.layout.smart_entry_cell)

        recyclerView.adapter = adapter
    }

    private fun setUpObserver(){
        // LiveData.observe must be called on the main thread, so the registration is posted there
        // in case the search callback arrives on another thread.
        runOnUiThread{
            AppDatabase.getAppDatabase(this).activityLogDao().getAll().observe(this, Observer { logs ->
                // update UI
                Log.d(TAG, logs.toString())
                // A null emission is shown as an empty list.
                adapter.items = logs ?: listOf()
            })
        }
    }

    override fun onItemClick(item: ActivityLog, position: Int?) {
    }
}
