/*
 * Lets the user pick units and share access to them, either with a person identified by the phone
 * and country code passed in the intent or with a site. onCreate reads the extras, then setViews
 * builds the adapter and fetchData fills it with units. In demo mode these come from a local query
 * of demo rows; otherwise the DAO's Rentable units are observed. Taps toggle uuids in
 * selectedUnitUUIDs, which drives both the check marks and the next button. A User share goes
 * through a duration sheet, a confirm dialog, and then either the API or a local demo share. A
 * Site share goes through a confirm dialog and the API. Each success path returns to MainActivity.
 */
package com.ixlatix.storagesmartentry.ui.users

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SimpleSQLiteQuery

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.SEShare
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.addingDays
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.extensions.toServerDateString
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.views.ActionSheetDialog
import com.ixlatix.storagesmartentry.views.ActionSheetDialogAction
import com.ixlatix.storagesmartentry.views.ClientUnitCell

import java.util.Date

class SelectUnitActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<SEUnitandDevices>, DataBinder<SEUnitandDevices> {

    private lateinit var recyclerView: RecyclerView
    private lateinit var nextButton: TextView
    private lateinit var adapter: RecyclerViewAdapter<SEUnitandDevices>
    /**
     * Selection state shared by onItemClick, bindData and the share calls. It keeps tap order and
     * holds no duplicates, because onItemClick removes a uuid that is already present instead of
     * adding it again.
     */
    private val selectedUnitUUIDs = mutableListOf<String>()
    /**
     * Stays empty when the intent has no "phone" extra, and is then sent to createShares or stored
     * on the demo user as it is.
     */
    var phone: String = ""
    private var countryCode: String = ""
    /**
     * Defaults to User when the extra is absent.
     */
    var shareType: ShareType = ShareType.User

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_unit)
        intent.getStringExtra("phone")?.let {
            phone = it
        }
        intent.getStringExtra("countryCode")?.let {
            countryCode = it
        }
        intent.getStringExtra("shareType")?.let {
            // valueOf throws if the extra is not exactly "User" or "Site".
            shareType = ShareType.valueOf(it)
        }
        setViews()
        // Starts disabled because nothing is selected yet. setViews must run first, since
        // nextButton is lateinit.
        setButtonEnabled(false)
        nextButton.setOnClickListener {
            nextTapped()
        }
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        nextButton = findViewById(R.id.next_btn)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Starts with an empty list that the observers in fetchData fill later. This activity acts
        // as both the click listener and the binder.
        adapter = RecyclerViewAdapter(mutableListOf(), this, R.layout.client_unit_cell, dataBinder = this)
        adapter.isSharing = true
        recyclerView.adapter = adapter
        fetchData()
    }

    override fun onItemClick(item: SEUnitandDevices, position: Int?) {
        // Toggle: tapping unit A adds its uuid, and tapping A again removes it, which disables the
        // button if A was the only selection.
        if(selectedUnitUUIDs.contains(item.unit.uuid)) {
            selectedUnitUUIDs.remove(item.unit.uuid)
        } else {
            selectedUnitUUIDs.add(item.unit.uuid)
        }
        setButtonEnabled(selectedUnitUUIDs.isNotEmpty())
        // Rebinds every row so bindData redraws each check mark from the updated list.
        adapter.notifyDataSetChanged()
    }

    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<SEUnitandDevices>, item: SEUnitandDevices, position: Int?) {
        val cell = holder.cell as? ClientUnitCell
        cell?.showData(item)
        // Hides the cell's action buttons, leaving the check mark as the only per-row control
        // state on this screen.
        cell?.moreBtn?.visibility = View.GONE
        cell?.button?.visibility = View.GONE
        cell?.locateButton?.visibility = View.GONE
        cell?.checkMark?.visibility = if (selectedUnitUUIDs.contains(item.unit.uuid)) View.VISIBLE else View.GONE
    }

    private fun setButtonEnabled(enabled: Boolean) {
        nextButton.isEnabled = enabled
        if(enabled) {
            nextButton.background = getDrawableHelper(R.drawable.rounded_button)
        } else {
            nextButton.background = getDrawableHelper(R.drawable.rounded_button_disabled)
        }
    }

    private fun nextTapped() {
        when(shareType) {
            // A user share asks for a duration first, while a site share goes straight to
            // confirmation.
            ShareType.User -> shareDurationDialog(selectedUnitUUIDs)
            ShareType.Site -> shareWithSite(selectedUnitUUIDs)
        }
    }

    /**
     * A null endDate means the share has no end date, which is the "indefinitely" option.
     */
    private fun shareWithUser(unitUUIDs: MutableList<String>, endDate: Date? = null) {

        val alert = AlertDialog.Builder(this)
            .setTitle(getString(R.string.share_units))
            .setMessage(getString(R.string.share_access_confirm, getString(R.string.these_units)))
            .setPositiveButton(getString(R.string.yes)) {dialog, _ ->
                dialog.dismiss()
                // Send API call
                if(SharedPreferencesHelper(this).demoMode) {
                    createDemoShare(unitUUIDs, endDate)
                } else {
                    ApiClient(this).createShares("", phone, countryCode, unitUUIDs, endDate) { error ->
                        error?.let {
                            // Results are posted with runOnUiThread so the error dialog and
                            // navigation run on the main thread.
                            this.runOnUiThread {
                                this.errorDialog(it)
                            }
                        } ?: this.runOnUiThread {
                            // Refreshes the user's shares before navigating. Nothing waits for
                            // that call to finish.
                            ApiClient(this).sharesByUser()
                            val intent = Intent(this, MainActivity::class.java)
                            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and
                            // removes this activity from the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            startActivity(intent)
                        }
                    }
                }
            }
            .setNegativeButton(getString(R.string.no)) {_,_ ->
                // Do nothing
            }.create()
        // Only the yes or no buttons close the dialog. Back and outside taps do not.
        alert.setCancelable(false)
        alert.show()
    }

    private fun shareDurationDialog(unitUUIDs: MutableList<String>) {
        val dialog = ActionSheetDialog(title = getString(R.string.share_unit), message = getString(R.string.select_duration))

        // The end date is computed when the duration is tapped, not when the share is later
        // confirmed. A share confirmed a while afterwards still ends one day from that first tap.
        val oneDay = ActionSheetDialogAction(
            getString(R.string.one_day)
        ){ shareWithUser(unitUUIDs, Date().addingDays(1)) }

        val threeDays = ActionSheetDialogAction(
            getString(R.string.three_days)
        ){ shareWithUser(unitUUIDs, Date().addingDays(3)) }

        val oneWeek = ActionSheetDialogAction(
            getString(R.string.one_week)
        ){ shareWithUser(unitUUIDs, Date().addingDays(7)) }

        val indefinitely = ActionSheetDialogAction(
            getString(R.string.indefinitely)
        ){ shareWithUser(unitUUIDs) }

        dialog.actions = listOf(
            oneDay,
            threeDays,
            oneWeek,
            indefinitely,
            ActionSheetDialogAction(getString(R.string.cancel))
        )

        dialog.show(supportFragmentManager, "shareDuration")
    }

    private fun shareWithSite(unitUUIDs: MutableList<String>) {
        val alert = AlertDialog.Builder(this)
            .setTitle(getString(R.string.share_units))
            .setMessage(getString(R.string.share_access_site_confirm, getString(R.string.these_units)))
            .setPositiveButton(getString(R.string.yes)) {_,_ ->
                if(!SharedPreferencesHelper(this).demoMode) {
                // Send API call
                ApiClient(this).shareWithManager(unitUUIDs) { error ->
                    error?.let {
                        this.runOnUiThread {
                            this.errorDialog(it)
                        }
                    } ?: this.runOnUiThread {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)
                    }
                }
                } else {
                    val intent = Intent(this, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(intent)
                }
            }
            .setNegativeButton(getString(R.string.no)) {_,_ ->
                // Do nothing
            }.create()
        alert.setCancelable(false)
        alert.show()
    }

    enum class ShareType {
        User,
        Site
    }


    // DATA HANDLING
    private fun fetchData() {
        if(SharedPreferencesHelper(this).demoMode) {
            // Demo mode loads only rows flagged demoMode. The helper hands back LiveData, which is
            // observed on the UI thread because LiveData.observe must be called on the main
            // thread.
            val query = SimpleSQLiteQuery("SELECT * FROM units WHERE demoMode == 1")
            DatabaseHelper(this).unitsWithFilter(query) { liveData ->
                liveData?.let {
                    this.runOnUiThread {
                        liveData.observe(this) { units ->
                            adapter.setItems(units)
                        }
                    }
                }
            }
        } else {
            this.runOnUiThread {
                // Outside demo mode, the Rentable units are observed for the lifetime of this
                // activity, so the list updates whenever the table changes.
                AppDatabase.getAppDatabase(this).seUnitDao()
                    .observeAllOfAccessType(accessType = AccessType.Rentable)
                    .observe(this) { units ->
                        units?.let {
                            adapter.setItems(it)
                        }
                    }
            }
        }
    }

    private fun createDemoShare(unitUUIDs: MutableList<String>, endDate: Date?) {
        val user = SEUser()
        DatabaseHelper(this).getDemoModeUserCount { count ->
            user.uuid = (-10 - count).toString()
            user.demoMode = true
            user.firstName = "Demo"
            user.lastName = "Share"
            user.phone = phone

            unitUUIDs.forEach { unitUuid ->
                val share = SEShare()
                share.uuid = "-1"
                // Uses the same value as user.uuid, which links every created share to this demo
                // user.
                share.recipientUUID = (-10 - count).toString()
                share.unitUUID = unitUuid
                // With the indefinite option, endDate is null, so the stored end date stays null.
                share.endDate = endDate?.toServerDateString()
                DatabaseHelper(this).insertShare(share)
            }
            // The demo user is saved after its shares have been inserted.
            DatabaseHelper(this).saveUser(user)
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Navigation happens inside the count callback, after the insert and save calls have
            // been issued.
            startActivity(intent)

        }
    }
}
