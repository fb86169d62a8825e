/*
 * Builds and shows the "More" menu, a single-section list of text rows whose contents depend on
 * the user's role, permissions, demo mode, alarm count, saved site maps and the selected site.
 * setupRows fills settingsRows from database and site callbacks. The fragment, acting as data
 * source and delegate of SectionedAdapter, serves row count, cell binding and taps from that same
 * list. Each row is identified by its localized title, so detailText and itemTapped match on the
 * same getString values used to build the list. Most taps open other activities, while logout,
 * demo mode and installer view also change stored state and restart or finish the host activity.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.controllers.WeatherRefreshCache
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.flavorDefines.FlavorDefines
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.account.AccountActivity
import com.ixlatix.storagesmartentry.ui.fobs.FobLookupScannerActivity
import com.ixlatix.storagesmartentry.ui.fobs.ScanFobActivity
import com.ixlatix.storagesmartentry.ui.install.InstallerResourcesActivity
import com.ixlatix.storagesmartentry.ui.login.LoginValidateActivity
import com.ixlatix.storagesmartentry.ui.notes.AddUnitNoteActivity
import com.ixlatix.storagesmartentry.ui.qrscanner.ScanQrActivity
import com.ixlatix.storagesmartentry.ui.sitemap.SiteMapSitesActivity
import com.ixlatix.storagesmartentry.ui.units.SelectDemoModeUnitActivity
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.BasicDetailCell
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.FeatureFlagHelper

import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Acts as the adapter's data source and delegate and as the support dialog's listener, so the list
 * and the dialog both call back into this one object.
 */
