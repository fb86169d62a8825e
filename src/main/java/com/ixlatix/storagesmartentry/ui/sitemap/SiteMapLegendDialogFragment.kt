package com.ixlatix.storagesmartentry.ui.sitemap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.tabs.TabLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.views.SiteMapLegendView

/**
 * Bottom sheet with one tab per status type. Choosing a tab redraws the legend and reports the new
 * type to listener.
 */
class SiteMapLegendDialogFragment : BottomSheetDialogFragment(), TabLayout.OnTabSelectedListener {

    /**
     * Read when the view is created to pick the starting tab, so set it before showing the dialog.
     */
    var statusType = SiteMapStatusType.RentalState
    var listener: StatusChangedListener? = null

    private lateinit var statusTitle: TextView
    private lateinit var tabLayout: TabLayout
    lateinit var lastUpdatedTextView: TextView
    private lateinit var legendViews: List<SiteMapLegendView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_site_map_legend_dialog, container, false)

        setViews(view)
        setListeners()
        setupLegend()


        return view
    }

    private fun setViews(view: View) {
        statusTitle = view.findViewById(R.id.status_title)
        tabLayout = view.findViewById(R.id.tab_layout)
        lastUpdatedTextView = view.findViewById(R.id.last_updated_tv)

        // This index order must match the mapping in onTabSelected and the tab order in the
        // layout.
        val i = when (statusType) {
            SiteMapStatusType.RentalState -> 0
            SiteMapStatusType.Temperature -> 1
            SiteMapStatusType.Battery -> 2
            SiteMapStatusType.LockStatus -> 3
            SiteMapStatusType.SignalStrength -> 4
            SiteMapStatusType.SetupFlag -> 5
        }

        // Selected before the tab listener is added, so this does not trigger onTabSelected.
        // onCreateView calls setupLegend directly instead.
        tabLayout.getTabAt(i)?.select()

        this.legendViews = listOf(
            view.findViewById(R.id.legend_view_1) as SiteMapLegendView,
            view.findViewById(R.id.legend_view_2) as SiteMapLegendView,
            view.findViewById(R.id.legend_view_3) as SiteMapLegendView,
            view.findViewById(R.id.legend_view_4) as SiteMapLegendView,
            view.findViewById(R.id.legend_view_5) as SiteMapLegendView,
            view.findViewById(R.id.legend_view_6) as SiteMapLegendView,
            view.findViewById(R.id.legend_view_7) as SiteMapLegendView,
            view.findViewById(R.id.legend_view_8) as SiteMapLegendView,
            view.findViewById(R.id.legend_view_9) as SiteMapLegendView)
    }

    private fun setListeners() {
        tabLayout.addOnTabSelectedListener(this)
    }

    private fun setupLegend() {
        activity?.let { activity ->
            statusTitle.text = displayValue(statusType, activity)
        }

        val items = LegendItemType.items(statusType)
        // Slot i shows items[i], and unused slots are hidden. For example, Battery has four items,
        // so views 5 to 9 are GONE.
        for ((i, legendView) in this.legendViews.withIndex()) {
            if (i < items.size) {
                legendView.visibility = View.VISIBLE
                legendView.setup(items[i])
            } else {
                legendView.visibility = View.GONE
            }
        }
        // Only the signal strength legend shows when gateway diagnostics were last updated
        when (statusType) {
            SiteMapStatusType.SignalStrength -> {
                activity?.let { nnActivity ->
                    val dbHelper = DatabaseHelper(nnActivity)
                    // Views are updated through runOnUiThread rather than assuming which thread
                    // runs this callback.
                    dbHelper.gatewayDiagExpiration { formattedExpiration ->
                        nnActivity.runOnUiThread {
                            // A null value means there is no timestamp to show, so the label is
                            // hidden.
                            if (formattedExpiration != null) {
                                lastUpdatedTextView.visibility = View.VISIBLE
                                lastUpdatedTextView.text = getString(R.string.updated) + ": " + formattedExpiration
                            } else {
                                lastUpdatedTextView.visibility = View.GONE
                            }
                        }
                    }
                }
            }
            else -> {
                lastUpdatedTextView.visibility = View.GONE
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        val i = tab.position
        // Any position past 4 falls through to SetupFlag.
        statusType = when (i) {
            0 -> SiteMapStatusType.RentalState
            1 -> SiteMapStatusType.Temperature
            2 -> SiteMapStatusType.Battery
            3 -> SiteMapStatusType.LockStatus
            4 -> SiteMapStatusType.SignalStrength
            else -> SiteMapStatusType.SetupFlag
        }
        // The legend is redrawn before the listener hears of the change.
        this.setupLegend()
        this.listener?.statusChanged(this.statusType)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
