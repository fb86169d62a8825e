/*
 * Lists locally stored users that match a search box. When one is picked, it asks the server to
 * send that user a PIN and then opens FobPinActivity. The list comes from a LiveData query on
 * AppDatabase that is replaced on every change to the search text. The old query's observers are
 * removed, so only the newest results reach the adapter. Each query also receives the user UUID
 * stored in SharedPreferencesHelper.
 */
package com.ixlatix.storagesmartentry.ui.fobs

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

class SelectTenantActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEUser> {
    private lateinit var searchBar: SearchView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<SEUser>
    /**
     * Held only so the previous query can be unobserved when the search text changes.
     */
    private var tenantsLiveData: LiveData<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_tenant)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RecyclerViewAdapter(arrayListOf(), this, R.layout.smart_entry_cell)
        recyclerView.adapter = adapter

        searchBar = findViewById(R.id.search_bar)
        searchBar.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextChange(newText: String): Boolean {
                observeTenants(searchBar.query.toString())
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                return true
            }
        })

        // An empty search gives the pattern "%%", which LIKE matches against any non-null value,
        // so the full list loads at start.
        observeTenants("")
    }

    override fun onItemClick(item: SEUser, position: Int?) {
        val uuid = item.uuid
        // The next screen opens only when the PIN request succeeds; on an error nothing is shown
        // and the list stays on screen.
        ApiClient(this).userPin(uuid!!) {
            if (it == null) {
                val intent = Intent(this, FobPinActivity::class.java)
                intent.putExtra("tenantUUID", uuid)
                startActivity(intent)
            }
        }
    }

    private fun observeTenants(searchText: String) {
        // SQL LIKE pattern matching the text anywhere
        val search = "%${searchText}%"
        runOnUiThread {
            // Dropping the old LiveData's observers first stops an older query from overwriting
            // newer results; typing "ab" leaves only the "%ab%" query observed.
            tenantsLiveData?.removeObservers(this)
            val liveData = AppDatabase.getAppDatabase(this).seUserDao().searchByAndExclude(
                SharedPreferencesHelper(
                    this
                ).getUserUUID(), search
            )
            tenantsLiveData = liveData
            liveData.observe(this, Observer {
                it?.let { items ->
                    adapter.setItems(items)
                }
            })
        }
    }
}
