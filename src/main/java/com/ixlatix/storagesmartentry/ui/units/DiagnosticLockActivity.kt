/*
 * Shows a live diagnostics table for the one lock passed in the intent under "device", and
 * connects to that lock when the shared NokeDeviceController reports finding it. onCreate reads
 * the device, builds the row labels and the RecyclerView, then registers this activity as both of
 * the controller's delegates. Controller callbacks write plain string fields, then ask the adapter
 * to redraw on the UI thread; bindData reads the same fields back, row by row. A disconnect resets
 * the fields to "-" and keeps isConnecting set for five seconds, which blocks an immediate
 * reconnect. onDestroy unregisters only where this activity is still the registered delegate.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.DeviceType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.extensions.connectionStateEnum
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.VoltageFormatHelper
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.views.ImageCell
import org.jetbrains.anko.doAsync
import org.json.JSONObject

/**
 * The activity is both the click listener and the data binder handed to its adapter, so the
 * adapter calls bindData for each visible row.
 */
@Suppress("PrivatePropertyName")
class DiagnosticLockActivity: AppCompatActivity(), NokeDeviceController.DiagnosticsDelegate, NokeDeviceController.DeviceControllerDelegate, OnRecyclerViewItemClickListener<String>, DataBinder<String> {

    /**
     * Guards didDiscover so that repeated discovery callbacks for the same lock start only one
     * connection; it is cleared only by the delayed task in didDisconnect.
     */
    var isConnecting = false

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<String>

    /**
     * Set only from the intent in onCreate; didDiscover and didDisconnect compare the reported
     * lock's MAC against it to ignore other locks.
     */
    private var device: PersistedNokeDevice? = null

    /**
     * The labels also act as keys: bindData matches each label against getString of the same
     * resource, so this order is the display order and the labels must be distinct.
     */
    var rows = listOf<String>()

    /**
     * Name and MAC are copied once from the device; the other fields change with controller
     * callbacks.
     */
    var name = ""
    var mac = ""
    var connectionState = ""
    /**
     * "-" is the placeholder shown before diagnostics arrive and again after resetToDefaults.
     */
    var lockState = "-"
    var LEDState = "-"
    var temperature = "-"
    var batteryVoltage = "-"
    var wiredVoltage = "-"
    var interiorMotion = "-"
    var exteriorMotion = "-"
    var batteryChargingControl = "-"
    var batteryChargingStatus = "-"
    var touchSensorState = "-"


    companion object {
        val TAG: String = DiagnosticLockActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_diagnostic_lock)
        title = getString(R.string.lock_diagnostics)

