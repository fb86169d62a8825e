/*
 * Shows the other users in a pull-to-refresh list, fed from the local database, and opens a
 * details screen when a row is tapped. onCreateView inflates the layout, and setViews wires the
 * list, its adapter and the refresh listener, then calls fetchData. fetchData subscribes to
 * database data, and each emission replaces the adapter's items. A pull-to-refresh calls
 * getShares, which starts a server request chosen by role. Its callbacks only stop the spinner and
 * never touch the adapter.
 */
package com.ixlatix.storagesmartentry.ui.users

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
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
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.views.SmartEntryCell

class UsersFragment : Fragment(), OnRecyclerViewItemClickListener<SEUser>, DataBinder<SEUser> {
    companion object {
        fun newInstance() = UsersFragment()
        val TAG: String = UsersFragment::class.java.simpleName
    }

    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned only inside setViews, and only when the fragment has an activity; reading it before
     * then throws.
     */
    lateinit var adapter: RecyclerViewAdapter<SEUser>
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_users, container, false)
        setViews(view)
        return view
    }

    private fun setViews(view: View) {
        // With no attached activity nothing is assigned and no data is fetched.
        activity?.also { fragmentActivity ->
            swipeRefreshLayout = view.findViewById(R.id.swipe_container)
            recyclerView = view.findViewById(R.id.users_recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(fragmentActivity)
            // The fragment serves as both the click listener and the row binder; the list starts
            // empty until the first observer emission.
            adapter = RecyclerViewAdapter(ArrayList(), this, R.layout.smart_entry_cell, this)
            recyclerView.adapter = adapter

            swipeRefreshLayout.setOnRefreshListener {
                getShares()
            }
            fetchData()
        }
    }

    override fun onItemClick(item: SEUser, position: Int?) {
        // The activity check avoids building an Intent with a null context after the fragment is
        // detached.
        if (null != activity && item != null) {
            val intent = Intent(activity, UserDetailsActivity::class.java)
            // The user is attached under the key "user".
            intent.putExtra("user", item)
            startActivity(intent)
        }
    }

    //region Helpers
    private fun fetchData() {
        activity?.also { activity ->
            val sharedPreferences = SharedPreferencesHelper(activity)
            if (sharedPreferences.getDemoMode()) {
                val databaseHelper = DatabaseHelper(activity)
                // Demo mode skips the current-user filter, and every emitted list is assigned,
                // including null.
                databaseHelper.demoModeUsers { data ->
                    activity.runOnUiThread {
                        data?.observe(activity, Observer { users ->
                            adapter.items = users
                        })
                    }
                }
            } else {
                // List all users except the current user
                val currentUserUUID = sharedPreferences.getUserUUID()
                val databaseHelper = DatabaseHelper(activity)
                // Observing with viewLifecycleOwner removes this observer when the fragment's view
                // is destroyed; null lists are ignored.
                databaseHelper.observeUsersExcluding(currentUserUUID) { data ->
                    activity.runOnUiThread {
                        data?.observe(viewLifecycleOwner, Observer { users ->
                            users?.let {
                                adapter.items = users
                            }
                        })
                    }
                }
            }
        }
    }

    private fun getShares() {
        activity?.also { activity ->
            val permissionHelper = PermissionHelper(activity)
            // Order matters: a client takes this branch even if it also has ManageUsers, and the
            // lock request is only the fallback.
            if (permissionHelper.isClient) {
                val sharedPreferencesHelper = SharedPreferencesHelper(activity)

                if (!sharedPreferencesHelper.getDemoMode()) {
                    // If demo mode, there's no need to fetch more shares
                    ApiClient(activity).sharesByUser {
                        // The request callback may run off the main thread, so the spinner reset
                        // is posted to the UI thread.
                        activity.runOnUiThread { swipeRefreshLayout.isRefreshing = false }
                    }
                } else {
                    // In demo mode no request is made, so the spinner is stopped at once.
                    swipeRefreshLayout.isRefreshing = false
                }
            } else if (permissionHelper.has(PermissionHelper.Permission.ManageUsers)) {
                ApiClient(activity).siteUsers {
                    activity.runOnUiThread { swipeRefreshLayout.isRefreshing = false }
                }
            } else {
                ApiClient(activity).getLocksByUser {
                    activity.runOnUiThread { swipeRefreshLayout.isRefreshing = false }
                }
            }
        }
    }
    //endregion

    //region Delegate
    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<SEUser>, item: SEUser,  position: Int?) {
        (holder.cell as? SmartEntryCell)?.apply {
            // Set before showData so the expiration is shown when the cell renders the user.
            showAccessExpiration = true
            showData(item)
        }
    }
    //endregion
}
