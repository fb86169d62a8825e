/*
 * Shows one site audit, taken from the launching intent, as a three-section list: audit fields,
 * the audit's items, and a last row that holds either who completed it or a button to complete it.
 * The activity is both data source and delegate for a SectionedAdapter, which asks it for section
 * and row counts, view types, view holders and bound data. Tapping an item opens the item detail
 * screen for a result. A RESULT_OK return or a pull to refresh reloads the audit by uuid through
 * ApiClient and redraws the whole list. The complete button posts completion and replaces the held
 * audit with the returned one.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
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
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.SiteAudit
import com.ixlatix.storagesmartentry.models.SiteAuditItemStatus
import com.ixlatix.storagesmartentry.models.SiteAuditStatus
import com.ixlatix.storagesmartentry.models.displayValue
import com.ixlatix.storagesmartentry.views.AuditStatusCell
import com.ixlatix.storagesmartentry.views.ButtonCell
import com.ixlatix.storagesmartentry.views.ButtonTappedDelegate

class SiteAuditDetailActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, ButtonTappedDelegate {

    private lateinit var adapter: SectionedAdapter
    /**
     * Stays null if the intent carried no "audit" extra; then nothing is bound, and refresh and
     * completion do nothing because both need its uuid.
     */
    private var audit: SiteAudit? = null
    /**
     * Row titles for section 0. bindData compares each title against the same string resources to
     * choose which audit field to show, so the titles also act as row keys.
     */
    private var rows = listOf<String>()
    private var dialog: KProgressHUD? = null
    lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_audit_detail)
        // onCreate's later steps depend on each other in order: setAdapter needs recyclerView from
        // setViews, and setListeners needs swipeContainer.
        audit = this.intent?.getParcelableExtra("audit")
        setViews()
        setRows()
        setAdapter()
        setListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reload happens only for RESULT_OK on the item-detail request; a cancelled return keeps
        // the current audit.
        if (resultCode == Activity.RESULT_OK) {
           when (requestCode) {
               AUDIT_ITEM_DETAIL -> {
                   audit?.uuid?.let { uuid ->
                       fetchSiteAudit(uuid)
                   }
               }
           }
        }
    }

    override fun onBackPressed() {
        // Always reports RESULT_OK, whether or not the audit changed here, so the caller can
        // reload after any visit.
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun setViews() {
        swipeContainer = findViewById(R.id.swipe_container)
        recyclerView = findViewById(R.id.recycler_view)
    }

    companion object {
        const val AUDIT_ITEM_DETAIL = 100
        const val DETAIL_CELL = 1
        const val STATUS_CELL = 2
        const val BUTTON_CELL = 3
    }

    private fun setRows() {
        rows = listOf(
            getString(R.string.created_date),
            getString(R.string.state)
        )
    }

    private fun setAdapter() {
        adapter = SectionedAdapter(this, this)
        adapter.setDelegate(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    private fun setListeners() {
        swipeContainer.setOnRefreshListener {
            // The spinner is stopped in the completion that fetchSiteAudit runs on both error and
            // success. Without a uuid no request is made, so it is stopped at once.
            audit?.uuid?.let {  uuid ->
                fetchSiteAudit(uuid) {
                    // The completion comes from the API callback and may not be on the main
                    // thread, so the view change is posted to the UI thread.
                    runOnUiThread {
                        swipeContainer.isRefreshing = false
                    }
                }
            } ?: run {
                swipeContainer.isRefreshing = false
            }
        }
    }

    private fun showLoading() {
        runOnUiThread {
            // Not cancellable, so the user cannot dismiss it while completion is pending;
            // hideLoading removes it.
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

    // Section 0: audit details, 1: audit items, 2: completion status or button
    override fun numberOfRows(inSection: Int): Int {
        return when (inSection) {
            0 -> rows.size
            // A null item list gives zero rows, so bindData and itemTapped only index auditItems
            // when the list exists.
            1 -> audit?.auditItems?.size ?: 0
            // Section 2 always has exactly one row, even when there is no audit.
            2 -> 1
            else -> 0
        }
    }

    override fun viewType(indexPath: IndexPath): Int {
        return when (indexPath.section) {
            0, 1 -> {
                STATUS_CELL
            }
            else -> {
                // Complete gets a status cell that shows who completed the audit. Any other state,
                // including a null audit, gets a button cell.
                if (audit?.state == SiteAuditStatus.Complete) {
                    return STATUS_CELL
                } else {
                    return BUTTON_CELL
                }
            }
        }
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        // Any type other than STATUS_CELL inflates a button cell. DETAIL_CELL is never returned by
        // viewType.
        return if (viewType == STATUS_CELL) {
            val view = layoutInflater.inflate(R.layout.audit_status_cell_layout, parent, false)
            AuditStatusCell(view)
        } else {
            val view = layoutInflater.inflate(R.layout.button_cell, parent, false)
            ButtonCell(view, getString(R.string.complete),getString(R.string.complete))
        }
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        // While audit is null every cell is left unbound.
        audit?.let {  audit ->
            when (indexPath.section) {
                0 -> {
                    (holder as? AuditStatusCell)?.let { cell ->
                        rows[indexPath.row].let { title ->
                            cell.indicator.visibility = View.GONE
                            cell.subtitle.visibility = View.VISIBLE
                            cell.title.text = title
                            // Matching by title: the row titled with R.string.state shows the
                            // state's display text, for example.
                            if (title == getString(R.string.created_date)) {
                                cell.subtitle.text = audit.createdDate()?.toDateTimeString()
                            } else if (title == getString(R.string.state)) {
                                cell.subtitle.text = audit.state.displayValue(this)
                            }
                        }
                    }
                }
                1 -> {
                    (holder as? AuditStatusCell)?.let { cell ->
                        audit.auditItems!![indexPath.row].let {item ->
                            cell.title.text = item.description
                            cell.indicator.visibility = View.VISIBLE
                            cell.subtitle.visibility = View.GONE
                            // Items show the completion indicator instead of a subtitle. The
                            // reverse holds in sections 0 and 2.
                            cell.setComplete(this, item.state == SiteAuditItemStatus.Complete)
                        }
                    }
                }
                2 -> {
                    // Complete pairs with the status cell and InProgress with the button cell,
                    // matching what viewType chose for this row.
                    when (audit.state) {
                        SiteAuditStatus.Complete -> {
                            (holder as? AuditStatusCell)?.let { cell ->
                                cell.title.text = getString(R.string.completed_by)
                                cell.subtitle.text = audit.completedBy
                                cell.indicator.visibility = View.GONE
                            }
                        }

                        SiteAuditStatus.InProgress -> {
                            (holder as? ButtonCell)?.let { cell ->
                                cell.setDelegate(this)
                                // The complete button is enabled only when itemsAreCompleted
                                // returns true.
                                cell.setEnabled(audit.itemsAreCompleted())
                            }
                        }
                    }
                }
            }
        }
    }

    override fun numberOfSections(): Int {
        return 3
    }

    override fun itemTapped(indexPath: IndexPath) {
        if (indexPath.section == 1) {
            // Only item rows navigate. The tapped item is passed under "auditItem", and the
            // request code is checked again in onActivityResult.
            audit?.auditItems!![indexPath.row].let { item ->
                val intent = Intent(this, SiteAuditItemDetailActivity::class.java)
                intent.putExtra("auditItem", item)
                this.startActivityForResult(intent, AUDIT_ITEM_DETAIL)
            }
        }
    }

    /**
     * On error it shows an error dialog and keeps the old audit. On success it replaces the audit
     * on the UI thread. Unlike completeSiteAudit, it does not check the returned audit for null
     * first.
     */
    private fun fetchSiteAudit(uuid: String, completion: (() -> Unit)? = null) {
        val api = ApiClient(this)
        api.fetchSiteAudit(uuid) { error, audit ->
            error?.let {
                errorDialog(it)
            } ?: run {
                runOnUiThread {
                    this.audit = audit
                    adapter.notifyDataSetChanged()
                }
            }
            // Runs after both outcomes, so callers such as the refresh listener can always clean
            // up.
            completion?.invoke()
        }
    }

    private fun completeSiteAudit(uuid: String) {
        // The HUD is shown before the request, and hideLoading is the first step in the callback,
        // so it is dismissed on every outcome.
        showLoading()
        val api = ApiClient(this)
        api.completeSiteAudit(uuid) { error, audit ->
            hideLoading()
            error?.let {
                errorDialog(it)
            } ?: run {
                runOnUiThread {
                    // If there is no error and the audit is null, the held audit and the list stay
                    // unchanged.
                    audit?.let { audit ->
                        this.audit = audit
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun buttonTapped() {
        // The button acts only when the audit has a uuid.
        audit?.uuid?.let { uuid ->
            completeSiteAudit(uuid)
        }
    }
}
