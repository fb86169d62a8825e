package com.ixlatix.storagesmartentry.ui.install

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.views.ButtonCell
import com.ixlatix.storagesmartentry.views.ButtonTappedDelegate
import com.ixlatix.storagesmartentry.views.InstallStepCell

/**
 * Activity to show the guide to install a keypad on a shroud
 */
class InstallGuideActivity: AppCompatActivity(), AdapterDataSource, ButtonTappedDelegate {

    /**
     * Assigned in setViews, which onCreate runs before setAdapter touches it.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SectionedAdapter

    /**
     * Eleven entries: ten steps plus the "done" marker, which becomes the closing button row.
     */
    private var rows: List<String> = listOf()
    /**
     * Ten entries aligned by index with rows. The "done" row has no description, so this list is
     * read only for step rows.
     */
    private var descriptions: List<String> = listOf()

    private var uuid: String? = null

    companion object {
        private const val BUTTON_CELL = 1
        private const val INSTALL_STEP_CELL = 2
    }

    /**
     * Create the view and initial state.
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install_guide)
        setViews()
        intent?.let {
            // A missing extra becomes "NOUUID", so the button returns that string. Without an
            // intent, uuid stays null and the button does nothing.
            uuid = it.getStringExtra("uuid") ?: "NOUUID"
        }
        // Rows must be filled before the adapter is attached, because the adapter asks
        // numberOfRows and viewType for them.
        setRows()
        setAdapter()
    }

    /**
     * Finds references to views
     */
    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    /**
     * Sets the list of strings to use as the titles and descriptions for each step.
     */
    private fun setRows() {
        rows = listOf(
            getString(R.string.remove_existing_keypad),
            getString(R.string.label_wires),
            getString(R.string.place_shroud),
            getString(R.string.run_cables),
            getString(R.string.pull_wires_through_shroud),
            getString(R.string.mounting_plate),
            getString(R.string.back_plate),
            getString(R.string.power_wire_inputs),
            getString(R.string.relay_one),
            getString(R.string.attach_keypad),
            "done"
        )
        descriptions = listOf(
            getString(R.string.remove_existing_keypad_description),
            getString(R.string.label_wires_description),
            getString(R.string.place_shroud_description),
            getString(R.string.run_cables_description),
            getString(R.string.pull_wires_through_shroud_description),
            getString(R.string.mounting_plate_description),
            getString(R.string.back_plate_description),
            getString(R.string.power_wire_inputs_description),
            getString(R.string.relay_one_description),
            getString(R.string.attach_keypad_description),
        )
    }

    /**
     * Sets up the adapter for the recycler view.
     */
    private fun setAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SectionedAdapter(this, this)
        recyclerView.adapter = adapter
    }

    // AdapterDataSource Implementation
    /**
     * The total number of rows to display
     * @param inSection
     */
    override fun numberOfRows(inSection: Int): Int {
        // The section argument is ignored because numberOfSections is always 1.
        return rows.size
    }

    /**
     * The view type for a row: the last item "done" is a button, other rows are install steps
     * @param indexPath
     */
    override fun viewType(indexPath: IndexPath): Int {
        // Any row whose text equals "done" is drawn as a button, so no step title may use that
        // text.
        return if (rows[indexPath.row] == "done") BUTTON_CELL else INSTALL_STEP_CELL
    }

    /**
     * Creates a view to display an install step using the install step cell or a button cell
     * @param viewType
     * @param context
     * @param parent
     */
    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return if (viewType == BUTTON_CELL) {
            val view = LayoutInflater.from(context).inflate(R.layout.button_cell, parent, false)
            ButtonCell(view, getString(R.string.done))
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.install_step_cell_layout, parent, false)
            InstallStepCell(view)
        }
    }

    /**
     * Sets the data on the cell
     * @param holder
     * @param indexPath
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        // This repeats the check in viewType, so each holder gets the kind of data it was created
        // for. If the cast fails, nothing is bound.
        if (rows[indexPath.row] == "done") {
            val cell = holder as? ButtonCell
            cell?.let {
                it.isEnabled = true
                // Without this delegate, tapping the button never reaches buttonTapped.
                it.delegate = this
            }
        } else {
            val cell = holder as? InstallStepCell
            cell?.let {
                it.title.text = rows[indexPath.row]
                it.description.text = descriptions[indexPath.row]
            }
        }
    }

    /**
     * Called when the button at the end is tapped - returns the uuid as the result and closes
     */
    override fun buttonTapped() {
        // With a null uuid no result is set and the activity stays open.
        uuid?.let {
            val intent = Intent()
            intent.putExtra("uuid", it)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Number of sections: 1 - install steps
     */
    override fun numberOfSections(): Int {
        return 1
    }
}
