/*
 * Shows a bottom sheet that lists the PersistedNokeDevice records from observeActiveFobs and
 * reacts to lock controller callbacks while it is visible. onCreateView builds the list, wires the
 * close button and starts observing the database, and the sheet closes itself once that data is
 * empty. The fragment registers with the shared NokeDeviceController as device delegate in onStart
 * and as error delegate in onResume, and clears both in onStop. After an unlock of a device whose
 * hardware version contains "f", it disconnects that device two seconds later. The owner learns of
 * dismissal through SyncFobListener when the fragment is destroyed.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.extensions.checkLockNoBluetooth
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.locationAccessRequiredDialog
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity

class FobSyncBottomFragment : BottomSheetDialogFragment(), OnRecyclerViewItemClickListener<PersistedNokeDevice>, NokeDeviceController.DeviceControllerDelegate, NokeDeviceController.DeviceErrorDelegate {

    private lateinit var close: ImageView
    private lateinit var recyclerView: RecyclerView
    /**
     * Created in setViews only when an activity is attached, and fetchData replaces its items with
     * each emitted list.
     */
    internal lateinit var adapter: RecyclerViewAdapter<PersistedNokeDevice>
    /**
     * Optional owner callback that is called from onDestroy, so it fires on every destruction, not
     * only after a close tap.
     */
    var delegate: SyncFobListener? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_fob_sync_bottom, container, false)
        setViews(view)
        setListeners()
        // Must run after setViews, because its observer writes into adapter.
        fetchData()
        return view
    }

    private fun setViews(view: View) {
        close = view.findViewById(R.id.close)
        recyclerView = view.findViewById(R.id.recycler_view)
        activity?.let {
            recyclerView.layoutManager = LinearLayoutManager(it)
            // Starts empty, each cell uses the client_unit_cell layout, and taps come back to
            // onItemClick.
            adapter = RecyclerViewAdapter(ArrayList(), this, R.layout.client_unit_cell)
            recyclerView.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.let {
            // Error callbacks arrive only between onResume and onStop, while device callbacks
            // already start in onStart.
            NokeDeviceController.getInstance(it).setErrorDelegate(this)
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.let {
            NokeDeviceController.getInstance(it).setDelegate(this)
        }
    }

    /**
     * Both the device delegate and the error delegate set in onResume are cleared here.
     */
    override fun onStop() {
        super.onStop()
        activity?.let {
            NokeDeviceController.getInstance(it).setDelegate(null)
            NokeDeviceController.getInstance(it).setErrorDelegate(null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate?.onDismissed()
    }

    private fun setListeners() {
        close.setOnClickListener {
            closeTapped()
        }
    }

    fun closeTapped() {
        // Dismissal is posted to the UI thread, so this method can be called from any thread.
        activity?.runOnUiThread { dismiss() }
    }

    private fun fetchData() {
        activity?.let {
            // The helper's callback may deliver null or a LiveData. The LiveData is observed on
            // the UI thread and tied to viewLifecycleOwner, so observation stops when the view is
            // destroyed.
            DatabaseHelper(it).observeActiveFobs { data ->
                if (data != null) {
                    it.runOnUiThread {
                        data.observe(viewLifecycleOwner) { data ->
                            if (data != null) {
                                adapter.items = data
                                // An empty list, for example after the last record is removed,
                                // dismisses the sheet. A null emission is ignored and keeps the
                                // previous items.
                                if (data.isEmpty()) {
                                    closeTapped()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onItemClick(item: PersistedNokeDevice, position: Int?) {

    }

    override fun didConnect(noke: NokeDevice) {
    }

    override fun didDisconnect(noke: NokeDevice) {
    }

    override fun didDiscover(noke: NokeDevice, type: DeviceType) {
    }

    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {
    }

    override fun didUnlock(noke: NokeDevice) {
        Log.d("TAG", "DID UNLOCK!" + noke.hardwareVersion)
        // The match ignores case, so "2F" becomes "2f" and matches. Devices with other versions
        // stay connected.
        if (noke.hardwareVersion.lowercase().contains("f")) {
            activity?.let { activity ->
                activity.runOnUiThread {
                    //Delay Executed By Handler
                    Handler().postDelayed({
                        NokeDeviceController.getInstance(activity).disconnectDevice(noke)
                    }, 2000)
                }
            }
        }
    }

    override fun didDismissError() {
    }

    override fun showBluetoothErrorDialog(mac: String) {
        activity?.checkLockNoBluetooth(mac)
    }

    override fun showErrorDialog(message: String) {
        activity?.let { activity ->
            activity.runOnUiThread {
                val alertDialog = AlertDialog.Builder(context)
                        .setTitle(R.string.error)
                        .setMessage(message)
                        .setNegativeButton(R.string.ok) { _, _ ->
                        }.create()
                try {
                    // The dialog is skipped if the activity is finishing. A failure to show it,
                    // such as a window token error, is logged instead of crashing.
                    if (!activity.isFinishing) alertDialog.show()
                } catch (e: Exception) {
                    Log.e("DIALOG", "Bad Token Exception")
                }
            }
        }
    }

    override fun showErrorDialog(error: SEError) {
        activity?.errorDialog(error)
    }

    override fun locationAccessNotGranted() {
        (activity as? MainActivity)?.locationAccessRequiredDialog()
    }

    interface SyncFobListener {
        fun onDismissed()
    }
}
