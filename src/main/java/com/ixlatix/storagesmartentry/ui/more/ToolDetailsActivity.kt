/*
 * Lists the installer tool data held in InstallerToolsActivity.toolData as SmartEntryCell rows and
 * opens a detail screen for the tapped item. The activity is both the click listener and the
 * binder for one RecyclerViewAdapter, so taps and binding both reach it typed as Any and are
 * sorted by runtime type.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.ui.install.InstallerToolsActivity
import com.ixlatix.storagesmartentry.ui.units.DeviceDetailActivity
import com.ixlatix.storagesmartentry.views.SmartEntryCell

class ToolDetailsActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<Any>, DataBinder<Any> {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<Any>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tool_details)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The rows come from InstallerToolsActivity.toolData as it is when this activity is
        // created, and the activity is passed twice, once as click listener and once as binder.
        adapter = RecyclerViewAdapter(
            InstallerToolsActivity.toolData,
            this,
            R.layout.smart_entry_cell,
            this)
        adapter.setHeaderString(getString(R.string.no_items_found, "Gateways"))
        recyclerView.adapter = adapter
    }
    /**
     * A device row opens DeviceDetailActivity with its uuid and mac, and a gateway row passes the
     * whole SEGateway to GatewayDetailActivity; a tap on an item of any other type does nothing.
     */
    override fun onItemClick(item: Any, position: Int?) {
        when (item) {
            is PersistedNokeDevice -> {
                val intent = Intent(this, DeviceDetailActivity::class.java)
                intent.putExtra("deviceUUID", item.uuid)
                intent.putExtra("mac", item.mac)
                startActivity(intent)
            }
            is SEGateway -> {
                val intent = Intent(this, GatewayDetailActivity::class.java)
                intent.putExtra("gateway", item)
                startActivity(intent)
            }
        }
    }

    /**
     * If the holder's cell is not a SmartEntryCell, every step is skipped. Otherwise the item is
     * shown and both action buttons are hidden, so a tap on the row is the only action left.
     */
    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<Any>, item: Any, position: Int?) {
        val cell = holder.cell as? SmartEntryCell
        cell?.showData(item)
        cell?.button?.visibility = View.GONE
        cell?.moreBtn?.visibility = View.GONE
    }
}