class MoreFragment : Fragment(), AdapterDataSource, AdapterDelegate,
    SupportDialogFragment.SupportDialogListener {

    /**
     * Created in setViews only when an activity is attached; every refresh goes through adapter?.,
     * so calls made before that are skipped.
     */
    var adapter: SectionedAdapter? = null
    /**
     * Holds the HUD from the latest showLoading call so that hideLoading can dismiss it.
     */
    var dialog: KProgressHUD? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * When true, bindData gives the Settings row a notification accessory; checkAccountSetupStatus
     * sets it and removeSetupBadge clears it.
     */
    var showBadge = false

    companion object {
        val TAG = MoreFragment::class.java.simpleName
        fun newInstance() = MoreFragment()
    }

    /**
     * Row titles in display order. A title's position is its adapter row, and the title text alone
     * decides its tooltip and tap action. setupRows replaces this list with a new one on each run.
     */
    var settingsRows = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_more, container, false)
        // setupRows runs before setViews, so any adapter notification it makes here finds adapter
        // null; once attached, the adapter reads settingsRows through numberOfRows and bindData.
        setupRows()
        setViews(view)
        return view
    }

    override fun onResume() {
        Log.d("MORE", "ON RESUME")

        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Rows are rebuilt each time the fragment is shown again, because role, demo mode or
        // selected site may have changed while it was hidden; the setup check may then turn the
        // Settings badge on.
        if (!hidden) {
            Log.d(TAG, "HIDDEN CHANGED TO NOT HIDDEN")
            setupRows()
            checkAccountSetupStatus()
            adapter?.notifyDataSetChanged()
        }
    }

    private fun setViews(view: View) {
        activity?.let {
            // recyclerView is lateinit and assigned only inside this block, so it stays unset if
            // no activity is attached.
            recyclerView = view.findViewById(R.id.recycler_view)

            recyclerView.layoutManager = LinearLayoutManager(it)

            adapter = SectionedAdapter(it, this)
            adapter?.setDelegate(this)

            recyclerView.adapter = adapter
        }
    }

    /**
     * Builds the list inside nested callbacks: alarm count first, then saved maps, then the whole
     * list. Nothing is built when no activity is attached at call time.
     */
    private fun setupRows() {
        activity?.let {
            DatabaseHelper(it).getAlarmCount { alarmCount ->
                DatabaseHelper(it).fetchAllMaps { maps ->
                    settingsRows = if (!PermissionHelper(it).isClient) {
                        // Non-client base list of eleven titles.
                        arrayListOf(
                            getString(R.string.about),
                            getString(R.string.account),
                            getString(R.string.help_and_support),
                            getString(R.string.settings),
                            getString(R.string.security),
                            getString(R.string.suggest_improvement),
                            getString(R.string.feedback),
                            getString(R.string.sync_fob_tenant),
                            getString(R.string.add_gateway),
                            getString(R.string.tutorials),
                            getString(R.string.lock_scanner)
                        )
                    } else {
                        // Client base list of six titles. It has no Security row, so the removal
                        // below changes nothing for clients.
                        arrayListOf(
                            getString(R.string.about),
                            getString(R.string.account),
                            getString(R.string.fobs),
                            getString(R.string.feedback),
                            getString(R.string.help_and_support),
                            getString(R.string.report_an_issue)
                        )
                    }

                    // Example: a non-client with alarmCount 0 starts at 11 rows and drops to 10
                    // here.
                    if (alarmCount == 0) {
                        settingsRows.remove(getString(R.string.security))
                    }

                    // Non-clients always get a demo row, and clients get one only while demo mode
                    // is on. End Demo replaces Demo Mode while demo mode is active. Index 2 exists
                    // because both base lists have at least five entries.
                    if (!PermissionHelper(it).isClient || SharedPreferencesHelper(it).demoMode) {
                        if (SharedPreferencesHelper(it).demoMode) {
                            settingsRows.add(2, getString(R.string.end_demo))
                        } else {
                            settingsRows.add(2, getString(R.string.demo_mode))
                        }
                    }

                    // Manage Site Maps appears only when the database holds at least one map.
                    if (maps.isNotEmpty()) {
                        settingsRows.add(getString(R.string.manage_site_maps))
                    }


                    // The add(5, ...) calls below need only index 5 to exist, and a non-client
                    // list has at least 10 rows by now. For rows added before the sort, these
                    // insert positions, like the index-2 inserts, are replaced by the alphabetical
                    // sort.
                    if (!PermissionHelper(it).isClient) {
                        if (PermissionHelper(it).has(PermissionHelper.Permission.SupportGetAccessCodes)) {
                            settingsRows.add(it.getString(R.string.access_codes))
                        }

                        if (PermissionHelper(it).has(PermissionHelper.Permission.ManageGateways)) {
                            settingsRows.add(5, getString(R.string.gateways))
                        }

                        if (PermissionHelper(it).has(PermissionHelper.Permission.ViewInstallerTools)) {
                            settingsRows.add(5, getString(R.string.installer_tools))
                        }

                        if (PermissionHelper(it).has(PermissionHelper.Permission.ManageFobs)) {
                            settingsRows.add(5, getString(R.string.fob_lookup))
                        }

                        if (PermissionHelper(it).has(PermissionHelper.Permission.SyncSites)) {
                            // Sync Unit Details is added only when the selected site's pms matches
                            // one of two exact lowercase strings.
                            SiteHelper.selectedSite(it) { site ->
                                if (site.pms == "sitelink" || site.pms == "storedge") {
                                    settingsRows.add(5, getString(R.string.sync_unit_details))
                                }
                            }
                        }

                        // Both the feature flag and the user permission must be present for
                        // Support Tickets to appear.
                        if (FeatureFlagHelper(it).has(FeatureFlagHelper.Feature.ViewHubspotTickets)) {
                            if (PermissionHelper(it).has(PermissionHelper.Permission.ViewHubspotTickets)) {
                                settingsRows.add(getString(R.string.support_tickets))
                            }
                        }
                    } else {
                        // Clients get a Settings row that is not in their base list.
                        settingsRows.add(2, getString(R.string.settings))
                    }

                    // Support users always see Installer View; other users see it only while
                    // simulated installer mode is stored as on, which installerViewTapped toggles.
                    if (!PermissionHelper(it).isSupportUser) {
                        if (SharedPreferencesHelper(it).simulatedInstallerMode) {
                            settingsRows.add(getString(R.string.installer_view))
                        }
                    } else {
                        settingsRows.add(getString(R.string.installer_view))
                    }

                    // Uses String natural ordering, which compares by character code and is
                    // case-sensitive, not locale collation.
                    settingsRows.sort()

                    // Logout is appended after the sort so that it stays last.
                    settingsRows.add(getString(R.string.logout))

                    // When the selected site has a non-empty eulaUrl, View EULA is added, the list
                    // is re-sorted and Logout is moved back to the end. This branch is the only
                    // place in setupRows that notifies the adapter itself.
                    SiteHelper.selectedSite(it, false) { site ->
                        if (site.eulaUrl != null && site.eulaUrl != "") {
                            settingsRows.add(getString(R.string.view_eula))
                            settingsRows.remove(getString(R.string.logout))

                            settingsRows.sort()

                            settingsRows.add(getString(R.string.logout))

                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the activity through MainActivity, so the result for request code 120 reaches that
     * activity's onActivityResult, not this fragment. The method does nothing if the host is not a
     * MainActivity.
     */
    private fun accountTapped() {
        activity ?: return
        val mainActivity = activity as? MainActivity ?: return
        mainActivity.startActivityForResult(Intent(mainActivity, AccountActivity::class.java), 120)
    }

    private fun installerToolsTapped() {
        activity?.let {
            startActivity(Intent(it, InstallerResourcesActivity::class.java))
        }
    }

    private fun settingsTapped() {
        activity?.let {
            // The badge has led the user to Settings, where the setup bar shows the steps left.
            removeSetupBadge()
            startActivity(Intent(it, SettingsActivity::class.java))
        }
    }

    private fun feedbackTapped() {
        activity ?: return
        // Feedback is opened by the host; nothing happens unless the host is a MainActivity.
        val mainActivity = activity as? MainActivity ?: return
        mainActivity.showFeedbackActivity()
    }

    private fun syncFobTapped() {
        activity?.apply {
            val intent = Intent(this, ScanFobActivity::class.java)
            // Passes the mode as the enum constant's name, so the receiver can map it back with
            // valueOf.
            intent.putExtra("mode", ScanFobActivity.FobScanType.ManagerSync.name)
            this.startActivity(intent)
        }
    }

    /**
     * Shows a non-cancellable HUD and asks the server to sync unit details. The callback is posted
     * to the UI thread before it touches views or dialogs. A non-null error shows errorDialog;
     * null shows a success dialog whose OK button only closes it.
     */
    private fun syncSiteDetails() {
        activity?.apply {
            showLoading()
            val apiClient = ApiClient(this)
            apiClient.syncUnitDetails {
                this.runOnUiThread {
                    hideLoading()
                    if (it != null) {
                        this.errorDialog(it)
                    } else {
                        AlertDialog.Builder(this)
                            .setTitle(R.string.success)
                            .setMessage(R.string.unit_details_sync_initiated)
                            .setPositiveButton(R.string.ok) { _, _ ->

                            }
                            .create().show()
                    }
                }
            }
        }
    }

    private fun showLoading() {
        activity?.apply {
            runOnUiThread {
                // The HUD cannot be cancelled by the user, so it stays on screen until hideLoading
                // dismisses it.
                dialog = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setCancellable(false)
                    .setAnimationSpeed(2)
                    .setDimAmount(0.5f)
                    .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .show()
            }
        }
    }

    fun hideLoading() {
        activity?.apply {
            runOnUiThread {
                // Does nothing if no HUD has been created yet.
                dialog?.dismiss()
            }
        }
    }

    private fun addGatewayTapped() {
        activity?.apply {
            val intent = Intent(this, ScanQrActivity::class.java)
            // ScanQrActivity receives scanType "gateway" as a plain string extra.
            intent.putExtra("scanType", "gateway")
            this.startActivity(intent)
        }
    }

    private fun lockScannerTapped() {
        activity?.apply {
            val intent = Intent(this, ScanLockActivity::class.java)
            // Like the fob scan, passes the enum constant name as the mode extra.
            intent.putExtra("mode", ScanLockActivity.ScanType.Scan.name)
            this.startActivity(intent)
        }
    }

    private fun gatewaysTapped() {
        activity?.apply {
            startActivity(Intent(this, GatewaysActivity::class.java))
        }
    }

    private fun securityTapped() {
        activity?.apply {
            startActivity(Intent(this, SecurityActivity::class.java))
        }
    }

    private fun fobsTapped() {
        activity?.apply {
            startActivity(Intent(this, FobsActivity::class.java))
        }
    }

    private fun fobLookupTapped() {
        activity?.apply {
            startActivity(Intent(this, FobLookupScannerActivity::class.java))
        }
    }

    /**
     * Flips the stored simulated installer flag, then relaunches MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes the current activity so the main screen is rebuilt in
     * the new mode. The next setupRows shows or hides Installer View to match.
     */
    private fun installerViewTapped() {
        activity?.apply {
            SharedPreferencesHelper(this).simulatedInstallerMode =
                !SharedPreferencesHelper(this).simulatedInstallerMode
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            this@MoreFragment.startActivity(intent)
            finish()
        }
    }

    private fun logoutTapped() {
        // Builds a confirmation dialog; only Yes acts, and No just closes it.
        val dialog = activity?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.logout)
                .setPositiveButton(
                    R.string.yes
                ) { dialog, whichButton ->
                    // First mark the user off site and unregister the device
                    ApiClient(it).onSite(false)
                    ApiClient(it).unregisterDevice("TOKEN_NOT_REQUIRED")

                    val preferencesHelper = SharedPreferencesHelper(it)
                    val intent = Intent(it, LoginValidateActivity::class.java)
                    // After the two server calls are issued, local state is cleared in this order:
                    // preferences, selected site, weather refresh time, database, then lock
                    // scanning and the device list. Finally the login screen starts and the
                    // current activity finishes, removing it from the back stack.
                    preferencesHelper.logout()

                    SiteHelper.clearSite()

                    WeatherRefreshCache.lastRefreshTime = null

                    DatabaseHelper(it).clearData()

                    // Scanning is stopped before the device list is cleared.
                    NokeDeviceController.getInstance(it).stopScanning(it)
                    NokeDeviceController.getInstance(it).clearDevices()

                    it.startActivity(intent)
                    it.finish()

                }
                .setNegativeButton(R.string.no) { dialog, whichButton ->
                }
                .create()
        }

        dialog?.show()

    }

    private fun hitLogoutUrl () {
        val url = URL("https://auth.example/logout?client_id=YOUR_CLIENT_ID&redirect_uri=https%3A%2F%2Fbackend.example%2Fsso%2Fauthorization-code%2Fcallback&response_type=code&scope=openid&state=YOUR_STATE")
        val urlConnection = url.openConnection() as HttpURLConnection
        try {
            val inputStream = BufferedInputStream(urlConnection.inputStream)

        } finally {
            urlConnection.disconnect()
        }
    }

    private fun supportTapped() {
        activity?.apply {
            // Clients go straight to HelpAndSupportActivity. Other users get SupportDialogFragment
            // with this fragment as its delegate, and their choices arrive at faqsTapped,
            // viewTenantSupportTapped, callSupportTapped, callFrontDeskTapped or
            // submitTicketTapped.
            if (PermissionHelper(this).isClient) {
                startActivity(Intent(this, HelpAndSupportActivity::class.java))
            } else {
                val fragment = SupportDialogFragment()
                fragment.delegate = this@MoreFragment

                fragment.show(this.supportFragmentManager, "Support")
            }
        }
    }

    /**
     * Every view type gets the same basic_detail_cell layout.
     */
    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.basic_detail_cell, parent, false)

        return BasicDetailCell(view)
    }

    /**
     * Ignores the section number, since numberOfSections reports a single section.
     */
    override fun numberOfRows(inSection: Int): Int {
        return settingsRows.size
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        (holder as? BasicDetailCell)?.let {
            val setting = settingsRows[indexPath.row]
            it.titleTextView.text = setting
            // The accessory is reset to None before the Settings check because RecyclerView reuses
            // holders, and a reused one may still show the Notification accessory from another
            // row.
            it.setAccessoryType(AccessoryType.None, indexPath)

            if (setting == getString(R.string.settings)) {
                if (showBadge)
                    it.setAccessoryType(AccessoryType.Notification, indexPath)
                else
                    it.setAccessoryType(AccessoryType.None, indexPath)
            }

            // The subtitle comes from the row title, so a title with no tooltip mapping shows an
            // empty subtitle.
            val detailText = detailText(setting)
            it.detailTextView.text = detailText
        }
    }

    /**
     * Maps a row title to its subtitle by comparing against the same localized strings setupRows
     * uses, so matching follows the current locale. Any unmatched title yields "".
     */
    private fun detailText(row: String): String {
        var detailText = ""

        detailText = when (row) {
            getString(R.string.account) -> getString(R.string.account_tooltip)
            getString(R.string.about) -> getString(R.string.about_tooltip)
            getString(R.string.help_and_support) -> getString(R.string.help_and_support_tooltip)
            getString(R.string.settings) -> getString(R.string.settings_tooltip)
            getString(R.string.feedback) -> getString(R.string.feedback_tooltip)
            getString(R.string.sync_fob_tenant) -> getString(R.string.sync_fob_for_tenant_tooltip)
            getString(R.string.security) -> getString(R.string.security_tooltip)
            getString(R.string.add_gateway) -> getString(R.string.add_gateway_tooltip)
            getString(R.string.lock_scanner) -> getString(R.string.lock_scanner_tooltip)
            getString(R.string.logout) -> getString(R.string.logout_tooltip)
            getString(R.string.fobs) -> getString(R.string.fobs_tooltip)
            getString(R.string.gateways) -> getString(R.string.gateways_tooltip)
            getString(R.string.sync_unit_details) -> getString(R.string.sync_unit_details_tooltip)
            getString(R.string.installer_tools) -> getString(R.string.installer_tools_tooltip)
            getString(R.string.demo_mode) -> getString(R.string.demo_mode_tooltip)
            getString(R.string.end_demo) -> getString(R.string.end_demo_tooltip)
            getString(R.string.fob_lookup) -> getString(R.string.fob_lookup_tooltip)
            getString(R.string.view_eula) -> getString(R.string.view_eula_tooltip)
            getString(R.string.access_codes) -> getString(R.string.access_codes_tooltip)
            getString(R.string.tutorials) -> getString(R.string.tutorials_tooltip)
            getString(R.string.support_tickets) -> getString(R.string.support_tickets_tooltip)
            getString(R.string.suggest_improvement) -> getString(R.string.suggest_improvement_tooltip)
            getString(R.string.manage_site_maps) -> getString(R.string.manage_site_maps_tooltip)
            getString(R.string.installer_view) -> getString(R.string.installer_view_tooltip)
            getString(R.string.report_an_issue) -> getString(R.string.report_an_issue_tooltip)
            else -> ""
        }

        return detailText
    }

    override fun numberOfSections(): Int {
        // One section, so the adapter's IndexPath.row indexes settingsRows directly.
        return 1
    }

    /**
     * Dispatches on the title at the tapped position. Demo Mode and End Demo share one handler,
     * which checks the stored flag to decide which action to take. A title with no branch is only
     * logged.
     */
    override fun itemTapped(indexPath: IndexPath) {
        when (settingsRows[indexPath.row]) {
            getString(R.string.account) -> accountTapped()
            getString(R.string.about) -> aboutTapped()
            getString(R.string.help_and_support) -> supportTapped()
            getString(R.string.settings) -> settingsTapped()
            getString(R.string.feedback) -> feedbackTapped()
            getString(R.string.sync_fob_tenant) -> syncFobTapped()
            getString(R.string.security) -> securityTapped()
            getString(R.string.add_gateway) -> addGatewayTapped()
            getString(R.string.lock_scanner) -> lockScannerTapped()
            getString(R.string.logout) -> logoutTapped()
            getString(R.string.fobs) -> fobsTapped()
            getString(R.string.gateways) -> gatewaysTapped()
            getString(R.string.sync_unit_details) -> syncSiteDetails()
            getString(R.string.installer_tools) -> installerToolsTapped()
            getString(R.string.demo_mode), getString(R.string.end_demo) -> demoModeTapped()
            getString(R.string.fob_lookup) -> fobLookupTapped()
            getString(R.string.view_eula) -> viewEulaTapped()
            getString(R.string.access_codes) -> accessCodesTapped()
            getString(R.string.tutorials) -> tutorialsTapped()
            getString(R.string.support_tickets) -> supportTicketsTapped()
            getString(R.string.suggest_improvement) -> suggestImprovementTapped()
            getString(R.string.manage_site_maps) -> manageSiteMapsTapped()
            getString(R.string.installer_view) -> installerViewTapped()
            getString(R.string.report_an_issue) -> reportAnIssueTapped()
            else -> Log.d(TAG, "Unhandled settings row")
        }
    }

    private fun reportAnIssueTapped() {
        activity?.let {
            startActivity(Intent(it, AddUnitNoteActivity::class.java))
        }
    }

    /**
     * If demo mode is off, this opens the demo unit picker. Otherwise it turns the flag off,
     * deletes demo units, shares and users, relaunches MainActivity and finishes the current
     * activity.
     */
    private fun demoModeTapped() {
        activity?.apply {
            if (!SharedPreferencesHelper(this).demoMode) {
                selectDemoUnit()
            } else {
                SharedPreferencesHelper(this).demoMode = false
                DatabaseHelper(this).clearDemoModeUnits()
                DatabaseHelper(this).deleteAllDemoModeShares()
                DatabaseHelper(this).deleteAllDemoModeUsers()
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }
    }

    private fun selectDemoUnit() {
        activity?.apply {
            startActivity(Intent(this, SelectDemoModeUnitActivity::class.java))
        }
    }

    /**
     * Opens the flavor's support URL with ACTION_VIEW in whichever app handles it; this uses
     * context rather than activity.
     */
    override fun faqsTapped() {
        val supportURL = FlavorDefines.supportURL
        context?.apply {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(supportURL)))
        }
    }

    override fun viewTenantSupportTapped() {
        activity?.apply {
            startActivity(Intent(activity, HelpAndSupportActivity::class.java))
        }
    }

    /**
     * Requires a MainActivity host, and dials the selected site's phone through MainActivity.call
     * only when the phone is not null.
     */
    override fun callSupportTapped() {
        val activity = this.activity as? MainActivity ?: return
        SiteHelper.selectedSite(activity, false) { site ->
            site.phone?.let { activity.call("tel:$it") }
        }
    }

    /**
     * The stored number is checked first and the host type second; either one missing ends the
     * call silently.
     */
    override fun callFrontDeskTapped() {
        val number = SiteHelper.getNumber() ?: return

        val fullNumber = "tel:$number"

        val activity = this.activity as? MainActivity ?: return
        activity.call(fullNumber)
    }

    private fun accessCodesTapped() {
        activity?.apply {
            startActivity(Intent(activity, AccessCodesActivity::class.java))
        }
    }

    private fun aboutTapped() {
        activity?.apply {
            startActivity(Intent(this, AboutActivity::class.java))
        }
    }

    /**
     * The EULA URL is re-read from the selected site and the UI work is posted to the main thread.
     * The link opens only if URLUtil.isValidUrl accepts it; otherwise nothing visible happens.
     */
    private fun viewEulaTapped() {
        activity?.apply {
            SiteHelper.selectedSite(this) {
                Log.d(TAG, "VIEW EULA TAPPED" + it.eulaUrl)
                runOnUiThread {
                    if (URLUtil.isValidUrl(it.eulaUrl)) {
                        val url = it.eulaUrl
                        this@MoreFragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    }
                }
            }
        }
    }

    private fun suggestImprovementTapped() {
        // Opens a fixed external form with ACTION_VIEW through the fragment's own startActivity,
        // without checking for an attached activity.
        val url = "https://forms.monday.com/forms/embed/YOUR_FORM_ID?r=use1"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun manageSiteMapsTapped() {
        activity?.let {
            startActivity(Intent(it, SiteMapSitesActivity::class.java))
        }
    }

    /**
     * Called from the support dialog to open ticket creation.
     */
    override fun submitTicketTapped() {
        activity?.let {
            startActivity(Intent(it, CreateSupportTicketActivity::class.java))
        }
    }

    private fun tutorialsTapped() {
        activity?.let {
            startActivity(Intent(it, TutorialsActivity::class.java))
        }
    }

    private fun supportTicketsTapped() {
        activity?.let {
            startActivity(Intent(it, SupportTicketsActivity::class.java))
        }
    }

    /**
     * Runs only when the stored preference asks for a setup progress check. Example: completion
     * flags [true, false, true] contain false, so the badge is shown; all true hides it. Only the
     * Settings row is redrawn.
     */
    private fun checkAccountSetupStatus() {
        activity?.apply {
            if (SharedPreferencesHelper(this).checkUserAccountSetupProgress) {
                val client = ApiClient(this)
                client.getUserAccountSetupStatus { e, progressItems ->
                    this.runOnUiThread {
                        showBadge = progressItems.map { it.complete }.contains(false)

                        val index = settingsRows.indexOf(getString(R.string.settings))
                        adapter?.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * Called from settingsTapped; it clears the badge and redraws only the Settings row, found by
     * its title.
     */
    fun removeSetupBadge() {
        showBadge = false
        val index = settingsRows.indexOf(getString(R.string.settings))
        adapter?.notifyItemChanged(index)
    }

    private fun checkForAlarms() {
    }


}
