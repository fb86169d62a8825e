/*
 * Shows three donut charts on the installer screen: gateways split into online and offline,
 * keypads split by installation complete or incomplete, and the remaining devices split the same
 * way. onCreateView binds the chart views, asks DatabaseHelper for each device group, and attaches
 * a PieChartHelper to each chart with this fragment as delegate. Each query callback builds a
 * slice list, stores it in a field and draws it on the UI thread. Tapping a slice opens
 * SliceSelectedDialog using the stored list, and that dialog's viewUnitsTapped goes on to
 * MainActivity. Between onResume and onPause a receiver listens for a broadcast that triggers a
 * fresh fetch.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.ui.MainActivity
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue
import lecho.lib.hellocharts.view.PieChartView

class InstallerView : Fragment(), SliceSelectedDialog.SliceSelectedListener,
    BetterPieChartDelegate {

    // region Lateinit Vars

    lateinit var gatewayChart : PieChartView
    /**
     * These are assigned in setViews, so any use before onCreateView has run throws an
     * uninitialized-property error.
     */
    lateinit var keypadChart : PieChartView
    lateinit var unitControllerChart : PieChartView

    //endregion

    // region Data Carriers

    private var gatewayChartHelper : PieChartHelper? = null
    private var keypadChartHelper : PieChartHelper? = null
    private var unitControllerChartHelper : PieChartHelper? = null
    
    /**
     * This is non-null only between onResume and onPause, which register and unregister it as a
     * pair.
     */
    private var receiver : Receiver? = null

    /**
     * These hold the slices last drawn in each chart: green (online or complete) first when it has
     * any devices, then red. onSelected looks a slice up by the tapped index, so each list must
     * match what its chart shows.
     */
    var gatewaySlices : List<SliceValue> = arrayListOf()
    var keypadSlices : List<SliceValue> = arrayListOf()
    var unitControllerSlices : List<SliceValue> = arrayListOf()

    // endregion

    // region Overrides

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val root = inflater.inflate(R.layout.fragment_installer_view, container, false)

        // This must run before fetchChartData and setupChartHelpers, since both read the lateinit
        // chart fields.
        setViews(root)
        
        fetchChartData()

        setupChartHelpers()

        return root
    }

    override fun onPause() {
        super.onPause()

        // The cast relies on onResume having set receiver. It is cleared afterwards so the next
        // onResume registers a new instance.
        activity?.unregisterReceiver((receiver as BroadcastReceiver))
        receiver = null
    }

    override fun onResume() {
        super.onResume()

        this.receiver = Receiver()
        val filter = IntentFilter()
        // Only broadcasts carrying this exact action string reach Receiver.
        filter.addAction("LocksSavedIntentFilter")
        activity?.registerReceiver((receiver as BroadcastReceiver), filter)
    }

    //endregion

    // region Setup
    
    private fun setViews(root : View) {
        gatewayChart = root.findViewById(R.id.gateway_chart)
        keypadChart = root.findViewById(R.id.keypad_chart)
        unitControllerChart = root.findViewById(R.id.unit_controller_chart)
    }
    
    private fun fetchChartData() {
        activity?.let { a ->
            DatabaseHelper(a).allGateways { data ->
                val gateways = data ?: ArrayList()
                val slices = arrayListOf<SliceValue>()
                val onlineGateways = mutableListOf<SEGateway>()
                val offlineGateways = mutableListOf<SEGateway>()

                onlineGateways.addAll(gateways.filter {
                    it.online
                })

                offlineGateways.addAll(gateways.filter {
                    !it.online
                })

                // An empty group adds no slice. For example, 3 online and 0 offline gives a single
                // green slice of 3, while 3 online and 2 offline gives [3 green, 2 red] with 5 in
                // the centre.
                if (onlineGateways.isNotEmpty()) {
                    slices.add(SliceValue(onlineGateways.size.toFloat(),
                        a.getColorHelper(R.color.unlockedGreen)))
                }

                if (offlineGateways.isNotEmpty()) {
                    slices.add(SliceValue(offlineGateways.size.toFloat(), a.getColorHelper(R.color.nokeRed)))
                }

                gatewaySlices = slices
                a.runOnUiThread {
                    updateChart(gatewayChart, gateways.size, slices)
                }
            }

            DatabaseHelper(a).allKeypads { data ->
                val keypads = data
                val slices = arrayListOf<SliceValue>()
                val complete = mutableListOf<PersistedNokeDevice>()
                val incomplete = mutableListOf<PersistedNokeDevice>()

                complete.addAll(keypads.filter {
                    // installationComplete() alone decides whether a keypad counts as green or
                    // red.
                    it.installationComplete()
                })
                
                incomplete.addAll(keypads.filter {
                    !it.installationComplete()
                })

                if (complete.isNotEmpty()) {
                    slices.add(SliceValue(complete.size.toFloat(), a.getColorHelper(R.color.unlockedGreen)))
                }

                if (incomplete.isNotEmpty()) {
                    slices.add(SliceValue(incomplete.size.toFloat(), a.getColorHelper(R.color.nokeRed)))
                }

                keypadSlices = slices
                a.runOnUiThread {
                    updateChart(keypadChart, keypads.size, slices)
                }
            }

            // This query feeds the unit controller chart, using the same complete and incomplete
            // split as the keypads.
            DatabaseHelper(a).allDevicesNoFobsNoKeypads { data ->
                val units = data
                val slices = arrayListOf<SliceValue>()
                
                val complete = mutableListOf<PersistedNokeDevice>()
                val incomplete = mutableListOf<PersistedNokeDevice>()

                complete.addAll(units.filter {
                    it.installationComplete()
                })

                incomplete.addAll(units.filter {
                    !it.installationComplete()
                })

                if (complete.isNotEmpty()) {
                    slices.add(SliceValue(complete.size.toFloat(), a.getColorHelper(R.color.unlockedGreen)))
                }

                if (incomplete.isNotEmpty()) {
                    slices.add(SliceValue(incomplete.size.toFloat(), a.getColorHelper(R.color.nokeRed)))
                }

                unitControllerSlices = slices
                a.runOnUiThread {
                    updateChart(unitControllerChart, units.size, slices)
                }
            }
        }
    }
    
    private fun setupChartHelpers() {
        val self = this
        // Each helper gets this fragment as its BetterPieChartDelegate, which is how slice taps
        // reach onSelected.
        gatewayChartHelper = PieChartHelper(gatewayChart, self)
        keypadChartHelper = PieChartHelper(keypadChart, self)
        unitControllerChartHelper = PieChartHelper(unitControllerChart, self)
    }

    /**
     * count is drawn as the centre text, and the size of each slice comes from its value. When
     * this is called on the UI thread, runOnUiThread runs the block at once, so an exception
     * inside it is caught and logged here.
     */
    internal fun updateChart(chart : PieChartView, count : Int, slices : List<SliceValue>) {
        activity?.let { a ->
            try {
                a.runOnUiThread {
                    val data = PieChartData(slices)
                    data.setHasLabels(false)
                    data.setSlicesSpacing(0)
                    // The centre circle covers 65% of the radius, which turns the pie into a ring
                    // that leaves room for the count.
                    data.setCenterCircleScale(0.65f)
                    data.setHasCenterCircle(true)
                    data.setCenterText1("$count")
                    data.setCenterText1Color(ContextCompat.getColor(a, R.color.nokeBlue))
                    data.setCenterText1FontSize(24)
                    data.setCenterText1Typeface(Typeface.create("opensans_regular", Typeface.BOLD))
                    chart.pieChartData = data
                }
            } catch (e : Exception) {
                Log.e("CHART", "CAN'T UPDATE PIE")
                e.printStackTrace()
            }
        }
    }

    /**
     * type, count and status are passed to the dialog, and it calls back into viewUnitsTapped
     * through its delegate.
     */
    private fun sliceSelected(type : String, count : Int, status : String) {
        val dialog = SliceSelectedDialog()
        dialog.delegate = this
        dialog.type = type
        dialog.count = count
        dialog.displayValue = status
        // Style 0 is DialogFragment.STYLE_NORMAL, combined here with the bottom-sheet theme.
        dialog.setStyle(0, R.style.CustomBottomSheetDialogTheme)

        activity?.let { a ->
            val transaction = a.supportFragmentManager.beginTransaction()
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state, instead of throwing.
            transaction.add(dialog, null).commitAllowingStateLoss()
        }
    }

    /**
     * The safe cast makes this do nothing when the host activity is not MainActivity.
     */
    override fun viewUnitsTapped(type: String) {
        (activity as? MainActivity)?.showInstallPage(type)
    }

    //endregion

    // region Chart Delegate

    override fun onSelected(chart: PieChartView, index: Int, sliceValue: SliceValue) {
        activity?.let { a ->
            Log.d("CHART", "CHART SELECTED")
            // The tapped chart is matched against the three chart fields to choose which stored
            // slice list to index.
            when (chart) {
                gatewayChart -> {
                    val value = gatewaySlices[index]
                    // The status comes from the slice colour: green maps to "completed" and
                    // anything else to "incomplete". A green gateway slice of 4 online gateways
                    // opens the dialog as ("gateway", 4, completed).
                    val status = if (value.color == a.getColorHelper(R.color.unlockedGreen)) getString(R.string.completed) else getString(R.string.incomplete)
                    sliceSelected("gateway", value.value.toInt(), status)
                }
                keypadChart -> {
                    val value = keypadSlices[index]
                    val status = if (value.color == a.getColorHelper(R.color.unlockedGreen)) getString(R.string.completed) else getString(R.string.incomplete)
                    sliceSelected("keypad", value.value.toInt(), status)
                }
                unitControllerChart -> {
                    val value = unitControllerSlices[index]
                    val status = if (value.color == a.getColorHelper(R.color.unlockedGreen)) getString(R.string.completed) else getString(R.string.incomplete)
                    sliceSelected("unit_controller", value.value.toInt(), status)
                }
            }
        }
    }

    //endregion

    // region Private Classes

    // Reloads the charts whenever locks have been saved
    private inner class Receiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            activity?.let { a ->
                a.runOnUiThread {
                    (a as MainActivity).hideLoading()
                }
            }
            // A new fetch rebuilds all three slice lists and redraws every chart.
            fetchChartData()
        }
    }

    companion object {
        /**
         * This gives a new fragment with no arguments, since all of its data is loaded in
         * onCreateView.
         */
        fun newInstance() = InstallerView()
    }

    //endregion
}
