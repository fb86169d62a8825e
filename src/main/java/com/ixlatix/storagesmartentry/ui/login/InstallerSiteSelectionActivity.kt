/*
 * Lists the sites an installer can choose from and acts on the one tapped. onCreate builds the
 * list, then starts an asynchronous location lookup and a site fetch. fetchSites stores the result
 * in sites, sorted by distance once a location is known, and hands it to the adapter, which calls
 * bindData for each row. The search box filters that stored list without refetching. A tap returns
 * the site's uuid when the caller asked for a result, switches to the site when it is in installer
 * mode and not in picker mode, and otherwise offers to request access.
 */
package com.ixlatix.storagesmartentry.ui.login

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.location.Location
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.location.LocationServices
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.models.Site
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.welcome.WelcomeIntroActivity
import com.ixlatix.storagesmartentry.views.InstallerSiteCell

class InstallerSiteSelectionActivity : AppCompatActivity(), SearchView.OnQueryTextListener,
    OnRecyclerViewItemClickListener<Site>, DataBinder<Site> {

    private lateinit var searchView: SearchView
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RecyclerViewAdapter<Site>
    private lateinit var dialog: KProgressHUD
    /**
     * Read once from the launching intent's "setResult" extra, with false when absent. When true,
     * the screen acts as a picker and hands the chosen uuid back to its caller instead of
     * switching sites.
     */
    private var setResult: Boolean = false

    /**
     * The last fetched list, already filtered and sorted by location when a location was known;
     * search filtering always starts from this list, so clearing the query restores it.
     */
    private var sites = listOf<Site>()
    /**
     * Set only by the fused location callback; a later fetch reads it to decide whether to sort.
     */
    private var currentLocation: Location? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_installer_site_selection)
        setResult = intent?.getBooleanExtra("setResult", false)?: false
        setViews()
        setAdapter()
        setListeners()
        // The location lookup is asynchronous. The fetch on the next line sorts by location only
        // if a location was stored before the response came back; the fetch runs again once a
        // location arrives, and pull-to-refresh runs it again too.
        getCurrentLocation()
        fetchSites()
    }

    //region Helper Methods


    //region Set Methods

    private fun setViews(){
        searchView = findViewById(R.id.search_view)
        swipeContainer = findViewById(R.id.swipe_container)
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun setListeners(){
        swipeContainer.setOnRefreshListener { fetchSites() }
        searchView.setOnQueryTextListener(this)
    }

    private fun setAdapter(){
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts with an empty list and is filled by fetchSites. The activity is
        // passed in because it implements both the click listener and the DataBinder interfaces.
        adapter = RecyclerViewAdapter(listOf(), this, R.layout.installer_site_cell, this)
        recyclerView.adapter = adapter
    }

    //endregion


    @SuppressLint("MissingPermission")
    private fun fetchSites(){
        // Each call, whether from onCreate, the location callback or pull-to-refresh, replaces
        // sites and the adapter items with a new result; the refresh spinner is stopped whether
        // the call fails or succeeds.
        ApiClient(this).installerSitesAll { error, allSites ->
            runOnUiThread { swipeContainer.isRefreshing = false }
            if (error != null) {
                errorDialog(error)
            } else {
                // Results are sorted and cut to nearby sites when a location has arrived. With no
                // location, every site is listed as it came.
                sites = currentLocation?.let { location -> sortSitesByLocation(allSites, location) } ?: allSites
                runOnUiThread { adapter.setItems(sites) }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getCurrentLocation() {
        // Without fine or coarse permission, currentLocation stays null, so the fetch lists every
        // site unsorted.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // The last known location can be null; it is stored as is, which leaves the list unsorted.
        fusedLocationClient.lastLocation.addOnSuccessListener { location : Location? ->
            currentLocation = location
            if (location != null) fetchSites()
        }
    }

    //endregion


    //region Search View Callback Methods

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Submitting does nothing extra, because onQueryTextChange already filters on every
        // keystroke; returning true marks the submit as handled.
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // An empty or null query shows the whole stored list. Otherwise the match is a
        // case-insensitive substring test on the name, so "ware" matches "Warehouse North".
        if (newText.isNullOrEmpty()) {
            adapter.setItems(sites)
        } else {
            adapter.setItems(sites.filter { site ->
                site.name.lowercase().contains(newText.lowercase())
            })
        }
        return true
    }

    //endregion


    //region RecyclerView Methods

    override fun onItemClick(item: Site, position: Int?) {
        // Sites outside installer mode are never switched to or returned; the user can only ask
        // for access to them.
        if (item.installerMode) {
            if (setResult) {
                val returnIntent = Intent()
                returnIntent.putExtra("selectedSite", item.uuid)
                setResult(Activity.RESULT_OK, returnIntent)
                // Closing right after setResult delivers RESULT_OK with the "selectedSite" uuid to
                // the calling activity.
                finish()
            } else {
                siteSwitch(item)
            }
        } else {
            requestAccessDialog(item.uuid)
        }
    }

    /**
     * Rows whose cell is not an InstallerSiteCell are left unbound because of the safe cast.
     */
    override fun bindData(
        holder: RecyclerViewAdapter.ViewHolder<Site>,
        item: Site,
        position: Int?
    ) {
        (holder.cell as? InstallerSiteCell)?.let { cell ->
            cell.title.text = item.name

            // The indicator is tinted green for installer-mode sites and red for the rest, using
            // SRC_ATOP so the tint keeps the background's shape.
            if (item.installerMode) {
                cell.indicator.background.setColorFilter(
                    getColorHelper(R.color.unlockedGreen),
                    PorterDuff.Mode.SRC_ATOP
                );
            }else{
                cell.indicator.background.setColorFilter(
                    getColorHelper(R.color.nokeRed),
                    PorterDuff.Mode.SRC_ATOP
                );
            }
        }
    }

    //endregion


    private fun sortSitesByLocation(allSites: List<Site>, location: Location): List<Site> {
        val distanceCutOff = 32186 // 20 miles in meters
        // A null distance becomes Int.MAX_VALUE, which is above the cutoff, so such sites are
        // dropped. For example, with A at 5000 m, B at 900 m and C at 40000 m, the result is B
        // then A, and C is removed. Sites at equal distance are ordered by name.
        return allSites
            .filter { (it.distanceFromLocation(location, distanceCutOff) ?: Int.MAX_VALUE) <= distanceCutOff }
            .sortedWith(
                compareBy(
                    { it.distanceFromLocation(location, distanceCutOff) ?: Int.MAX_VALUE },
                    { it.name }
                )
            )
    }

    /**
     * Choosing "no" only dismisses the dialog; "yes" sends the access request for this uuid.
     */
    private fun requestAccessDialog(uuid: String) {
        val dialog =
            AlertDialog.Builder(this)
                .setTitle(R.string.site_not_in_installer_mode)
                .setMessage(R.string.would_you_like_to_request_access)
                .setPositiveButton(R.string.yes) { _, _ -> requestSiteAccess(uuid) }
                .setNegativeButton(R.string.no) { _, _ -> }
                .create()
        dialog.show()
    }

    private fun requestSiteAccess(uuid: String) {
        // The confirmation dialog is shown on the UI thread because the callback may run on
        // another thread.
        ApiClient(this).installerSitesRequest(uuid) { error ->
            if (error != null){
                errorDialog(error)
            }else{
                runOnUiThread { accessRequestedDialog() }
            }
        }
    }

    private fun accessRequestedDialog() {
        val dialog =
            AlertDialog.Builder(this)
                .setTitle(R.string.success)
                .setMessage(R.string.installer_access_requested)
                .setPositiveButton(R.string.cancel) { _, _ ->  }
                .create()
        dialog.show()
    }

    //region Site Switch Methods

    private fun siteSwitch(site: Site) {
        // The non-cancellable HUD blocks further taps until the switch call returns and
        // hideLoading dismisses it.
        showLoading()

        ApiClient(this).siteSwitch(site.uuid) { error, _ ->
            runOnUiThread { hideLoading() }

            if (error != null) {
                errorDialog(error)
            }else{
                runOnUiThread{
                    if (SharedPreferencesHelper(this).hasSeenUcTutorial){
                        switchToWelcomeActivity()
                    }else{
                        switchToMainActivity()
                    }
                }
            }
        }
    }

    fun showLoading() {
        // Each call creates and shows a new HUD and stores it in dialog, replacing any earlier
        // reference.
        dialog =
            KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setBackgroundColor(getMainColor(this))
                .show()
    }

    fun hideLoading() {
        // The guard lets hideLoading run even when showLoading was never called, since touching an
        // unset lateinit property would throw.
        if (::dialog.isInitialized) dialog.dismiss()
    }

    private fun switchToWelcomeActivity() {
        val welcomeIntent = Intent(this, WelcomeIntroActivity::class.java)
        startActivity(welcomeIntent)
        finish()
    }

    private fun switchToMainActivity() {
        val mainIntentActivity = Intent(this, MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK empties the back stack, so pressing back from the main screen
        // cannot return to this list or the login screens before it.
        mainIntentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(mainIntentActivity)
        finish()
    }

    //endregion

}
