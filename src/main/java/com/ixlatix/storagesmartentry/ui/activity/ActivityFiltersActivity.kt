/*
 * Presents a sectioned list of activity filters (entries, units, users and activity types) and
 * hands the chosen filters back to the calling screen as an Intent result. The starting selections
 * come from the launching Intent's extras. The activity serves SectionedAdapter as both data
 * source and delegate: the adapter asks it for section counts, row counts and cell contents, and
 * reports taps back to it. Tapping an activity-type row toggles that type in selectedTypes;
 * tapping any other section opens a picker screen, and the UUID list it returns replaces the
 * matching selection in onActivityResult. Done and Clear both put all four selections into the
 * result and finish.
 */
package com.ixlatix.storagesmartentry.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.ui.units.SelectUnitsActivity
import com.ixlatix.storagesmartentry.ui.users.SelectUsersActivity
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.BasicCell

class ActivityFiltersActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate {

    /**
     * Request codes passed to startActivityForResult; onActivityResult matches them to tell which
     * picker has returned.
     */
    companion object {
        const val SELECT_USERS = 401
        const val SELECT_UNITS = 402
        const val SELECT_ENTRIES = 403
        const val ACTIVITY_FILTERS = 404
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SectionedAdapter

    private lateinit var doneButton: TextView
    private lateinit var clearButton: TextView

    /**
     * Section titles, in display order. Each section's behaviour is chosen by comparing its title
     * with resource strings.
     */
    private var sections: List<String> = listOf()
    /**
     * Activity-type rows for the last section. setRows builds them from the user's permissions.
     */
    private var rows: List<FilterType> = listOf()

    /**
     * Mutable because itemTapped toggles types in place, while the three UUID lists are always
     * replaced whole.
     */
    private var selectedTypes: MutableList<FilterType> = mutableListOf()
    private var selectedUserUUIDs: List<String> = listOf()
    private var selectedUnitUUIDs: List<String> = listOf()
    private var selectedEntryUUIDs: List<String> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filters)
        intent?.let {
            // A missing extra, or one that is not an ArrayList, leaves the type selection empty
            // instead of failing.
            selectedTypes = (it.extras?.get("selectedTypes") as? ArrayList<FilterType>)?.toMutableList()
                    ?: mutableListOf()
            selectedUserUUIDs = it.getStringArrayListExtra("selectedUserUUIDs") ?: listOf()
            selectedUnitUUIDs = it.getStringArrayListExtra("selectedUnitUUIDs") ?: listOf()
            selectedEntryUUIDs = it.getStringArrayListExtra("selectedEntryUUIDs") ?: listOf()
        }
        // setViews must run first, because setAdapter and setListeners use the views it looks up.
        setViews()
        setRows()
        setAdapter()
        setListeners()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves every selection unchanged. A result without a uuids list
        // returns early in the same way.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                SELECT_USERS -> {
                    val uuids = data?.getStringArrayListExtra("uuids") ?: return
                    selectedUserUUIDs = uuids.toList()
                    // Refreshes the whole list so the section's summary row is bound again with
                    // the new count.
                    adapter.notifyDataSetChanged()
                }
                SELECT_UNITS -> {
                    val uuids = data?.getStringArrayListExtra("uuids") ?: return
                    selectedUnitUUIDs = uuids.toList()
                    adapter.notifyDataSetChanged()
                }
                SELECT_ENTRIES -> {
                    val uuids = data?.getStringArrayListExtra("uuids") ?: return
                    selectedEntryUUIDs = uuids.toList()
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }


    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        doneButton = findViewById(R.id.done_button)
        clearButton = findViewById(R.id.clear_button)
    }

    private fun setListeners() {
        doneButton.setOnClickListener { doneTapped() }
        clearButton.setOnClickListener { clearTapped() }
    }

    private fun setRows() {
        // Activity type comes last; numberOfRows expands it to one row per entry in rows.
        sections = listOf(
                getString(R.string.entries),
                getString(R.string.units),
                getString(R.string.users),
                getString(R.string.activity_type)
        )
        // Support users get every type except Notes, twelve in all; anyone else gets only Unlock,
        // Lock, InvalidAccessCode and FailedUnlock.
        val mRows = if (PermissionHelper(this).isSupportUser()) mutableListOf(
                FilterType.Unlock,
                FilterType.Lock,
                FilterType.InvalidAccessCode,
                FilterType.FailedUnlock,
                FilterType.UnitUpdates,
                FilterType.Temperature,
                FilterType.Alarm,
                FilterType.Shares,
                FilterType.Account,
                FilterType.Auction,
                FilterType.DataExport,
                FilterType.Motion
        ) else mutableListOf(
                FilterType.Unlock,
                FilterType.Lock,
                FilterType.InvalidAccessCode,
                FilterType.FailedUnlock
        )
        // Notes is appended after the others for a non-client user holding ViewNotes, whether or
        // not they are a support user.
        if (!PermissionHelper(this).isClient() &&
                PermissionHelper(this).has(PermissionHelper.Permission.ViewNotes))
            mRows.add(FilterType.Notes)
        rows = mRows
    }

    private fun setAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The activity is passed to the adapter and also set as its delegate, so taps reach
        // itemTapped.
        adapter = SectionedAdapter(this, this)
        adapter.delegate = this
        recyclerView.adapter = adapter
    }

    override fun numberOfSections(): Int {
        return sections.count()
    }

    /**
     * Only the activity-type section has several rows; each selection section shows one summary
     * row.
     */
    override fun numberOfRows(inSection: Int): Int {
        return if (sections[inSection] == getString(R.string.activity_type)) {
            rows.count()
        } else {
            1
        }
    }

    override fun titleForHeader(inSection: Int): String {
        return sections[inSection]
    }

    /**
     * Every section uses the same basic cell, so viewType plays no part.
     */
    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.basic_cell, parent, false)
        return BasicCell(view)
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        (holder as? BasicCell)?.let { cell ->
            val section = sections[indexPath.section]
            // Sections are told apart by title string, not by index, in the same way as in
            // numberOfRows and itemTapped.
            when {
                section == getString(R.string.activity_type) -> {
                    val row = rows[indexPath.row]
                    cell.textView.text = row.displayValue(this)
                    // A check mark shows that the type is in the current selection, and None
                    // clears it. Setting the accessory on every bind keeps recycled cells from
                    // keeping a stale mark.
                    if (selectedTypes.contains(row)) {
                        cell.setAccessoryType(AccessoryType.Check, indexPath)
                    } else {
                        cell.setAccessoryType(AccessoryType.None, indexPath)
                    }
                }
                section == getString(R.string.users) -> {
                    // The singular label is used only for exactly one item, and the plural reuses
                    // the section title string. For example, 3 users show as the count 3 followed
                    // by the users string, and an empty list shows the none string.
                    val label = if (selectedUserUUIDs.count() == 1) getString(R.string.user) else getString(R.string.users)
                    if (selectedUserUUIDs.isEmpty()) {
                        cell.textView.text = getString(R.string.none)
                    } else {
                        cell.textView.text = "${selectedUserUUIDs.count()} $label"
                    }
                }
                section == getString(R.string.units) -> {
                    val label = if (selectedUnitUUIDs.count() == 1) getString(R.string.unit) else getString(R.string.units)
                    if (selectedUnitUUIDs.isEmpty()) {
                        cell.textView.text = getString(R.string.none)
                    } else {
                        cell.textView.text = "${selectedUnitUUIDs.count()} $label"
                    }
                }
                section == getString(R.string.entries) -> {
                    val label = if (selectedEntryUUIDs.count() == 1) getString(R.string.entry) else getString(R.string.entries)
                    if (selectedEntryUUIDs.isEmpty()) {
                        cell.textView.text = getString(R.string.none)
                    } else {
                        cell.textView.text = "${selectedEntryUUIDs.count()} $label"
                    }
                }
            }
        }
    }

    override fun itemTapped(indexPath: IndexPath) {
        Log.d("SELECTUSERS", sections[indexPath.section])
        val section = sections[indexPath.section]
        when {
            section == getString(R.string.activity_type) -> {
                val row = rows[indexPath.row]
                // Toggles the type: a second tap on the same row removes it again.
                if (selectedTypes.contains(row)) {
                    selectedTypes.remove(row)
                } else {
                    selectedTypes.add(row)
                }
                adapter.notifyDataSetChanged()
            }
            // Entries and units share one picker. selectUnits passes a type string and chooses the
            // request code from it.
            section == getString(R.string.entries) -> {
                selectUnits("entries")
            }
            section == getString(R.string.units) -> {
                selectUnits("units")
            }
            section == getString(R.string.users) -> {
                selectUsers()
            }
        }
    }

    private fun selectUsers() {
        startActivityForResult(Intent(this, SelectUsersActivity::class.java), SELECT_USERS)
    }

    private fun selectUnits(type: String) {
        val intent = Intent(this, SelectUnitsActivity::class.java)
        intent.putExtra("type", type)
        // Any type string other than units or entries launches nothing.
        if (type == "units") {
            startActivityForResult(intent, SELECT_UNITS)
        } else if (type == "entries") {
            startActivityForResult(intent, SELECT_ENTRIES)
        }
    }

    private fun doneTapped() {
        val intent = Intent()
        // Each list is copied into an ArrayList, which is Serializable, and stored under the same
        // keys that onCreate reads. The caller can feed the result straight back in when it
        // reopens this screen.
        intent.putExtra("selectedTypes", ArrayList(selectedTypes))
        intent.putExtra("selectedUserUUIDs", ArrayList(selectedUserUUIDs))
        intent.putExtra("selectedEntryUUIDs", ArrayList(selectedEntryUUIDs))
        intent.putExtra("selectedUnitUUIDs", ArrayList(selectedUnitUUIDs))
        // RESULT_OK together with the extras lets the caller apply the selection; finish then
        // closes the screen.
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Clearing also returns RESULT_OK with four empty lists, so the caller gets an empty filter
     * rather than a cancellation.
     */
    private fun clearTapped() {
        selectedTypes.clear()
        selectedUserUUIDs = listOf()
        selectedUnitUUIDs = listOf()
        selectedEntryUUIDs = listOf()
        // The list is refreshed before finish, so it shows the cleared state while the screen
        // closes.
        adapter.notifyDataSetChanged()
        val intent = Intent()
        intent.putExtra("selectedTypes", ArrayList(selectedTypes))
        intent.putExtra("selectedUserUUIDs", ArrayList(selectedUserUUIDs))
        intent.putExtra("selectedEntryUUIDs", ArrayList(selectedEntryUUIDs))
        intent.putExtra("selectedUnitUUIDs", ArrayList(selectedUnitUUIDs))
        setResult(RESULT_OK, intent)
        finish()
    }

}
