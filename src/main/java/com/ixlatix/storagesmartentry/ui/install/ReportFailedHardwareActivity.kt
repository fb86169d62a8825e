/*
 * Lets the user pick why a device being replaced failed and reports that choice to the server. On
 * creation the activity reads the device from the intent and fetches failure reasons, keeping only
 * those for the device's hardware version; the list sections and adapter are built only after that
 * fetch succeeds. The activity is both data source and delegate for a sectioned list, with a
 * section of reason rows that toggle on tap and a section holding one save button. The save button
 * is enabled only while a reason is selected. Tapping it posts a JSON body built from the device
 * and the reason, shows a spinner, and on success returns RESULT_OK and finishes.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.models.FailedHardwareReason
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.BasicCell
import com.ixlatix.storagesmartentry.views.ButtonCell
import com.ixlatix.storagesmartentry.views.ButtonTappedDelegate
import com.ixlatix.storagesmartentry.views.FormCell
import org.json.JSONObject

/**
 * Acts as its own adapter data source and delegate, so every list query is answered from the
 * fields below.
 */
class ReportFailedHardwareActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, FormCell.FormCellDelegate, ButtonTappedDelegate {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SectionedAdapter
    /**
     * Holds localized section titles, and sections are identified by comparing against getString
     * results, so the two titles must differ; it stays empty until the reasons arrive.
     */
    private var sections: List<String> = listOf()
    /**
     * Set each time the spinner is shown so hideLoading can dismiss it.
     */
    private var dialog: KProgressHUD? = null

    /**
     * Null means nothing is chosen, which keeps the save button disabled.
     */
    private var selectedFailureReason: FailedHardwareReason? = null
    private var failureReasons: List<FailedHardwareReason> = listOf()
    /**
     * Kept from the last bind so its enabled state can be changed without rebinding the list.
     */
    private var buttonCell: ButtonCell? = null
    private var otherReason: String? = null
    private var deviceBeingReplaced: PersistedNokeDevice? = null

    companion object {
        private const val FORM_CELL = 2
        private const val BASIC_CELL = 3
        private const val BUTTON_CELL = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_failed_hardware)
        setViews()

        // If the extra is absent, deviceBeingReplaced stays null, reasons are matched against an
        // empty string, and buttonTapped sends nothing.
        intent?.let {
            deviceBeingReplaced = it.getParcelableExtra("device")
            fetchReasons()
        }
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun setRows() {
        sections = listOf(getString(R.string.failure_reason), getString(R.string.save))
    }

