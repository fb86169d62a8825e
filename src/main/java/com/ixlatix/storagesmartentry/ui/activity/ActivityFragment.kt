/*
 * Shows a paged, filterable list of activity log entries inside a fragment. Requests go out
 * through the API client with a query built from one of two sources: the selected tab for client
 * users, or the date range and filter lists for everyone else. The visible list is filled only by
 * observing the activity log table of the local database. Changing a tab, date or filter resets
 * the page to 0 and asks for a cleared reload, while binding the last row asks for the next page.
 * Date bounds are picked with a date dialog followed by a time dialog, and filter lists come back
 * from a separate filters screen.
 */
package com.ixlatix.storagesmartentry.ui.activity

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.tabs.TabLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.extensions.basicDialog
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.extensions.getDate
import com.ixlatix.storagesmartentry.extensions.getTime
import com.ixlatix.storagesmartentry.extensions.setTime
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.ActivityQuery
import com.ixlatix.storagesmartentry.views.ToggleView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The fragment serves as the list's item-click listener and its row binder, so row binding also
 * drives pagination.
 */
class ActivityFragment : Fragment(), OnRecyclerViewItemClickListener<ActivityLog>, DataBinder<ActivityLog> {

    companion object {
        val TAG: String = ActivityFragment::class.java.simpleName
        const val ACTIVITY_FILTERS = 400

        fun newInstance(): ActivityFragment {
            return ActivityFragment()
        }
    }

    /**
     * Page index sent with each query; reset to 0 on every refresh or filter change and advanced
     * by one in bindData.
     */
    internal var currentPage = 0
    /**
     * Index of the selected tab, which getQuery maps to a query kind; it is only used for client
     * users.
     */
    var currentFilter = 0
    /**
     * Size of the last list the database observer delivered; bindData compares row positions
     * against it to decide when to load the next page.
     */
    var totalItemCount = 0

    /**
     * Filter choices for non-client users, set by filtersSelected and sent with each query; an
     * empty list means no restriction of that kind.
     */
    private var selectedTypes: List<FilterType> = emptyList()
    private var selectedUserUUIDs: List<String> = emptyList()
    private var selectedEntryUUIDs: List<String> = emptyList()
    private var selectedUnitUUIDs: List<String> = emptyList()

    /**
     * Bounds of the date range: the start picker cannot go past endDate and the end picker cannot
     * go before startDate.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null

    /**
     * True from the start of fetchActivity until its callback runs on the UI thread.
     */
    internal var fetchInProgress = false

    private lateinit var adapter: RecyclerViewAdapter<ActivityLog>
    private lateinit var recyclerView: RecyclerView
    private lateinit var tabLayout: TabLayout
    internal lateinit var swipeRefreshLayout: SwipeRefreshLayout
    internal var needsRefresh = false
    internal var itemsSet = false
    internal lateinit var progressBar: ProgressBar

