/*
 * Hosts the signed-in session. The bottom navigation drives showTab, which keeps one fragment per
 * tab, tagged with the tab's id, and hides the others. Tab fragments reach shared state through
 * this activity: the Units filters and zones (turned into SQL by queryString, deviceQueryString
 * and sortString), the feedback prompt flag, the install page type and a single progress HUD.
 * Bluetooth scanning starts in onCreate and stops in onDestroy. Toolbar dialogs and search results
 * open other screens by class name, and onActivityResult handles site switching, unit detail,
 * activity filters and feedback.
 */
package com.ixlatix.storagesmartentry.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.FeedbackController
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.PersistedSEZone
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.locationAccessRequiredDialog
import com.ixlatix.storagesmartentry.helpers.NotificationHelper
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SortBy
import com.ixlatix.storagesmartentry.helpers.SortDirection
import com.ixlatix.storagesmartentry.models.Filter
import com.ixlatix.storagesmartentry.models.UnitFilter
import com.ixlatix.storagesmartentry.sliceproviders.SmartEntrySliceProvider
import com.ixlatix.storagesmartentry.ui.feedback.FeedbackActivity
import com.ixlatix.storagesmartentry.ui.home.FobSyncBottomFragment
import com.ixlatix.storagesmartentry.ui.home.HomeFragment
import com.ixlatix.storagesmartentry.ui.install.InstallWizardContainerFragment
import com.ixlatix.storagesmartentry.ui.nav.AddItemFragment
import com.ixlatix.storagesmartentry.ui.nav.SearchFragment
import com.ixlatix.storagesmartentry.ui.units.FiltersChangedListener
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.ui.units.UnitsFragment
import com.ixlatix.storagesmartentry.ui.activity.ActivityFiltersActivity
import com.ixlatix.storagesmartentry.ui.activity.ActivityFragment
import com.ixlatix.storagesmartentry.ui.users.UsersFragment
import com.ixlatix.storagesmartentry.helpers.FeatureFlagHelper
import com.ixlatix.storagesmartentry.ui.welcome.AppTransitionDialogFragment
import com.ixlatix.storagesmartentry.ui.more.MoreFragment

/**
 * The session's tab host: Home, Units, Users, Activity and More in a bottom navigation. Tab
 * fragments are shown and hidden rather than replaced, so each keeps its state and hears
 * onHiddenChanged when it comes back.
 */