    private fun setAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SectionedAdapter(this, this)
        adapter.delegate = this
        recyclerView.adapter = adapter
    }

    //region Validation
    private fun checkSaveEnabled(): Boolean {
        return selectedFailureReason != null
    }
    //endregion

    //region Adapter DataSource
    override fun numberOfSections(): Int {
        return sections.size
    }

    /**
     * Every section except the reasons section gets the button cell type.
     */
    override fun viewType(indexPath: IndexPath): Int {
        return when (sections[indexPath.section]) {
            getString(R.string.failure_reason) -> BASIC_CELL
            else -> BUTTON_CELL
        }
    }

    override fun numberOfRows(inSection: Int): Int {
        return when (sections[inSection]) {
            // One row per filtered reason; before the fetch completes the sections list is empty,
            // so no rows are asked for.
            getString(R.string.failure_reason) -> failureReasons.count()
            getString(R.string.save) -> 1
            else -> 0
        }
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return when (viewType) {
            FORM_CELL -> {
                val view = layoutInflater.inflate(R.layout.form_cell, parent, false)
                FormCell(view)
            }
            BASIC_CELL -> {
                val view = layoutInflater.inflate(R.layout.basic_cell, parent, false)
                BasicCell(view)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.button_cell, parent, false)
                // The save string is passed as both arguments to the button cell.
                ButtonCell(view, getString(R.string.save), getString(R.string.save))
            }
        }
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        when (sections[indexPath.section]) {
            getString(R.string.failure_reason) -> {
                (holder as? BasicCell)?.let {
                    val reason = failureReasons[indexPath.row]
                    it.textView.text = reason.reason
                    it.textView.setTextColor(getColorHelper(R.color.nokeBlue))
                    when {
                        // Shows the check mark only on the row whose reason equals the current
                        // selection.
                        selectedFailureReason == reason -> it.setAccessoryType(AccessoryType.Check, indexPath)
                        else -> it.setAccessoryType(AccessoryType.None, indexPath)
                    }
                }
            }
            getString(R.string.save) -> {
                (holder as? ButtonCell)?.let {
                    // Keeps this holder so requiredFieldDidChange can update it later.
                    buttonCell = it
                    buttonCell?.isEnabled = checkSaveEnabled()
                    it.delegate = this
                }
            }
        }
    }

    /**
     * Only the reasons section shows a header, and it uses its own title.
     */
    override fun titleForHeader(inSection: Int): String? {
        return when (sections[inSection]) {
            getString(R.string.failure_reason) -> {
                sections[inSection]
            }
            else -> { null }
        }
    }
    //endregion

    //region Adapter Delegate
    override fun itemTapped(indexPath: IndexPath) {
        when (sections[indexPath.section]) {
            getString(R.string.failure_reason) -> {
                val reason = failureReasons[indexPath.row]
                // Tapping the selected reason clears it, while tapping any other row replaces the
                // selection.
                selectedFailureReason = when {
                    selectedFailureReason == reason -> null
                    else -> reason
                }
                // Rebinding everything redraws the check marks and re-runs bindData for the save
                // row, which refreshes the button's enabled state.
                adapter.notifyDataSetChanged()
            }
        }
    }
    //endregion

    //region Form Cell Delegate
    override fun requiredFieldDidChange() {
        // Uses the same rule as bindData, so the button follows the current selection.
        buttonCell?.isEnabled = checkSaveEnabled()
    }

    override fun textDidChange(key: String, value: String?) {
        otherReason = value
    }
    //endregion

    //region Button Cell Delegate
    override fun buttonTapped() {
        // Nothing is sent when no device came with the intent.
        deviceBeingReplaced?.let {
            val body = JSONObject()
            body.put("mac", it.mac)
            body.put("hwType", it.hwVersionString)
            body.put("fwVersion", it.fwVersionString)
            body.put("wpVersion", it.wpVersion)
            // Relies on the button being enabled only while a reason is selected.
            body.put("reasonUUID", selectedFailureReason!!.uuid)
            // The device's hardware type enum name, lowercased with any spaces removed.
            body.put("lockType", it.hwType.name.lowercase().replace(" ", ""))
            reportFailedHardware(body)
        }
    }

    private fun showLoading() {
        // Posted to the UI thread because this can be called from network callbacks.
        runOnUiThread {
            dialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(getMainColor(this))
                    .show()
        }
    }

    private fun hideLoading() {
        runOnUiThread {
            dialog?.let {
                it.dismiss()
            }
        }
    }

    private fun reportFailedHardware(body: JSONObject) {
        showLoading()
        // The spinner is hidden before either outcome; on error the screen stays open so the user
        // can try again.
        ApiClient(this).reportFailedHardware(body) { error ->
            hideLoading()
            if (error != null) {
                errorDialog(error)
            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
    //endregion

    private fun fetchReasons() {
        // On error no rows are built, so the list stays empty.
        ApiClient(this).getFailedHardwareReasons { error, data ->
            if (error != null) {
                errorDialog(error)
                return@getFailedHardwareReasons
            }

            // Only reasons for the hardware version of the device being replaced
            failureReasons = data.filter {
                // Compares each reason's hwType with the device's hardware version string.
                it.hwType == (deviceBeingReplaced?.hwVersionString ?: "")
            }

            // setRows must run before setAdapter because the adapter reads sections as soon as it
            // is attached.
            runOnUiThread {
                setRows()
                setAdapter()
            }
        }
    }
}
