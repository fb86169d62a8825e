/*
 * Shows a list of devices, units or gateways taken from static fields on DigitalAuditActivity or
 * InstallerToolsActivity, and opens the matching detail screen when a row is tapped. When launched
 * from the audit with an item type, each row gets an info accessory that opens a troubleshooting
 * dialog. With the right permission, that dialog offers a resolve flow: it asks for notes, sends
 * an audit exception through ApiClient and removes the item from the list. Outside the audit,
 * swipe-to-refresh compares siteHealthKey with string resources to pick which API call, and
 * possibly which database query, replaces the adapter items.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.stringValue
import com.ixlatix.storagesmartentry.extensions.tag
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.AuditItemType
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.title
import com.ixlatix.storagesmartentry.models.troubleshootingTip
import com.ixlatix.storagesmartentry.ui.more.GatewayDetailActivity
import com.ixlatix.storagesmartentry.ui.units.DeviceDetailActivity
import com.ixlatix.storagesmartentry.ui.units.UnitDetailActivity
import com.ixlatix.storagesmartentry.views.AccessoryTappedDelegate
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.SmartEntryCell
import org.json.JSONObject

/**
 * The activity is the adapter's data binder, item click listener and accessory delegate, so every
 * row interaction comes back to the overrides below.
 */
class ToolDetailsActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<Any>, DataBinder<Any>, AccessoryTappedDelegate {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeContainer: SwipeRefreshLayout
    lateinit var adapter: RecyclerViewAdapter<Any>
    /**
     * accessoryTapped reads this list by row index, and filterOutResolvedItem replaces it with a
     * filtered copy.
     */
    private var data: ArrayList<Any> = arrayListOf()
    /**
     * Stays null on the audit path, so handleRefresh falls through to its last branch there and
     * only stops the spinner.
     */
    private var siteHealthKey: String? = null
    /**
     * Filter value used on refresh: compared with each gateway's online flag, or sent as the
     * "online" or "setupComplete" field of the lock search body.
     */
    var bool: Boolean = false
    /**
     * Non-null only on the audit path with an "auditItemType" extra; it turns on the info
     * accessories and the troubleshooting dialogs.
     */
    private var auditItemType: AuditItemType? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tool_details)
        recyclerView = findViewById(R.id.recycler_view)
        swipeContainer = findViewById(R.id.swipe_container)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val intent = intent
        // Only the presence of the extra is checked, not its value.
        if (intent != null && intent.hasExtra("fromDigitalAudit")) {
            //  if we’re coming from the audit, it’s a little different  logic
            if (intent.hasExtra("auditItemType")) {
                val rawAitString : String? = intent.getStringExtra("auditItemType")
                // A missing extra becomes "", which matches no constant, so valueOf throws
                // IllegalArgumentException here just as it does for any unknown name.
                auditItemType = AuditItemType.valueOf( rawAitString ?: "" )
            }
            data = DigitalAuditActivity.toolData
        } else {
            siteHealthKey = InstallerToolsActivity.siteHealthKey
            bool = InstallerToolsActivity.bool
            data = InstallerToolsActivity.toolData
        }
        // The activity is passed twice because it implements both the binder and the click
        // listener interfaces.
        adapter = RecyclerViewAdapter(data, this, R.layout.smart_entry_cell, this)
        // The "Gateways" argument is used whatever type of item the list holds.
        adapter.headerString = getString(R.string.no_items_found, "Gateways")
        recyclerView.adapter = adapter
        swipeContainer.setOnRefreshListener(this::handleRefresh)
    }

    /**
     * Each type is checked separately, so an item of any other type does nothing. Devices pass
     * their uuid and mac, units pass only the unit uuid, and gateways pass the whole object.
     */
    override fun onItemClick(item: Any, position: Int?) {
        if (item is PersistedNokeDevice) {
            val deviceIntent = Intent(this, DeviceDetailActivity::class.java)
            deviceIntent.putExtra("deviceUUID", item.uuid)
            deviceIntent.putExtra("mac", item.mac)
            startActivity(deviceIntent)
        }
        if (item is SEGateway) {
            val gatewayIntent = Intent(this, GatewayDetailActivity::class.java)
            gatewayIntent.putExtra("gateway", item)
            startActivity(gatewayIntent)
        }
        if (item is SEUnitandDevices) {
            val unitIntent = Intent(this, UnitDetailActivity::class.java)
            unitIntent.putExtra("unitUUID", item.unit.uuid)
            startActivity(unitIntent)
        }
    }

    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<Any>, item: Any, position: Int?) {
        // Rows whose cell is not a SmartEntryCell are left unbound.
        val cell = holder.cell as? SmartEntryCell ?: return
        cell.showData(item)
        cell.button.visibility = View.GONE
        cell.moreBtn.visibility = View.GONE
        //  add an info accessory button
        Log.d("AUDIT", "sup: $auditItemType, $position")
        // The accessory row is the adapter position in section 0, and accessoryTapped uses it
        // directly as an index into data.
        if (auditItemType != null && position != null) {
            val indexPath = IndexPath(0, position)
            cell.setAccessoryType(AccessoryType.Info, indexPath, this)
        }
    }

    /**
     * The identifier is resolved by trying each cast in turn. For example, an SEGateway with uuid
     * "g1" gives "" from the device cast, skips the unit branch and ends as "g1". A null uuid
     * leaves it empty, so no dialog appears.
     */
    override fun accessoryTapped(indexPath: IndexPath) {
        val obj = this.data[indexPath.row]
        val device = obj as? PersistedNokeDevice
        // only one item will be non-null, so we can avoid branching logic
        var identifier = device?.uuid ?: ""
        val unit = obj as? SEUnitandDevices
        if (unit != null) { identifier = unit.unit.uuid ?: "" }
        val gateway = obj as? SEGateway
        if (gateway != null) { identifier = gateway.uuid ?: "" }

            //  show the tip for troubleshooting, using the AuditItemType
            val ait = auditItemType //  ensure no crash
            // Both conditions must hold; the tap is logged even when no dialog is shown.
            if (ait != null && identifier != "") {
                troubleshootingDialog(ait, identifier)
            }
            Log.d(tag(), "ITEM TAPPED: ${obj}")

    }

    // ----------------------------------------------------------------
    // MARK: Private Functions
    // ----------------------------------------------------------------

    /**
     * standard troubleshooting dialog with an extra button for resolving if the user has the permission for it
     */
    private fun troubleshootingDialog(aitType: AuditItemType, identifier: String) {
        // The dialog is built first so that the optional resolve button can be added before it is
        // shown.
        val dialog = AlertDialog.Builder(this)
            .setTitle(aitType.title(this))
            .setMessage(aitType.troubleshootingTip(this))
            .setPositiveButton(R.string.ok) { _: DialogInterface, _: Int -> }
            .create()
        // Without this permission, the dialog only has the OK button.
        if (PermissionHelper(this).has(PermissionHelper.Permission.SupportViewAllCompanies)) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.resolve)) { _: DialogInterface, _: Int ->
                resolveDialog(aitType, identifier) // on success, should filter out the item from the adapter
            }
        }
        dialog.show()
    }

    /**
     * The notes field is a single-line EditText wrapped in a vertical LinearLayout and used as the
     * dialog's view.
     */
    private fun resolveDialog(aitType: AuditItemType, identifier: String) {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val message1 = EditText(this)
        message1.setSingleLine(true)
        message1.inputType = InputType.TYPE_CLASS_TEXT
        layout.addView(message1)

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.resolve)
            .setPositiveButton(R.string.ok) { _: DialogInterface, _: Int ->
                val message = message1.text.toString()
                // Empty notes open an error dialog instead of calling the API. The resolve dialog
                // is already dismissed by then, so the user has to start again from the accessory.
                if (message != "") {
                    this.setAsResolved(aitType, message, identifier)
                } else {
                    this.basicDialog(getString(R.string.error), getString(R.string.notes_required))
                }
            }
            .setNegativeButton(R.string.cancel) { _: DialogInterface, _: Int -> }
            .setView(layout)
        dialog.create().show()
    }

    /**
     * On error, it shows errorDialog and returns without touching the list. On success, it
     * switches to the UI thread, removes the item and then confirms.
     */
    private fun setAsResolved(aitType: AuditItemType, notes: String, identifier: String) {
        val apiClient = ApiClient(this)
        apiClient.auditException(notes, identifier, aitType) { error ->
            if (error != null) {
                this.errorDialog(error)
                return@auditException
            }
            runOnUiThread {
                //  .. repopulate the underlying data sources without the item from the recycler view
                this.filterOutResolvedItem(identifier)
                //  .. and then show the success dialog
                this.basicDialog(getString(R.string.success),
                        getString(R.string.issue_marked_as_resolved))
            }
        }
    }

    /**
     * A plain title and message dialog with a single OK button, used for the notes error and the
     * success message.
     */
    private fun basicDialog(title: String, message: String) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { _: DialogInterface, _: Int -> }
            .create()
        dialog.show()
    }

    // rebuilds the data list without the resolved item and hands it to the adapter
    private fun filterOutResolvedItem(identifier: String) {
        // The element type is decided by the first item and every element is cast to it, so the
        // list must hold a single type. An empty list is handed back to the adapter unchanged.
        val firstObject = data.firstOrNull()
        if (firstObject != null) {
            if (firstObject is PersistedNokeDevice) {
                data = ArrayList(data.filter {
                    obj -> (obj as PersistedNokeDevice).uuid != identifier
                })
            }
            if (firstObject is SEUnitandDevices) {
                data = ArrayList(data.filter {
                    obj -> (obj as SEUnitandDevices).unit.uuid != identifier
                })
            }
            if (firstObject is SEGateway) {
                data = ArrayList(data.filter {
                    obj -> (obj as SEGateway).uuid != identifier
                })
            }
        }
        // The adapter gets the new list, and data keeps the same list so later row indices match
        // what is shown.
        adapter.items = data
    }

    /**
     * The keys are compared with localized string resources. "Unit controller testing", any
     * unknown key and a null key only stop the spinner.
     */
    private fun handleRefresh() {
        if (siteHealthKey == getString(R.string.gateways)) {
            gatewayStats()
        } else if (siteHealthKey == getString(R.string.unit_controller_status)) {
            val obj = JSONObject()
            // The flag is sent as a string through the stringValue extension, not as a JSON
            // boolean.
            obj.put("online", bool.stringValue())
            lockSearch(obj)
        } else if (siteHealthKey == getString(R.string.setup)) {
            val obj = JSONObject()
            obj.put("setupComplete", bool.stringValue())
            lockSearch(obj)
        } else if (siteHealthKey == getString(R.string.unit_controller_testing)) {
            swipeContainer.isRefreshing = false
        } else if (siteHealthKey == getString(R.string.battery_status)) {
            lockInfo()
        } else {
            swipeContainer.isRefreshing = false
        }
    }

    /**
     * First refreshes gateway stats through the API, then reads all gateways from the database and
     * keeps those whose online flag equals bool. For example, with bool false only offline
     * gateways remain. The spinner stops before the database read, and a null result shows an
     * empty list.
     */
    private fun gatewayStats() {
        val apiClient = ApiClient(this)
        apiClient.gatewayStats { error ->
            runOnUiThread {
                swipeContainer.isRefreshing = false
                if (error != null) {
                    this.errorDialog(error)
                } else {
                    val dbHelper = DatabaseHelper(this)
                    dbHelper.allGateways { gateways ->
                        val finalGateways = gateways?.filter { gateway ->
                            gateway.online == bool
                        } ?: listOf()
                        runOnUiThread {
                            adapter.items = finalGateways
                        }
                    }
                }
            }
        }
    }

    /**
     * The search result replaces the adapter items directly, and a null device list becomes empty.
     */
    private fun lockSearch(requestBody: JSONObject) {
        val apiClient = ApiClient(this)
        apiClient.locksSearch(requestBody) { error, filteredDevices ->
            runOnUiThread {
                swipeContainer.isRefreshing = false
                if (error != null) {
                    this.errorDialog(error)
                } else {
                    adapter.items = filteredDevices ?: listOf()
                }
            }
        }
    }

    /**
     * After the lock info call succeeds, the list is rebuilt from the database's low-battery
     * devices rather than from the API response, and null becomes an empty list.
     */
    private fun lockInfo() {
        val apiClient = ApiClient(this)
        apiClient.getLockInfo { error ->
            runOnUiThread {
                swipeContainer.isRefreshing = false
                if (error != null) {
                    this.errorDialog(error)
                } else {
                    val dbHelper = DatabaseHelper(this)
                    dbHelper.lowBatteryDevices { devices ->
                        runOnUiThread {
                            adapter.items = devices ?: listOf()
                        }
                    }
                }
            }
        }
    }
}
