/*
 * Shows and edits the settings of one lock as a single-section list with one row per setting,
 * followed by a resend button row. onCreate reads the device from the intent and looks up its unit
 * in the local database to decide which rows appear, then builds the adapter and fetches the
 * settings from the server. Those settings are kept in one shared JSONObject. Every cell binds
 * from it, and every edit writes one key into it and then sends the whole object back. Setup must
 * run in order: the device is assigned first, then the rows, then the adapter, and only then the
 * fetch, because later steps read what earlier ones set.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getOptionalBoolean
import com.ixlatix.storagesmartentry.extensions.getOptionalInt
import com.ixlatix.storagesmartentry.extensions.getOptionalJsonObject
import com.ixlatix.storagesmartentry.extensions.toast
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.views.AccessoryTappedDelegate
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.ButtonCell
import com.ixlatix.storagesmartentry.views.ButtonTappedDelegate
import com.ixlatix.storagesmartentry.views.DetailCell
import com.ixlatix.storagesmartentry.views.DetailCellDelegate
import com.ixlatix.storagesmartentry.views.SliderCell
import com.ixlatix.storagesmartentry.views.SwitchCell
import org.json.JSONObject

class LockSettingsActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, DetailCellDelegate, SliderCell.SliderCellDelegate, SwitchCell.SwitchCellDelegate, ButtonTappedDelegate, AccessoryTappedDelegate {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeContainer: SwipeRefreshLayout
    /**
     * View type codes. viewType returns one for each position, viewHolder inflates the matching
     * cell, and bindData relies on the cast to that cell succeeding.
     */
    var DETAIL_CELL = 0
    val SWITCH_CELL = 1
    val SLIDER_CELL = 2
    val BUTTON_CELL = 3
    /**
     * Order here defines row positions. It stays empty until setRows runs, and the position equal
     * to its size is the button row.
     */
    private var rows: List<LockSetting> = emptyList()
    private lateinit var device: PersistedNokeDevice
    /**
     * Replaced wholesale by fetchSettings and mutated in place by edits. Until the fetch succeeds
     * it is empty, so cells show 0 or false.
     */
    private var settings = JSONObject()
    private lateinit var adapter: SectionedAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock_settings)

        recyclerView = findViewById(R.id.recycler_view)

        swipeContainer = findViewById(R.id.swipe_container)
        // Placeholder so a pull before the device is known only stops the spinner; it is replaced
        // once the unit lookup completes.
        swipeContainer.setOnRefreshListener { swipeContainer.isRefreshing = false }

        // With no device extra, nothing below runs, so no adapter is ever attached and refresh
        // does nothing.
        intent.getParcelableExtra<PersistedNokeDevice>("device")?.let {
            // device must be assigned before setRows, which reads its hardware version, and the
            // adapter must exist before fetchSettings notifies it.
            DatabaseHelper(this).fetchUnitByUUID(it.unitUUID) { unitDevice ->
                device = it
                // A missing unit, or a null exit flag, is treated as not an exit unit.
                setRows(unitDevice?.unit?.isExit == true)
                setAdapter()
                fetchSettings(it.uuid)
                swipeContainer.setOnRefreshListener { fetchSettings(it.uuid) }
            }
        }
    }

    private fun setRows(exit: Boolean) {
        // A null hardware version is passed as an empty string.
        rows = LockSetting.settings(device.hwVersionString ?: "", exit)
    }

    private fun setAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SectionedAdapter(this, this)
        recyclerView.adapter = adapter
    }

    private fun updateLockSettings(completion: (() -> Unit)? = null) {
        // Sends the entire settings object, not just the key that changed.
        ApiClient(this).setLockSettings(settings) { jsonException ->
            jsonException?.let { errorDialog(it) }
            // Runs after either outcome, including after an error dialog.
            completion?.invoke()
        }
    }

    override fun numberOfSections(): Int = 1

    /**
     * One extra row for the resend button; for example, 5 settings give rows 0 to 4 plus the
     * button at row 5.
     */
    override fun numberOfRows(inSection: Int): Int = rows.count() + 1

    /**
     * The button check comes first, so rows is never indexed at its own size.
     */
    override fun viewType(indexPath: IndexPath): Int = if (indexPath.row == rows.count()) BUTTON_CELL else when (rows[indexPath.row]) {
        LockSetting.fireTime, LockSetting.capFireVoltage -> DETAIL_CELL
        LockSetting.radioStrength, LockSetting.bleTxPower -> SLIDER_CELL
        else -> SWITCH_CELL
    }

    /**
     * Any code other than slider, switch or button falls through to a DetailCell, which covers
     * DETAIL_CELL.
     */
    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return when (viewType) {
            SLIDER_CELL -> {
                val view = layoutInflater.inflate(R.layout.slider_cell, parent, false)
                SliderCell(view)
            }
            SWITCH_CELL -> {
                val view = layoutInflater.inflate(R.layout.switch_cell, parent, false)
                SwitchCell(view)
            }
            BUTTON_CELL -> {
                val view = layoutInflater.inflate(R.layout.button_cell, parent, false)
                ButtonCell(view, getString(R.string.resend_settings))
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.detail_cell, parent, false)
                DetailCell(view)
            }
        }
    }

    /**
     * Holders are cast with as?, so a holder of the wrong type is simply left unbound.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        if (indexPath.row == rows.count()) {
            (holder as? ButtonCell)?.let {
                it.setEnabled(true)
                it.setDelegate(this)
            }
        } else {
            val lockSetting = rows[indexPath.row]
            when (lockSetting) {
                LockSetting.fireTime, LockSetting.capFireVoltage -> {
                    (holder as? DetailCell)?.let {
                        it.setAccessoryType(AccessoryType.Info, indexPath, this)
                        it.setup(lockSetting.rawValue, lockSetting.title(),
                                "${settings.getOptionalInt(lockSetting.rawValue) ?: 0}", this)
                        it.editable = true
                        it.editText.inputType = InputType.TYPE_CLASS_NUMBER
                    }
                }
                LockSetting.wakeOnMotion, LockSetting.chargeCapOnWake, LockSetting.lockLights,
                LockSetting.ignoreLockStatus, LockSetting.ignoreSchedules, LockSetting.entryMotionMode,
                LockSetting.logMotionEvents, LockSetting.timeNotSetFailSecure,
                LockSetting.ignoreAccessCodesLeadingZeros -> {
                    (holder as? SwitchCell)?.let {
                        it.setAccessoryType(AccessoryType.Info, indexPath, this)
                        it.textView.text = lockSetting.title()
                        // A missing key shows the switch as off.
                        it.setup(settings.getOptionalBoolean(lockSetting.rawValue) ?: false)
                        it.setDelegate(this, lockSetting.rawValue)
                    }
                }
                LockSetting.radioStrength, LockSetting.bleTxPower -> {
                    (holder as? SliderCell)?.let {
                        it.setAccessoryType(AccessoryType.Info, indexPath, this)
                        it.textView.text = lockSetting.title()
                        // A missing key puts the slider at 0.
                        it.cellSlider.progress = settings.getOptionalInt(lockSetting.rawValue) ?: 0
                        it.setup(lockSetting.minValue(), lockSetting.maxValue())
                        it.setDelegate(this, lockSetting.rawValue)
                    }
                }
            }
        }
    }

    private fun displayError(message: String) {
        val alert: AlertDialog = AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ -> }
                .create()
        alert.show()
    }

    /**
     * title holds the key that bindData passed as the first argument to DetailCell.setup, and it
     * is looked up as a LockSetting by name. For example, fireTime "300" exceeds 255, and "-1" or
     * "abc" also fail. Each rejection shows an error, and the list is rebound so the field reverts
     * to the stored value. "200" is stored as an Int and sent.
     */
    override fun saveTapped(title: String, value: String) {
        val number = value.toIntOrNull()
        if (number == null || number < 0 || number > LockSetting.valueOf(title).maxValue()) {
            displayError(getString(R.string.value_outside_range))
            adapter.notifyDataSetChanged()
        } else {
            settings.put(title, number)
            updateLockSettings()
        }
    }

    /**
     * No range check here; the value is written as given and the whole object is resent.
     */
    override fun sliderValueChanged(key: String, value: Int) {
        settings.put(key, value)
        updateLockSettings()
    }

    override fun switchValueChanged(key: String, value: Boolean, indexPath: IndexPath?) {
        settings.put(key, value)
        updateLockSettings()
    }

    /**
     * The callback ends with runOnUiThread for UI work, while the settings object itself is
     * replaced on the callback's own thread.
     */
    private fun fetchSettings(lockUUID: String) {
        ApiClient(this).getLockSettings(lockUUID) { exception, result ->
            if (exception == null) {
                try {
                    // A response without a "data" object leaves an empty settings object, so every
                    // row shows its default.
                    settings = JSONObject(result).getOptionalJsonObject("data")
                            ?: JSONObject()
                    runOnUiThread {
                        swipeContainer.isRefreshing = false
                        adapter.notifyDataSetChanged()
                    }
                } catch (e: Exception) {
                    // Any parse failure is logged and reported with a generic retry message; the
                    // previous settings object is kept.
                    Log.e(TAG, "JSON ERROR: $e")
                    runOnUiThread {
                        swipeContainer.isRefreshing = false
                        displayError(getString(R.string.error_try_later))
                    }
                }
            } else {
                runOnUiThread { swipeContainer.isRefreshing = false }
                errorDialog(exception)
            }
        }
    }

    /**
     * Localized label for each setting, used both as the cell text and as the info dialog title.
     */
    private fun LockSetting.title(): String = when (this) {
        LockSetting.fireTime -> getString(R.string.fire_time)
        LockSetting.capFireVoltage -> getString(R.string.capacitor_fire_voltage)
        LockSetting.wakeOnMotion -> getString(R.string.wake_on_motion)
        LockSetting.chargeCapOnWake -> getString(R.string.charge_capacitor_on_wake)
        LockSetting.lockLights -> getString(R.string.lock_lights)
        LockSetting.ignoreLockStatus -> getString(R.string.ignore_lock_state)
        LockSetting.ignoreSchedules -> getString(R.string.ignore_schedules)
        LockSetting.entryMotionMode -> getString(R.string.entry_motion_mode)
        LockSetting.logMotionEvents -> getString(R.string.log_motion_events)
        LockSetting.timeNotSetFailSecure -> getString(R.string.time_not_set_access)
        LockSetting.ignoreAccessCodesLeadingZeros -> getString(R.string.ignore_leading_zeros)
        LockSetting.radioStrength -> getString(R.string.radio_strength)
        LockSetting.bleTxPower -> getString(R.string.bt_transmit_power)
    }

    /**
     * Localized help text shown by accessoryTapped when a row's info accessory is tapped.
     */
    private fun LockSetting.tooltip(): String = when (this) {
        LockSetting.fireTime -> getString(R.string.fire_time_tooltip)
        LockSetting.capFireVoltage -> getString(R.string.capacitor_fire_voltage_tooltip)
        LockSetting.wakeOnMotion -> getString(R.string.wake_on_motion_tooltip)
        LockSetting.chargeCapOnWake -> getString(R.string.charge_capacitor_on_wake_tooltip)
        LockSetting.lockLights -> getString(R.string.lock_lights_tooltip)
        LockSetting.ignoreLockStatus -> getString(R.string.ignore_lock_state_tooltip)
        LockSetting.ignoreSchedules -> getString(R.string.ignore_schedules_tooltip)
        LockSetting.entryMotionMode -> getString(R.string.entry_motion_mode_tooltip)
        LockSetting.logMotionEvents -> getString(R.string.log_motion_events_tooltip)
        LockSetting.timeNotSetFailSecure -> getString(R.string.time_not_set_access_tooltip)
        LockSetting.ignoreAccessCodesLeadingZeros -> getString(R.string.ignore_leading_zeros_tooltip)
        LockSetting.radioStrength -> getString(R.string.radio_strength_tooltip)
        LockSetting.bleTxPower -> getString(R.string.bt_transmit_power_tooltip)
    }

    /**
     * Both branches return 0, so every lower bound is 0.
     */
    private fun LockSetting.minValue(): Int = when (this) {
        LockSetting.radioStrength, LockSetting.bleTxPower -> 0
        else -> 0
    }

    /**
     * Upper bound used by the sliders and by saveTapped. Switch settings fall to 0 but never
     * consult it.
     */
    private fun LockSetting.maxValue(): Int = when (this) {
        LockSetting.radioStrength, LockSetting.bleTxPower -> 6
        LockSetting.capFireVoltage -> 50
        LockSetting.fireTime -> 255
        else -> 0
    }

    /**
     * Resends the current settings object unchanged; the toast comes from the completion, so it
     * appears after the call returns whatever its outcome.
     */
    override fun buttonTapped() {
        updateLockSettings { runOnUiThread { toast(getString(R.string.lock_settings_resent)) } }
    }

    /**
     * Only setting rows get an info accessory in bindData, so indexPath.row is always within rows
     * here.
     */
    override fun accessoryTapped(indexPath: IndexPath) {
        val lockSetting = rows[indexPath.row]
        basicDialog(lockSetting.title(), lockSetting.tooltip())
    }

    /**
     * Row taps do nothing; all interaction goes through cell controls and accessories.
     */
    override fun itemTapped(indexPath: IndexPath) { }

    companion object {
        /**
         * Log tag used for the JSON parse error.
         */
        val TAG: String = LockSettingsActivity::class.java.simpleName
    }

}