        // Without a "device" extra nothing is set up: no rows, no adapter and no delegate
        // registration.
        if (intent != null && intent.hasExtra("device")) {
            device = intent.getParcelableExtra<PersistedNokeDevice>("device")!!

            if (device != null) {
                name = device!!.name
                mac = device!!.mac
            }

            // Rows must exist before setViews, because the adapter takes the list when it is
            // built; delegates are registered last because their callbacks call
            // adapter.notifyDataSetChanged.
            setRows()
            setViews()
            NokeDeviceController.getInstance(this).diagnosticsDelegate = this
            NokeDeviceController.getInstance(this).delegate = this
        }
    }

    private fun setRows() {
        rows = listOf(
            getString(R.string.name),
            getString(R.string.mac),
            getString(R.string.connection_state),
            getString(R.string.lock_state),
            getString(R.string.led_state),
            getString(R.string.temperature),
            getString(R.string.battery_voltage),
            getString(R.string.wired_voltage),
            getString(R.string.interior_motion),
            getString(R.string.exterior_motion),
            getString(R.string.battery_charging_control),
            getString(R.string.battery_charging_state),
            getString(R.string.touch_sensor_state))
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)

        adapter = RecyclerViewAdapter(rows, this, R.layout.image_cell, this)
        recyclerView.adapter = adapter
    }

    /**
     * Rows are read-only; clicks do nothing.
     */
    override fun onItemClick(item: String, position: Int?) {

    }

    /**
     * Cells that are not ImageCell are skipped. A label that matches no branch keeps only its
     * label text, with the detail and image left as the recycled cell had them.
     */
    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<String>, item: String, position: Int?) {
        (holder.cell as? ImageCell)?.let {
            it.textView.text = item

            when(item) {
                getString(R.string.name) -> {
                    // Cells are recycled, so rows without an icon clear the image explicitly
                    // instead of keeping one from an earlier row.
                    it.image = null
                    it.detailTextView.text = name
                }

                getString(R.string.mac) -> {
                    it.image = null
                    it.detailTextView.text = mac
                }

                getString(R.string.connection_state) -> {
                    it.image = getDrawableHelper(R.drawable.bluetooth)
                    it.detailTextView.text = connectionState
                }

                getString(R.string.lock_state) -> {
                    it.image = getDrawableHelper(R.drawable.lock)
                    it.detailTextView.text = lockState
                }

                getString(R.string.led_state) -> {
                    it.image = getDrawableHelper(R.drawable.led_lighting)
                    it.detailTextView.text = LEDState
                }

                getString(R.string.temperature) -> {
                    it.image = getDrawableHelper(R.drawable.thermometer)
                    it.detailTextView.text = temperature
                }

                getString(R.string.battery_voltage) -> {
                    it.image = getDrawableHelper(R.drawable.battery)
                    // Only an integer string is formatted, for example "3100" goes to
                    // formatVoltage with 3100 and the volts label; the placeholder "-" fails
                    // toIntOrNull and is shown as is.
                    batteryVoltage.toIntOrNull()?.let { voltage ->
                        it.detailTextView.text = VoltageFormatHelper.formatVoltage(voltage, getString(R.string.volts))
                    } ?: run {
                        it.detailTextView.text = batteryVoltage
                    }
                }

                getString(R.string.wired_voltage) -> {
                    it.image = getDrawableHelper(R.drawable.wire)
                    wiredVoltage.toIntOrNull()?.let { voltage ->
                        it.detailTextView.text = VoltageFormatHelper.formatVoltage(voltage, getString(R.string.volts))
                    } ?: run {
                        it.detailTextView.text = wiredVoltage
                    }
                }

                getString(R.string.interior_motion) -> {
                    it.image = getDrawableHelper(R.drawable.move)
                    it.detailTextView.text = interiorMotion
                }

                getString(R.string.exterior_motion) -> {
                    it.image = getDrawableHelper(R.drawable.motion_detector)
                    it.detailTextView.text = exteriorMotion
                }

                getString(R.string.battery_charging_control) -> {
                    it.image = getDrawableHelper(R.drawable.energy)
                    it.detailTextView.text = batteryChargingControl
                }

                getString(R.string.battery_charging_state) -> {
                    it.image = getDrawableHelper(R.drawable.charge)
                    it.detailTextView.text = batteryChargingStatus
                }

                getString(R.string.touch_sensor_state) -> {
                    it.image = getDrawableHelper(R.drawable.touch)
                    it.detailTextView.text = touchSensorState
                }
            }
        }
    }

    // MARK: - DiagnosticsDelegate

    @Suppress("NON_EXHAUSTIVE_WHEN")
    override fun didGetDiagnostics(diagnostics: JSONObject?) {
        // A null diagnostics object changes nothing and triggers no redraw.
        diagnostics?.let {
            // A missing key falls back to "-", which lockState and ledString map to the Unknown
            // string.
            lockState = lockState(it.getOptionalString("lockState") ?: "-")
            LEDState = ledString(it.getOptionalString("ledState") ?: "-")
            // A missing temperature defaults to "0", so it shows as 0°C or 32°F rather than "-"; a
            // non-integer value makes toInt throw NumberFormatException.
            temperature = tempString((it.getOptionalString("temperature") ?: "0").toInt())
            batteryVoltage = it.getOptionalString("batteryVoltage") ?: "-"
            wiredVoltage = it.getOptionalString("wiredVoltage") ?: "-"
            // The four yes/no fields default to "0", so a missing key reads as "No".
            interiorMotion = yesOrNo(it.getOptionalString("interiorMotion") ?: "0")
            exteriorMotion = yesOrNo(it.getOptionalString("exteriorMotion") ?: "0")
            batteryChargingControl = yesOrNo(it.getOptionalString("batteryChargingControl") ?: "0")
            batteryChargingStatus = yesOrNo(it.getOptionalString("batteryChargingStatus") ?: "0")
            touchSensorState = touchSensorString(it.getOptionalString("touchSensorState") ?: "-")

            // The redraw is posted with runOnUiThread, which runs it at once if the callback is
            // already on the UI thread.
            runOnUiThread {
                adapter.notifyDataSetChanged()
            }
        }
    }

    fun lockState(from: String): String {
        return when(from) {
            "locked" -> getString(R.string.Locked)
            "unlocked" -> getString(R.string.Unlocked)
            "open" -> getString(R.string.Open)
            "ugly" -> getString(R.string.Ugly)
            else -> getString(R.string.Unknown)
        }
    }

    fun ledString(from: String): String {
        return when(from) {
            "off" -> getString(R.string.Off)
            "red" -> getString(R.string.Red)
            "green" -> getString(R.string.Green)
            else -> getString(R.string.Unknown)
        }
    }

    /**
     * Any preference value other than "celsius" gives Fahrenheit, using integer math that
     * truncates toward zero: 25 gives 225/5+32 = 77°F, and -3 gives -27/5+32 = -5+32 = 27°F.
     */
    fun tempString(from: Int): String {
        return if (SharedPreferencesHelper(this).temperatureDisplay == "celsius") {
            "${from}\u00B0C"
        }
        else {
            "${((from * 9)/5) + 32}\u00B0F"
        }
    }

    fun touchSensorString(from: String): String {
        return when(from) {
            "touched" -> getString(R.string.touched)
            "notTouched" -> getString(R.string.not_touched)
            else -> getString(R.string.Unknown)
        }
    }

    /**
     * The input must be an integer string or toInt throws; 0 and 1 map to "No" and "Yes", any
     * other number to "Unknown". These words are fixed English text, not string resources.
     */
    fun yesOrNo(from: String): String {
        return when(from.toInt()) {
            0 -> "No"
            1 -> "Yes"
            else -> "Unknown"
        }
    }


    // MARK: - DeviceControllerDelegate

    override fun didDiscover(noke: NokeDevice, type: DeviceType) {
        // The flag is set before the controller calls, so a discovery reported while the
        // connection is starting does not connect a second time.
        if (device != null && noke.mac == device!!.mac && !isConnecting) {
            isConnecting = true
            // Scanning is stopped before connecting to the stored device.
            NokeDeviceController.getInstance(this).stopScanning(this)
            NokeDeviceController.getInstance(this).connectToDevice(device!!, this, NokeDeviceController.RequestType.None)
        }
    }

    override fun didDiscoverNew(noke: NokeDevice, type: DeviceType) {}

    override fun didConnect(noke: NokeDevice) {
        // The stored device's state is updated first, and the label is derived from it; with no
        // device the row shows "-".
        device?.connectionState = noke.connectionStateEnum
        connectionState = device?.getConnectionStateString(this) ?: "-"
        runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    override fun didUnlock(noke: NokeDevice) {}

    override fun didDismissError() {}

    override fun didDisconnect(noke: NokeDevice) {
        Log.w("DIAGNOSTICS", "DID DISCONNECT")
        // Disconnects of other locks are ignored and leave isConnecting unchanged.
        if (device != null && noke.mac == device!!.mac) {
            resetToDefaults()
            runOnUiThread {
                adapter.notifyDataSetChanged()
            }
            // isConnecting stays true for 5000 ms after a disconnect, so discoveries in that
            // window do not trigger a reconnect. The delay runs on the main looper, whichever
            // thread tells of the disconnect.
            Handler(Looper.getMainLooper()).postDelayed({
                // Allow the lock to be connected again after the delay
                doAsync {
                    isConnecting = false
                }
            }, 5000)
        }
    }

    /**
     * Clears every diagnostic field but keeps name and MAC, and marks the connection as
     * disconnected.
     */
    fun resetToDefaults() {
        connectionState = getString(R.string.disconnected)
        lockState = "-"
        LEDState = "-"
        temperature = "-"
        batteryVoltage = "-"
        wiredVoltage = "-"
        interiorMotion = "-"
        exteriorMotion = "-"
        batteryChargingControl = "-"
        batteryChargingStatus = "-"
        touchSensorState = "-"
        runOnUiThread {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Errors get the delegate interface's default handling; no row changes.
     */
    override fun didError(device: NokeDevice?, e: SEError?) {
        super.didError(device, e)
    }

    /**
     * The identity checks leave alone a delegate that another screen registered after this one, so
     * closing this activity cannot cut off that screen's callbacks.
     */
    override fun onDestroy() {
        val controller = NokeDeviceController.getInstance(this)
        if (controller.diagnosticsDelegate === this) controller.diagnosticsDelegate = null
        if (controller.delegate === this) controller.delegate = null
        super.onDestroy()
    }
}
