/*
 * Shows the current site's audits as a one-section list and lets the user open an audit or start a
 * new one. The activity is both data source and delegate of a SectionedAdapter: fetchAudits loads
 * the audits for the site id kept in shared preferences, replaces the audits list on the UI thread
 * and notifies the adapter, which then calls numberOfRows, bindData and itemTapped against that
 * same list. Starting an audit goes through addTapped, then a confirm dialog, then
 * createSiteAudit, which opens the new audit's detail screen. Detail screens are opened for a
 * result, and a RESULT_OK return reloads the list.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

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
import com.ixlatix.storagesmartentry.extensions.toDateTimeString
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.SiteAudit
import com.ixlatix.storagesmartentry.models.displayValue
import com.ixlatix.storagesmartentry.models.SiteAuditStatus
import com.ixlatix.storagesmartentry.views.AuditStatusCell

class SiteAuditsActivity : AppCompatActivity(), AdapterDelegate, AdapterDataSource {

    companion object {
        /**
         * Request code used when opening the detail screen and matched again in onActivityResult.
         */
        const val AUDIT_DETAIL = 100
    }

    private lateinit var recyclerView: RecyclerView

    private lateinit var addButton: ImageView

    internal lateinit var swipeContainer: SwipeRefreshLayout

    /**
     * Replaced by a new HUD on every showLoading call, so hideLoading dismisses only the latest
     * one.
     */
    private var dialog: KProgressHUD? = null

    private lateinit var adapter: SectionedAdapter

    /**
     * Starts empty, so the list has no rows and addTapped finds no InProgress audit until a fetch
     * succeeds.
     */
    private var audits: List<SiteAudit> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_audits)

        setViews()
        setAdapter()
        setListeners()
        // The completion runs after the fetch whether or not it failed; on a failed first load
        // audits is still empty, so showAuditDetail finds nothing to open. The callback may not be
        // on the main thread, hence the switch before navigating or showing dialogs.
        fetchAudits {
            runOnUiThread(object : Runnable {
                override fun run() {
                    intent?.let {
                        if (it.getBooleanExtra("showAuditDetail", false)) {
                            // Takes the first audit in the order the API returned it; nothing here
                            // sorts the list.
                            audits.firstOrNull()
                                    ?.also { recent ->
                                        navigateToAuditDetail(recent)
                                    }
                        }

                        // Checked independently of showAuditDetail, so with both extras set the
                        // detail screen is started and a dialog is shown as well.
                        if (it.getBooleanExtra("startNewAudit", false)) {
                            addTapped()
                        }
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result, such as a cancelled detail screen, leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode == AUDIT_DETAIL) {
            fetchAudits()
        }
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        addButton = findViewById(R.id.add_btn)
        swipeContainer = findViewById(R.id.swipe_container)
    }

    private fun setAdapter() {
        adapter = SectionedAdapter(this, this)
        // Set so that row taps reach itemTapped.
        adapter.delegate = this
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun setListeners() {
        swipeContainer.setOnRefreshListener {
            // The refresh spinner is cleared in the completion, which also runs on error, so a
            // failed refresh does not leave it spinning.
            fetchAudits {
                runOnUiThread {
                    swipeContainer.isRefreshing = false
                }
            }
        }

        addButton.setOnClickListener {
            addTapped()
        }
    }

    // region Show / hide loading

    private fun showLoading() {
        runOnUiThread {
            // Not cancellable, so the user cannot dismiss it while the create request is running.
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
            dialog?.dismiss()
        }
    }

    // endregion

    // region Audit list

    private fun navigateToAuditDetail(audit: SiteAudit) {
        val intent = Intent(this, SiteAuditDetailActivity::class.java)
        intent.putExtra("audit", audit)
        startActivityForResult(intent, AUDIT_DETAIL)
    }

    private fun addTapped() {
        // Any single InProgress audit blocks a new one. For example, states [Complete, InProgress]
        // show the in-progress dialog, while [Complete, Complete] show the start dialog.
        if (audits.map { it.state }.contains(SiteAuditStatus.InProgress)) {
            auditInProgressDialog()
        } else {
            startAuditDialog()
        }
    }

    // endregion

    // region AdapterDataSource

    override fun numberOfRows(inSection: Int): Int = audits.size

    /**
     * With one section, numberOfRows ignores inSection and always returns the full audit count.
     */
    override fun numberOfSections(): Int = 1

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.audit_status_cell_layout, parent, false)
        return AuditStatusCell(view)
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        (holder as? AuditStatusCell)
                ?.also { cell ->
                    val audit = audits[indexPath.row]

                    // When createdDate is null, the title ends with an empty value after the
                    // colon.
                    cell.title.text = "${getString(R.string.created_date)}: ${audit.createdDate()?.toDateTimeString() ?: ""}"
                    cell.subtitle.text = audit.state.displayValue(this)

                    // Only the Complete state marks the cell complete; every other state is shown
                    // as not complete.
                    cell.setComplete(this, audit.state == SiteAuditStatus.Complete)
                }
    }

    // endregion

    // region AdapterDelegate

    override fun itemTapped(indexPath: IndexPath) {
        // Indexes the same list that numberOfRows counts, so rows stay aligned with audits as long
        // as the list only changes together with notifyDataSetChanged.
        val audit = audits[indexPath.row]
        navigateToAuditDetail(audit)
    }

    // endregion

    // region External fetch calls

    private fun fetchAudits(completion: (() -> Unit)? = null) {
        // The site id is read again on every fetch, so a changed stored site is picked up on the
        // next refresh.
        val siteUUID = SharedPreferencesHelper(this).getSiteUUID()
        ApiClient(this).fetchSiteAudits(siteUUID) { error, audits ->
            if(error != null) {
                errorDialog(error)
            }
            else {
                runOnUiThread {
                    // The list is replaced and the adapter is notified in the same UI-thread step,
                    // so the adapter never sees a row count that differs from the list.
                    this.audits = audits
                    adapter.notifyDataSetChanged()
                    // Only an INVISIBLE button is revealed here; a button set to GONE stays
                    // hidden.
                    if (addButton.visibility == View.INVISIBLE) {
                        addButton.visibility = View.VISIBLE
                    }
                }
            }

            completion?.invoke()
        }
    }

    private fun createSiteAudit() {
        showLoading()
        // The HUD shown just before is hidden first in the callback, on both success and error.
        ApiClient(this).createSiteAudit { error, audit ->
            hideLoading()

            if (error != null) {
                errorDialog(error)
            }
            else {
                runOnUiThread {
                    // If the call reports no error but also returns no audit, nothing is opened.
                    audit?.also { navigateToAuditDetail(it) }
                }
            }
        }
    }

    // endregion

    // region Dialogs

    private fun startAuditDialog() {
        // Confirming calls createSiteAudit; cancelling only closes the dialog.
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.start_site_audit)
                .setMessage(R.string.start_site_audit_message)
                .setPositiveButton(R.string.start) { _, _ ->
                    createSiteAudit()
                }
                .setNegativeButton(R.string.cancel) { _, _ ->

                }
                .create()
        dialog.show()
    }

    private fun auditInProgressDialog() {
        // Informational only: the OK button simply closes the dialog without starting anything.
        val dialog = AlertDialog.Builder(this)
                .setTitle(R.string.audit_in_progress)
                .setMessage(R.string.audit_in_progress_message)
                .setPositiveButton(R.string.ok) { _, _ -> }
                .create()
        dialog.show()
    }

    // endregion
}
