/*
 * Shows a bottom sheet listing units and their devices, read live from the local database, and
 * turns taps on each cell's hold controls into dialogs or API calls. When the view is created, the
 * fragment finds its views, wires the close button, then subscribes to a DAO query whose every
 * non-null result replaces the adapter's items. Clients see units of access type Rentable and
 * everyone else sees Site, and the title follows the same check. The fragment is the delegate for
 * the hold dialogs it opens and, from onResume on, for the device controller's errors, which it
 * shows as dialogs on the host activity.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.SEHold
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.extensions.checkLockNoBluetooth
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.locationAccessRequiredDialog
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.AddHoldDelegate
import com.ixlatix.storagesmartentry.ui.units.AddHoldDialog
import com.ixlatix.storagesmartentry.ui.units.HoldActionsDialog
import com.ixlatix.storagesmartentry.ui.units.HoldDurationDelegate
import com.ixlatix.storagesmartentry.ui.units.HoldDurationDialog
import com.ixlatix.storagesmartentry.ui.units.ScheduleHoldDelegate
import com.ixlatix.storagesmartentry.ui.units.ScheduleHoldDialog
import com.ixlatix.storagesmartentry.views.ClientUnitCellDelegate

import java.util.ArrayList
import java.util.Date

class EntriesBottomFragment : BottomSheetDialogFragment(), OnRecyclerViewItemClickListener<SEUnitandDevices>, NokeDeviceController.DeviceErrorDelegate, ClientUnitCellDelegate, AddHoldDelegate, ScheduleHoldDelegate, HoldDurationDelegate {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<SEUnitandDevices>
    private lateinit var title: TextView
    private lateinit var close: ImageView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // setViews must run before fetchData, because the observer writes into the adapter that
        // setViews creates.
        val view = inflater.inflate(R.layout.fragment_entries_bottom, container, false)
        setViews(view)
        setListeners()
        fetchData()
        return view
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // Registered on every resume so device errors are routed to this fragment while it is
            // in front.
            NokeDeviceController.getInstance(it).setErrorDelegate(this)
        }
    }

    private fun setViews(view: View) {
        close = view.findViewById(R.id.close)
        title = view.findViewById(R.id.title)
        // Runs after title is assigned, since updateTitle writes into that view.
        updateTitle()

        recyclerView = view.findViewById(R.id.recycler_view)

        activity?.let {
            recyclerView.layoutManager =
                LinearLayoutManager(it)

            // Starts with an empty list; rows arrive only through the database observer in
            // fetchData.
            adapter =
                RecyclerViewAdapter(
                    ArrayList<SEUnitandDevices>(),
                    this,
                    R.layout.client_unit_cell
                )
            // Lets each cell's hold buttons call back into holdButtonTapped, holdOpenTapped,
            // setTimeTapped and setScheduleTapped here.
            adapter.setClientCellDelegate(this)

            recyclerView.adapter = adapter
        }
    }

    private fun updateTitle() {
        activity?.let {
            // The same client check as fetchData, so the heading matches the kind of rows shown.
            if (PermissionHelper(it).isClient()){
                title.text = getString(R.string.units)
            } else {
                title.text = getString(R.string.entries)
            }
        }
    }

    private fun setListeners() {
        close.setOnClickListener { closeTapped() }
    }

    private fun closeTapped(){
        dismiss()
    }

    /**
     * Data
     */

    private fun fetchData() {
        activity?.let { host ->
            host.runOnUiThread {
                if (PermissionHelper(host).isClient()){
                    // Bound to viewLifecycleOwner, so the observer stops when the sheet's view is
                    // destroyed and starts again with a new view; a null emission keeps the
                    // current list.
                    AppDatabase.getAppDatabase(host).seUnitDao().observeAllOfAccessType(AccessType.Rentable).observe(viewLifecycleOwner, {
                        if (it != null) {
                            adapter.setItems(it)
                        }
                    })
                } else {
                    AppDatabase.getAppDatabase(host).seUnitDao().observeAllOfAccessType(AccessType.Site).observe(viewLifecycleOwner, {
                        if (it != null) {
                            adapter.setItems(it)
                        }
                    })
                }
            }
        }
    }

    /**
     * Tapping a whole row does nothing; only the hold controls inside a cell act.
     */
    override fun onItemClick(item: SEUnitandDevices, position: Int?) {
    }

    /**
     * Error Dialog
     */

    override fun showBluetoothErrorDialog(mac: String) {
        activity?.let {
            it.checkLockNoBluetooth(mac)
        }
    }

    override fun showErrorDialog(message: String) {
        activity?.let {
            it.runOnUiThread {
                // Built and shown on the UI thread because device errors may be reported from
                // another thread.
                val dialog = AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setNegativeButton(R.string.ok) { _, _ -> }
                    .create()
                try {
                    // Skips showing while the host is finishing; any exception from show is logged
                    // instead of crashing.
                    if (!it.isFinishing) {
                        dialog.show()
                    }
                } catch (e: Exception) {
                    Log.e("DIALOG", "Bad Token Exception")
                }
            }
        }
    }

    override fun showErrorDialog(error: SEError) {
        activity?.let {
            it.errorDialog(error)
        }
    }

    override fun locationAccessNotGranted() {
        val host = activity
        // Only a MainActivity host gets the location-access dialog; any other host gets no
        // feedback.
        if (host is MainActivity) {
            host.locationAccessRequiredDialog()
        }
    }

    /**
     * Client Cell Delegate
     */
    override fun holdButtonTapped(hold: SEHold?, lockUUID: String?) {
        // An existing hold wins: it opens the actions for that hold. With no hold and a lock UUID
        // it offers to add one, and with both null nothing happens.
        if (hold != null) {
            holdActionsDialog(hold)
        } else if (lockUUID != null) {
            addHoldDialog(lockUUID)
        }
    }

    private fun addHoldDialog(lockUUID: String) {
        val host = activity
        if (host != null) {
            AddHoldDialog().apply {
                // This fragment receives the result the dialog reports through AddHoldDelegate.
                setDelegate(this@EntriesBottomFragment)
                setLockUUID(lockUUID)
            }.show(host.supportFragmentManager, "addHold")
        }
    }

    private fun holdActionsDialog(hold: SEHold) {
        activity?.let {
            HoldActionsDialog().apply {
                setHold(hold)
            }.show(it.supportFragmentManager, "holds")
        }
    }

    /**
     * Asks the server to hold the lock open with no end date; only a failure gives feedback, shown
     * as an error dialog on the host.
     */
    override fun holdOpenTapped(lockUUID: String) {
        activity?.let { host ->
            ApiClient(host).holdOpen(lockUUID) { error ->
                error?.let {
                    host.errorDialog(it)
                }
            }
        }
    }

    override fun setTimeTapped(lockUUID: String) {
        val host = activity
        if (host != null) {
            HoldDurationDialog().apply {
                // Cannot be dismissed by back press or an outside touch, so the dialog closes only
                // through its own controls.
                isCancelable = false
                setLockUUID(lockUUID)
                setDelegate(this@EntriesBottomFragment)
            }.show(host.supportFragmentManager, "holdDuration")
        }
    }

    override fun setScheduleTapped(lockUUID: String) {
        activity?.let {
            ScheduleHoldDialog().apply {
                setLockUUID(lockUUID)
                setDelegate(this@EntriesBottomFragment)
                // Like the duration dialog, it must be finished or closed from inside.
                isCancelable = false
            }.show(it.supportFragmentManager, "scheduleHold")
        }
    }

    /**
     * Same holdOpen call as holdOpenTapped, but with an end date, so the hold is bounded by the
     * chosen date.
     */
    override fun endDateSelected(lockUUID: String, date: Date) {
        activity?.let { host ->
            ApiClient(host).holdOpen(lockUUID, date) {error ->
                error?.let {
                    host.errorDialog(it)
                }
            }
        }
    }

    /**
     * Sends the chosen start and end dates as a scheduled hold; a returned error appears as a
     * dialog on the host activity.
     */
    override fun datesSelected(lockUUID: String, startDate: Date, endDate: Date) {
        activity?.let { host ->
            ApiClient(host).scheduleHold(lockUUID, startDate, endDate) {error ->
                error?.let {
                    host.errorDialog(it)
                }
            }
        }
    }

}
