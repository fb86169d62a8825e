/*
 * Shows the users that a unit is shared with and lets the user stop a share. The unit UUID from
 * the intent drives a database observation of that unit's shares. Each emission's recipient UUIDs
 * are resolved to users and placed in the adapter. Removing a user takes two steps: tapping a row
 * stores it in clickedItem and opens a one-entry menu, and the menu callback asks for confirmation
 * before calling the API. The adapter is filled only from the database observation, never directly
 * from API results.
 */
package com.ixlatix.storagesmartentry.ui.users

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.views.MoreListDialogFragment
import android.widget.ImageButton

class UsersForUnitActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEUser>,
    MoreListDialogFragment.Listener {

    private var unitUUID: String? = null
    /**
     * Holds the row from the last tap, which onItemClicked reads later because the menu callback
     * receives only a menu position.
     */
    private var clickedItem: SEUser? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<SEUser>
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var addBtn: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_users_for_unit)

        setViews()

        intent?.let {
            // If the extra is missing, an empty UUID is used, so the observation still starts.
            val uuid = it.getStringExtra("unitUUID") ?: ""
            unitUUID = uuid
            observeShares(uuid)
        }
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts empty, and rows arrive later through fetchUsers.
        adapter = RecyclerViewAdapter(arrayListOf(), this, R.layout.smart_entry_cell)
        recyclerView.adapter = adapter

        swipeRefreshLayout = findViewById(R.id.swipe_container)
        swipeRefreshLayout.setOnRefreshListener {
            // Refreshing only hands work to the API, so the list changes only if the observed
            // shares change.
            ApiClient(this).sharesByUser()
            swipeRefreshLayout.isRefreshing = false
        }

        addBtn = findViewById(com.ixlatix.comfortstorage.R.id.add_btn)
        addBtn.setOnClickListener {
            clickAddUser()
        }
    }


    override fun onItemClick(item: SEUser, position: Int?) {
        clickedItem = item
        val menuList = arrayListOf(getString(R.string.remove_user))
        MoreListDialogFragment.newInstance(menuList).show(supportFragmentManager, "more_list")
    }

    private fun removeShare(withLockUUID: String, email: String, phone: String) {
        // A null result means the delete succeeded, and any other value is the error passed to
        // errorDialog. Both branches switch to the UI thread before they act.
        ApiClient(this).deleteShare(withLockUUID, email, phone) {
            if (it == null) {
                runOnUiThread {
                    ApiClient(this).sharesByUser()
                }
            } else {
                runOnUiThread {
                    errorDialog(it)
                }
            }
        }
    }

    private fun observeShares(unitUUID: String) {

        // The helper delivers LiveData through a callback, so the observer is attached on the UI
        // thread. For example, three shares with one null recipient lead to a single user query
        // for two UUIDs.
        DatabaseHelper(this).observeSharesForUnit(unitUUID) { liveData ->
            runOnUiThread {
                liveData?.observe(this, Observer { shares ->
                    fetchUsers(shares.map { it.recipientUUID })
                })
            }
        }
    }

    private fun fetchUsers(withUUIDs: List<String?>) {
        DatabaseHelper(this).usersWithUUIDs(withUUIDs.filterNotNull()) { users ->
            runOnUiThread {
                // A null result clears the list instead of leaving stale rows.
                adapter.setItems(users ?: emptyList())
            }
        }
    }

    /**
     * The menu has one entry, so the position is not checked. Nothing happens unless both a unit
     * UUID and a tapped user are set.
     */
    override fun onItemClicked(position: Int) {
        unitUUID?.let { uuid ->
            clickedItem?.let { user ->
                val message = getString(R.string.stop_sharing_confirm) + " " + user.nameString() + "?"
                val dialog = AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        removeShare(uuid, user.email, user.phone)
                    }
                    .setNegativeButton(R.string.no) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .create()
                dialog.show()
            }
        }
    }

    private fun clickAddUser() {

    }
}
