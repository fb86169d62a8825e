/*
 * Shows a site's health: counts of opened, low-battery and bad-gateway units, the number of users
 * on site, a pie chart of rental states and, when allowed, a daily access code. Each value is
 * loaded through a DatabaseHelper or ApiClient callback, and the view is updated inside
 * runOnUiThread. A receiver registered in onResume and removed in onPause reloads these values
 * when lock, user or site broadcasts arrive. Tapping a health view or a slice opens
 * SliceSelectedDialog with this fragment as its delegate. viewUnitsTapped then either opens the
 * on-site users screen or sets one filter on MainActivity and shows the unit list.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.app.AlertDialog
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.checkLockNoBluetooth
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.extensions.locationAccessRequiredDialog
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.models.UnitFilter
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.units.OnSiteUsersActivity
import com.ixlatix.storagesmartentry.ui.welcome.WelcomeIntroActivity
import com.ixlatix.storagesmartentry.views.SiteHealthView
import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue
import lecho.lib.hellocharts.view.PieChartView

/**
 * The fragment is also the NokeDeviceController error delegate, so device errors found elsewhere
 * are shown as dialogs here.
 */
class SiteManagerView : Fragment(), PieChartOnValueSelectListener, SliceSelectedDialog.SliceSelectedListener,
    NokeDeviceController.DeviceErrorDelegate {

    private lateinit var batteryHealthView: SiteHealthView
    private lateinit var gatewayHealthView: SiteHealthView
    lateinit var unlockedHealthView: SiteHealthView
    lateinit var dailyAccessCodeTextView: TextView
    lateinit  var onSiteHealthView: SiteHealthView
    private lateinit var onSiteLabel: TextView
    private lateinit var chartLayout: LinearLayout
    private lateinit var chartView: PieChartView
    private var shouldUpdate = false
    private var isUpdatingPie = false
    /**
     * Holds the slice labels in the order their arcs were added, so index i names arc i;
     * onValueSelected depends on this parallel order.
     */
    private var sliceTypes: MutableList<String> = mutableListOf()
    /**
     * Holds the "total" value from the last chart load and is shown as the chart's centre text;
     * fetchChartData resets it to null before each load.
     */
    private var totalUnitCount: Int? = null
    private var runningUnitCount = 0
    /**
     * Non-null only between onResume and onPause; a new instance is built on each resume.
     */
    private var receiver: Receiver? = null

    private inner class Receiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A users broadcast refreshes only the on-site count; a locks or site broadcast
            // reloads the access code, chart and health counts and hides MainActivity's loading
            // indicator.
            if (intent?.action == "UsersSavedIntentFilter") {
                updateOnSiteView()
            } else {
                checkForDailyAccessCode()
                // The cast throws if the host activity is not a MainActivity.
                activity?.let { activity ->
                    activity.runOnUiThread {
                        (activity as MainActivity).hideLoading()
                    }
                }
                fetchChartData()
                updateHealthView()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_site_manager_view, container, false)
        // setViews must run first because setListeners and the loaders use the lateinit views, and
        // setViews assigns them only while the fragment is attached to an activity.
        setViews(view)
        setListeners()
        fetchChartData()

        updateHealthView()

        checkForDailyAccessCode()

        return view
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; clearing the field lets the next resume build a
        // fresh receiver.
        activity?.unregisterReceiver(receiver)
        receiver = null
    }

    override fun onResume() {
        super.onResume()
        receiver = Receiver()
        val filter = IntentFilter()
        filter.addAction("LocksSavedIntentFilter")
        filter.addAction("UsersSavedIntentFilter")
        filter.addAction("SiteChangedIntentFilter")

        activity?.registerReceiver(receiver, filter)
    }

    fun updatePieChartView() {
        activity?.let { activity ->
            if (!PermissionHelper(activity).has(PermissionHelper.Permission.ViewRentalChart)) {
                // INVISIBLE hides the chart while keeping its space in the layout, so the rest of
                // the screen does not shift when the permission is missing.
                chartLayout.visibility = View.INVISIBLE
            } else {
                chartLayout.visibility = View.VISIBLE
            }
        }
    }

    fun updateOnSiteView() {
        // The section is shown before the query runs, so it displays the previous or initial count
        // until the callback sets the new size.
        activity?.let { activity ->
            onSiteHealthView.visibility = View.VISIBLE
            onSiteLabel.visibility = View.VISIBLE
            val db = DatabaseHelper(activity)
            db.usersOnSite { users: List<SEUser> ->
                activity.runOnUiThread { onSiteHealthView.setCountText(users.size) }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // getInstance yields a controller that holds one errorDelegate, so becoming visible again
        // points it back at this fragment.
        if (!hidden) {
            activity?.let {
                val ctrl = NokeDeviceController.getInstance(it)
                ctrl.errorDelegate = this
            }
        }
    }

    private fun setViews(root: View) {
        activity?.let {
            val ctrl = NokeDeviceController.getInstance(it)
            ctrl.errorDelegate = this
            batteryHealthView = root.findViewById(R.id.battery_health_view)
            dailyAccessCodeTextView = root.findViewById(R.id.daily_access_code_tv)
            gatewayHealthView = root.findViewById(R.id.gateway_health_view)
            unlockedHealthView = root.findViewById(R.id.unlocked_health_view)
            onSiteHealthView = root.findViewById(R.id.onsite_health_view)
            // The on-site view starts blue with a count of zero until updateOnSiteView's query
            // returns.
            onSiteHealthView.setColorFilter(it.getColorHelper(R.color.nokeBlue))
            onSiteHealthView.setCountText(0)
            onSiteLabel = root.findViewById(R.id.onsite_label)
            updateOnSiteView()
            chartLayout = root.findViewById(R.id.chart_layout)
            chartView = root.findViewById(R.id.chart_view)
        }
    }

    private fun setListeners() {
        // Each health view opens the slice dialog with its current count; only the on-site view
        // passes a button label.
        batteryHealthView.setOnClickListener { sliceSelected(getString(R.string.low_battery), batteryHealthView.count) }
        gatewayHealthView.setOnClickListener { sliceSelected(getString(R.string.bad_gateway_connection), gatewayHealthView.count) }
        unlockedHealthView.setOnClickListener { sliceSelected(getString(R.string.opened), unlockedHealthView.count) }
        onSiteHealthView.setOnClickListener { sliceSelected(getString(R.string.users_onsite), onSiteHealthView.count, getString(R.string.view_users)) }
        chartView.setOnValueTouchListener(this)
        // Runs on every onCreateView: an error shows a dialog, a non-empty list launches
        // WelcomeIntroActivity with the tutorials as a parcelable extra, and a null or empty list
        // does nothing.
        ApiClient(activity!!).getTutorials { error, tutorials ->
            error?.let {
                activity!!.errorDialog(error)
            } ?: run {
                tutorials?.let {
                    if (tutorials.isNotEmpty()) {
                        val tutorialIntent = Intent(activity!!, WelcomeIntroActivity::class.java)
                        tutorialIntent.putParcelableArrayListExtra("tutorials", ArrayList(tutorials))
                        startActivity(tutorialIntent)
                    }
                }
            }
        }
    }

    internal fun fetchChartData() {
        // arcs is local to this call, but sliceTypes and the counters are fields, so they are
        // cleared before the new data is added.
        val arcs: MutableList<SliceValue> = mutableListOf()
        sliceTypes.clear()
        totalUnitCount = null
        runningUnitCount = 0

        activity?.let { activity ->
            val db = DatabaseHelper(activity)
            db.chartData { arcData ->
                val total: Int = (arcData["total"] ?: 0).toInt()
                val rented: Int = (arcData["rented"] ?: 0).toInt()
                val vacant: Int = (arcData["vacant"] ?: 0).toInt()
                val overlock: Int = (arcData["overlock"] ?: 0).toInt()
                val other: Int = (arcData["other"] ?: 0).toInt()

                totalUnitCount = total

                // Only non-zero categories get a slice, keeping arcs and sliceTypes aligned. For
                // example, rented 0, vacant 5, overlock 2 and other 0 give arcs [5, 2] and labels
                // [vacant, overlock], so tapping arc 1 reports overlock with a count of 2.
                if (rented != 0) {
                    arcs.add(SliceValue(rented.toFloat(), ContextCompat.getColor(activity,
                        R.color.warningYellow)))
                    sliceTypes.add(activity.getString(R.string.rented))
                }

                if (vacant != 0) {
                    arcs.add(
                        SliceValue(
                            vacant.toFloat(),
                            ContextCompat.getColor(activity, R.color.nokeBlue)
                        )
                    )
                    sliceTypes.add(activity.getString(R.string.vacant))
                }

                if (overlock != 0) {
                    arcs.add(
                        SliceValue(
                            overlock.toFloat(),
                            ContextCompat.getColor(activity, R.color.nokeRed)
                        )
                    )
                    sliceTypes.add(activity.getString(R.string.overlock))
                }

                if (other != 0) {
                    arcs.add(
                        SliceValue(
                            other.toFloat(), ContextCompat.getColor(activity,
                                R.color.subtlePurple)
                        )
                    )
                    sliceTypes.add(activity.getString(R.string.other))
                }

                updateChart(arcs)
            }
        }
    }

    private fun updateChart(arcs: MutableList<SliceValue>) {
        activity?.let { activity ->
            try {
                // When this is called off the UI thread the block is queued, and an exception
                // thrown inside it surfaces later, outside this try.
                activity.runOnUiThread {
                    updatePieChartView()
                    val data = PieChartData(arcs)
                    data.setHasLabels(false)
                    data.setSlicesSpacing(0)
                    data.setCenterCircleScale(0.5f)
                    data.setHasCenterCircle(true)
                    // The centre text comes from the separate "total" key, so it need not equal
                    // the sum of the slices.
                    data.setCenterText1(totalUnitCount.toString())
                    data.setCenterText1Color(
                        ContextCompat.getColor(activity, R.color.nokeBlue)
                    )
                    data.setCenterText1FontSize(24)
                    data.setCenterText1Typeface(
                        Typeface.create("opensans_regular", Typeface.BOLD)
                    )
                    chartView.setPieChartData(data)
                    isUpdatingPie = false
                }
            } catch (e: Exception) {
                Log.e("CHART", "CAN'T UPDATE PIE")
                e.printStackTrace()
            }
        }
        isUpdatingPie = false
    }

    override fun onValueSelected(arcIndex: Int, value: SliceValue?) {
        // The size check skips any index that has no label; the slice's float value is truncated
        // to an Int count.
        if (value != null && sliceTypes.size > arcIndex) {
            sliceSelected(sliceTypes[arcIndex], value.value.toInt())
        }
    }

    /**
     * buttonText defaults to null, so only callers that pass a label get the extra button.
     */
    private fun sliceSelected(type: String, count: Int, buttonText: String? = null) {
        val sliceDialog = SliceSelectedDialog()
        sliceDialog.delegate = this
        sliceDialog.buttonText = buttonText
        sliceDialog.type = type
        sliceDialog.count = count
        sliceDialog.setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.CustomBottomSheetDialogTheme
        )
        // commitAllowingStateLoss avoids an exception when committing after the activity has saved
        // its state, but the dialog may then not be restored.
        sliceDialog.let { dialog ->
            activity?.supportFragmentManager?.let { manager ->
                manager.beginTransaction()?.let { transaction ->
                    transaction.add(dialog, null)?.let { transaction ->
                        transaction.commitAllowingStateLoss()
                    }
                }
            }
        }
    }

    /**
     * The three counts are queried separately, so each health view updates when its own callback
     * returns, in no fixed order.
     */
    internal fun updateHealthView() {
        activity?.let { activity ->
            Log.d(TAG, "update health view")
            val db = DatabaseHelper(activity)
            db.unitCountOpen { openUnitCount: Int ->
                activity.runOnUiThread { unlockedHealthView.count = openUnitCount }
            }
            db.unitCountLowBattery { count -> activity.runOnUiThread { batteryHealthView.count = count } }
            db.unitCountBadGateway { count -> activity.runOnUiThread { gatewayHealthView.count = count } }
            updateOnSiteView()
        }
    }

    override fun viewUnitsTapped(type: String) {
        // Returns silently when the host is not a MainActivity.
        val mainActivity = activity as? MainActivity ?: return

        // type is compared with the same localized strings that sliceSelected and onValueSelected
        // pass to the dialog, so both sides must use the same resource ids.
        if (type == getString(R.string.users_onsite)) {
            mainActivity.startActivity(Intent(mainActivity, OnSiteUsersActivity::class.java))
        } else {
            // Filters are cleared before one is added, so the unit list shows a single category;
            // for a type matching no branch the list is shown with no filters.
            mainActivity.clearFilters()

            when (type) {
                getString(R.string.low_battery) -> mainActivity.deviceFilters.add(UnitFilter.Device(mainActivity).lowBattery)
                getString(R.string.opened) -> mainActivity.deviceFilters.add(UnitFilter.Device(mainActivity).opened)
                getString(R.string.bad_gateway_connection) -> mainActivity.deviceFilters.add(UnitFilter.Device(mainActivity).gatewayDelinquent)
                getString(R.string.rented) -> mainActivity.rentalFilters.add(UnitFilter.Rental(mainActivity).rented)
                getString(R.string.vacant) -> mainActivity.rentalFilters.add(UnitFilter.Rental(mainActivity).vacant)
                getString(R.string.overlock) -> mainActivity.rentalFilters.add(UnitFilter.Rental(mainActivity).overlock)
                getString(R.string.other) -> mainActivity.rentalFilters.add(UnitFilter.Rental(mainActivity).other)
            }

            Log.d(TAG, "${mainActivity.queryString} ${mainActivity.deviceQueryString}")
            mainActivity.showUnits()
        }
    }

    override fun onValueDeselected() {
        return
    }

    override fun showBluetoothErrorDialog(mac: String) {
        activity?.checkLockNoBluetooth(mac)
    }

    override fun showErrorDialog(message: String) {
        activity?.let { activity ->
            activity.runOnUiThread {
                // The dialog is built from the fragment's context, and showing it is skipped while
                // the activity is finishing.
                val alert = AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(message)
                    .setNegativeButton(R.string.ok) { _, _ -> }
                    .create()
                try {
                    if (!activity.isFinishing) {
                        alert.show()
                    }
                } catch (e: Exception) {
                    // Catches a failure to show the dialog, such as a stale window token, so it is
                    // logged instead of crashing.
                    Log.e("DIALOG", "Bad Token Exception")
                }
            }
        }
    }

    override fun showErrorDialog(error: SEError) {
        activity?.errorDialog(error)
    }

    override fun locationAccessNotGranted() {
        (activity as? MainActivity)?.locationAccessRequiredDialog()
    }

    private fun checkForDailyAccessCode() {
        activity?.let { activity ->
            val db = DatabaseHelper(activity)
            db.hasKeypad { hasKeypad ->
                if (hasKeypad && PermissionHelper(activity).has(PermissionHelper.Permission.ManageAccessCodes)) {
                    val client = ApiClient(activity)
                    client.checkForDailyAccessCode { code ->
                        activity.runOnUiThread {
                            // A null code hides the line; a non-null code shows it after the
                            // localized "daily access code" label.
                            code?.let {
                                dailyAccessCodeTextView.visibility = View.VISIBLE
                                dailyAccessCodeTextView.text = "${activity.getString(R.string.daily_access_code)}: $it"
                            } ?: run { dailyAccessCodeTextView.visibility = View.GONE }
                        }
                    }
                }
            }
        }
    }

    fun hideDailyAccessCodeView() {
        // A later checkForDailyAccessCode call, for example from a locks or site broadcast, can
        // show the line again.
        dailyAccessCodeTextView.visibility = View.GONE
    }

    companion object {
        /**
         * Tag used by the debug logs in updateHealthView and viewUnitsTapped.
         */
        val TAG: String = SiteManagerView::class.java.simpleName
    }
}
