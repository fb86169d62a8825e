/*
 * Runs the home screen: it inflates the layout, binds views and click handlers, and fills them
 * from the selected site, the local database and live database observers. onCreateView runs a
 * fixed sequence (setViews, updateUI, feedback prompt, data fetch) and then registers a broadcast
 * receiver that reloads the site image, site UI, weather or colors when other components announce
 * changes. The lower half of the screen is a role-specific fragment chosen in setViews and kept in
 * lowerFragment. This fragment hides and shows it along with itself and asks it to refresh charts.
 * Database, SiteHelper and ApiClient callbacks switch back to the UI thread with runOnUiThread
 * before they touch views. Clients see units and payment, while other users see entries,
 * notifications and QR locks.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.ixlatix.storagesmartentry.BuildConfig
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.FeedbackController
import com.ixlatix.storagesmartentry.controllers.InternalNotificationsController
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.controllers.ReleaseNotesController
import com.ixlatix.storagesmartentry.controllers.WeatherRefreshCache
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.addingMinutes
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.helpers.FeatureFlagHelper
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.login.InstallerSiteSelectionActivity
import com.ixlatix.storagesmartentry.ui.qrscanner.QRLocksActivity
import com.ixlatix.storagesmartentry.ui.sitemap.SiteMapActivity
import com.ixlatix.storagesmartentry.views.FeedbackPromptView
import com.ixlatix.storagesmartentry.views.WeatherWidget

import java.util.Date

/**
 * Serves as delegate for the feedback prompt (rate and feedback taps) and for internal
 * notifications (unread count). Every lateinit view field is usable only after setViews has run
 * inside onCreateView.
 */
class HomeFragment : Fragment(), FeedbackPromptView.FeedbackPromptViewDelegate, InternalNotificationsController.InternalNotificationDelegate {

    //region Internal Views
    lateinit var switchSiteButton: ImageView
    /**
     * Hosts the role-specific lower fragment that setViews places with a replace transaction.
     */
    private lateinit var mainContainer: FrameLayout
    //endregion

    //region QR Summary
    lateinit var qrLayout: LinearLayout
    /**
     * Opens QRLocksActivity; its listener is set in setViews only when an activity is attached.
     */
    private lateinit var viewQrButton: TextView
    //endregion

    //region Site Info
    lateinit var siteImage: ImageView
    lateinit var siteName:TextView
    lateinit var siteAddress: TextView
    lateinit var sitePhone: TextView
    lateinit var siteHours: TextView
    lateinit var statusSeparator:TextView
    lateinit var holidayHoursInfoButton: ImageView
    lateinit var openStatus: TextView
    private lateinit var toolbarGradient: ImageView
    //endregion

    //region Tabbar 3 Tabs
    private lateinit var weatherWidget: WeatherWidget
    /**
     * Tab whose meaning depends on flavor and role: payment or web pages for clients,
     * notifications for everyone else. updatePaymentView reassigns its click listener.
     */
    lateinit var paymentView: LinearLayout
    private lateinit var paymentImage: ImageView
    /**
     * Shared by two writers: the overlock warning in updatePaymentView and the notification count
     * in didUpdateCount.
     */
    private lateinit var paymentIndicator: TextView
    private lateinit var paymentLabel: TextView
    private lateinit var siteMapView: LinearLayout
    private lateinit var entriesView: LinearLayout
    /**
     * Shows either a unit count or an entry count, depending on which of fetchUnits or
     * fetchEntries is observing.
     */
    lateinit var entriesLabel: TextView
    private lateinit var entryIcon: ImageView
    private lateinit var refreshBtn: ImageButton
    //endregion

    //region Download App
    private lateinit var transitionTitle: TextView
    private lateinit var transitionDetail: TextView
    private lateinit var downloadButton: TextView
    private lateinit var transitionImage: ImageView
    /**
     * Promotion block for moving to another app; setupTransitionLayout decides its visibility per
     * build.
     */
    private lateinit var transitionLayout: LinearLayout
    //endregion

