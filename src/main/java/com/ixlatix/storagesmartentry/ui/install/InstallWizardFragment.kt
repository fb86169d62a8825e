/*
 * Shows install progress in three sections (gateways, keypads, locks), each a list of status rows
 * that count matching items against a total. The fragment is both data source and delegate of a
 * SectionedAdapter. onCreateView sets up the views, the section titles, the adapter and the
 * pull-to-refresh listener, in that order. fetchData reads local database records through nested
 * callbacks, rebuilds the row lists and tells the adapter to redraw. refreshData runs two
 * ApiClient calls one after the other and then calls fetchData. Each time the fragment is shown
 * again, its data reloads and any pending typeToShow opens ItemInstallStatusActivity once.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.models.AuditItemType
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.InstallerToolStatusModel
import com.ixlatix.storagesmartentry.views.ToolsCell

class InstallWizardFragment : Fragment(), AdapterDataSource, AdapterDelegate {

    companion object {
        fun newInstance(): InstallWizardFragment {
            return InstallWizardFragment()
        }
    }

    /**
     * Assigned only in setAdapter, and only when an activity is attached; fetchData and the list
     * callbacks rely on it being set.
     */
    lateinit var adapter: SectionedAdapter
    private lateinit var recyclerView: RecyclerView

    lateinit var swipeContainer: SwipeRefreshLayout

    /**
     * One-shot request that onHiddenChanged reads: "keypad", "unit_controller" or "gateway" picks
     * the item type to open, and the field is then reset to null.
     */
    var typeToShow: String? = null
    /**
     * The localized titles in index order (0 gateways, 1 keypads, 2 locks); the data source
     * methods match these strings to choose a row list.
     */
    private var sections: List<String> = listOf()
    /**
     * Each row list is replaced as a whole by fetchData and is empty until the first fetch, so
     * sections show no rows at first.
     */
    var gatewayRows: List<InstallerToolStatusModel> = listOf()
    var keypadRows: List<InstallerToolStatusModel> = listOf()
    var unitControllerRows: List<InstallerToolStatusModel> = listOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_install_wizard, container, false)

        setViews(view)
        // Has to be set before setAdapter attaches the adapter, because the adapter asks
        // numberOfSections and numberOfRows for its layout.
        sections = listOf(getString(R.string.gateways), getString(R.string.keypads), getString(R.string.locks))
        setAdapter()
        setListeners()

        return view
    }

    private fun setViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        swipeContainer = view.findViewById(R.id.swipe_container)
    }

    /**
     * Runs when the fragment is hidden or shown through fragment transactions; it does not run on
     * first creation, so the first load comes from elsewhere.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            fetchData()

            this.activity?.let { activity ->
                typeToShow?.let {
                    val intent = Intent(activity, ItemInstallStatusActivity::class.java)
                    // Any other value starts the activity with no "itemType" extra.
                    when (it) {
                        "keypad" -> {
                            intent.putExtra("itemType", ItemType.Keypad)
                        }
                        "unit_controller" -> {
                            intent.putExtra("itemType", ItemType.UnitController)
                        }
                        "gateway" -> {
                            intent.putExtra("itemType", ItemType.Gateway)
                        }
                    }
                    // Cleared before the activity starts, so the next time the fragment is shown
                    // it does not open the same screen again.
                    typeToShow = null

                    activity.startActivity(intent)
                }
            }
        }
    }

    private fun setListeners() {

        swipeContainer.setOnRefreshListener { this.refreshData() }

    }

    private fun setAdapter() {
        this.activity?.let { activity ->
            adapter = SectionedAdapter(activity, this)
            adapter.delegate = this
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = adapter
        }
    }

    /**
     * Always 3 after onCreateView; before that the list is empty and gives 0.
     */
    override fun numberOfSections(): Int {
        return sections.size
    }

    override fun numberOfRows(inSection: Int): Int {
        // Matches on the title text, not the index, so a row count follows whichever list shares
        // the section's title.
        return when (sections[inSection]) {
            getString(R.string.gateways) -> gatewayRows.size
            getString(R.string.keypads) -> keypadRows.size
            getString(R.string.locks) -> unitControllerRows.size
            else -> 0
        }
    }

    override fun titleForHeader(inSection: Int): String {
        return sections[inSection]
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.tool_cell, parent, false)
        return ToolsCell(view)
    }

    /**
     * Binds only ToolsCell holders, which is the only kind viewHolder makes; a null item leaves
     * the holder unchanged.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        this.activity?.let { activity ->
            item(indexPath)?.let { me ->
                if (holder is ToolsCell) {
                    holder.load(me, activity)
                }
            }
        }
    }

    /**
     * Uses the same section-to-type mapping as the typeToShow strings in onHiddenChanged; the
     * tapped row is ignored, so every row in a section opens the same screen.
     */
    override fun itemTapped(indexPath: IndexPath) {
        this.activity?.let { activity ->
            val intent = Intent(activity, ItemInstallStatusActivity::class.java)
            when (sections[indexPath.section]) {
                getString(R.string.gateways) -> intent.putExtra("itemType", ItemType.Gateway)
                getString(R.string.keypads) -> intent.putExtra("itemType", ItemType.Keypad)
                getString(R.string.locks) -> intent.putExtra("itemType", ItemType.UnitController)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * indexPath.row must be within the matching list; after a fetch the gateways, keypads and
     * locks lists hold 2, 5 and 3 rows.
     */
    private fun item(indexPath: IndexPath): InstallerToolStatusModel? {
        return when (sections[indexPath.section]) {
            getString(R.string.gateways) -> gatewayRows[indexPath.row]
            getString(R.string.keypads) -> keypadRows[indexPath.row]
            getString(R.string.locks) -> unitControllerRows[indexPath.row]
            else -> null
        }
    }

    fun refreshData() {
        Log.d("KPAD", "CALLING REFRESH DATA")
        this.activity?.let { activity ->
            // Refresh locks, then gateway stats, then reload the local counts
            ApiClient(activity).getLocksByUser {
                ApiClient(activity).gatewayStats { error ->
                    activity.runOnUiThread { swipeContainer.isRefreshing = false }
                    fetchData()
                }
            }
        }
    }

    internal fun fetchData() {
        Log.d("KPAD", "calling fetch data from install wizard")
    
        // Each database query starts inside the previous one's callback, so all three result sets
        // exist before any row list is rebuilt.
        this.activity?.let { activity ->
            DatabaseHelper(activity).allGateways { gateways ->
                DatabaseHelper(activity).allKeypads { keypads ->
                    DatabaseHelper(activity).allDevicesNoFobsNoKeypads { units ->

                        gatewayRows = listOf(
                            InstallerToolStatusModel(AuditItemType.None, gateways?.count {
                                it.online.not()
                            } ?: 0, gateways?.size ?: 0, true, getString(R.string.offline)),
                            InstallerToolStatusModel(AuditItemType.None, gateways?.count {
                                it.online
                            } ?: 0, gateways?.size ?: 0, false, getString(R.string.complete))
                        )

                        // The counts overlap: a keypad at installStep 1 falls in both "needs
                        // installed" and "needs tested", because installStep <= 2 also covers
                        // steps 0 and 1. The fourth argument is true on every row except the last.
                        keypadRows = listOf(
                            InstallerToolStatusModel(AuditItemType.None, keypads.count {
                                it.syncFlag == "setup" && it.installStep == 0
                            }, keypads.size, true, getString(R.string.needs_setup)),
                            InstallerToolStatusModel(AuditItemType.None, keypads.count {
                                it.gwDelinquent == 1
                            }, keypads.size, true, getString(R.string.offline)),
                            InstallerToolStatusModel(AuditItemType.None, keypads.count {
                                it.installStep == 1
                            }, keypads.size, true, getString(R.string.needs_installed)),
                            InstallerToolStatusModel(AuditItemType.None, keypads.count {
                                it.installStep <= 2
                            }, keypads.size, true, getString(R.string.needs_tested)),
                            InstallerToolStatusModel(AuditItemType.None, keypads.count { key ->
                                key.installationComplete()
                            }, keypads.size, false, getString(R.string.complete))
                        )







                        // "complete" counts units that are neither delinquent nor flagged "setup",
                        // so one unit can be counted in "needs setup" and "offline" but never in
                        // both those and "complete".
                        unitControllerRows = listOf(
                            InstallerToolStatusModel(AuditItemType.None, units.count {
                                it.syncFlag == "setup"
                            }, units.size, true, getString(R.string.needs_setup)),
                            InstallerToolStatusModel(AuditItemType.None, units.count {
                                it.gwDelinquent == 1
                            }, units.size, true, getString(R.string.offline)),
                            InstallerToolStatusModel(AuditItemType.None, units.count {
                                it.gwDelinquent == 0 && it.syncFlag != "setup"
                            }, units.size, false, getString(R.string.complete))
                        )

                        // Database callbacks may run off the main thread, so the redraw is posted
                        // to the UI thread.
                        activity.runOnUiThread {
                            adapter.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }
}
