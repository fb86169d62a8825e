/*
 * Shows a bottom sheet that lists the opening hours of the currently selected site. When the view
 * is created, the list is set up with an empty adapter. SiteHelper.selectedSite then hands back
 * the site through a callback. The site's hours, minus the final entry, are posted to the adapter
 * on the UI thread. The close icon dismisses the sheet, and taps on rows do nothing.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.SiteHours

class SiteHoursBottomFragment : BottomSheetDialogFragment(), OnRecyclerViewItemClickListener<SiteHours> {

    private lateinit var recyclerView: RecyclerView
    lateinit var adapter: RecyclerViewAdapter<SiteHours>
    private lateinit var close: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_site_hours_bottom, container, false)
        setViews(view)
        return view
    }

    private fun setViews(view: View) {
        // If the fragment is not attached to an activity, setup stops here. The view is still
        // returned, but it has no list data and no close handler.
        val activity = activity ?: return

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The adapter starts with an empty list so that the RecyclerView has an adapter before the
        // site arrives. Each row is inflated from hours_cell.
        adapter = RecyclerViewAdapter(ArrayList(), this, R.layout.hours_cell)
        recyclerView.adapter = adapter

        SiteHelper.selectedSite(activity) { site ->
            // The last entry is not shown in this list
            val hours = site.siteHours.toMutableList()
            // For example, seven entries become six rows. An empty list is left as it is, because
            // removeAt(lastIndex) would be removeAt(-1) and would throw.
            if (hours.isNotEmpty()) hours.removeAt(hours.lastIndex)

            // Adapter items are replaced on the UI thread, so the callback can run on any thread.
            activity.runOnUiThread {
                adapter.items = hours.toList()
            }
        }

        close = view.findViewById(R.id.close)
        close.setOnClickListener { closeTapped() }
    }


    private fun closeTapped() {
        dismiss()
    }

    /**
     * Rows are display only, so a tap has no effect.
     */
    override fun onItemClick(item: SiteHours, position: Int?) {

    }
}
