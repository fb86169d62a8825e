/*
 * Presents a bottom-sheet legend for the site map. A tab row picks a SiteMapStatusType, and up to
 * nine legend rows show the LegendItemType entries for it. statusType is the shared state: a
 * caller may set it before the sheet opens to preselect a tab, and each later tab tap rewrites it,
 * rebuilds the legend and tells listener. For signal strength the sheet also loads a gateway
 * diagnostics timestamp from the database. The extension functions at the end supply labels and
 * colors for legend entries and headings for status types.
 */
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
import android.content.Context
import androidx.annotation.ColorInt
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

class SiteMapLegendDialogFragment : BottomSheetDialogFragment(), TabLayout.OnTabSelectedListener {

    /**
     * setViews reads this to pick the starting tab, so it must be set before the view is created;
     * after that, onTabSelected keeps it in step with the tabs.
     */
    var statusType = SiteMapStatusType.RentalState
    /**
     * Told the new status type after each tab change, but not for the starting tab.
     */
    var listener: StatusChangedListener? = null

    private lateinit var statusTitle: TextView
    private lateinit var tabLayout: TabLayout
    lateinit var lastUpdatedTextView: TextView
    /**
     * Nine rows in layout order; entry i of the current list goes into row i.
     */
    private lateinit var legendViews: List<SiteMapLegendView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_site_map_legend_dialog, container, false)

        // setViews fills the lateinit fields that setListeners and setupLegend read, so this order
        // cannot change.
        setViews(view)
        setListeners()
        setupLegend()


        return view
    }

    private fun setViews(view: View) {
        statusTitle = view.findViewById(R.id.status_title)
        tabLayout = view.findViewById(R.id.tab_layout)
        lastUpdatedTextView = view.findViewById(R.id.last_updated_tv)

        // These positions must mirror the reverse mapping in onTabSelected; for example,
        // LockStatus selects tab 3.
        val i = when (statusType) {
            SiteMapStatusType.RentalState -> 0
            SiteMapStatusType.Temperature -> 1
            SiteMapStatusType.Battery -> 2
            SiteMapStatusType.LockStatus -> 3
            SiteMapStatusType.SignalStrength -> 4
            SiteMapStatusType.SetupFlag -> 5
        }

        // The tab is selected before setListeners registers this fragment, so the preset tab fires
        // no onTabSelected and the listener is not told. If the callback ran here, setupLegend
        // would read legendViews before it is assigned. getTabAt gives null for a position past
        // the last tab, and then nothing is selected.
        tabLayout.getTabAt(i)?.select()

        // Each cast throws if its ID is missing from the layout or names a view of another type.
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
        // Without an attached activity the heading keeps whatever text it had.
        activity?.let { activity ->
            statusTitle.text = statusType.displayValue(activity)
        }

        val items = LegendItemType.items(statusType)
        // Rows past the item count are set GONE so they do not keep entries from the previous tab.
        // For example, going from Temperature (9 items) to Battery (4 items) keeps rows 0 to 3 and
        // hides rows 4 to 8. Only the first nine items of a list can ever show.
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
                    // The formatted time or null comes back through a callback. The views are
                    // changed only inside runOnUiThread, which runs the block at once on the main
                    // thread and posts it from any other thread.
                    dbHelper.gatewayDiagExpiration { formattedExpiration ->
                        nnActivity.runOnUiThread {
                            // A null result hides the label instead of showing an empty time.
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
                // Hiding it here also clears a timestamp left over from an earlier signal strength
                // tab.
                lastUpdatedTextView.visibility = View.GONE
            }
        }
    }

    /**
     * TabLayout calls this for taps and for selects made in code once setListeners has run.
     * Tapping the tab already chosen goes to onTabReselected, which does nothing.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        val i = tab.position
        // Any position past 4 maps to SetupFlag, so an extra seventh tab would also read as
        // SetupFlag.
        statusType = when (i) {
            0 -> SiteMapStatusType.RentalState
            1 -> SiteMapStatusType.Temperature
            2 -> SiteMapStatusType.Battery
            3 -> SiteMapStatusType.LockStatus
            4 -> SiteMapStatusType.SignalStrength
            else -> SiteMapStatusType.SetupFlag
        }
        // The legend is rebuilt before the listener is told, and the listener gets the statusType
        // just set.
        this.setupLegend()
        this.listener?.statusChanged(this.statusType)
    }

    /**
     * Nothing to undo on leaving a tab, because setupLegend rewrites every row for the next one.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}

/**
 * Label for one legend entry. All seven temperature bands share tempRangeString, which chooses the
 * unit from preferences.
 */
