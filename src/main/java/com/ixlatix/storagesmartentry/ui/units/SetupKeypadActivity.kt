/*
 * Collects the details of a new gate keypad in a one-section form and sends them to the server to
 * create it. The JSONObject keypadData is the shared state. onCreate seeds it from the launching
 * intent, the form and switch delegates write typed values into it, and picker results from
 * SelectItemActivity write the chosen keys. saveKeypad then posts it. The list is built only after
 * SiteHelper.selectedSite delivers the current site, and the rows list drives both the view type
 * and the binding of every row. On success the activity either returns the new uuid to its caller
 * or opens MainActivity, depending on the setResult extra.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getOptionalBoolean
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.FormItem
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.views.ButtonCell
import com.ixlatix.storagesmartentry.views.ButtonTappedDelegate
import com.ixlatix.storagesmartentry.views.FormCell
import com.ixlatix.storagesmartentry.views.SetupUnitHeaderCell
import com.ixlatix.storagesmartentry.views.SwitchCell

import org.json.JSONObject

/**
 * Serves as its own adapter data source and as delegate for the switch, button and form cells, so
 * each cell edit is written into keypadData here.
 */
class SetupKeypadActivity() : AppCompatActivity(), AdapterDataSource, SwitchCell.SwitchCellDelegate, ButtonTappedDelegate, FormCell.FormCellDelegate {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SectionedAdapter
    /**
     * Kept apart from keypadData because the request stores only the zone UUID while the form
     * shows the name; when this is null the form shows the default zone string.
     */
    private var zoneName: String? = null
    private var dialog: KProgressHUD? = null
    /**
     * Holds the most recently bound save button, so requiredFieldDidChange can toggle it without
     * rebinding the list.
     */
    private var buttonCell: ButtonCell? = null
    /**
     * Request body for createKeypad; its keys match the rows entries, so one row key addresses
     * both the form field and the JSON value.
     */
    private var keypadData = JSONObject()
    private var currentSite: SESite? = null
    /**
     * True when the caller expects a result carrying the new uuid instead of being sent to
     * MainActivity.
     */
    private var setResult = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setup_keypad)

        // Defaults for location, type and isExit let those rows show values before the user picks
        // anything. With org.json, putting a null value removes the key, so a missing serial, mac
        // or hwVersion extra leaves that key out of the request.
        intent?.let { intent ->
            setResult = intent.getBooleanExtra("setResult", false)
            keypadData.put("serial", intent.getStringExtra("serial"))
            keypadData.put("keypadMac", intent.getStringExtra("mac"))
            keypadData.put("installLocation", "unknown")
            keypadData.put("type", "gate")
            keypadData.put("accessType", "site")
            keypadData.put("hwVersion", intent.getStringExtra("hwVersion"))
            keypadData.put("isExit", false)
        }

        // recyclerView and adapter are lateinit and are assigned only inside this callback, after
        // the site is known.
        SiteHelper.selectedSite(this, false) { site: SESite ->
            this.currentSite = site
            setViews()
            setAdapter()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only results from selectItem; the selectType extra says which picker answered.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_TYPE && data != null) {
            val selectType = data.getStringExtra("selectType")
            if (selectType == SelectType.Zone.name) {
                this.zoneName = data.getStringExtra("selectedZoneName")
                this.keypadData.put("zoneUUID", data.getStringExtra("selectedZoneUUID"))
            } else if (selectType == SelectType.Location.name) {
                // The picker returns a localized label, which is mapped back to a server key. For
                // example, the R.string.outdoor text becomes "outdoor". An unrecognized label maps
                // to null, which removes installLocation.
                this.keypadData.put("installLocation", locationServerKey(data.getStringExtra("selectedLocation")))
            } else if (selectType == SelectType.Hardware.name) {
                this.keypadData.put("type", data.getStringExtra("selectedType"))
            }

            // Rebinds every row so formItem re-reads keypadData and zoneName.
            this.adapter.notifyDataSetChanged()
        }
    }

    private fun setViews() {
        this.recyclerView = findViewById(R.id.recycler_view)
    }

    private fun setAdapter() {
        this.adapter = SectionedAdapter(this, this)
        this.recyclerView.layoutManager = LinearLayoutManager(this)
        this.recyclerView.adapter = this.adapter
    }

    /**
     * Save becomes available once keypadName has a value, which is the only required field.
     */
    private fun isSaveEnabled(): Boolean {
        return keypadData.getOptionalString("keypadName") != null
    }

    /**
     * Describes the form field for a row key. Rows that are not form fields ("header", "isExit",
     * "save") get null, and bindData skips them.
     */
    private fun formItem(row: String): FormItem? {

        when (row) {
            "keypadName" -> {
                return FormItem(
                    row,
                    getString(R.string.name),
                    keypadData.getOptionalString(row),
                    hint = getString(R.string.name),
                    keyboardType = InputType.TYPE_TEXT_FLAG_CAP_WORDS,
                    required = true
                )
            }

            "keypadMac" -> {
                // Shows the MAC from the intent read-only.
                return FormItem(
                    row,
                    getString(R.string.mac),
                    keypadData.getOptionalString(row),
                    required = false,
                    enabled = false
                )
            }

            "comments" -> {
                return FormItem(
                    row,
                    getString(R.string.comments),
                    keypadData.getOptionalString(row),
                    required = false,
                    usesTextView = true
                )
            }

            "type" -> {
                // Shows the localized label of the stored key. For example, the default "gate"
                // displays R.string.gate.
                return FormItem(
                    row,
                    getString(R.string.device_type),
                    localizedDeviceType(keypadData.getOptionalString(row)),
                    required = false
                )
            }

            "installLocation" -> {
                return FormItem(
                    row,
                    getString(R.string.location),
                    localizedLocation(keypadData.getOptionalString(row)),
                    required = false
                )
            }

            "zoneUUID" -> {
                return FormItem(
                    row,
                    getString(R.string.zone),
                    this.zoneName ?: getString(R.string.default_zone),
                    required = false
                )
            }

            else -> {
                return null
            }
        }
    }

    /**
     * Inverse of localizedLocation; it compares against the current localized strings, so both
     * mappings must list the same four locations.
     */
    private fun locationServerKey(location: String?): String? {
        return if (location == getString(R.string.indoor)) {
            "indoor"
        } else if (location == getString(R.string.outdoor)) {
            "outdoor"
        } else if (location == getString(R.string.indoor_climate_control)) {
            "indoor_climate_control"
        } else if (location == getString(R.string.unknown)) {
            "unknown"
        } else {
            null
        }
    }

    /**
     * Any key not listed here gives null.
     */
    private fun localizedDeviceType(type: String?): String? {

        return when (type) {
            "unit" -> getString(R.string.unit)
            "door" -> getString(R.string.door)
            "gate" -> getString(R.string.gate)
            "elevator" -> getString(R.string.elevator)
            "repeater" -> getString(R.string.repeater)
            "alarm" -> getString(R.string.alarm)
            "sample" -> getString(R.string.sample)
            "demo" -> getString(R.string.demo)
            "slidingdoor" -> getString(R.string.sliding_door)
            "padlock" -> getString(R.string.padlock)
            "temperature" -> getString(R.string.temperature)
            "exitgate" -> getString(R.string.exitgate)
            else -> {
                null
            }
        }
    }

    private fun localizedLocation(location:String?) : String? {
        return when (location) {
            "indoor" -> getString(R.string.indoor)
            "outdoor" -> getString(R.string.outdoor)
            "indoor_climate_control" -> getString(R.string.indoor_climate_control)
            "unknown" -> getString(R.string.unknown)
            else -> {
                null
            }
        }
    }

    /**
     * Launches the picker with a fixed hwVersion of "4K". The choice comes back in
     * onActivityResult under SELECT_TYPE.
     */
    private fun selectItem(selectType : SelectType) {
        val intent = Intent(this, SelectItemActivity::class.java)
        intent.putExtra("selectType", selectType.name)
        intent.putExtra("hwVersion", "4K")
        startActivityForResult(intent, SELECT_TYPE)
    }

    // AdapterDataSource

    private var rows = listOf("header", "keypadMac", "keypadName", "type", "installLocation", "zoneUUID", "isExit", "comments", "save")

    override fun numberOfSections(): Int {
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.count()
    }

    /**
     * Any row key not named here becomes FORM_CELL, so an added row defaults to a form field.
     */
    override fun viewType(indexPath: IndexPath) : Int {
        when (rows[indexPath.row]) {
            "save" -> return BUTTON_CELL
            "isExit" -> return SWITCH_CELL
            "header" -> return HEADER_CELL
            else -> return FORM_CELL
        }
    }

    /**
     * Creates the holder type for each id from viewType. The save button uses the same string for
     * both of its labels.
     */
    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return when (viewType) {

            HEADER_CELL -> {
                SetupUnitHeaderCell(layoutInflater.inflate(R.layout.setup_unit_header_cell, parent, false))
            }

            BUTTON_CELL -> {
                ButtonCell(layoutInflater.inflate(R.layout.button_cell, parent, false), getString(R.string.save), getString(R.string.save))
            }

            SWITCH_CELL -> {
                SwitchCell(layoutInflater.inflate(R.layout.switch_cell, parent, false))
            }

            else -> {
                FormCell(layoutInflater.inflate(R.layout.form_cell, parent, false))
            }
        }
    }

    /**
     * Each holder matches at most one of the casts below, so only its own branch runs.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        val headerCell = (holder as? SetupUnitHeaderCell)
        headerCell?.siteNameTextView?.text = currentSite?.name

        val switchCell: SwitchCell? = (holder as? SwitchCell)
        if (switchCell != null) {
            // Falls back to false when isExit is absent. The key passed to setDelegate is what
            // switchValueChanged later writes.
            switchCell.setup(keypadData.getOptionalBoolean("isExit") ?: false)
            switchCell.textView.text = getString(R.string.is_exit)
            switchCell.setDelegate(this, "isExit")
        }

        val buttonCell: ButtonCell? = (holder as? ButtonCell)
        if (buttonCell != null) {
            this.buttonCell = buttonCell
            // Save state is re-checked on each bind, because the list can be rebound after
            // onActivityResult.
            buttonCell.isEnabled = isSaveEnabled()
            buttonCell.delegate = this
        }

        val formCell: FormCell? = (holder as? FormCell)
        if (formCell != null) {
            val formItem = formItem(rows[indexPath.row])
            if (formItem != null) {
                formCell.setup(formItem)
                formCell.delegate = this

                // Picker rows are made non-focusable so no keyboard opens; tapping them starts the
                // matching picker instead.
                when (rows[indexPath.row]) {
                    "type" -> {
                        formCell.editText.isFocusable = false
                        formCell.editText.setOnClickListener {
                            selectItem(SelectType.Hardware)
                        }
                    }
                    "installLocation" -> {
                        formCell.editText.isFocusable = false
                        formCell.editText.setOnClickListener {
                            selectItem(SelectType.Location)
                        }
                    }
                    "zoneUUID" -> {
                        formCell.editText.isFocusable = false
                        formCell.editText.setOnClickListener {
                            selectItem(SelectType.Zone)

                        }
                    }
                }
            }
        }
    }

    // SwitchCellDelegate

    override fun switchValueChanged(key: String, value: Boolean, index: IndexPath?) {
        // Stores the boolean under the key given in setDelegate, which is "isExit".
        keypadData.put(key, value)
    } 

    // ButtonTappedDelegate

    override fun buttonTapped() {
        saveKeypad()
    }

    // FormCellDelegate

    override fun requiredFieldDidChange() {
        // Re-checks the save state after a required field changes, using the stored buttonCell.
        this.buttonCell?.isEnabled = isSaveEnabled()
    }

    override fun textDidChange(key: String, value: String?) {
        // A null value removes the key, so clearing the name disables save on the next check.
        keypadData.put(key, value)
    }

    // Custom

    private fun saveKeypad() {
        // The non-cancellable HUD blocks input until hideLoading runs in the callback.
        showLoading()

        // The callback is not assumed to run on the main thread, so hiding the HUD and navigating
        // are posted with runOnUiThread.
        ApiClient(this).createKeypad(keypadData) { uuid, error ->
            if (error != null) {
                runOnUiThread { hideLoading() }
                errorDialog(error)
            } else {
                runOnUiThread {
                    hideLoading()

                    // A caller that asked for a result gets RESULT_OK with the new uuid; otherwise
                    // MainActivity is started and this screen closes.
                    if (this.setResult) {
                        val intent = Intent()
                        intent.putExtra("uuid", uuid)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    } else {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.addFlags(0)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }
    }

    // Loading

    fun showLoading() {
        dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.nokeBlue))
            .show()
    }

    fun hideLoading() {
        dialog?.dismiss()
    }

    /**
     * The cell ids only need to be distinct from each other; SELECT_TYPE is the request code that
     * onActivityResult checks.
     */
    companion object {
        const val FORM_CELL = 2
        const val SWITCH_CELL = 4
        const val BUTTON_CELL = 3
        const val HEADER_CELL = 1
        const val SELECT_TYPE = 10
    }
}
