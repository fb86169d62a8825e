/*
 * Lists the locks of one unit from a database observation and either opens a tapped device's
 * details or, in selecting mode, returns that device to the caller as a result. onCreate first
 * reads the launch extras and starts the observation, then builds the list. Each list the observer
 * receives goes to the adapter, and the adapter calls bindData for every row to decide which row
 * buttons show. The add button asks for confirmation before it opens the lock scan screen in "Add"
 * mode.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.ui.more.ScanLockActivity
import com.ixlatix.storagesmartentry.views.ClientUnitCell

class UnitLocksActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<PersistedNokeDevice>, DataBinder<PersistedNokeDevice> {

    private var unitName: String? = null
    internal var unitUserUUID: String? = null
    private var deviceCount: Int = 0
    internal var sharedWithManager: Boolean = false
    /**
     * Set from the "selecting" extra; it switches taps from opening details to returning a result,
     * and hides the add button.
     */
    private var selecting = false
    internal var rentalState: Int = 0
    internal var hideButtons: Boolean = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var instructionTv: TextView
    var adapter: RecyclerViewAdapter<PersistedNokeDevice>? = null
    private lateinit var addButton: FloatingActionButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unit_locks)
        setViews()

        // A missing extra leaves each field at its declared default, and unitUserUUID stays null.
        intent?.let { intent ->
            observeDevices(intent.getStringExtra("unitUUID") ?: "")
            this.hideButtons = intent.getBooleanExtra("hideButtons", false)
            this.unitName = intent.getStringExtra("unitName")
            if (intent.hasExtra("unitUserUUID")) {
                this.unitUserUUID = intent.getStringExtra("unitUserUUID")
            }
            this.rentalState = intent.getIntExtra("rentalState", 0)
            this.sharedWithManager = intent.getBooleanExtra("sharedWithManager", false)
            this.selecting = intent.getBooleanExtra("selecting", false)
            this.deviceCount = intent.getIntExtra("deviceCount", 0)
        }

        // In selecting mode the add button is removed and the instruction text is shown, so the
        // only action left is picking a row.
        if (selecting) {
            addButton.visibility = View.GONE
            instructionTv.visibility = View.VISIBLE
        }

        setListeners()
        setUpRecyclerView()
    }

    override fun onItemClick(item: PersistedNokeDevice, position: Int?) {
        // Taps do nothing for client users, in both selecting and normal mode.
        if (PermissionHelper(this).isClient()) {
            return
        }
        if (selecting) {
            val intent = Intent()
            // The whole device object is returned under "selectedDevice", so the caller reads it
            // from the result intent rather than looking it up by uuid.
            intent.putExtra("selectedDevice", item)
            this.setResult(Activity.RESULT_OK, intent)
            this.finish()
        } else {
            val intent = Intent(this, DeviceDetailActivity::class.java)
            intent.putExtra("deviceUUID", item.uuid)
            intent.putExtra("unitUserUUID", unitUserUUID)
            intent.putExtra("mac", item.mac)
            // The unit's rental state is passed on together with the device's uuid and mac.
            intent.putExtra("rentalState", rentalState)
            startActivity(intent)
        }
    }

    private fun observeDevices(unitUUID: String) {
        // LiveData observers must be registered on the main thread; runOnUiThread runs the block
        // at once when already on it, as it is in onCreate.
        runOnUiThread {
            val dbHelper = DatabaseHelper(this)
            dbHelper.observeDevicesForUnitId(unitUUID) {
                // If the helper hands back null, no observer is registered and the list stays
                // empty.
                it?.observe(this, DevicesObserver())
            }
        }
    }

    inner class DevicesObserver : Observer<List<PersistedNokeDevice>> {
        override fun onChanged(updatedDevices: List<PersistedNokeDevice>) {
            if (updatedDevices != null) {
                // The adapter is created after observation starts, so the safe call skips any list
                // that arrives before setUpRecyclerView has run.
                adapter?.setItems(updatedDevices)
            }
        }
    }

    fun setViews() {
        instructionTv = findViewById(R.id.instructions)
        recyclerView = findViewById(R.id.recycler_view)
        addButton = findViewById<FloatingActionButton>(R.id.add_button)
        if (PermissionHelper(this).isClient()) {
            addButton.hide()
        }
    }

    private fun setUpRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The list starts empty and is filled only by DevicesObserver; this activity acts as both
        // the click listener and the row binder.
        adapter = RecyclerViewAdapter(ArrayList(), this, R.layout.client_unit_cell, this)
        recyclerView.adapter = adapter
    }

    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<PersistedNokeDevice>, item: PersistedNokeDevice, position: Int?) {
        holder.cell.showData(item)
        // Only ClientUnitCell rows get button rules; other cell types just show their data.
        when (holder.cell) {
            is ClientUnitCell -> {
                (holder.cell as ClientUnitCell).let { clientUnitCell ->
                    SiteHelper.selectedSite(this) {
                        // Example: the unit is rented, the site has installer accounts off, the
                        // unit's user is not the signed-in user and the unit is not shared with a
                        // manager, so the button is GONE. If any one of these is false, it is
                        // VISIBLE.
                        clientUnitCell.button.visibility =
                            if (rentalState == RentalState.Rented.ordinal &&
                                    (!it.installerAccountsEnabled || !PermissionHelper(this).has(PermissionHelper.Permission.InstallerAccount)) &&
                                    unitUserUUID != SharedPreferencesHelper(this).getUserUUID() && !sharedWithManager) {
                                View.GONE
                            }
                            else View.VISIBLE
                        // These overrides run in order, so hideButtons wins over the client rule.
                        if (PermissionHelper(this).isClient()) {
                            clientUnitCell.button.visibility = View.VISIBLE
                            clientUnitCell.locateButton.visibility = View.VISIBLE
                        }
                        if (hideButtons) {
                            clientUnitCell.button.visibility = View.GONE
                            clientUnitCell.locateButton.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    fun setListeners() {
        addButton.setOnClickListener {
            addLockDialog()
        }
    }

    private fun addLockDialog() {
        val addConfirmationDialog = AlertDialog.Builder(this)
            .setTitle(R.string.warning)
            .setMessage(R.string.unit_has_controller)
            .setPositiveButton(R.string.yes) { dialog, which ->
                val intent = Intent(this, ScanLockActivity::class.java)
                // The scan screen gets the unit name and the device count that came in with the
                // launch intent.
                intent.putExtra("mode", "Add")
                intent.putExtra("unitName", unitName)
                intent.putExtra("deviceCount", deviceCount)
                startActivity(intent)
                // The scan screen is started before the dialog is dismissed, and this screen stays
                // open under it.
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel) { dialog, which ->
                dialog.dismiss()
            }
            .create()
        addConfirmationDialog.show()
    }
}
