/*
 * Shows locally stored users in a searchable list, lets the user check any number of them, and
 * returns the chosen UUIDs to the calling activity. onCreate binds views, attaches listeners and
 * creates the adapter before loading users from the database. Pull-to-refresh first calls
 * ApiClient for the site's users and reloads from the database in its callback. The full list in
 * users is kept apart from searchResults, which is what the adapter shows, while selection lives
 * in selectedUserUUIDs and is read by bindData to draw each row's check mark.
 */
package com.ixlatix.storagesmartentry.ui.users

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.SmartEntryCell
import java.util.Locale

class SelectUsersActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEUser>,
    DataBinder<SEUser>, SearchView.OnQueryTextListener {
    private lateinit var searchView:SearchView
    private lateinit var recyclerView:RecyclerView
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var doneButton:TextView

    /**
     * Holds every loaded user; searchResults is the subset currently given to the adapter.
     */
    private var users = listOf<SEUser>()
    private var searchResults = listOf<SEUser>()

    /**
     * Selection is kept by UUID rather than by position, so checks stay on the right users when
     * filtering changes which rows are visible.
     */
    private var selectedUserUUIDs = mutableListOf<String>()

    private lateinit var adapter: RecyclerViewAdapter<SEUser>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_users)

        setViews()
        setListeners()
        setAdapter()
        fetchUsers()
    }

    private fun setViews() {
        searchView = findViewById(R.id.search_view)
        recyclerView = findViewById(R.id.recycler_view)
        swipeContainer = findViewById(R.id.swipe_container)
        doneButton = findViewById(R.id.done_button)
    }

    private fun setListeners() {
        swipeContainer.setOnRefreshListener {
            refreshUsers()
        }

        doneButton.setOnClickListener {
            doneTapped()
        }

        searchView.setOnQueryTextListener(this)
    }

    private fun setAdapter() {
        // Starts with the empty searchResults and is refilled through setItems when fetchUsers
        // returns; this activity acts as both the click listener and the data binder.
        adapter = RecyclerViewAdapter(
            searchResults,
            this,
            R.layout.smart_entry_cell,
            this
        )

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun fetchUsers() {
        DatabaseHelper(this).fetchUsers { results ->
            runOnUiThread {
                swipeContainer.isRefreshing = false
                users = results
                // Loading drops any active filter: the full list is shown even if the search box
                // still holds text.
                searchResults = results
                adapter.setItems(searchResults)
            }
        }
    }

    private fun doneTapped() {
        val intent = Intent()
        // The list is copied into an ArrayList for the "uuids" extra, in the order the users were
        // checked.
        intent.putExtra("uuids", ArrayList(selectedUserUUIDs))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun refreshUsers() {
        // The spinner is stopped only inside fetchUsers, so it stays on until the API callback has
        // run.
        ApiClient(this).siteUsers {
            fetchUsers()
        }
    }

    override fun onItemClick(item: SEUser, position: Int?) {
        // A second tap on the same user removes its UUID, so the list never holds duplicates.
        if (selectedUserUUIDs.contains(item.uuid)) {
            selectedUserUUIDs.remove(item.uuid)
        } else {
            selectedUserUUIDs.add(item.uuid)
        }
        // The whole list is redrawn because check marks are drawn in bindData.
        adapter.notifyDataSetChanged()
    }

    override fun bindData(
        holder: RecyclerViewAdapter.ViewHolder<SEUser>,
        item: SEUser,
        position: Int?
    ) {
        // Rows whose cell is not a SmartEntryCell are left unbound.
        val cell = holder.cell as? SmartEntryCell ?: return
        cell.showData(item)
        // A missing position falls back to row 0 in the IndexPath.
        cell.setAccessoryType(if (selectedUserUUIDs.contains(item.uuid)) { AccessoryType.Check } else { AccessoryType.None }, IndexPath(0, position?:0))
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning true marks the submit as handled; filtering already happens on each text
        // change.
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Matching is a case-insensitive substring test on first and last name separately, so
        // "ann" finds "Joanne", but a query like "ann smith" matches only if one name alone
        // contains it.
        if (newText?.isNotEmpty() == true) {
            var filtered = mutableListOf<SEUser>()
            users.forEach {
                val firstName = it.firstName.lowercase(Locale.getDefault())
                val lastName = it.lastName.lowercase(Locale.getDefault())
                val filterText = newText.lowercase(Locale.getDefault())

                if (firstName.contains(filterText) || lastName.contains(filterText)) {
                    filtered.add(it)
                }
            }
            searchResults = filtered
            adapter.setItems(searchResults)

        } else {
            // An empty or null query restores the full list.
            searchResults = this.users
            adapter.setItems(searchResults)
        }
        return true
    }
}
