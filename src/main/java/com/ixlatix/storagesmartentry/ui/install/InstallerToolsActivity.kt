package com.ixlatix.storagesmartentry.ui.install

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.InstallerToolObject
import com.ixlatix.storagesmartentry.views.ToolsCell

/**
 * Site health: gateways online, unit controllers online, set up, keypads tested and low batteries,
 * each as count/total. A row hands its items that are not in the good state to ToolDetailsActivity
 * through the companion fields.
 */
class InstallerToolsActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate {

    companion object {
        /** The items of the tapped row, read by the ToolDetailsActivity screens when they start. */
        var toolData: ArrayList<Any> = arrayListOf()
        /** The tapped row's title (one of the R.string keys below), for ToolDetailsActivity's refresh. */
        var siteHealthKey: String? = null
        /** The online / setupComplete value the listed items have. */
        var bool: Boolean = false
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SectionedAdapter

    private var rows: List<InstallerToolObject> = listOf()
    private var gateways: List<SEGateway> = listOf()
    private var devices: List<PersistedNokeDevice> = listOf()
    private var keypads: List<PersistedNokeDevice> = listOf()
    private var lowBattery: List<PersistedNokeDevice> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installer_tools)
        recyclerView = findViewById(R.id.recycler_view)
        adapter = SectionedAdapter(this, this)
        adapter.delegate = this
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Gateway and battery figures from the server first, then the counts from the local rows.
        ApiClient(this).gatewayStats { error ->
            if (error != null) {
                errorDialog(error)
                return@gatewayStats
            }
            ApiClient(this).getLockInfo { lockError ->
                if (lockError != null) errorDialog(lockError) else loadCounts()
            }
        }
    }

    private fun loadCounts() {
        val db = DatabaseHelper(this)
        db.allGateways { allGateways ->
            db.allDevicesNoFobsNoKeypads { allDevices ->
              db.allKeypads { allKeypads ->
                db.lowBatteryDevices { low ->
                    runOnUiThread {
                        gateways = allGateways ?: listOf()
                        devices = allDevices
                        keypads = allKeypads
                        lowBattery = low ?: listOf()
                        rows = listOf(
                            InstallerToolObject(getString(R.string.gateways), gateways.count { it.online }, gateways.size, false),
                            InstallerToolObject(getString(R.string.unit_controller_status), devices.count { it.gwDelinquent == 0 }, devices.size, false),
                            InstallerToolObject(getString(R.string.setup), devices.count { it.syncFlag != "setup" }, devices.size, false),
                            InstallerToolObject(getString(R.string.unit_controller_testing), keypads.count { it.installStep > 2 }, keypads.size, false),
                            InstallerToolObject(getString(R.string.battery_status), lowBattery.size, devices.size, true)
                        )
                        adapter.notifyDataSetChanged()
                    }
                }
              }
            }
        }
    }

    //region AdapterDataSource
    override fun numberOfSections(): Int = 1

    override fun numberOfRows(inSection: Int): Int = rows.size

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return ToolsCell(LayoutInflater.from(context).inflate(R.layout.tool_cell, parent, false))
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        (holder as? ToolsCell)?.load(rows[indexPath.row], this)
    }
    //endregion

    //region AdapterDelegate
    override fun itemTapped(indexPath: IndexPath) {
        val key = rows[indexPath.row].title
        siteHealthKey = key
        bool = false
        toolData = ArrayList(when (key) {
            getString(R.string.gateways) -> gateways.filter { !it.online }
            getString(R.string.unit_controller_status) -> devices.filter { it.gwDelinquent != 0 }
            getString(R.string.setup) -> devices.filter { it.syncFlag == "setup" }
            getString(R.string.unit_controller_testing) -> keypads.filter { it.installStep <= 2 }
            else -> lowBattery
        })
        // Gateways are listed by the plain list screen; the lock rows by the one that refreshes
        // them from the server.
        val screen = if (key == getString(R.string.gateways)) com.ixlatix.storagesmartentry.ui.more.ToolDetailsActivity::class.java
            else ToolDetailsActivity::class.java
        startActivity(Intent(this, screen))
    }
    //endregion
}