    //region Feedback
    private lateinit var feedbackPromptView: FeedbackPromptView
    //endregion

    //region Lower Fragment
    private var lowerFragment:Fragment? = null
    //endregion

    //region Receiver
    private lateinit var receiver: Receiver
    //endregion

    private inner class Receiver: BroadcastReceiver() {
        /**
         * Ignores a null intent. An image-downloaded broadcast reloads the image, and a
         * sites-saved broadcast reruns updateUI with schedule checking and refetches weather. Any
         * other action only recolors.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if(it.action == "ImageDownloadedIntentFilter") {
                    setSiteImage()
                } else if(it.action == "SitesSavedIntentFilter") {
                    updateUI(true)
                    fetchSiteWeather()
                } else {
                    updateColors()
                }
            }
        }
    }

    /**
     * The order matters: setViews must assign the lateinit views before updateUI, fetchData or
     * updateColors touch them. The receiver, notification checks and one-touch dialog need an
     * attached activity and are skipped without one.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.home_fragment, container, false)
        setViews(view)
        updateUI()
        showFeedbackPrompt()
        fetchData()
        activity?.let {
            val filter = IntentFilter()
            filter.addAction("ImageDownloadedIntentFilter")
            filter.addAction("SitesSavedIntentFilter")
            // A re-created view would otherwise leave the earlier receiver registered, so it is
            // unregistered before the field is replaced and only one stays active.
            if(::receiver.isInitialized) {
                it.unregisterReceiver(receiver)
            }
            receiver = Receiver()
            it.registerReceiver(receiver, filter)
            // Non-client users get internal notifications and feature notes. Clients see the
            // one-touch unlock offer only when the OneStepUnlock flag is on and the dialog has not
            // yet been shown.
            if(!PermissionHelper(it).isClient) {
                InternalNotificationsController.setDelegate(this)
                InternalNotificationsController.checkForNotifications(it)
                ReleaseNotesController.checkForFeatures(it)
            } else {
                if(FeatureFlagHelper(it).has(FeatureFlagHelper.Feature.OneStepUnlock)) {
                    if(!SharedPreferencesHelper(it).hasSeenOneTouchDialog) {
                        oneTouchUnlockDialog()
                    }
                }
            }
        }
        checkQrLocks()
        setSiteImage()
        updateColors()
        return view
    }

    /**
     * Refreshes site details and the QR row every time the fragment returns to the foreground,
     * because either may have changed while it was away.
     */
    override fun onResume() {
        super.onResume()
        updateSiteUI()
        checkQrLocks()
    }

    /**
     * Pairs with the registration in onCreateView so the receiver does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity?.unregisterReceiver(receiver)
    }

    /**
     * The lower fragment is added through the activity's fragment manager rather than as a child,
     * so this fragment's hide and show are mirrored onto it by hand.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        lowerFragment?.let {
            val a = activity?:return
            if(hidden) {
                val transaction = a.supportFragmentManager.beginTransaction()
                transaction.hide(it)
                transaction.commit()
            } else {
                // On becoming visible again, weather and the QR lock count are refreshed before
                // the lower fragment is shown.
                fetchSiteWeather()
                checkQrLocks()
                val transaction = a.supportFragmentManager.beginTransaction()
                transaction.show(it)
                transaction.commit()
            }
        }
    }

    /**
     * Clients return early and never change the row. For others the database count decides: 0
     * gives GONE and 2 gives VISIBLE. The count arrives in a callback, so the view change is
     * posted to the UI thread.
     */
    fun checkQrLocks() {
        val a = activity?:return
        if(PermissionHelper(a).isClient) { return }
        val db = DatabaseHelper(a)
        db.qrLockCount { count ->
            a.runOnUiThread {
                qrLayout.visibility = if(count > 0) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Must run before any other method reads the lateinit views. It also wires every click handler
     * and picks the lower fragment.
     */
    private fun setViews(view: View) {
        qrLayout = view.findViewById(R.id.qr_layout)
        viewQrButton = view.findViewById(R.id.view_qr_button)
        paymentImage = view.findViewById(R.id.payment_image)

        //Site Info
        holidayHoursInfoButton = view.findViewById(R.id.holiday_hours_info_button)
        siteImage = view.findViewById(R.id.site_image)
        siteImage.scaleType = ImageView.ScaleType.FIT_CENTER
        siteName = view.findViewById(R.id.site_name)
        siteAddress = view.findViewById(R.id.site_address)
        sitePhone = view.findViewById(R.id.site_phone)
        siteHours = view.findViewById(R.id.site_hours)
        statusSeparator = view.findViewById(R.id.status_separator)
        openStatus = view.findViewById(R.id.open_status)

        //Tabbar 3 tabs
        paymentView = view.findViewById(R.id.payment_view)
        paymentIndicator = view.findViewById(R.id.payment_indicator)
        paymentLabel = view.findViewById(R.id.payment_label)
        siteMapView = view.findViewById(R.id.site_map_view)
        entriesView = view.findViewById(R.id.entries_view)
        entriesLabel = view.findViewById(R.id.entry_label)
        entryIcon = view.findViewById(R.id.entries_icon)

        mainContainer = view.findViewById(R.id.main_container)

        //Feedback
        feedbackPromptView = view.findViewById(R.id.feedback_prompt_view)
        feedbackPromptView.setDelegate(this)

        switchSiteButton = view.findViewById(R.id.switch_site_button)
        switchSiteButton.setOnClickListener { clickSelectSite() }

        weatherWidget = view.findViewById(R.id.weather_widget)
        // Only has an effect when the host is MainActivity; the safe cast makes taps do nothing
        // otherwise.
        siteImage.setOnClickListener {
            (activity as? MainActivity)?.triggerEvent()
        }
        holidayHoursInfoButton.setOnClickListener { holidayHoursInfoTapped() }
        refreshBtn = view.findViewById(R.id.refresh_btn)
        refreshBtn.setOnClickListener { clickRefresh() }
        entriesView.setOnClickListener { entriesTapped() }
        sitePhone.setOnClickListener { callNumber() }
        siteHours.setOnClickListener { siteHoursTapped() }
        siteAddress.setOnClickListener { openMaps() }
        siteMapView.setOnClickListener { openSiteMap() }

        //Download App
        transitionLayout = view.findViewById(R.id.app_transition_layout)
        downloadButton = view.findViewById(R.id.download_button)
        transitionImage = view.findViewById(R.id.app_transition_image)
        transitionTitle = view.findViewById(R.id.app_transition_title)
        transitionDetail = view.findViewById(R.id.app_transition_detail)
        // Needs the download button, image and texts assigned above, because it sets their
        // listener and content.
        setupTransitionLayout()

        // Role decides the lower half: clients get ClientGuideView, installers in installer mode
        // who are not support users get InstallerView, and everyone else gets SiteManagerView.
        // Using replace means a second run swaps the fragment rather than stacking one.
        activity?.let {
            if(PermissionHelper(it).isClient) {
                lowerFragment = ClientGuideView()
                val transaction = it.supportFragmentManager.beginTransaction()
                transaction.replace(R.id.main_container, lowerFragment as ClientGuideView)
                transaction.commit()
            } else {
                if(PermissionHelper(it).installerModeEnabled() && !PermissionHelper(it).isSupportUser) {
                    lowerFragment = InstallerView()
                    val transaction = it.supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.main_container, lowerFragment as InstallerView)
                    transaction.commit()
                } else {
                    lowerFragment = SiteManagerView()
                    val transaction = it.supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.main_container, lowerFragment as SiteManagerView)
                    transaction.commit()
                }
            }
            // Only ever shows the site map tab here. updateUI later hides it again unless the
            // ViewSiteMaps permission is also held.
            if(FeatureFlagHelper(it).has(FeatureFlagHelper.Feature.SiteMap)) {
                siteMapView.visibility = View.VISIBLE
            }
        }

        activity?.let {
            // Flavors that cannot take payments relabel the tab as a web-pages link at once;
            // updatePaymentView repeats this once data arrives.
            if(!FlavorDefines.canMakePayment) {
                paymentImage.setImageDrawable(ContextCompat.getDrawable(it, R.drawable.web_icon))
                paymentLabel.text = getString(R.string.my_pages)
            }
            viewQrButton.setOnClickListener { viewQrUnits() }
        }
        toolbarGradient = view.findViewById(R.id.toolbar_gradient)
        // Raised so the gradient draws above its sibling views in the layout.
        toolbarGradient.bringToFront()
        updateColors()
    }

    /**
     * Reads the activity's main color each time rather than caching it, so repeated calls (from
     * broadcasts, image loads and updateUI) pick up a changed color.
     */
    fun updateColors() {
        val a = activity ?: return
        siteName.setTextColor(a.getMainColor())
        refreshBtn.setColorFilter(a.getMainColor())
        switchSiteButton.setColorFilter(a.getMainColor())
    }

    /**
     * Ignored in demo mode. Otherwise it shows loading, stops device scanning, fetches the user's
     * locks, then hides loading and restarts scanning with the 3000L value once the fetch
     * completes.
     */
    private fun clickRefresh() {
        Log.d(SiteManagerView.TAG, "REFRESH!!!!")
        val a = activity ?: return
        if (SharedPreferencesHelper(a).demoMode)  {
            return
        }
        showLoading()
        NokeDeviceController.getInstance(a).stopScanning(a)
        refreshUnits {
            hideLoading()
            NokeDeviceController.getInstance(a).startScanning(3000L)
        }
    }

    /**
     * Only a valid payment URL leads to the confirmation dialog. A null or invalid URL, or an
     * exception while building the dialog, shows the same not-supported error.
     */
    private fun makePaymentTapped() {
        Log.d(TAG, "MAKE PAYMENT TAPPED")
        activity?.let {
            SiteHelper.selectedSite(it) { site ->
                if(URLUtil.isValidUrl(site.paymentUrl)) {
                    try {
                        makePaymentDialog(site.paymentUrl!!)
                    } catch (error:Exception) {
                        it.basicDialog(it.getString(R.string.error), it.getString(R.string.online_payment_not_supported))
                    }
                } else {
                    it.basicDialog(it.getString(R.string.error), it.getString(R.string.online_payment_not_supported))
                }
            }
        }
    }

    /**
     * The external site opens only from the positive button; cancel just closes the dialog.
     */
    private fun makePaymentDialog(urlString: String) {
        activity?.let {
            val msg = getString(R.string.opening_external_website, getString(R.string.app_name))
            val dialog = AlertDialog.Builder(it)
                .setTitle(R.string.warning)
                .setMessage(msg)
                .setPositiveButton(R.string.ok) { dialog, which ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlString)))
                }
                .setNegativeButton(R.string.cancel) { dialog, which -> }
                .create()
            dialog.show()
        }

    }

    /**
     * Delegates to MainActivity's own loading overlay with false as its argument.
     */
    private fun showLoading() {
        activity?.let {
            (it as MainActivity).showLoading(false)
        }
    }

    private fun hideLoading() {
        activity?.let {
            (it as MainActivity).hideLoading()
        }
    }

    /**
     * Shown as a non-cancelable bottom fragment tagged "entries", so the user must close it
     * through its own controls.
     */
    private fun entriesTapped() {
        activity?.let {
            val frag = EntriesBottomFragment()
            frag.isCancelable = false
            frag.show(it.supportFragmentManager, "entries")
        }
    }

    /**
     * The completion runs on the UI thread after getLocksByUser calls back. Without an activity
     * neither the request nor the completion runs.
     */
    private fun refreshUnits(completion: (() -> Unit)? = null) {
        val a = activity ?: return
        ApiClient(a).getLocksByUser {
            a.runOnUiThread {
                completion?.invoke()
            }
        }
    }

    /**
     * Posts to the UI thread so setSiteImage can call it from a database callback.
     */
    fun resetSiteImage() {
        activity?.let { act ->
            act.runOnUiThread {
                siteImage.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.default_site_image))
            }
        }
    }

    /**
     * checkSchedule is only forwarded to updateSiteUI. The switch-site button needs more than one
     * site, so a count of 1 hides it and 2 shows it. The site map tab needs both the SiteMap flag
     * and the ViewSiteMaps permission.
     */
    fun updateUI(checkSchedule: Boolean = false) {
        val a = activity ?: return
        updateSiteUI(checkSchedule)
        a.runOnUiThread {
            (a as? MainActivity)?.hideLoading()
        }
        SiteHelper.siteCount(a) { count ->
            a.runOnUiThread {
                switchSiteButton.visibility = if(count > 1) View.VISIBLE else View.GONE
            }
        }
        if(FeatureFlagHelper(a).has(FeatureFlagHelper.Feature.SiteMap) && PermissionHelper(a).has(
                PermissionHelper.Permission.ViewSiteMaps)) {
            siteMapView.visibility = View.VISIBLE
        } else {
            siteMapView.visibility = View.GONE
        }
        (lowerFragment as? SiteManagerView)?.let {
            it.fetchChartData()
            it.updateHealthView()
        }
        updateColors()
    }

    /**
     * Hands the selected-site lookup a SiteUiUpdate object holding this fragment and the schedule
     * flag; that object fills the site fields when the site arrives.
     */
    fun updateSiteUI(checkSchedule: Boolean = false) {
        val a = activity ?: return
        Log.d(SiteHelper::class.java.simpleName, "UPDATING SITE UI")
        SiteHelper.selectedSite(a, true, SiteUiUpdate(a, this, checkSchedule))
    }

    /**
     * Feedback prompt callback: opens the store rating dialog through FeedbackController.
     */
    override fun rateOnStoreTapped() {
        activity?.let {
            FeedbackController(it).openPlayStoreDialog()
        }
    }

    /**
     * Feedback prompt callback: opens feedback only when the host is MainActivity.
     */
    override fun provideFeedbackTapped() {
        (activity as? MainActivity)?.showFeedbackActivity()
    }

    /**
     * The prompt appears only when MainActivity asks for it and the user has not yet interacted
     * with it. Its saved state is restored from preferences before it becomes visible.
     */
    private fun showFeedbackPrompt() {
        val a = activity ?: return
        val mActivity = a as? MainActivity ?: return
        if(!mActivity.showFeedbackPrompt || SharedPreferencesHelper(a).interactedWithPrompt) { return }
        feedbackPromptView.setState(SharedPreferencesHelper(a).getPromptState())
        feedbackPromptView.visibility = View.VISIBLE
    }

    /**
     * Clients track rentable units and other users track site entries; both paths also drive
     * updatePaymentView.
     */
    private fun fetchData() {
        activity?.let {
            if(PermissionHelper(it).isClient) {
                fetchUnits()
            } else {
                fetchEntries()
            }
        }
    }

    /**
     * Demo mode reads a one-off unit count from DatabaseHelper. Otherwise it observes rentable
     * units tied to viewLifecycleOwner, so updates stop when the view is destroyed.
     */
    private fun fetchUnits() {
        val a = activity ?: return
        a.runOnUiThread {
            entryIcon.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.unit_icon))
            if(SharedPreferencesHelper(a).demoMode) {
                DatabaseHelper(a).getDemoModeUnitCount { count ->
                    a.runOnUiThread {
                        entriesLabel.text = getString(R.string.count_units, count.toString())
                    }
                }
            } else {
                AppDatabase.getAppDatabase(a).seUnitDao().observeAllOfAccessType(
                    AccessType.Rentable).observe(viewLifecycleOwner, Observer { units ->
                    units?.let {
                        a.runOnUiThread {
                            if(PermissionHelper(a).isClient) {
                                entriesLabel.text = getString(R.string.locate_unit)
                            } else {
                                // For non-clients the label pluralizes: 1 unit gives one_unit, and
                                // 4 units give count_units with "4".
                                if(it.size == 1) {
                                    entriesLabel.text = getString(R.string.one_unit)
                                } else {
                                    entriesLabel.text = getString(R.string.count_units, it.size.toString())
                                }
                            }
                            // Any single unit in Overlock state sets the flag. For example, three
                            // units with one overlocked yield true and switch the tab to the
                            // overdue warning.
                            var overlock = false
                            it.forEach { unit: SEUnitandDevices ->
                                if(unit.unit.rentalState == RentalState.Overlock) {
                                    overlock = true
                                }
                            }
                            updatePaymentView(overlock)
                        }
                    }
                })
            }
        }
    }

    /**
     * Observes site-level access entries with the same lifecycle binding as fetchUnits. Each
     * update passes false to updatePaymentView, so the overdue warning never appears on this path.
     */
    private fun fetchEntries() {
        val a = activity ?: return
        a.runOnUiThread {
            entryIcon.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.gate_icon))
            val db = AppDatabase.getAppDatabase(a)
            db.seUnitDao().observeAllOfAccessType(AccessType.Site).observe(viewLifecycleOwner, Observer { entries ->
                entries?.let {
                    // A single entry uses one_entry; any other size, 0 included, uses
                    // count_entries with the number.
                    if(it.size == 1) {
                        entriesLabel.text = getString(R.string.one_entry)
                    } else {
                        entriesLabel.text = getString(R.string.count_entries, it.size.toString())
                    }
                    updatePaymentView(false)
                }
            })
        }
    }

    /**
     * Four cases. Without payments, clients get the web-pages link and others get notifications.
     * With payments, clients get the payment action, with a red overdue label and indicator when
     * overlock is true, and others again get notifications.
     */
    private fun updatePaymentView(overlock: Boolean) {
        val a = activity ?: return
        if(!FlavorDefines.canMakePayment) {
            if(PermissionHelper(a).isClient) {
                paymentView.setOnClickListener { makePaymentTapped() }
                paymentImage.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.web_icon))
                paymentLabel.text = getString(R.string.my_pages)
            } else {
                paymentLabel.setTextColor(ContextCompat.getColor(a,R.color.colorPrimaryDark))
                paymentLabel.text = getString(R.string.notifications)
                paymentImage.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.ic_notification_bell))
                paymentView.setOnClickListener { showNotificationsView() }
            }
        } else {
            if(PermissionHelper(a).isClient) {
                paymentView.setOnClickListener { makePaymentTapped() }
                if(overlock) {
                    paymentIndicator.visibility = View.VISIBLE
                    paymentLabel.text = getString(R.string.payment_overdue)
                    paymentLabel.setTextColor(ContextCompat.getColor(a, R.color.nokeRed))
                } else {
                    // INVISIBLE rather than GONE keeps the indicator's space so the tab layout
                    // does not shift.
                    paymentIndicator.visibility = View.INVISIBLE
                    paymentLabel.text = getString(R.string.make_payment)
                    paymentLabel.setTextColor(ContextCompat.getColor(a,R.color.colorPrimaryDark))
                }
            } else {
                paymentLabel.setTextColor(ContextCompat.getColor(a, R.color.colorPrimaryDark))
                paymentLabel.text = getString(R.string.notifications)
                paymentImage.setImageDrawable(ContextCompat.getDrawable(a, R.drawable.ic_notification_bell))
                paymentView.setOnClickListener { showNotificationsView() }
            }
        }
    }

    /**
     * commitAllowingStateLoss lets a tap that lands after the activity saved its state add the
     * fragment instead of throwing.
     */
    private fun siteHoursTapped() {
        (activity as? MainActivity)?.let {
            val frag = SiteHoursBottomFragment()
            frag.isCancelable = false
            it.supportFragmentManager.beginTransaction().add(frag, "sitehours").commitAllowingStateLoss()
        }
    }

    /**
     * The dialog appears only when SiteHelper returns a formatted number. The title shows that
     * formatted number, while the dial action builds its tel: URI from the site's raw phone field.
     */
    private fun callNumber() {
        (activity as? MainActivity)?.let {
            SiteHelper.selectedSite(it) { site ->
                SiteHelper.formattedNumber()?.let { phone ->
                    val msg = getString(R.string.call) + " " + phone
                    android.app.AlertDialog.Builder(it)
                        .setTitle(msg)
                        .setPositiveButton(R.string.call) { dialog, which -> it.call("tel:" + site.phone)}
                        .setNegativeButton(R.string.cancel) { dialog, which -> }
                        .create()
                        .show()
                }
            }
        }
    }

    private fun openSiteMap() {
        activity?.let {
            val intent = Intent(it, SiteMapActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Marks the launch with the fromHome extra set to true.
     */
    private fun viewQrUnits() {
        val a = activity ?: return
        val intent = Intent(a, QRLocksActivity::class.java)
        intent.putExtra("fromHome", true)
        startActivity(intent)
    }

    /**
     * Builds a geo URI with a 0,0 origin and the encoded address as the query, so an address such
     * as "1 Main St" is sent as "1%20Main%20St".
     */
    private fun openMaps() {
        (activity as? MainActivity)?.let {
            SiteHelper.selectedSite(it, false) { site ->
                val uri = Uri.parse("geo:0,0?q=" + Uri.encode(site.address))
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    /**
     * Both branches start the activity from the host activity with request code
     * SELECT_SITE_ACTIVITY, so the result goes to the activity rather than to this fragment. Only
     * the installer screen gets the setResult extra.
     */
    private fun clickSelectSite() {
        activity?.let {
            if(PermissionHelper(it).shouldShowInstallerSiteSelection()) {
                val intent = Intent(it, InstallerSiteSelectionActivity::class.java)
                intent.putExtra("setResult", true)
                it.startActivityForResult(intent, SELECT_SITE_ACTIVITY)
            } else {
                val intent = Intent(it, SelectSiteActivity::class.java)
                it.startActivityForResult(intent, SELECT_SITE_ACTIVITY)
            }
        }
    }

    /**
     * A stored image with data goes to SiteImageUpdate; a missing record or a null image falls
     * back to the default picture.
     */
    private fun setSiteImage() {
        updateColors()
        val a = activity ?: return
        DatabaseHelper(a).fetchSiteImage { image ->
            if(image?.image != null) {
                SiteImageUpdate(a, this)(image)
            } else {
                resetSiteImage()
            }
        }
    }

    /**
     * With no recorded refresh it always fetches. Otherwise it fetches only after 30 minutes or
     * when forced: a refresh 20 minutes ago is skipped unless forced, and one 31 minutes ago
     * fetches. The force flag is cleared after that fetch.
     */
    private fun fetchSiteWeather() {
        val a = activity ?: return
        WeatherRefreshCache.getLastRefreshTime()?.let {
            if(Date() > it.addingMinutes(30) || SharedPreferencesHelper(a).forceTempUpdate) {
                weatherWidget.fetchSiteWeather(a)
                SharedPreferencesHelper(a).forceTempUpdate = false
            }
        } ?: weatherWidget.fetchSiteWeather(a)
    }

    /**
     * Internal notification callback: a count of 0 hides the indicator, and 5 shows it with text
     * "5". It writes the same indicator that the overlock state uses.
     */
    override fun didUpdateCount(count: Int) {
        activity?.let { act ->
            act.runOnUiThread {
                if(count == 0) {
                    paymentIndicator.visibility = View.GONE
                } else {
                    paymentIndicator.visibility = View.VISIBLE
                }
                paymentIndicator.text = count.toString()
            }
        }
    }

    /**
     * Adds a non-cancelable notifications fragment, committed with state loss allowed like the
     * site hours sheet.
     */
    private fun showNotificationsView() {
        Log.d(TAG, "SHOW NOTIFICATIONS VIEW")
        if(activity == null) { return }
        val frag = NotificationsBottomFragment()
        frag.isCancelable = false
        activity?.supportFragmentManager?.beginTransaction()?.add(frag, "notifications")?.commitAllowingStateLoss()
    }

    /**
     * Maps this build's application ID to the package of the app being promoted. It tries a
     * market: URI first, then the store's web page, and shows a toast only when neither resolves.
     * The flags open the store in a separate document task that is not kept in history.
     */
    private fun downloadTapped() {
        activity?.let {
            val pacName = when (BuildConfig.APPLICATION_ID) {
                "com.ixlatix.nokeaccess" -> { "com.extraspace.aspen" }
                "com.ixlatix.onguardstorage" -> { "com.ixlatix.nokeaccess" }
                else -> { "" }
            }
            val uri: Uri = Uri.parse("market://details?id=${pacName}")
            val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            if(intent.resolveActivity(it.packageManager) != null) {
                startActivity(intent)
            } else {
                val nonMarket = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + pacName))
                if(nonMarket.resolveActivity(it.packageManager) != null) {
                    startActivity(nonMarket)
                } else {
                    Toast.makeText(it, "No Play Store or Browser App", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Marks the dialog as seen right after showing it, whatever the user picks, so it appears at
     * most once. Only the enable button turns one-touch unlock on.
     */
    private fun oneTouchUnlockDialog() {
        activity?.let {
            android.app.AlertDialog.Builder(it)
                .setTitle(R.string.enable_one_touch_confirm)
                .setMessage(R.string.enable_one_touch_description)
                .setPositiveButton(R.string.enable) { dialog, which ->
                    SharedPreferencesHelper(it).setOneTouchEnabled(true)
                }
                .setNegativeButton(R.string.cancel) { dialog, which -> }
                .create()
                .show()
            SharedPreferencesHelper(it).hasSeenOneTouchDialog = true
        }
    }

    /**
     * For the first application ID the block shows only when the transition flag is on, the user
     * is a client and the default company UUID equals the compared literal. For the second ID it
     * always shows with its own image and texts. Other builds leave the layout's own visibility.
     */
    private fun setupTransitionLayout() {
        downloadButton.setOnClickListener { downloadTapped() }
        activity?.let {
            if(BuildConfig.APPLICATION_ID == "com.ixlatix.nokeaccess") {
                if(!FeatureFlagHelper(it).has(FeatureFlagHelper.Feature.EssAppTransition) ||
                    !PermissionHelper(it).isClient || FlavorDefines.getDefaultCompanyUUID() != "2") {
                    transitionLayout.visibility = View.GONE
                } else {
                    transitionLayout.visibility = View.VISIBLE
                }
            } else if(BuildConfig.APPLICATION_ID == "com.ixlatix.onguardstorage"){
                transitionLayout.visibility = View.VISIBLE
                transitionImage.setImageDrawable(it.getDrawableHelper(R.drawable.sse_icon))
                transitionTitle.text = getString(R.string.app_transition_title)
                transitionDetail.text = getString(R.string.app_transition_detail)
            }
        }
    }

    /**
     * Informational dialog only; its OK button just closes it.
     */
    private fun holidayHoursInfoTapped() {
        val a = activity ?: return
        android.app.AlertDialog.Builder(a)
            .setMessage(R.string.holiday_hours)
            .setPositiveButton(R.string.ok) { dialog, which -> }
            .create()
            .show()
    }

    /**
     * Forwarded only when the lower fragment is a SiteManagerView; otherwise nothing happens.
     */
    fun hideDailyAccessCodeView() {
        val manager = lowerFragment as? SiteManagerView ?: return
        manager.hideDailyAccessCodeView()
    }

    companion object {
        fun newInstance() = HomeFragment()
        val TAG = HomeFragment::class.java.simpleName
        /**
         * Request code passed with both site-selection launches in clickSelectSite.
         */
        const val SELECT_SITE_ACTIVITY = 3
    }
}
