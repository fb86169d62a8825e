/*
 * Shows the notes for one storage unit in a refreshable list. Tapping a note opens its detail
 * screen, and an add button, shown only with the notes-management permission, opens the add
 * screen. onCreate builds the views and adapter, reads the unit from the intent, then wires
 * listeners. onResume and pull-to-refresh both reload notes through the controller, whose callback
 * updates the adapter on the UI thread. Tenant-created notes get an info accessory whose tap shows
 * an explanatory dialog.
 */
package com.ixlatix.storagesmartentry.ui.notes

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.controllers.UnitNotesController
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.UnitNote
import com.ixlatix.storagesmartentry.views.AccessoryTappedDelegate
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.NotificationCell

class UnitNotesActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<UnitNote>,
    DataBinder<UnitNote>, AccessoryTappedDelegate {

    /**
     * Null when the intent has no "unit" extra: fetchNotes then does nothing and the add screen
     * receives a null extra.
     */
    private var unit: SEUnit? = null
    /**
     * Replaced by each successful fetch, and the same list is handed to the adapter through
     * setItems.
     */
    private var notes: List<UnitNote> = emptyList()

    private lateinit var addButton: FloatingActionButton
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<UnitNote>
    private lateinit var swipeContainer: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_unit_notes)

        setViews()
        // The adapter must exist before any fetch runs, because fetchNotes ends in
        // adapter.setItems.
        setAdapter()

        // The first fetch happens in onResume, which runs after onCreate, so the unit is already
        // set by then.
        unit = intent?.getParcelableExtra("unit")

        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume makes a note saved in the add screen appear on return.
        fetchNotes()
    }

    private fun setViews() {
        addButton = findViewById(R.id.add_button)
        recyclerView = findViewById(R.id.recycler_view)
        swipeContainer = findViewById(R.id.swipe_container)

        // Checked once at creation, so a permission change while this screen is open is not
        // reflected.
        addButton.visibility = if (PermissionHelper(this).has(PermissionHelper.Permission.ManageNotes)) View.VISIBLE else View.GONE
    }

    private fun setAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RecyclerViewAdapter(notes, this, R.layout.notification_cell_layout, this)
        recyclerView.adapter = adapter
    }

    override fun onItemClick(item: UnitNote, position: Int?) {
        val intent = Intent(this, NoteDetailActivity::class.java)
        intent.putExtra("note", item)
        startActivity(intent)
    }

    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<UnitNote>, item: UnitNote, position: Int?) {
        (holder.cell as? NotificationCell)?.apply {
            showData(item)
            if (item.createdByTenant) {
                // Section is always 0, and a null position falls back to row 0. Only tenant notes
                // get this activity as delegate, so only they can reach accessoryTapped.
                setAccessoryType(AccessoryType.Info, IndexPath(0, position ?: 0), this@UnitNotesActivity)
            } else {
                setAccessoryType(AccessoryType.None, IndexPath(0, position ?: 0))
            }

            // The close control is hidden on every note row.
            close.visibility = View.GONE
        }
    }

    private fun fetchNotes() {
        unit?.let {
            UnitNotesController.fetchNotesForUnit(this, it.uuid) { error, notes ->
                when {
                    // Both branches stop the refresh spinner so it doesn't keep spinning after a
                    // failed load.
                    error != null -> runOnUiThread {
                        swipeContainer.isRefreshing = false
                        errorDialog(error)
                    }
                    else -> {
                        // The field is set inside the callback itself, before the UI-thread hop
                        // that refreshes the list.
                        this.notes = notes
                        runOnUiThread {
                            swipeContainer.isRefreshing = false
                            adapter.setItems(notes)
                        }
                    }
                }
            }
        }
    }

    private fun setListeners() {
        addButton.setOnClickListener { addTapped() }
        swipeContainer.setOnRefreshListener { fetchNotes() }
    }

    private fun addTapped() {
        val intent = Intent(this, AddUnitNoteActivity::class.java)
        intent.putExtra("unit", unit)
        startActivity(intent)
    }

    /**
     * The index path is unused, so every tenant note shows the same message.
     */
    override fun accessoryTapped(indexPath: IndexPath) {
        AlertDialog.Builder(this)
            .setMessage(R.string.task_created_by_tenant)
            .setPositiveButton(R.string.ok) { _, _ -> }
            .create()
            .show()
    }
}