fun LegendItemType.displayValue(context: Context): String = when (this) {
    LegendItemType.Rented -> context.getString(R.string.rented)
    LegendItemType.Available -> context.getString(R.string.available)
    LegendItemType.Pending -> context.getString(R.string.repo)
    LegendItemType.Gatelock -> context.getString(R.string.gatelocked)
    LegendItemType.Overlock -> context.getString(R.string.overlocked)
    LegendItemType.NotAssigned -> context.getString(R.string.not_assigned)
    LegendItemType.Temp100 -> tempRangeString(context)
    LegendItemType.Temp81 -> tempRangeString(context)
    LegendItemType.Temp61 -> tempRangeString(context)
    LegendItemType.Temp41 -> tempRangeString(context)
    LegendItemType.Temp21 -> tempRangeString(context)
    LegendItemType.Temp1 -> tempRangeString(context)
    LegendItemType.TempBelow0 -> tempRangeString(context)
    LegendItemType.NoUnitController -> context.getString(R.string.no_unit_controller)
    LegendItemType.BatteryGood -> context.getString(R.string.good)
    LegendItemType.BatteryBad -> context.getString(R.string.bad)
    LegendItemType.Open -> context.getString(R.string.open)
    LegendItemType.Closed -> context.getString(R.string.closed)
    LegendItemType.Failed -> context.getString(R.string.failed)
    LegendItemType.SignalMax -> context.getString(R.string.max)
    LegendItemType.SignalHigh -> context.getString(R.string.high)
    LegendItemType.SignalMedium -> context.getString(R.string.medium)
    LegendItemType.SignalLow -> context.getString(R.string.low)
    LegendItemType.SignalVeryLow -> context.getString(R.string.very_low)
    LegendItemType.SignalNone -> context.getString(R.string.none)
    LegendItemType.NeedsSync -> context.getString(R.string.yes)
    LegendItemType.DoesNotNeedSync -> context.getString(R.string.no)
}

/**
 * Gives each temperature band fixed range text in both units rather than converting numbers; for
 * example, Temp81 pairs "81ºF - 100ºF" with "27ºC - 37ºC". Entries that are not temperature bands
 * get an empty string.
 */
fun LegendItemType.tempRangeString(context: Context): String {
    // The preference is read on every call. Only the exact value "fahrenheit" chooses Fahrenheit,
    // and any other value gives Celsius.
    val temperatureDisplay = SharedPreferencesHelper(context).getTemperatureDisplay()
    return when (this) {
        LegendItemType.Temp100 -> if (temperatureDisplay == "fahrenheit") "> 100ºF" else "> 37ºC"
        LegendItemType.Temp81  -> if (temperatureDisplay == "fahrenheit") "81ºF - 100ºF" else "27ºC - 37ºC"
        LegendItemType.Temp61  -> if (temperatureDisplay == "fahrenheit") "61ºF - 80ºF" else "16ºC - 26ºC"
        LegendItemType.Temp41  -> if (temperatureDisplay == "fahrenheit") "41ºF - 60ºF" else "5ºC - 15ºC"
        LegendItemType.Temp21  -> if (temperatureDisplay == "fahrenheit") "21ºF - 40ºF" else "(-6)ºC - 4ºC"
        LegendItemType.Temp1   -> if (temperatureDisplay == "fahrenheit") "1ºF - 20ºF" else "(-17)ºC - (-7)ºC"
        LegendItemType.TempBelow0 -> if (temperatureDisplay == "fahrenheit") "< 0ºF" else "< (-18)ºC"
        else -> ""
    }
}

@ColorInt
fun LegendItemType.color(context: Context): Int {
    return when (this) {
        LegendItemType.Rented -> context.getColorHelper(R.color.nokeBlue)
        LegendItemType.Available -> context.getColorHelper(R.color.unlockedGreen)
        LegendItemType.Pending -> context.getColorHelper(R.color.warningYellow)
        LegendItemType.Gatelock -> context.getColorHelper(R.color.warningOrange)
        LegendItemType.Overlock -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.NotAssigned -> context.getColorHelper(R.color.lighterGray)
        LegendItemType.Temp100 -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.Temp81 -> context.getColorHelper(R.color.warningOrange)
        LegendItemType.Temp61 -> context.getColorHelper(R.color.warningYellow)
        LegendItemType.Temp41 -> context.getColorHelper(R.color.unlockedGreen)
        LegendItemType.Temp21 -> context.getColorHelper(R.color.nokeBlue)
        LegendItemType.Temp1 -> context.getColorHelper(R.color.subtlePurple)
        LegendItemType.TempBelow0 -> context.getColorHelper(R.color.black)
        LegendItemType.NoUnitController -> context.getColorHelper(R.color.darkGray)
        LegendItemType.BatteryGood -> context.getColorHelper(R.color.unlockedGreen)
        LegendItemType.BatteryBad -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.Open -> context.getColorHelper(R.color.unlockedGreen)
        LegendItemType.Closed -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.Failed -> context.getColorHelper(R.color.warningYellow)
        LegendItemType.SignalMax -> context.getColorHelper(R.color.green)
        LegendItemType.SignalHigh -> context.getColorHelper(R.color.unlockedGreen)
        LegendItemType.SignalMedium -> context.getColorHelper(R.color.warningYellow)
        LegendItemType.SignalLow -> context.getColorHelper(R.color.warningOrange)
        LegendItemType.SignalVeryLow -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.SignalNone -> context.getColorHelper(R.color.white)
        LegendItemType.NeedsSync -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.DoesNotNeedSync -> context.getColorHelper(R.color.unlockedGreen)
    }
}

/**
 * Heading for the current tab, which setupLegend puts above the legend rows.
 */
fun SiteMapStatusType.displayValue(context: Context): String = when (this) {
    SiteMapStatusType.RentalState -> context.getString(R.string.rental_status)
    SiteMapStatusType.Temperature -> context.getString(R.string.temperature)
    SiteMapStatusType.Battery -> context.getString(R.string.battery)
    SiteMapStatusType.LockStatus -> context.getString(R.string.lock_state)
    SiteMapStatusType.SignalStrength -> context.getString(R.string.wp_signal_strength)
    SiteMapStatusType.SetupFlag -> context.getString(R.string.needs_setup)
}
