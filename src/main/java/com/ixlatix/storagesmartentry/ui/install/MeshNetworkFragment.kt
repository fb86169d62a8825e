/*
 * Locks and keypads are loaded from the local database each time the fragment becomes visible.
 * They are merged, ordered by the stored mesh sort preferences and handed to a RecyclerViewAdapter
 * bound to mesh_network_cell. Clicks come back through onItemClick.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SortBy
import com.ixlatix.storagesmartentry.helpers.SortDirection
import com.ixlatix.storagesmartentry.ui.units.DeviceDetailActivity

/**
 * The Install tab's "network" page: the site's locks and keypads with their mesh strength, hop,
 * gateway and last mesh update (MeshNetworkCell), sorted by the stored mesh sort. A row opens the
 * device's detail screen.
 */
class MeshNetworkFragment : Fragment(), OnRecyclerViewItemClickListener<Any> {

    companion object {
        fun newInstance(): MeshNetworkFragment {
            return MeshNetworkFragment()
        }
    }

    /**
     * The adapter is created with an empty list in onCreateView, and fetchData replaces that list
     * through setItems.
     */
    private lateinit var adapter: RecyclerViewAdapter<Any>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mesh_network, container, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        adapter = RecyclerViewAdapter(listOf(), this, R.layout.mesh_network_cell)
        recyclerView.adapter = adapter
        return view
    }

    /**
     * Data loads only when the hidden state changes to shown, as with a FragmentTransaction show
     * or hide; the list stays empty until then.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) fetchData()
    }

    private fun fetchData() {
        val activity = activity ?: return
        val db = DatabaseHelper(activity)
        // Locks come before keypads in the merged list. This matters only for ties, because
        // sortedBy is stable.
        db.allDevicesNoFobsNoKeypads { locks ->
            db.allKeypads { keypads ->
                val devices = sorted(locks + keypads)
                activity.runOnUiThread { adapter.setItems(devices) }
            }
        }
    }

    private fun sorted(devices: List<PersistedNokeDevice>): List<Any> {
        // With no context, the list is returned unsorted.
        val prefs = SharedPreferencesHelper(context ?: return devices)
        // Type sorting compares the names of the hwType enum values as strings.
        val list = if (prefs.getMeshSortBy() == SortBy.Type) {
            // Descending reverses the finished ascending list, so equal keys swap too. For
            // example, names C, A, B sort to A, B, C and become C, B, A.
            devices.sortedBy { it.hwType.name }.let { if (prefs.getMeshTypeSortDirection() == SortDirection.Descending) it.reversed() else it }
        } else {
            devices.sortedBy { it.name }.let { if (prefs.getMeshNameSortDirection() == SortDirection.Descending) it.reversed() else it }
        }
        return list
    }

    /**
     * Items that are not devices are ignored; the detail screen gets the device's uuid and mac as
     * extras.
     */
    override fun onItemClick(item: Any, position: Int?) {
        val device = item as? PersistedNokeDevice ?: return
        val intent = Intent(activity, DeviceDetailActivity::class.java)
        intent.putExtra("deviceUUID", device.uuid)
        intent.putExtra("mac", device.mac)
        startActivity(intent)
    }
}
