/*
 * Items come from the local database into a list typed Any, holding gateways or devices according
 * to itemType. The adapter calls bindData and itemTapped, which branch on each item's runtime
 * type. The request codes double as step names: nextStep picks the screen from the device's flags
 * and step, onActivityResult maps the request code to the install step to store, and fetchItems
 * reloads the list once the update is done.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.ui.more.GatewayDetailActivity
import com.ixlatix.storagesmartentry.views.ItemInstallStatusCell

/**
 * The install status of the site's gateways, keypads or locks (extra "itemType"), one
 * ItemInstallStatusCell each. Tapping a device takes it through its next install step: set up
 * (one unlock), for keypads the install guide then the access code test, and the final unlocks
 * that finish the installation; each step's result moves the stored install step on.
 */
class ItemInstallStatusActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate {

    /**
     * These are request codes for startActivityForResult; onActivityResult turns each one into the
     * install step it stores.
     */
    companion object {
        const val SETUP = 1
        const val INSTALL_GUIDE = 2
        const val TEST_CODES = 3
        const val FINISH = 4
        /** Unlocks asked for to finish the installation of a lock. */
        const val FINISH_UNLOCKS = 3
    }

    private lateinit var adapter: SectionedAdapter
    private var itemType = ItemType.UnitController
    private var items: List<Any> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_install_status)
        // A missing extra, or one that is not an ItemType, falls back to the locks list.
        itemType = intent.getSerializableExtra("itemType") as? ItemType ?: ItemType.UnitController
        findViewById<TextView>(R.id.title_tv).text = getString(when (itemType) {
            ItemType.Gateway -> R.string.gateways
            ItemType.Keypad -> R.string.keypads
            ItemType.UnitController -> R.string.locks
        })
        val recyclerView: RecyclerView = findViewById(R.id.recycler_view)
        adapter = SectionedAdapter(this, this)
        adapter.delegate = this
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        fetchItems()
    }

    private fun fetchItems() {
        val db = DatabaseHelper(this)
        // runOnUiThread keeps the list swap and the notify on the main thread, whatever thread the
        // database callback uses.
        val show: (List<Any>) -> Unit = { list -> runOnUiThread { items = list; adapter.notifyDataSetChanged() } }
        when (itemType) {
            // A null gateway list is shown as an empty one.
            ItemType.Gateway -> db.allGateways { show(it ?: listOf()) }
            ItemType.Keypad -> db.allKeypads { show(it) }
            ItemType.UnitController -> db.allDevicesNoFobsNoKeypads { show(it) }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uuid = data?.getStringExtra("uuid")
        // A cancelled screen, or a result without the device's uuid, changes nothing.
        if (resultCode != RESULT_OK || uuid == null) return
        // For example, a keypad at step 2 opens TestAccessCodesActivity, and an OK result carrying
        // its uuid stores step 3. Any other request code returns before a database call is made.
        val step = when (requestCode) {
            SETUP -> 1
            INSTALL_GUIDE -> 2
            TEST_CODES, FINISH -> 3
            else -> return
        }
        // The reload runs in updateInstallStep's callback, so the row shows the new step.
        DatabaseHelper(this).updateInstallStep(uuid, step) { fetchItems() }
    }

    //region AdapterDataSource
    override fun numberOfSections(): Int = 1

    override fun numberOfRows(inSection: Int): Int = items.size

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return ItemInstallStatusCell(LayoutInflater.from(context).inflate(R.layout.item_install_status_cell, parent, false))
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        // Holders of another type are left unbound.
        val cell = holder as? ItemInstallStatusCell ?: return
        when (val item = items[indexPath.row]) {
            is SEGateway -> cell.load(item, this)
            is PersistedNokeDevice -> cell.load(item, this)
        }
    }
    //endregion

    //region AdapterDelegate
    override fun itemTapped(indexPath: IndexPath) {
        when (val item = items[indexPath.row]) {
            is SEGateway -> {
                // A gateway row opens its detail screen with the entity as an extra and expects no
                // result.
                val intent = Intent(this, GatewayDetailActivity::class.java)
                intent.putExtra("gateway", item)
                startActivity(intent)
            }
            is PersistedNokeDevice -> nextStep(item)
        }
    }
    //endregion

    private fun nextStep(device: PersistedNokeDevice) {
        // The first matching branch wins, so a device still flagged "setup" always gets the setup
        // unlock, whatever its step. A lock skips the keypad branches. A device that is complete
        // and at step 3 or more matches no branch, so the tap does nothing.
        when {
            device.syncFlag == "setup" || (device.isKeypad && device.installStep == 0) ->
                startActivityForResult(Intent(this, UnlockAndSetupActivity::class.java).putExtra("uuid", device.uuid), SETUP)
            device.isKeypad && device.installStep == 1 ->
                startActivityForResult(Intent(this, InstallGuideActivity::class.java).putExtra("uuid", device.uuid), INSTALL_GUIDE)
            device.isKeypad && device.installStep == 2 ->
                startActivityForResult(Intent(this, TestAccessCodesActivity::class.java).putExtra("uuid", device.uuid), TEST_CODES)
            // FINISH_UNLOCKS goes in as the requiredUnlocks extra, and the FINISH request code
            // stores step 3, like TEST_CODES.
            !device.installationComplete() || device.installStep < 3 ->
                startActivityForResult(Intent(this, UnlockAndSetupActivity::class.java)
                    .putExtra("uuid", device.uuid).putExtra("requiredUnlocks", FINISH_UNLOCKS), FINISH)
        }
    }
}
