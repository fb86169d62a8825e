/*
 * Shows a live list of nearby fobs found by the shared NokeDeviceController scanner, and opens
 * FobLookupActivity for the fob the user taps. onStart registers this activity as the controller's
 * delegate and starts scanning. Discovery callbacks add each device whose hardwareVersion contains
 * "F" to the fobs list, or update the signal strength of one already listed, then tell the adapter
 * what changed. The sort button reorders the list by rssi, strongest first. onStop stops scanning
 * and empties the list, so each visit starts from an empty list.
 */
package com.ixlatix.storagesmartentry.ui.fobs

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlin.math.abs

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.DeviceType

class FobLookupScannerActivity : AppCompatActivity(), NokeDeviceController.DeviceControllerDelegate, OnRecyclerViewItemClickListener<NokeDevice> {

    companion object {
        val TAG: String = FobLookupScannerActivity::class.java.simpleName
    }

    private lateinit var sortBtn: ImageView
    private lateinit var wakeFobInstructions: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<NokeDevice>

    /**
     * The adapter made in setViews wraps this same list, so every change here must be followed by
     * a notify call for the rows to match.
     */
    private val fobs = mutableListOf<NokeDevice>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fob_lookup_scanner)
        setViews()
    }

    /** Scanning runs while the screen is started; onStop stops it. */
    override fun onStart() {
        super.onStart()
        // The delegate is set before scanning starts so the discovery callbacks arrive here.
        NokeDeviceController.getInstance(this).delegate = this
        NokeDeviceController.getInstance(this).startScanningForAllDevices()
    }

    override fun onBackPressed() {
        NokeDeviceController.getInstance(this).stopScanningForAllDevices()
        super.onBackPressed()
    }

    fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RecyclerViewAdapter(fobs, this, R.layout.scan_device_cell)
        recyclerView.adapter = adapter
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        sortBtn = findViewById(R.id.sort_button)
        wakeFobInstructions = findViewById(R.id.instructions_tv)

        sortBtn.setOnClickListener {
            sortList()
        }
    }

    private fun sortList() {
        if (fobs.size > 1) {
            // Higher rssi comes first, so -40 ranks above -70. Fobs found later are appended at
            // the end until the button is pressed again.
            fobs.sortByDescending { it.rssi }
        }
        adapter.notifyDataSetChanged()
    }

    private fun resetList() {
        fobs.clear()
        adapter.notifyDataSetChanged()
    }

    override fun didDiscover(noke: NokeDevice, type: DeviceType) {
        Log.d(TAG, "did discover")

        if (noke.hardwareVersion.contains("F")) {
            // Devices are matched by NokeDevice equality. A known fob keeps its list slot, and
            // only its rssi is refreshed.
            if (!fobs.contains(noke)) {
                fobs.add(noke)
                adapter.notifyDataSetChanged()
            } else {
                val index = fobs.indexOf(noke)
                val currentFob = fobs[index]
                val old = currentFob.rssi
                currentFob.rssi = noke.rssi


                // A row is redrawn only when the signal moves by more than 5. For example, -60 to
                // -63 updates the stored value without a redraw, while -60 to -67 redraws the row.
                if (abs(old - currentFob.rssi) > 5) {
                    adapter.notifyItemChanged(index)
                }
            }
        }

        // The wake-fob instructions stay visible while no fob is listed. Only this callback
        // changes their visibility.
        wakeFobInstructions.visibility = if (fobs.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {
        if (noke.hardwareVersion.contains("F")) {
            if (!fobs.contains(noke)) {
                fobs.add(noke)
                adapter.notifyDataSetChanged()
            } else {
                val index = fobs.indexOf(noke)
                val currentFob = fobs[index]
                val old = currentFob.rssi
                currentFob.rssi = noke.rssi

                if (abs(old - currentFob.rssi) > 5) {
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    override fun onItemClick(item: NokeDevice, position: Int?) {
        val intent = Intent(this, FobLookupActivity::class.java)
        // Only the MAC is passed to the lookup screen, under the key "mac".
        intent.putExtra("mac", item.mac)
        startActivity(intent)
    }

    override fun onStop() {
        super.onStop()
        NokeDeviceController.getInstance(this).stopScanning(this)
        // Clearing here means stale devices are not shown when the screen returns; onStart
        // rebuilds the list from fresh discoveries.
        resetList()
    }

    /**
     * The connection, unlock and error callbacks are required by the delegate interface. This
     * screen only lists devices, so they are left empty.
     */
    override fun didConnect(noke: NokeDevice) {
    }
    override fun didDisconnect(noke: NokeDevice) {
    }
    override fun didUnlock(noke: NokeDevice) {
    }
    override fun didDismissError() {
    }
}
