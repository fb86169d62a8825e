/*
 * Shows a site audit as a four-section list of problem categories, each row pairing the number of
 * entries the server returned for one AuditItemType with the local total for that category.
 * onCreate first reads the category totals from DatabaseHelper, and only then builds the views,
 * sections and adapter and sends the audit request. Each response rebuilds four row lists, and the
 * adapter reads them through the data source methods, which pick a list by comparing the section
 * title with localized strings. A tap turns the row's entries in the stored response into uuids,
 * loads the matching records into the shared toolData, and then opens ToolDetailsActivity.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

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
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getOptionalJsonArray
import com.ixlatix.storagesmartentry.extensions.map
import com.ixlatix.storagesmartentry.models.AuditItemType
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.InstallerToolStatusModel
import com.ixlatix.storagesmartentry.views.ToolsCell

import org.json.JSONObject

/**
 * Serves as both the data source and the tap delegate of its own SectionedAdapter, so every list
 * query and tap comes back to this class.
 */
class DigitalAuditActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SectionedAdapter
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var titleTv: TextView

    /**
     * Rows are routed by comparing these localized titles, not by index, so this order only
     * decides the display order: units, locks, keypads, gateways.
     */
    private var sections: List<String> = listOf()

    private var unitRows: MutableList<InstallerToolStatusModel> = mutableListOf()
    private var deviceRows: MutableList<InstallerToolStatusModel> = mutableListOf()
    private var keypadRows: MutableList<InstallerToolStatusModel> = mutableListOf()
    private var gatewayRows: MutableList<InstallerToolStatusModel> = mutableListOf()

    /**
     * Holds the last successful audit response; itemTapped reads each category's entry array from
     * it by item key.
     */
    private var auditData = JSONObject()

    /**
     * Local totals that become each row's total; a key missing from the database result leaves 0.
     */
    private var unitCount = 0
    private var deviceCount = 0
    private var keypadCount = 0
    private var gatewayCount = 0

    companion object {
        /**
         * Carries the loaded records to ToolDetailsActivity outside the intent; itemTapped writes
         * it just before starting that activity.
         */
        var toolData: ArrayList<Any> = arrayListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digital_audit)

        val db = DatabaseHelper(this)

        // All setup waits for this callback, so the totals are known before the first response
        // builds rows; until it fires the lateinit views and adapter are unset.
        db.getInstallToolCounts { counts ->
            unitCount = counts["unitCount"] ?: 0
            deviceCount = counts["deviceCount"] ?: 0
            keypadCount = counts["keypadCount"] ?: 0
            gatewayCount = counts["gatewayCount"] ?: 0

            // The order matters: setViews assigns recyclerView and swipeContainer before
            // setAdapter and requestAudit use them.
            runOnUiThread {
                setViews()
                setSections()
                setAdapter()
                requestAudit()
            }
        }
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        swipeContainer = findViewById(R.id.swipe_container)
        swipeContainer.setOnRefreshListener {
            requestAudit()
        }

        titleTv = findViewById(R.id.title_tv)
        titleTv.text = getString(R.string.digital_site_audit)
    }

    private fun setSections() {
        // The apply receiver is not used; the assignment inside replaces the whole list.
        sections.apply {
            sections = listOf(getString(R.string.units),
                getString(R.string.locks),
                getString(R.string.keypads),
                getString(R.string.gateways)
            )
        }
    }

    private fun setAdapter() {
        adapter = SectionedAdapter(this, this).apply {
            delegate = this@DigitalAuditActivity
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun requestAudit() {
        // Sends an empty JSON body; on error the spinner stops and a dialog shows, while the rows
        // from the last success stay on screen.
        ApiClient(this).requestAudit(JSONObject()) { error, response ->
            if (error != null) {
                runOnUiThread { swipeContainer.isRefreshing = false }
                errorDialog(error)
            } else response?.let {
                auditData = it
                // Clearing first means a refresh replaces the rows instead of adding to them.
                unitRows.clear()
                deviceRows.clear()
                gatewayRows.clear()
                keypadRows.clear()
                // Each enum value yields one model, but None maps to an empty section title that
                // matches no branch, so it gets no row. For example, three entries under
                // OfflineLocks with deviceCount 40 give a locks row with count 3 and total 40; a
                // missing key gives count 0.
                AuditItemType.values().forEach { item ->
                    val count = it.getOptionalJsonArray(item.key)?.length() ?: 0
                    val total = totalCount(item)
                    val model = InstallerToolStatusModel(item, count, total, true)
                    val sectionTitle = section(item)
                    if (sectionTitle == getString(R.string.units)) {
                        unitRows.add(model)
                    } else if (sectionTitle == getString(R.string.locks)) {
                        deviceRows.add(model)
                    } else if (sectionTitle == getString(R.string.gateways)) {
                        gatewayRows.add(model)
                    } else if (sectionTitle == getString(R.string.keypads)) {
                        keypadRows.add(model)
                    }
                }
                // The lists change on the callback's thread, but the spinner and adapter refresh
                // are posted to the main thread.
                runOnUiThread {
                    swipeContainer.isRefreshing = false
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Groups every AuditItemType by the category it counts against; the when has no else, so
     * adding an enum value forces a new branch here and in section.
     */
    private fun totalCount(item: AuditItemType): Int {
        return when (item) {
            AuditItemType.MissingExternalIds,
            AuditItemType.MismatchedLockNameUnits,
            AuditItemType.DuplicateNameUnits,
            AuditItemType.MultipleLockUnits,
            AuditItemType.NoLockUnits,
            AuditItemType.SharedLockUnits,
            AuditItemType.NoZoneUnits -> unitCount
            AuditItemType.DuplicateNameLocks,
            AuditItemType.NotCheckedInLocks,
            AuditItemType.FirmwareUpdateLocks,
            AuditItemType.OfflineLocks,
            AuditItemType.WeakMeshStrengthLocks,
            AuditItemType.LowBatteryLocks -> deviceCount
            AuditItemType.OfflineGateways -> gatewayCount
            AuditItemType.PendingCodeKeypads -> keypadCount
            AuditItemType.None -> 0
        }
    }

    /**
     * Must group items exactly as totalCount does, or a row would sit under one section while
     * showing another section's total.
     */
    private fun section(item: AuditItemType): String {
        return when (item) {
            AuditItemType.MissingExternalIds,
            AuditItemType.MismatchedLockNameUnits,
            AuditItemType.DuplicateNameUnits,
            AuditItemType.MultipleLockUnits,
            AuditItemType.NoLockUnits,
            AuditItemType.SharedLockUnits,
            AuditItemType.NoZoneUnits -> getString(R.string.units)
            AuditItemType.DuplicateNameLocks,
            AuditItemType.NotCheckedInLocks,
            AuditItemType.FirmwareUpdateLocks,
            AuditItemType.OfflineLocks,
            AuditItemType.WeakMeshStrengthLocks,
            AuditItemType.LowBatteryLocks -> getString(R.string.locks)
            AuditItemType.OfflineGateways -> getString(R.string.gateways)
            AuditItemType.PendingCodeKeypads -> getString(R.string.keypads)
            AuditItemType.None -> ""
        }
    }

    /**
     * Returns null only when a section title matches none of the four; a row index past its list's
     * size throws instead of returning null.
     */
    private fun item(indexPath: IndexPath): InstallerToolStatusModel? {
        val section = sections[indexPath.section]
        return if (section == getString(R.string.units)) {
            unitRows[indexPath.row]
        } else if (section == getString(R.string.locks)) {
            deviceRows[indexPath.row]
        } else if (section == getString(R.string.keypads)) {
            keypadRows[indexPath.row]
        } else if (section == getString(R.string.gateways)) {
            gatewayRows[indexPath.row]
        } else {
            null
        }
    }

    /**
     * Locks and keypads are looked up among the devices by their uuids. Any other section never
     * calls completion, so a tap there opens nothing.
     */
    private fun getItems(uuids: List<String>, section: String, completion: (ArrayList<Any>) -> Unit) {
        // Units go through unitAndDevices while locks and keypads share devicesWithUUIDs; a null
        // result from any lookup becomes an empty list.
        val db = DatabaseHelper(this)
        if (section == getString(R.string.units)) {
            db.unitAndDevices(uuids) { units ->
                completion(ArrayList(units ?: listOf()))
            }
        } else if (section == getString(R.string.locks) || section == getString(R.string.keypads)) {
            db.devicesWithUUIDs(uuids) { devices ->
                completion(ArrayList(devices ?: listOf()))
            }
        } else if (section == getString(R.string.gateways)) {
            db.gatewaysWithUUIDs(uuids) { gateways ->
                Log.d("AUDIT", "GATEWAYS: ${gateways?.count()}")
                completion(ArrayList(gateways ?: listOf()))
            }
        }
    }

    //region AdapterDataSource
    override fun numberOfSections(): Int {
        return sections.count()
    }

    /**
     * Uses the same title-to-list routing as item, so every row index the adapter binds stays
     * inside its list.
     */
    override fun numberOfRows(inSection: Int): Int {
        val section = sections[inSection]
        return if (section == getString(R.string.units)) {
            unitRows.count()
        } else if (section == getString(R.string.locks)) {
            deviceRows.count()
        } else if (section == getString(R.string.keypads)) {
            keypadRows.count()
        } else if (section == getString(R.string.gateways)) {
            gatewayRows.count()
        } else {
            0
        }
    }

    /**
     * Headers show the localized titles, so the same strings both label and route each section.
     */
    override fun titleForHeader(inSection: Int): String {
        return sections[inSection]
    }

    override fun viewHolder(
        viewType: Int,
        context: Context,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        // Every section uses the same cell layout; viewType is not read.
        val layout = LayoutInflater.from(context).inflate(R.layout.tool_cell, parent, false)
        return ToolsCell(layout)
    }

    /**
     * A holder that is not a ToolsCell, or a null item, leaves the cell unbound.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        item(indexPath)?.let { item ->
            (holder as? ToolsCell)?.load(item, this)
        }
    }
    //endregion

    //region AdapterDelegate
    override fun itemTapped(indexPath: IndexPath) {
        item(indexPath)?.let { item ->
            val intent = Intent(this, ToolDetailsActivity::class.java).apply {
                putExtra("fromDigitalAudit", true)
                putExtra("auditItemType", item.type.name)
            }
            // When the stored response has no array for this type, the tap opens nothing, even
            // though the row shows count 0.
            auditData.getOptionalJsonArray(item.type.key)?.let { json ->
                Log.d("AUDIT", json.toString())
                val uuids = json.map("uuid")
                Log.d("AUDIT", uuids.toString())
                // The lookup is chosen by the item's section title, so a gateway row loads
                // gateways even though its uuids come from the same response.
                getItems(uuids, section(item.type)) { data ->
                    toolData = data
                    runOnUiThread {
                        startActivity(intent)
                    }
                }
            }
        }
    }
    //endregion
}
