/*
 * Shows the storage units linked to one user, whose name, email, phone and UUID arrive as intent
 * extras, and lets a client stop sharing a unit with that user. PermissionHelper.isClient() picks
 * the data source: for clients, share records for the user are observed in the local database and
 * each change reloads the matching units with their devices; for others, the units for the user
 * are observed directly. Database results are observed inside runOnUiThread, since
 * LiveData.observe must run on the main thread. Tapping a row opens a one-entry menu; choosing it
 * asks for confirmation, removes the share locally in demo mode or through ApiClient otherwise,
 * and then closes the screen.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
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
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.ui.users.SelectUnitActivity
import com.ixlatix.storagesmartentry.views.MoreListDialogFragment

class UnitsForUserActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEUnitandDevices>, MoreListDialogFragment.Listener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var addBtn: ImageButton
    private lateinit var adapter: RecyclerViewAdapter<SEUnitandDevices>

    /**
     * Set by onItemClick and read by onItemClicked once the menu reports a choice; if it is still
     * null, confirming does nothing.
     */
    private var clickedItem: SEUnitandDevices? = null
    private var username: String? = null
    /**
     * Non-null with an empty default and only filled on the client path; the demo-mode local
     * delete reads it.
     */
    private var userUUID: String = ""
    private var email: String? = null
    private var phoneNumber: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_units_for_user)
        setViews()

        intent?.let {
            username = it.getStringExtra("username")
            email = it.getStringExtra("email")
            phoneNumber = it.getStringExtra("phone")
            if (PermissionHelper(this).isClient()) {
                if (!SharedPreferencesHelper(this).demoMode) {
                    // Only the server request is skipped in demo mode; the list below is read from
                    // the local database either way.
                    ApiClient(this).sharesByUser()
                }
                userUUID = it.getStringExtra("userUUID") ?: ""
                observeShares(it.getStringExtra("userUUID") ?: "")
            } else {
                observeUnitsForUser(it.getStringExtra("userUUID") ?: "")
            }
        }
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_container)

        // Inside apply, adapter resolves to the RecyclerView's own property, not this activity's
        // field, so the also block casts it back to keep the field pointing at the same instance.
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@UnitsForUserActivity)
            adapter = RecyclerViewAdapter(arrayListOf(), this@UnitsForUserActivity, R.layout.client_unit_cell)
        }.also {
            adapter = it.adapter as RecyclerViewAdapter<SEUnitandDevices>
        }

        addBtn = findViewById(R.id.add_btn)
        addBtn.setOnClickListener {
            clickAddUnit()
        }
    }

    private fun clickAddUnit() {
        val intent = Intent(this@UnitsForUserActivity, SelectUnitActivity::class.java)
        intent.putExtra("phone", phoneNumber)
        intent.putExtra("countryCode", "")
        startActivity(intent)
    }

    /**
     * The menu has one entry, so any choice reported to onItemClicked means remove.
     */
    override fun onItemClick(item: SEUnitandDevices, position: Int?) {
        clickedItem = item
        val list = arrayListOf(
            getString(R.string.remove_unit)
        )
        val fragment = MoreListDialogFragment.newInstance(list)
        fragment.show(supportFragmentManager, "more_list")
    }

    /**
     * Position is ignored because the menu has only one entry; non-clients get no dialog at all.
     */
    override fun onItemClicked(position: Int) {
        if (PermissionHelper(this).isClient()) {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.stop_sharing_confirm) + " " + username + "?")
                .setPositiveButton(R.string.yes) { _, _ ->
                    if (SharedPreferencesHelper(this).demoMode) {
                        // Demo mode deletes the share row by user UUID and unit UUID and closes
                        // the screen right away.
                        clickedItem?.unit?.let {
                            DatabaseHelper(this).deleteShare(userUUID, it.uuid)
                            finish()
                        }
                    } else {
                        // The first device's UUID is sent as the lock UUID; a unit with no device,
                        // or with no device UUID, makes the tap do nothing.
                        clickedItem?.getFirstDevice(this)?.uuid?.let {
                            removeShare(it)
                        }
                    }
                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }
    }

    /**
     * Both outcomes switch to the UI thread: an error shows a dialog and keeps the screen open,
     * while success requests the user's shares again and then closes it.
     */
    private fun removeShare(byLockUUID: String) {
        ApiClient(this).deleteShare(byLockUUID, email, phoneNumber) { error ->
            error?.let { err ->
                runOnUiThread {
                    errorDialog(err)
                }
            } ?: kotlin.run {
                runOnUiThread {
                    ApiClient(this).sharesByUser()
                    finish()
                }
            }
        }
    }

    private fun observeShares(userUUID: String) {
        val dbHelper = DatabaseHelper(this)
        dbHelper.observeSharesWithUser(userUUID) { liveshares ->
            liveshares?.let {
                runOnUiThread {
                    liveshares.observe(this, Observer {
                        // Each emission is reduced to its unit UUIDs, e.g. shares for units A and
                        // B give [A, B], and these are loaded as units with devices.
                        fetchUnitsWithIds(it.map { share -> share.unitUUID })
                    })
                }
            }
        }
    }

    private fun fetchUnitsWithIds(list: List<String>) {
        val dbHelper = DatabaseHelper(this)
        dbHelper.unitAndDevices(list) { units ->
            runOnUiThread {
                // A null result clears the list instead of leaving stale rows.
                adapter.setItems(units ?: emptyList())
            }
        }
    }

    private fun observeUnitsForUser(userUUID: String) {
        val dbHelper = DatabaseHelper(this)
        dbHelper.unitsForUser(userUUID) { liveUnitsForUser ->
            liveUnitsForUser?.let {
                runOnUiThread {
                    liveUnitsForUser.observe(this, Observer {
                        runOnUiThread {
                            adapter.setItems(it)
                        }
                    })
                }
            }
        }
    }
}
