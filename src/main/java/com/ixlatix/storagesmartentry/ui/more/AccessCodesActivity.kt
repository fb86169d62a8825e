/*
 * Shows a searchable, pull-to-refresh list of access codes that are read from the local database,
 * while a network fetch runs alongside. onCreate starts a fetch, then wires the adapter, listeners
 * and a LiveData observer. The fetch callback only clears the refresh spinner and reports errors,
 * so the list is filled solely by the database observer. Typing in the search view replaces that
 * observer with a filtered one. Each cell's button resends its code behind a blocking progress
 * HUD, and tapping a row opens a detail screen.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEAccessCode
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.views.ButtonTappedDelegate
import com.ixlatix.storagesmartentry.views.SmartEntryCell

class AccessCodesActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEAccessCode>, DataBinder<SEAccessCode>, ButtonTappedDelegate, SearchView.OnQueryTextListener {

    companion object {
        val TAG = AccessCodesActivity::class.java.simpleName
    }

    /**
     * Keeps the LiveData currently observed so it can be detached before another query is
     * observed. It is null until the first database callback arrives.
     */
    private var liveData: LiveData<List<SEAccessCode>>? = null
    var dialog: KProgressHUD? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var adapter: RecyclerViewAdapter<SEAccessCode>
    private lateinit var searchView: SearchView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_codes)
        setViews()
        // The fetch callback touches only swipeContainer, which setViews has already bound, so the
        // fetch can start before the adapter exists.
        fetchCodes()
        setAdapter()
        setListeners()
        setUpObserver()
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        swipeContainer = findViewById(R.id.swipe_container)
        searchView = findViewById(R.id.search_view)
    }

    private fun setAdapter() {
        // The adapter starts empty, and rows appear only when the observer calls setItems. This
        // activity serves as both the click listener and the binder.
        adapter = RecyclerViewAdapter(emptyList(), this, R.layout.smart_entry_cell, this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun setListeners() {
        swipeContainer.setOnRefreshListener {
            fetchCodes()
        }
        searchView.setOnQueryTextListener(this)
    }

    private fun fetchCodes() {
        val client = ApiClient(this)
        client.getAccessCodes { error ->
            runOnUiThread { swipeContainer.isRefreshing = false }
            if (error != null) {
                errorDialog(error)
            }
        }
    }

    private fun setUpObserver(searchText: String? = null) {
        // Detaching first stops an older query from overwriting the new results. Without it, every
        // keystroke would stack up another observer.
        liveData?.removeObservers(this)
        // Only the initial null call observes all codes. Any non-null search text goes to the
        // filtered overload.
        if (searchText == null) {
            val db = DatabaseHelper(this)
            db.observeAccessCodes { liveData ->
                this.liveData = liveData
                if (liveData != null) {
                    // LiveData.observe must be called on the main thread, and the database
                    // callback is not assumed to run there.
                    runOnUiThread {
                        liveData.observe(this,
                            Observer<List<SEAccessCode>> { codes ->
                                runOnUiThread { adapter.setItems(codes) }
                            })
                    }
                }

            }
        } else {
            val db = DatabaseHelper(this)
            db.observeAccessCodes(searchText) { liveData ->
                this.liveData = liveData
                if (liveData != null) {
                    runOnUiThread {
                        liveData.observe(this,
                            Observer<List<SEAccessCode>> { codes ->
                                runOnUiThread { adapter.setItems(codes) }
                            })
                    }
                }

            }
        }
    }

    /**
     * Only SmartEntryCell rows are bound. Setting the delegate routes each row's button tap back
     * to buttonTapped(item).
     */
    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<SEAccessCode>, item: SEAccessCode, position: Int?) {
        if (holder.cell is SmartEntryCell) {
            val cell = holder.cell as SmartEntryCell
            cell.showData(item)
            cell.setDelegate(this)
        }
    }

    override fun onItemClick(item: SEAccessCode, position: Int?) {
        val intent = Intent(this, AccessCodeDetailActivity::class.java)
        // This putExtra overload requires SEAccessCode to be Parcelable or Serializable.
        intent.putExtra("accessCode", item)
        startActivity(intent)
    }

    /**
     * The argument-less tap is ignored, and only taps that carry an item trigger a resend.
     */
    override fun buttonTapped() {
    }

    override fun buttonTapped(item: Any) {
        if (item is SEAccessCode) {
            resendCode(item)
        }
    }

    private fun resendCode(code: SEAccessCode) {
        // The HUD cannot be cancelled, so the screen stays blocked until the resend callback calls
        // hideLoading.
        showLoading()
        val client = ApiClient(this)
        client.resendCode(code) { error ->
            hideLoading()
            if (error != null) {
                errorDialog(error)
            }
        }
    }

    private fun showLoading() {
        // Each call creates a new HUD and overwrites dialog, so hideLoading dismisses only the
        // most recent one.
        dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .show()
    }

    private fun hideLoading() {
        // The dismissal is posted to the main thread because it is called from the network
        // callback.
        runOnUiThread {
            dialog?.dismiss()
        }
    }

    /**
     * Filtering already happens on every text change, so submitting does nothing more than consume
     * the event.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Each keystroke rebuilds the observer with a new DatabaseHelper and query.
        setUpObserver(newText)
        return true
    }
}