    private lateinit var filtersLayout: LinearLayout
    private lateinit var startDateLayout: RelativeLayout
    private lateinit var startDateTextView: TextView
    private lateinit var endDateLayout: RelativeLayout
    private lateinit var endDateTextView: TextView
    private lateinit var filtersToggleView: ToggleView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_activity, container, false)
        // setViews must run before setListeners, since the listeners are attached to the lateinit
        // views it assigns.
        setViews(root)
        setListeners()
        // The first page is requested without clearing stored results, and the observer then
        // delivers whatever the database holds.
        fetchActivity(false, currentPage)
        observeActivity()
        return root
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    private fun setViews(root: View) {
        activity?.let { activity ->
            root.apply {
                filtersLayout = findViewById(R.id.filters_layout)
                progressBar = findViewById(R.id.progress_bar)
                swipeRefreshLayout = findViewById(R.id.swipe_container)
                tabLayout = findViewById(R.id.tab_layout)
                recyclerView = findViewById(R.id.activity_recycler_view)
                startDateLayout = findViewById(R.id.start_date_layout)
                startDateTextView = findViewById(R.id.start_date_tv)
                endDateLayout = findViewById(R.id.end_date_layout)
                endDateTextView = findViewById(R.id.end_date_tv)
                filtersToggleView = findViewById(R.id.filters_toggle_view)

                // Client users filter by tabs and all other users get the date and filter
                // controls, so only one of the two rows is visible.
                if (PermissionHelper(activity).run { isClient() }) {
                    filtersLayout.visibility = View.GONE
                    tabLayout.visibility = View.VISIBLE
                } else {
                    filtersLayout.visibility = View.VISIBLE
                    tabLayout.visibility = View.GONE
                }

                recyclerView.layoutManager = LinearLayoutManager(activity)
                adapter = RecyclerViewAdapter(arrayListOf(), this@ActivityFragment, R.layout.smart_entry_cell, this@ActivityFragment)
                adapter.headerString = activity.getString(R.string.no_items_found, this@ActivityFragment.getString(R.string.activity))
                recyclerView.adapter = adapter

                // Both date buttons start with the inactive look because no range is set yet.
                setDateLayoutActive(false, "start")
                setDateLayoutActive(false, "end")

                filtersToggleView.active = false
            }
        }
    }

    private fun setListeners() {
        // Pull-to-refresh restarts at page 0 and clears old results; the refresh indicator is
        // stopped in fetchActivity's callback.
        swipeRefreshLayout.setOnRefreshListener {
            currentPage = 0
            fetchActivity(true, currentPage)
        }

        tabLayout.addOnTabSelectedListener(TabListener())

        startDateLayout.setOnClickListener {
            // The start date is bounded above by the current end date, and the end date is bounded
            // below by the current start date.
            selectDate(startDate, null, endDate) { date ->
                startDateSelected(date)
            }
        }

        endDateLayout.setOnClickListener {
            selectDate(endDate, startDate, null) { date ->
                endDateSelected(date)
            }
        }

        filtersToggleView.setOnClickListener {
            filtersTapped()
        }
    }

    override fun onItemClick(item: ActivityLog, position: Int?) {
        // Only support entries react to taps, by showing an explanatory dialog; other rows do
        // nothing.
        if (item.isSupport) {
            activity?.let {
                it.basicDialog(null, getString(R.string.support_activity_description))
            }
        }
    }

    private fun observeActivity() {
        activity?.let {
            it.runOnUiThread {
                // The database, not the fetch callback, is the list's source: each change to the
                // table replaces all adapter items and updates totalItemCount. The observer is
                // tied to the view lifecycle, so it stops when the view is destroyed.
                AppDatabase.getAppDatabase(it).activityLogDao().getAll().observe(viewLifecycleOwner, { activityList ->
                    activityList?.let {
                        totalItemCount = it.size
                        adapter.setItems(it)
                    }
                })
            }
        }
    }

    private fun getQuery(context: Context, page: Int): ActivityQuery {
        // Tab positions 0, 1 and 2 map to the default, unit and share queries, and any other
        // position falls back to default. Only the share query is built without a context.
        return when (currentFilter) {
            0 -> ActivityQuery.defaultQuery(page, context)
            1 -> ActivityQuery.unitQuery(page, context)
            2 -> ActivityQuery.shareQuery(page)
            else -> ActivityQuery.defaultQuery(page, context)
        }
    }

    private fun fetchActivity(clearOldActivity: Boolean, page: Int) {
        activity?.let {
            progressBar.visibility = View.VISIBLE
            fetchInProgress = true
            // Client users query by the selected tab; others send the date range and filter lists.
            val query: ActivityQuery = if (PermissionHelper(it).run { isClient() } ) {
                getQuery(it, page)
            } else {
                // Each selected type expands to its subtypes, which are concatenated in selection
                // order.
                val subtypes = ArrayList<String>()
                selectedTypes.forEach { filterType ->
                    subtypes.addAll(filterType.subtypes())
                }
                // Unit and entry UUIDs are sent as one list, and an empty list becomes null. For
                // example, units [a] with no entries send [a], while no units and no entries send
                // null. User UUIDs follow the same empty-to-null rule.
                ActivityQuery.getActivityQuery(it, page, startDate, endDate, subtypes,
                    (selectedUnitUUIDs + selectedEntryUUIDs).ifEmpty { null }, selectedUserUUIDs.ifEmpty { null })
            }
            // The callback's view updates are posted to the UI thread and its argument is ignored.
            // It only hides the spinner, stops the refresh indicator and clears fetchInProgress.
            ApiClient(it).activitySearch(query, clearOldActivity) { _ ->
                it.runOnUiThread {
                    progressBar.visibility = View.GONE
                    swipeRefreshLayout.isRefreshing = false
                    fetchInProgress = false
                }
            }
        }
    }

    override fun bindData(holder: RecyclerViewAdapter.ViewHolder<ActivityLog>, item: ActivityLog, position: Int?) {
        holder.cell.showData(item)

        // Handle pagination
        if (position ?: 0 >= (totalItemCount - 1)) {
            currentPage += 1
            fetchActivity(false, currentPage)
        }
    }

    private fun setDateLayoutActive(active: Boolean, type: String) {
        activity?.let {
            // Active means a date is set and shows a blue background with white text; inactive
            // shows light gray with dark gray text.
            val backgroundColor = if (active) it.getColorHelper(R.color.nokeBlue) else it.getColorHelper(R.color.lighterGray)
            val textColor = if (active) it.getColorHelper(R.color.white) else it.getColorHelper(R.color.darkGray)

            // Only "start" and "end" are recognised; any other type string changes nothing.
            if (type == "start") {
                // SRC_ATOP tints the existing background drawable while keeping its shape.
                startDateLayout.background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP)
                startDateTextView.setTextColor(textColor)
            } else if (type == "end") {
                endDateLayout.background.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP)
                endDateTextView.setTextColor(textColor)
            }
        }
    }

    internal fun startDateSelected(date: Date?) {
        startDate = date
        setDateLayoutActive(date != null, "start")
        // A null date, from the Clear button or an incomplete pick, restores the plain label.
        // Otherwise the date and time are shown in the locale's short format.
        val dateString =  if (date == null) getString(R.string.start) else SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(date)
        startDateTextView.text = dateString
        // A new range invalidates loaded pages, so paging restarts at 0 with a cleared reload.
        currentPage = 0
        fetchActivity(true, currentPage)
    }

    internal fun endDateSelected(date: Date?) {
        endDate = date
        setDateLayoutActive(date != null, "end")
        val dateString =  if (date == null) getString(R.string.end) else SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(date)
        endDateTextView.text = dateString
        currentPage = 0
        fetchActivity(true, currentPage)
    }

    private fun filtersTapped() {
        activity?.apply {
            val intent = Intent(this, ActivityFiltersActivity::class.java)
            // The current selections are passed as ArrayLists so the filters screen can start from
            // them; onActivityResult reads back the same keys.
            intent.putExtra("selectedTypes", ArrayList<FilterType>(selectedTypes))
            intent.putExtra("selectedUserUUIDs", ArrayList<String>(selectedUserUUIDs))
            intent.putExtra("selectedEntryUUIDs", ArrayList<String>(selectedEntryUUIDs))
            intent.putExtra("selectedUnitUUIDs", ArrayList<String>(selectedUnitUUIDs))

            startActivityForResult(intent, ActivityFiltersActivity.ACTIVITY_FILTERS)
        }
    }

    /**
     * The dialog opens on currentDate, or on today when none is set; minDate and maxDate, when
     * given, limit the selectable days.
     */
    private fun selectDate(currentDate: Date?, minDate: Date?= null, maxDate: Date? = null, completion: (date: Date?) -> Unit) {
        val cal = Calendar.getInstance();
        cal.time = currentDate ?: Date()
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        activity?.let {
            // Picking a day opens the time dialog, and completion receives the day joined with the
            // chosen time. If either part is null, completion receives null, which clears that
            // bound.
            val dpd = DatePickerDialog(it, { view, _, _, _ ->
                val date = view.getDate()
                selectTime { time ->
                    if (date != null && time != null) {
                        completion(date.setTime(time))
                    } else {
                        completion(null)
                    }
                }
            }, year, month, day)
            // The neutral Clear button passes null, which removes the bound.
            dpd.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.clear)) { _dialog, _ ->
                completion(null)
            }

            minDate?.let { minDate ->
                dpd.datePicker.minDate = minDate.time
            }
            maxDate?.let { maxDate ->
                dpd.datePicker.maxDate = maxDate.time
            }

            dpd.show();
        }
    }

    /**
     * Opens on the current hour and minute in 12-hour mode and passes the picked time to
     * completion.
     */
    private fun selectTime(completion: (date: Date?) -> Unit) {
        val cal = Calendar.getInstance();
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        val minute = cal.get(Calendar.MINUTE)
        activity?.let {
            val tpd = TimePickerDialog(it, { view, _, _ ->
                completion(view.getTime())
            }, hour, minute, false)

            tpd.show()
        }
    }

    /**
     * Applies choices from the filters screen, restarts paging at 0 with a cleared reload, and
     * updates the toggle.
     */
    fun filtersSelected(selectedTypes: List<FilterType>,
                        userUUIDs: List<String>,
                        unitUUIDs: List<String>,
                        entryUUIDs: List<String>) {
        this.selectedTypes = selectedTypes
        this.selectedUserUUIDs = userUUIDs
        this.selectedUnitUUIDs = unitUUIDs
        this.selectedEntryUUIDs = entryUUIDs

        currentPage = 0
        fetchActivity(true, currentPage)

        // Only the number of event types counts toward the label: two types show the filters text
        // followed by "(2)". User, unit or entry choices on their own leave the toggle inactive.
        filtersToggleView.active = selectedTypes.isNotEmpty()
        if (selectedTypes.isEmpty()) {
            filtersToggleView.setText(getString(R.string.filters))
        } else {
            filtersToggleView.setText("${getString(R.string.filters)} (${selectedTypes.size})")
        }
    }

    /** The choices of ActivityFiltersActivity (started on the activity, which hands its result here). */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Apart from the super call, any result other than an OK result with data for the filter
        // request code is ignored here.
        if (requestCode == ActivityFiltersActivity.ACTIVITY_FILTERS && resultCode == android.app.Activity.RESULT_OK && data != null) {
            // A missing extra, or one of the wrong type through the as? cast, becomes an empty
            // list, so the matching filter is cleared.
            @Suppress("UNCHECKED_CAST")
            filtersSelected((data.getSerializableExtra("selectedTypes") as? ArrayList<FilterType>) ?: emptyList(),
                data.getStringArrayListExtra("selectedUserUUIDs") ?: emptyList(),
                data.getStringArrayListExtra("selectedUnitUUIDs") ?: emptyList(),
                data.getStringArrayListExtra("selectedEntryUUIDs") ?: emptyList())
        }
    }

    /**
     * Tab changes pick the query kind for client users; reselecting a tab or leaving one needs no
     * action.
     */
    inner class TabListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            Log.d(TAG, "ON TAB SELECTED")
            currentPage = 0
            // A null tab falls back to position 0, the default query.
            currentFilter = tab?.position ?: 0
            fetchActivity(true, currentPage)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}

        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }
}
