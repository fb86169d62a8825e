/*
 * Lists nearby lock devices reported by a Bluetooth scan controller and sends the user on to add
 * or replace one, either by tapping a listed device or by scanning a QR code. onCreate reads the
 * mode and the intent extras. onResume makes this activity the controller's delegate and starts
 * scanning. Each didDiscover callback filters the device, then adds it to devices or updates its
 * signal strength. A search query narrows devices into searchResults, which the adapter shows and
 * the sort button orders by signal. When the caller wants a result or a device is being replaced,
 * child screens are started for a result, and their outcome is passed back before finishing.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.ui.qrscanner.ScanQrActivity
import com.ixlatix.storagesmartentry.ui.units.AddLockActivity

class ScanLockActivity : AppCompatActivity(), NokeDeviceController.DeviceControllerDelegate, OnRecyclerViewItemClickListener<NokeDevice>, SearchView.OnQueryTextListener {
    companion object {
        /**
         * Request code for the add screen when deviceToRemove is set; a successful result is
         * passed straight back to this activity's caller.
         */
        val REPLACE_DEVICE  = 11
        /**
         * Request code for the QR scanner in replacement mode; its result carries "mac" and
         * "hwVersion" extras that are then sent on to the add screen.
         */
        val ACTIVITY_RESULT_QR = 15
        val TAG: String = ScanLockActivity::class.java.simpleName
    }

    /**
     * Add lets a tapped device or the QR link open the add screen and hides already-added devices;
     * Scan only lists devices.
     */
    enum class ScanType {
        Add,
        Scan
    }


    private var scanType: ScanType = ScanType.Scan

    private var searchText = ""
    private lateinit var searchView: SearchView
    private lateinit var adapter: RecyclerViewAdapter<NokeDevice>


    /**
     * Every device that passed the filters in didDiscover. searchResults is either this same list
     * (empty query) or a filtered copy of it.
     */
    private val devices: MutableList<NokeDevice> = ArrayList()
    private var searchResults: MutableList<NokeDevice> = ArrayList()

    private var fromHome = false
    private var unitName: String? = null
    private var deviceCount = 0
    private var setResult = false

    private lateinit var sortBtn: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var qrText: TextView
    private var searchActive = false
    private var bulkUpload = false
    private var deviceToRemove: PersistedNokeDevice? = null

    private var onlyKeypads = false
    private var hideKeypads = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_lock)
        // The "mode" extra must be exactly "Add" or "Scan", because valueOf throws on any other
        // name; a missing extra keeps the Scan default.
        val type = intent.getStringExtra("mode")?.let { ScanType.valueOf(it) }
        type?.let {
            scanType = it
        }
        setViews()
        setListeners()

        intent?.let {
            if(it.hasExtra("bulkUpload")) {
                bulkUpload = intent.getBooleanExtra("bulkUpload", false)
            }
            if(it.hasExtra("deviceToRemove")) {
                deviceToRemove = intent.getParcelableExtra("deviceToRemove")
            }
            if(it.hasExtra("unitName")) {
                unitName = intent.getStringExtra("unitName")
            }

            if(it.hasExtra("fromHome")) {
                fromHome = intent.getBooleanExtra("fromHome", false)
            }
            // Unlike the extras above, these are read without a hasExtra check and fall back to 0
            // or false.
            deviceCount = intent.getIntExtra("deviceCount", 0)
            setResult = intent.getBooleanExtra("setResult", false)
            onlyKeypads = intent.getBooleanExtra("onlyKeypads", false)
            hideKeypads = intent.getBooleanExtra("hideKeypads", false)
        }

        val preferenceHelper = SharedPreferencesHelper(this)
        if (!preferenceHelper.hasSeenUcTutorial) {
            // showUcTutorial stores the seen flag itself, so this hint appears only on the first
            // visit.
            showUcTutorial()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("KPAD", "SCAN LOCK ACTIVITY RESULT: $data, request code: $requestCode result code: $resultCode")
        if(resultCode == RESULT_OK) {
            // A replacement finished in the add screen, so the same result code is passed back and
            // this screen closes.
            if(requestCode == REPLACE_DEVICE) {
                setResult(resultCode)
                finish()
            } else if (requestCode == ACTIVITY_RESULT_QR) {
                // The add screen opens only when the scanner returned both a MAC and a hardware
                // version; if either is null, nothing happens.
                data?.let {
                    val macAddress = it.getStringExtra("mac")
                    macAddress?.let { mac ->
                        val hardwareVersion = it.getStringExtra("hwVersion")
                        hardwareVersion?.let { version ->
                            showAddLockActivity(mac, version)
                        }
                    }
                }
            } else if(requestCode == 200) {
                setResult(resultCode, data)
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The delegate is set before scanning starts, so discoveries from this scan reach
        // didDiscover here.
        NokeDeviceController.getInstance(this).delegate = this
        NokeDeviceController.getInstance(this).startScanningForAllDevices()
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("FAILED HARDWARE", "ON DESTROY")
    }

    fun setViews() {
        qrText = findViewById(R.id.scan_qr_code)
        recyclerView = findViewById(R.id.recycler_view)
        searchView = findViewById<SearchView>(R.id.search_view)

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RecyclerViewAdapter(searchResults, this, R.layout.scan_device_cell)
        recyclerView.adapter = adapter
        val animator = recyclerView.itemAnimator
        (animator as SimpleItemAnimator).supportsChangeAnimations = false

        sortBtn = findViewById(R.id.sort_button)

        if(scanType == ScanType.Scan) {
            qrText.visibility = View.GONE
        } else {
            qrText.visibility = View.VISIBLE
        }
    }

    private fun setListeners() {
        searchView.setOnQueryTextListener(this)
        qrText.setOnClickListener {
            showQrScanner()
        }
        sortBtn.setOnClickListener {
            sortList()
        }
    }

    /**
     * Sorts by rssi, highest (strongest) first. When the query is empty, searchResults is the
     * devices list itself, so that list gets reordered too.
     */
    private fun sortList() {
        if(searchResults.size > 1) {
            searchResults.sortByDescending {
                it.rssi
            }
        }
        adapter.setItems(searchResults)
    }

    /**
     * Called from onStop, so devices found before a pause are dropped and the list is rebuilt from
     * fresh discoveries after onResume.
     */
    private fun resetList() {
        devices.clear()
        filterDevices()
        adapter.notifyDataSetChanged()
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        searchText = newText ?: ""
        filterDevices()
        return true
    }

    private fun filterDevices() {
        // Name and MAC are both matched case-insensitively as substrings; for example, a query
        // "ab" keeps a device whose MAC contains "AB". An empty query reuses devices directly
        // instead of copying it.
        searchResults = if (searchText == "") {
            devices
        } else {
            devices.filter {
                (it.name.lowercase().contains(searchText.lowercase()) || it.mac.lowercase().contains(searchText.lowercase()))
            }.toMutableList()
        }
        // searchResults is replaced by a new list reference, so the adapter has to be given it
        // again here.
        adapter.setItems(searchResults)
    }

    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {

    }

    override fun didDiscover(noke: NokeDevice, type: DeviceType) {
        // With onlyKeypads, any hardware version without "K" is skipped; with hideKeypads, any
        // version containing "K" is skipped.
        if(onlyKeypads && !noke.hardwareVersion.contains("K")) {
            return
        }

        if(hideKeypads && noke.hardwareVersion.contains("K")) {
            return
        }

        // Outside plain scan mode, added devices and "F" hardware are not listed
        if( (noke.isAdded || noke.hardwareVersion.contains("F")) && scanType != ScanType.Scan) {
            return
        }

        // Membership relies on NokeDevice equality. A device seen again only has its rssi
        // refreshed, which keeps its row position stable.
        if (!devices.contains(noke)) {
            devices.add(noke)
            filterDevices()
        } else {
            val oldIndex = devices.indexOf(noke)
            val old = devices[oldIndex]
            val oldRSSI = old.rssi
            old.rssi = noke.rssi
            // Only a device that is visible under the current filter has its row refreshed; index
            // is -1 when the query hides it.
            val index = searchResults.indexOf(noke)
            if(((oldRSSI - old.rssi) < 5 || (oldRSSI - old.rssi) > 5) && index != -1) {
                searchResults[index].rssi = noke.rssi
                adapter.notifyItemChanged(index)
            }
        }
    }

    override fun didConnect(noke: NokeDevice) {

    }

    override fun didDisconnect(noke: NokeDevice) {

    }

    override fun didUnlock(noke: NokeDevice) {

    }

    override fun onItemClick(item: NokeDevice, position: Int?) {
        // Taps do nothing in Scan mode. In Add mode, hardware versions containing "4K" are sent to
        // the QR flow through an error dialog.
        if(scanType == ScanType.Add) {
            if (item.hardwareVersion.contains("4K")) {
                basicDialog(
                    getString(R.string.error),
                    getString(R.string.keypad_must_be_added_through_qr_code)
                )
            } else {
                showAddLockActivity(item)
            }
        }
    }

    override fun didDismissError() {

    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "PAUSE")
    }

    override fun onStop() {
        super.onStop()
        // Scanning stops whenever the screen is no longer visible, including while a child
        // activity started from here is in front.
        NokeDeviceController.getInstance(this).stopScanning(this)
        resetList()
    }

    private fun showAddLockActivity(noke: NokeDevice) {
        val intent = Intent(this, AddLockActivity::class.java)
        intent.putExtra("mac", noke.mac)
        intent.putExtra("type", noke.hardwareVersion)
        intent.putExtra("fromHome", fromHome)
        intent.putExtra("deviceToRemove", deviceToRemove)
        intent.putExtra("deviceCount", deviceCount)
        unitName?.let {
            intent.putExtra("unitName", unitName)
        }

        // Routing order matters: setResult takes precedence over replacement, and only the two
        // result cases come back through onActivityResult.
        if(setResult) {
            intent.putExtra("setResult", setResult)
            startActivityForResult(intent, 200)
        } else if (deviceToRemove != null) {
            startActivityForResult(intent, REPLACE_DEVICE)
        } else {
            startActivity(intent)
        }
    }

    /**
     * Same routing as the NokeDevice version above, used when the MAC and version come from a QR
     * scan rather than a listed device.
     */
    private fun showAddLockActivity(mac: String, hardwareVersion: String) {
        val intent = Intent(this, AddLockActivity::class.java)
        intent.putExtra("mac", mac)
        intent.putExtra("type", hardwareVersion)
        intent.putExtra("fromHome", fromHome)
        intent.putExtra("deviceToRemove", deviceToRemove)
        intent.putExtra("deviceCount", deviceCount)
        unitName?.let {
            intent.putExtra("unitName", unitName)
        }

        if(setResult) {
            intent.putExtra("setResult", setResult)
            startActivityForResult(intent, 200)
        } else if (deviceToRemove != null) {
            startActivityForResult(intent, REPLACE_DEVICE)
        } else {
            startActivity(intent)
        }
    }

    private fun showQrScanner() {
        val intent = Intent(this, ScanQrActivity::class.java)
        intent.putExtra("bulkUpload", bulkUpload)
        intent.putExtra("scanType", "unit")
        intent.putExtra("setResult", setResult)
        intent.putExtra("deviceCount", deviceCount)

        // fromHome is sent to the scanner only when a unit name is present.
        unitName?.let {
            intent.putExtra("unitName", unitName)
            intent.putExtra("fromHome", fromHome)
        }

        // When setResult is set, the scanner's result returns under code 200 and is forwarded. In
        // replacement mode, setQRResult asks the scanner to return the scanned MAC and version
        // under ACTIVITY_RESULT_QR.
        if (setResult) {
            startActivityForResult(intent, 200)
        } else if (deviceToRemove != null) {
            intent.putExtra("setQRResult", true)
            startActivityForResult(intent, ACTIVITY_RESULT_QR)
        } else {
            startActivity(intent);
        }

    }

    private fun showUcTutorial() {
        // The flag is saved before the dialog appears, so dismissing it in any way still counts as
        // seen.
        SharedPreferencesHelper(this).hasSeenUcTutorial = true
        AlertDialog.Builder(this).setMessage(R.string.check_bt_strength)
                .setPositiveButton(R.string.ok, { dialog, _ ->

                }).create().show()
    }
}