class MainActivity : AppCompatActivity(), AddItemFragment.AddFragmentListener,
    SearchFragment.SearchFragmentListener, FobSyncBottomFragment.SyncFobListener {

    /**
     * lateinit and assigned in onCreate, so showUnits and the result handlers rely on onCreate
     * having run; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var bottomNavigation: BottomNavigationView

    // The Units tab's filters (FiltersFragment edits them, UnitsFragment queries with them).
    val rentalFilters: MutableList<Filter> by lazy { savedFilters("kRentalFilters") }
    /**
     * Each list is read from SharedPreferences under its own key the first time it is touched and
     * is then edited in place. This class writes none of them back; it only clears the stored
     * copies in clearFilters.
     */
    val accessFilters: MutableList<Filter> by lazy { savedFilters("kAccessFilters") }
    val hardwareFilters: MutableList<Filter> by lazy { savedFilters("kHardwareFilters") }
    val deviceFilters: MutableList<Filter> by lazy { savedFilters("kDeviceFilters") }
    val otherFilters: MutableList<Filter> by lazy { savedFilters("kOtherFilters") }
    /**
     * Not loaded from preferences, so the chosen zones start empty every time the activity is
     * created.
     */
    val selectedZones: MutableList<PersistedSEZone> = mutableListOf()
    /**
     * Renames the generated setter so it does not share the JVM signature of the explicit
     * setFiltersChangedListener function below.
     */
    @set:JvmName("assignFiltersChangedListener")
    var filtersChangedListener: FiltersChangedListener? = null

    /**
     * A null from getFilters becomes an empty list, and the copy is mutable so the filter screens
     * can add, remove and clear entries.
     */
    private fun savedFilters(key: String): MutableList<Filter> =
        (SharedPreferencesHelper(this).getFilters(key) ?: listOf()).toMutableList()

    /**
     * The arguments go in the order rental, hardware, access, other, device, an empty array, then
     * zones, which is not the order the properties are declared in. A new list must be placed by
     * position. A fresh UnitFilter is built on every read, so each query reflects the lists as
     * they are at that moment.
     */
    private fun unitFilter() = UnitFilter(rentalFilters.toTypedArray(), hardwareFilters.toTypedArray(),
        accessFilters.toTypedArray(), otherFilters.toTypedArray(), deviceFilters.toTypedArray(), arrayOf(),
        selectedZones.toTypedArray())

    /**
     * Recomputed on each access; nothing is cached.
     */
    val queryString: String get() = unitFilter().getQueryString()
    val deviceQueryString: String? get() = unitFilter().deviceQueryString()

    /** ORDER BY clause from the stored sort key and direction. */
    val sortString: String get() = with(SharedPreferencesHelper(this)) {
        // With sortBy Type and a Descending type direction this gives " ORDER BY units.iconType
        // DESC". Any other sortBy uses the name column with the name direction, for example "
        // ORDER BY units.name ASC". Any direction other than Descending becomes ASC. The leading
        // space lets the clause be appended straight to a query.
        val (column, direction) = if (sortBy == SortBy.Type) "units.iconType" to typeSortDirection
            else "units.name" to nameSortDirection
        " ORDER BY $column" + if (direction == SortDirection.Descending) " DESC" else " ASC"
    }

    /**
     * The same assignment as the property setter, kept as a plain function for callers.
     */
    fun setFiltersChangedListener(listener: FiltersChangedListener?) {
        filtersChangedListener = listener
    }

    /**
     * Counts single entries, not categories: two rental filters and one zone give 3.
     */
    fun activeFilterCount(): Int = rentalFilters.size + accessFilters.size + hardwareFilters.size +
        deviceFilters.size + otherFilters.size + selectedZones.size

    /**
     * The in-memory lists are emptied before the listener is told, so whatever it queries on
     * filtersChanged already sees no filters.
     */
    fun clearFilters() {
        listOf(rentalFilters, accessFilters, hardwareFilters, deviceFilters, otherFilters).forEach { it.clear() }
        selectedZones.clear()
        // Removes the stored lists as well, so the lazy loaders would not bring them back after
        // the activity is recreated.
        SharedPreferencesHelper(this).clearFilters()
        filtersChangedListener?.filtersChanged()
    }

    /** Set when enough events were counted (FeedbackController); HomeFragment then shows its prompt. */
    var showFeedbackPrompt = false
    /**
     * The one HUD shared by showLoading and hideLoading; onDestroy dismisses it so it does not
     * outlive the window.
     */
    private var loading: KProgressHUD? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNavigation = findViewById(R.id.bottom_navigation)
        // Returning true marks the item as selected. Setting selectedItemId from code, as
        // showUnits and the result handlers do, also runs this listener and therefore showTab.
        bottomNavigation.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        // A fresh login (TwoStepAuth) asks for the session's data; other starts have it already.
        if (intent.getBooleanExtra("shouldLoad", false)) {
            ApiClient(this).fetchAllData()
        }
        // Setting the listener does not fire it for the selection already in place, so the current
        // tab is shown here. After recreation the fragment manager has restored the tagged tab
        // fragments, and showTab finds them instead of adding copies.
        showTab(bottomNavigation.selectedItemId)
        // Push messages: Firebase from its resource values, then this device's token to the server.
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        NotificationHelper().registerForNotifications(this)
        requestPermissions()
        // Scanning starts whatever the permission state. onRequestPermissionsResult starts it
        // again once access is granted, and onDestroy stops it.
        NokeDeviceController.getInstance(this).startScanning(3000L)
        // At the session's start, users with the flag are offered the move to the replacement app
        if (savedInstanceState == null && FeatureFlagHelper(this).has(FeatureFlagHelper.Feature.EssAppTransition)) {
            // The null check keeps the dialog from coming back when the activity is recreated, for
            // example on rotation.
            AppTransitionDialogFragment().show(supportFragmentManager, AppTransitionDialogFragment.TAG)
        }
        // Covers the intent that launched the activity; intents delivered to an existing instance
        // go through onNewIntent.
        handleSliceAction(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { handleSliceAction(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        loading?.dismiss()
        NokeDeviceController.getInstance(this).stopScanning(this)
    }

    /** The fragment of a tab, created the first time the tab is shown. */
    private fun createTabFragment(tabId: Int): Fragment? = when (tabId) {
        // An unknown id returns null, and showTab then only hides the visible tab fragments.
        R.id.tab_home -> HomeFragment()
        R.id.tab_units -> UnitsFragment()
        R.id.tab_users -> UsersFragment()
        R.id.tab_activity -> ActivityFragment()
        R.id.tab_install -> InstallWizardContainerFragment()
        R.id.tab_more -> MoreFragment()
        else -> null
    }

    /**
     * Tags are the tab id as a decimal string. The filter only hides fragments whose tag parses as
     * an integer, so the "add", "search" and "syncfob" fragments are left as they are.
     */
    fun showTab(tabId: Int) {
        val tag = tabId.toString()
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it.tag != tag && !it.isHidden && it.tag?.toIntOrNull() != null }
            .forEach { transaction.hide(it) }
        val existing = supportFragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            transaction.show(existing)
        } else {
            createTabFragment(tabId)?.let { transaction.add(R.id.tab_container, it, tag) }
        }
        // commitNow applies the change at once, so the next findFragmentByTag, here or in
        // triggerEvent, already sees a newly added tab.
        transaction.commitNow()
    }

    /** Switches to the Units tab (SiteManagerView sets the filters first). */
    fun showUnits() {
        // Goes through the navigation listener, so showTab runs; the listener is then told so the
        // Units list queries again with the filters the caller set beforehand.
        bottomNavigation.selectedItemId = R.id.tab_units
        filtersChangedListener?.filtersChanged()
    }

    /**
     * Installers' Install page for "gateway", "keypad" or "unit_controller": the Install tab's
     * fragment (InstallWizardContainerFragment) reads the type when shown.
     */
    fun showInstallPage(type: String) {
        // Must be set before showTab, because the Install fragment reads it when shown. showTab is
        // called directly, so the bottom navigation's selected item stays unchanged.
        installTypeToShow = type
        showTab(R.id.tab_install)
    }

    /** The page type asked for by showInstallPage, for the Install tab's fragment. */
    var installTypeToShow: String? = null

    //region Loading
    fun showLoading(cancellable: Boolean) {
        // A second call while the HUD is up keeps the first HUD, along with its cancellable
        // setting.
        if (loading?.isShowing() == true) return
        loading = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(cancellable)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .show()
    }

    fun hideLoading() {
        loading?.dismiss()
        // Clearing the reference lets the next showLoading build a new HUD.
        loading = null
    }
    //endregion

    //region Feedback
    /** Counts an event; at the threshold the Home prompt is shown (on its next build). */
    fun triggerEvent() {
        // The lambda runs only when the controller's threshold is reached. Detaching and
        // reattaching Home rebuilds its view so it reads showFeedbackPrompt. Allowing state loss
        // lets this run even after the activity's state has been saved.
        FeedbackController(this).eventTriggered {
            showFeedbackPrompt = true
            supportFragmentManager.findFragmentByTag(R.id.tab_home.toString())?.let { home ->
                supportFragmentManager.beginTransaction().detach(home).attach(home).commitAllowingStateLoss()
            }
        }
    }

    fun showFeedbackActivity() {
        // The result comes back to onActivityResult under SUBMIT_FEEDBACK.
        startActivityForResult(Intent(this, FeedbackActivity::class.java), FeedbackController.SUBMIT_FEEDBACK)
    }
    //endregion

    fun call(uri: String) {
        // ACTION_DIAL only fills in the dialer and needs no calling permission. The uri is parsed
        // as given, so it must already carry its scheme.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(uri)))
    }

    fun openMaps(address: String) {
        // The address is encoded so that spaces and punctuation survive inside the query
        // parameter.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))))
    }

    fun showSyncFob() {
        // The tag check keeps a second tap from stacking another sheet.
        if (supportFragmentManager.findFragmentByTag("syncfob") != null) return
        val frag = FobSyncBottomFragment()
        // The delegate receives onDismissed, which this class leaves empty.
        frag.delegate = this
        supportFragmentManager.beginTransaction().add(frag, "syncfob").commitAllowingStateLoss()
    }

    override fun onDismissed() {}

    //region Toolbar: "+" and search
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_actions, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_add -> {
                val frag = AddItemFragment()
                frag.delegate = this
                // A new dialog is made on each tap. The tags "add" and "search" are what
                // onItemSelected uses to find and dismiss it.
                frag.show(supportFragmentManager, "add")
            }
            R.id.action_search -> {
                val frag = SearchFragment()
                frag.delegate = this
                frag.show(supportFragmentManager, "search")
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** The "+" choices; the dialog is dismissed here. */
    override fun onItemSelected(title: String) {
        (supportFragmentManager.findFragmentByTag("add") as? AddItemFragment)?.dismiss()
        // Titles are compared with AddItemFragment's constants; any other title starts nothing.
        when (title) {
            AddItemFragment.ADD_USER -> startScreen("ui.users.AddUserActivity")
            // Both the fob scan and the lock scan screens get a "mode" extra ("Tenant" or "Add")
            // telling them which flow to run.
            AddItemFragment.ADD_FOB -> startScreen("ui.fobs.ScanFobActivity") { it.putExtra("mode", "Tenant") }
            AddItemFragment.ADD_UNIT -> startScreen("ui.more.ScanLockActivity") { it.putExtra("mode", "Add") }
            AddItemFragment.ADD_TENANT_FOB -> startScreen("ui.fobs.SelectTenantActivity")
        }
    }

    /** A search result: a unit opens its detail, a user theirs. */
    override fun onItemSelected(item: Any) {
        (supportFragmentManager.findFragmentByTag("search") as? SearchFragment)?.dismiss()
        // The search dialog is already dismissed, so a result of any other type just closes it.
        when (item) {
            is SEUnitandDevices -> startScreen("ui.units.UnitDetailActivity") { it.putExtra("unitUUID", item.unit.uuid) }
            is SEUser -> startScreen("ui.users.UserDetailsActivity") { it.putExtra("user", item) }
        }
    }

    /**
     * Screens started by class name under this class's package root; nothing starts when no
     * activity resolves.
     */
    private fun startScreen(name: String, extras: (Intent) -> Unit = {}) {
        // The class name is built under the app's package. resolveActivity is null when no
        // declared activity matches, and then nothing starts and no message is shown.
        val intent = Intent().setClassName(this, "com.ixlatix.storagesmartentry.$name")
        extras(intent)
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }
    //endregion

    //region Results

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            HomeFragment.SELECT_SITE_ACTIVITY -> {
                // A missing extra ends the handling before the result code is checked. Both
                // RESULT_OK and RESULT_FIRST_USER lead to a switch.
                val siteUUID = data?.getStringExtra("selectedSite") ?: return
                if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_FIRST_USER) return
                switchSite(siteUUID)
            }
            120 -> {
                // When a unit id comes back, its detail opens whatever the result code. Without
                // one, only RESULT_OK moves to the Units tab.
                val unitUUID = data?.getStringExtra("unitUUID")
                if (unitUUID != null) {
                    startScreen("ui.units.UnitDetailActivity") { it.putExtra("unitUUID", unitUUID) }
                } else if (resultCode == Activity.RESULT_OK) {
                    bottomNavigation.selectedItemId = R.id.tab_units
                }
            }

            ActivityFiltersActivity.ACTIVITY_FILTERS -> {
                // ActivityFiltersActivity's choices belong to the Activity tab's fragment.
                supportFragmentManager.findFragmentByTag(R.id.tab_activity.toString())
                    ?.onActivityResult(requestCode, resultCode, data)
            }
            FeedbackController.SUBMIT_FEEDBACK -> {
                // The store rating dialog needs both RESULT_OK and the "showRatingDialog" flag set
                // to true.
                if (resultCode == Activity.RESULT_OK && data?.getBooleanExtra("showRatingDialog", false) == true) {
                    FeedbackController(this).rateOnStoreDialog()
                }
            }
        }
    }

    private fun switchSite(siteUUID: String) {
        // Picking the current site makes no request and shows no HUD.
        if (siteUUID == SharedPreferencesHelper(this).siteUUID) return
        showLoading(false)
        // The HUD is not cancellable, so the screen stays blocked until the reply. The reply's UI
        // work is posted with runOnUiThread. Only an error is shown; a success closes the HUD and
        // nothing more.
        ApiClient(this).siteSwitch(siteUUID) { error, _ ->
            runOnUiThread {
                hideLoading()
                if (error != null) {
                    errorDialog(error)
                }
            }
        }
    }
    //endregion

    //region Slice
    /** The slice's "select entry": unlock that entry over Bluetooth. */
    private fun handleSliceAction(intent: Intent) {
        if (intent.action != SmartEntrySliceProvider.SLICE_PROVIDER_ENTRY_SELECTED) return
        val entryUUID = intent.getStringExtra("entryUUID") ?: return
        // A missing unit, or a unit without a device, ends the action silently. The tab change and
        // the unlock are posted with runOnUiThread.
        DatabaseHelper(this).fetchUnitByUUID(entryUUID) { unit ->
            val device = unit?.getFirstDevice(this) ?: return@fetchUnitByUUID
            runOnUiThread {
                // Home is selected before the unlock starts, so the user sees Home while it runs.
                bottomNavigation.selectedItemId = R.id.tab_home
                NokeDeviceController.getInstance(this).clickUnlock(device, this)
            }
        }
    }
    //endregion

    //region Permissions
    /** Location (200) and, from API 31, Bluetooth (400) are asked for at the start of the session. */
    private fun requestPermissions() {
        // Location is checked first. While it is missing, this call asks nothing about Bluetooth,
        // and below API 31 no Bluetooth permission is requested at all.
        val location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        if (location != PackageManager.PERMISSION_GRANTED) {
            locationAccessRequiredDialog()
        } else if (Build.VERSION.SDK_INT >= 31 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT), 400)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Needs a non-empty result with every permission granted; a request that is cancelled or
        // partly refused leaves scanning as it was.
        if ((requestCode == 200 || requestCode == 400) && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            NokeDeviceController.getInstance(this).startScanning(3000L)
        }
    }
    //endregion
}
