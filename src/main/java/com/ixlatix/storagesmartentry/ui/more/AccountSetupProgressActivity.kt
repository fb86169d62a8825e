/*
 * Shows a single-section list of account setup steps fetched from the server, and guides the user
 * through each unfinished step with a confirmation dialog. The activity acts as its own adapter
 * data source, row delegate and accessory delegate, so every row and accessory tap comes back
 * here. A tap on an incomplete row opens a dialog for that step. Accepting a step runs its action,
 * while declining defers it, and both paths end in setItemToComplete. That call updates the server
 * first and only then flips the local row to a check mark.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.AccountSetupProgressItem
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.UserAccountSetup
import com.ixlatix.storagesmartentry.ui.users.AddUserActivity
import com.ixlatix.storagesmartentry.views.AccessoryTappedDelegate
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.BasicCell

class AccountSetupProgressActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, AccessoryTappedDelegate {

    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SectionedAdapter

    /**
     * Holds the last successful fetch, and its position in the list is the RecyclerView position.
     * Starts empty, so the list shows nothing until fetchProgress succeeds.
     */
    private var rows: List<AccountSetupProgressItem> = listOf()
    /**
     * Spinner shown only while downloading the site map; it is created in showLoading and
     * dismissed in hideLoading.
     */
    private var dialog: KProgressHUD? = null

    // lifecycle
    // **********

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_setup_progress)
        // Views must be looked up before setAdapter and setListeners touch the lateinit fields, or
        // they throw on first access.
        setViews()
        setAdapter()
        setListeners()
        fetchProgress()
    }

    // setup
    // *****

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        swipeContainer = findViewById(R.id.swipe_container)
    }

    private fun setAdapter() {
        // The activity is passed both as data source and as context for the adapter, so
        // numberOfRows and bindData below drive what it renders.
        adapter = SectionedAdapter(this, this)
        adapter.delegate = this
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    private fun setListeners() {
        // Pull-to-refresh re-fetches the whole list; the spinner is cleared in fetchProgress on
        // both success and error.
        swipeContainer.setOnRefreshListener {
            fetchProgress()
        }
    }

    // actions
    // *******

    private fun enableNotificationsTapped(progressItem: AccountSetupProgressItem) {
        val intent = Intent()
        // On API 26 and later the official package extra is used. API 21 to 25 need the older
        // "app_package" and "app_uid" extras. Below 21 there is no notification screen, so the app
        // details page opens via a package URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        } else {
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:${packageName}")
        }
        startActivity(intent)
        // Marked complete right after launching settings, whether or not the user actually enables
        // anything.
        setItemToComplete(progressItem)
    }

    private fun shareUnitTapped(progressItem: AccountSetupProgressItem) {
        // Opens the add-user screen without waiting for a result, then marks the step complete
        // straight away.
        val intent = Intent(this, AddUserActivity::class.java)
        startActivity(intent)
        setItemToComplete(progressItem)
    }

    private fun showLoading() {
        // Wrapped in runOnUiThread because these helpers may be called from API callbacks; on the
        // main thread the block runs immediately.
        runOnUiThread {
            dialog = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .show()
        }
    }

    private fun hideLoading() {
        runOnUiThread {
            // Safe-call because no spinner exists until showLoading has run.
            dialog?.dismiss()
        }
    }

    // api
    // ***

    private fun fetchProgress() {
        // On error the dialog is shown, refreshing stops, and rows keep their previous contents.
        ApiClient(this).getUserAccountSetupStatus { error, items ->
            error?.let {
                // Refresh indicator changes must happen on the UI thread, since this callback may
                // arrive elsewhere.
                runOnUiThread {
                    swipeContainer.isRefreshing = false
                }
                errorDialog(error)
                return@getUserAccountSetupStatus
            }
            runOnUiThread {
                // The whole list is replaced and redrawn, so any local complete flags are
                // overwritten by the server's state.
                rows = items
                adapter.notifyDataSetChanged()
                swipeContainer.isRefreshing = false
            }
        }
    }

    private fun downloadSiteMap(progressItem: AccountSetupProgressItem) {
        showLoading()
        // The returned map data is ignored. The step is marked complete and the spinner hidden
        // before the error check, so both happen on failure too.
        ApiClient(this).getSiteMap { error, _ ->
            setItemToComplete(progressItem)
            hideLoading()
            error?.let {
                errorDialog(error)
                return@getSiteMap
            }
            runOnUiThread {
                mapUnavailableDialog()
            }
        }
    }

    private fun setItemToComplete(progressItem: AccountSetupProgressItem) {
        // Server first: on error the local item keeps complete false, so its row stays tappable
        // and the user can retry.
        ApiClient(this).updateUserAccountSetup(progressItem) { error ->
            error?.let {
                errorDialog(error)
                return@updateUserAccountSetup
            }
            runOnUiThread {
                progressItem.complete = true
                // The position is looked up when the update succeeds rather than captured earlier,
                // and only that row is rebound.
                adapter.notifyItemChanged(rows.indexOf(progressItem))
            }
        }
    }

    // adapter
    // *******

    override fun numberOfSections(): Int {
        // With one section, IndexPath.row maps straight into rows.
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.size
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        // viewType is ignored; every row uses the same BasicCell layout.
        val view = layoutInflater.inflate(R.layout.basic_cell, parent, false)
        return BasicCell(view)
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        when (holder) {
            is BasicCell -> {
                val item = rows[indexPath.row]
                // A null setupItem leaves the text null, so the row shows no label.
                holder.textView.text = item.setupItem()?.displayValue(this)
                val accessoryType = if (item.complete) AccessoryType.Check else AccessoryType.Info
                // Passing this registers the activity for accessory taps, which arrive in
                // accessoryTapped below.
                holder.setAccessoryType(accessoryType, indexPath, this)
            }
        }
    }

    override fun itemTapped(indexPath: IndexPath) {
        val item = rows[indexPath.row]
        // Completed steps ignore taps, so a finished step cannot be re-run from this screen.
        if (item.complete) {
            return
        }

        // Unrecognised or null setup items fall through to else and do nothing.
        when (item.setupItem()) {
            UserAccountSetup.DownloadMap -> {
                downloadMapDialog(item)
            }

            UserAccountSetup.EnabledOneStep -> {
                enableOneStepDialog(item)
            }

            UserAccountSetup.SharedUnit -> {
                shareUnitDialog(item)
            }

            UserAccountSetup.SetupNotifications -> {
                setupNotificationsDialog(item)
            }

            else -> Unit
        }
    }

    // accessory tapped delegate
    // *************************

    override fun accessoryTapped(indexPath: IndexPath) {
        val item = rows[indexPath.row]
        if (item.complete) {
            return
        }

        // Mirrors itemTapped exactly, so tapping the info icon and tapping the row behave the
        // same; keep both in step when adding a step type.
        when (item.setupItem()) {
            UserAccountSetup.DownloadMap -> {
                downloadMapDialog(item)
            }

            UserAccountSetup.EnabledOneStep -> {
                enableOneStepDialog(item)
            }

            UserAccountSetup.SharedUnit -> {
                shareUnitDialog(item)
            }

            UserAccountSetup.SetupNotifications -> {
                setupNotificationsDialog(item)
            }

            else -> Unit
        }
    }

    // dialogs
    // *******

    private fun setupNotificationsDialog(progressItem: AccountSetupProgressItem) {
        // The app name is formatted into the string resource's placeholder.
        val message = getString(R.string.enable_notifications_message, getString(R.string.app_name))
        // This local AlertDialog shadows the KProgressHUD field of the same name; the field is
        // untouched here.
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.enable_notifications)
            .setMessage(message)
            .setPositiveButton(R.string.enable) { _, _ ->
                enableNotificationsTapped(progressItem)
            }
            .setNegativeButton(R.string.do_this_later) { _, _ ->
                setItemToComplete(progressItem)
            }
            .create()
        dialog.show()
    }

    private fun enableOneStepDialog(progressItem: AccountSetupProgressItem) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.enable_one_touch)
            .setMessage(R.string.enable_one_touch_description)
            .setPositiveButton(R.string.enable) { _, _ ->
                SharedPreferencesHelper(this).oneTouchEnabled = true
                setItemToComplete(progressItem)
            }
            .setNegativeButton(R.string.do_this_later) { _, _ ->
                setItemToComplete(progressItem)
            }
            .create()
        dialog.show()
    }

    private fun downloadMapDialog(progressItem: AccountSetupProgressItem) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.download_site_map)
            .setMessage(R.string.map_not_downloaded)
            .setPositiveButton(R.string.download) { _, _ ->
                downloadSiteMap(progressItem)
            }
            .setNegativeButton(R.string.do_this_later) { _, _ ->
                setItemToComplete(progressItem)
            }
            .create()
        dialog.show()
    }

    private fun shareUnitDialog(progressItem: AccountSetupProgressItem) {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.share_unit)
            .setMessage(R.string.share_unit_description)
            .setPositiveButton(R.string.share) { _, _ ->
                shareUnitTapped(progressItem)
            }
            .setNegativeButton(R.string.do_this_later) { _, _ ->
                setItemToComplete(progressItem)
            }
            .create()
        dialog.show()
    }

    private fun mapUnavailableDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.map_unavailable)
            .setMessage(R.string.map_unavailable_message)
            .setPositiveButton(R.string.ok) { _, _ ->

            }
            .create()
        dialog.show()
    }
}
