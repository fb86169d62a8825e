/*
 * Loads the support form's fields from the API and shows them in a sectioned list with one section
 * per field, plus a last section that holds the save button. Choice fields have a header row that
 * expands to show their options as rows. Tapping options updates `selectedOptions`, and those
 * values decide which dependent fields are shown. After each change the whole list is rebound,
 * which also works out again whether save is enabled. Pressing save sends every field as JSON and
 * closes the screen if the call succeeds. The adapter is built only after the field fetch
 * succeeds.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.extensions.putList
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.models.DependentFieldFilter
import com.ixlatix.storagesmartentry.models.FormItem
import com.ixlatix.storagesmartentry.models.HubspotField
import com.ixlatix.storagesmartentry.models.HubspotFieldType
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.views.AccessoryType
import com.ixlatix.storagesmartentry.views.BasicCell
import com.ixlatix.storagesmartentry.views.ButtonCell
import com.ixlatix.storagesmartentry.views.ButtonTappedDelegate
import com.ixlatix.storagesmartentry.views.ExpandableHeaderCell
import com.ixlatix.storagesmartentry.views.FormCell
import org.json.JSONObject

class CreateSupportTicketActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate,
    FormCell.FormCellDelegate, ButtonTappedDelegate {

    companion object {
        /**
         * View-type ids that `viewType` returns and `viewHolder` matches to build the right cell
         * class.
         */
        const val BASIC_CELL = 10
        const val BUTTON_CELL = 11
        const val FORM_CELL = 12
        const val HEADER_CELL = 13
    }

    private lateinit var recyclerView: RecyclerView
    /**
     * Assigned only in `setAdapter` once the fields arrive, so `itemTapped` relies on taps coming
     * only from rows this adapter created.
     */
    private lateinit var adapter: SectionedAdapter

    private var fields: List<HubspotField> = emptyList()
    private var dependentFieldFilters: List<DependentFieldFilter> = emptyList()
    /**
     * Option values picked in any field, held as one flat list; `isFieldVisible` compares it
     * against the dependent-field filters.
     */
    private val selectedOptions: MutableList<String> = mutableListOf()

    private var dialog: KProgressHUD? = null

    /**
     * Kept from the last bind of the button row so `checkSaveEnabled` can update it; it stays null
     * until that row has been bound.
     */
    private var buttonCell: ButtonCell? = null

    private var trace: Trace? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_support_ticket)
        setViews()
        fetchFields()
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun setAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SectionedAdapter(this, this).apply {
            delegate = this@CreateSupportTicketActivity
        }

        recyclerView.adapter = adapter
    }

    /**
     * Only required fields that are visible right now count. Text and text-area fields need a
     * non-empty value, and every other type needs at least one selected option. For example, a
     * required radio field hidden by its filter does not block saving.
     */
    private fun isSaveEnabled() : Boolean {
        var saveEnabled = true

        val requiredFields = fields.filter {
            it.required && isFieldVisible(it)
        }

        for (field in requiredFields) {
            // Text & TextArea
            val valid = when (field.fieldType) {
                HubspotFieldType.TextView,
                HubspotFieldType.Text -> field.value != ""
                else -> field.options.any {
                    it.selected
                }
            }

            if (!valid) {
                saveEnabled = false
            }
        }

        return saveEnabled
    }

    private fun checkSaveEnabled() {
        buttonCell?.enabled = isSaveEnabled()
    }

    /*
     * Adaptor Data Source
     */
    override fun viewType(indexPath: IndexPath): Int {
        // The section right after the last field is the button section: with 3 fields, sections
        // 0–2 are fields and section 3 is the button.
        if (indexPath.section == fields.size) {
            return BUTTON_CELL
        }

        // A field with no options is one text cell. A field with options uses row 0 as its header
        // and rows 1 and up for its options.
        return if (fields[indexPath.section].options.isEmpty()) {
            FORM_CELL
        } else if (indexPath.row == 0) {
            HEADER_CELL
        } else {
            BASIC_CELL
        }
    }

    override fun numberOfSections(): Int {
        return fields.size + 1
    }

    override fun numberOfRows(inSection: Int): Int {
        if (inSection == fields.size) {
            return 1
        }

        val section = fields[inSection]
        // A collapsed field shows only its header. An expanded field with 4 options has 5 rows. A
        // text field always has 1 row, because its option list is empty.
        return if (section.expanded) (section.options.size + 1) else 1
    }

    override fun viewHolder(
        viewType: Int,
        context: Context,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        // The `else` branch builds the save button for `BUTTON_CELL` and also for any other
        // unknown type.
        return when (viewType) {
            BASIC_CELL -> BasicCell(layoutInflater.inflate(R.layout.basic_cell, parent, false))
            FORM_CELL -> FormCell(layoutInflater.inflate(R.layout.form_cell, parent, false))
            HEADER_CELL -> ExpandableHeaderCell(layoutInflater.inflate(R.layout.expandable_header_cell_layout, parent, false))
            else -> ButtonCell(
                layoutInflater.inflate(R.layout.button_cell, parent, false),
                getString(R.string.save),
                getString(R.string.save)
            )
        }
    }


    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        if (holder is FormCell) {
            val section = fields[indexPath.section]
            // Visibility is applied before setup, so a hidden field's value is cleared before its
            // text is handed to the cell.
            setFieldVisibility(section, holder.itemView)

            // A field whose name contains "phone" gets the phone input type, and the last argument
            // marks text-area fields.
            val formItem = FormItem(
                section.name,
                section.label,
                section.value,
                null,
                section.placeholder,
                if(section.name.contains("phone")) InputType.TYPE_CLASS_PHONE else InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                section.required,
                section.fieldType == HubspotFieldType.TextView)

            holder.setup(formItem)
            holder.delegate = this
        }

        if (holder is ExpandableHeaderCell) {
            val section = fields[indexPath.section]
            setFieldVisibility(section, holder.itemView)

            holder.textView.text = section.label

            // Validation hints appear only on required choice fields, with wording that depends on
            // single or multiple choice.
            if (section.required) {
                when (section.fieldType) {
                    HubspotFieldType.Radio, HubspotFieldType.Select -> {
                        holder.setValidationText("Please select an option")
                    }

                    HubspotFieldType.Checkbox -> {
                        holder.setValidationText("Please select at least one option")
                    }

                    else -> holder.setValidationText(null)
                }
            } else {
                holder.setValidationText(null)
            }

            holder.expanded = section.expanded
        }

        if (holder is BasicCell) {
            val section = fields[indexPath.section]
            setFieldVisibility(section, holder.itemView)

            holder.textView.setTextColor(getColorHelper(R.color.black))

            // Row 1 maps to option 0, because row 0 is the header.
            val option = section.options[indexPath.row - 1]

            holder.textView.text = option.label

            if (option.selected) {
                holder.setAccessoryType(AccessoryType.Check, indexPath)
            } else {
                holder.setAccessoryType(AccessoryType.None, indexPath)
            }
        }

        if (holder is ButtonCell) {
            // Each time the button row is bound, the stored reference and its enabled state are
            // refreshed.
            buttonCell = holder
            buttonCell?.enabled = isSaveEnabled()
            buttonCell?.delegate = this
        }
    }


    /*
     * Adapter Delegate
     */
    override fun itemTapped(indexPath: IndexPath) {
        // Taps on the button section do nothing here; the button reports through `buttonTapped`
        // instead.
        if (indexPath.section == fields.size) {
            return
        }

        val section = fields[indexPath.section]

        // Only the headers of choice fields toggle expansion, and header taps on other field types
        // are ignored.
        if (indexPath.row == 0) {
            when (section.fieldType) {
                HubspotFieldType.Radio, HubspotFieldType.Select, HubspotFieldType.Checkbox -> {
                    section.expanded = !section.expanded
                    adapter.notifyDataSetChanged()
                }
                else -> Unit
            }
        } else {
            val option = section.options[indexPath.row - 1]

            // update selected options
            if (selectedOptions.contains(option.value)) {
                selectedOptions.removeAll {
                    it == option.value
                }
            } else {
                selectedOptions.add(option.value)
            }

            when (section.fieldType) {
                HubspotFieldType.Radio, HubspotFieldType.Select -> {
                    if (option.selected) {
                        option.selected = false
                    } else {
                        // Here the tapped option is not yet selected. So this removes only the
                        // values of the other options already selected in this section, which
                        // keeps a single choice recorded for radio and select fields.
                        selectedOptions.removeAll { v -> section.options.any { o -> o.selected && o.value == v } }
                        section.setAllOptionsToFalse()
                        option.selected = true
                    }
                }
                HubspotFieldType.Checkbox -> {
                    option.selected = !option.selected
                }
                else -> Unit
            }

            // Rebinding everything works out each field's visibility and the save button's enabled
            // state again.
            adapter.notifyDataSetChanged()
        }
    }


    /*
     * Form Cell Delegate
     */
    override fun requiredFieldDidChange() {
        // Form cells call this when a required field changes, so the button can be enabled or
        // disabled at once.
        checkSaveEnabled()
    }

    /**
     * Writes the text back to the field with the same name, storing null as an empty string; a key
     * that matches no field is ignored.
     */
    override fun textDidChange(key: String, value: String?) {
        fields.firstOrNull {
            it.name == key
        }?.value = value ?: ""
    }


    /*
     * Button Tapped Delegate
     */
    override fun buttonTapped() {
        saveTicket(ticketJSON())
    }


    /*
     * JSON
     */
    private fun ticketJSON(): JSONObject {
        // The request body has the shape `{"fields": [...]}`, with one object per field from
        // `toJSON`, hidden fields included.
        val json = JSONObject()

        val fieldObjects = mutableListOf<JSONObject>()
        for (field in fields) {
            fieldObjects.add(field.toJSON())
        }

        json.putList("fields", fieldObjects)
        return json
    }


    /*
     * Field visibility
     */
    private fun isFieldVisible(field: HubspotField)
        = dependentFieldFilters.firstOrNull {
        it.name == field.name
    }?.let {
        selectedOptions.intersect(it.strValues).isNotEmpty()
    } ?: run {
        true
    }

    private fun setFieldVisibility(field: HubspotField, view: View) {
        val isVisible = isFieldVisible(field)

        if (isVisible) {
            view.visibility = View.VISIBLE
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        } else {
            // A hidden field loses its selections and text, so `ticketJSON` reads empty values
            // from it.
            field.setAllOptionsToFalse()
            field.value = ""
            view.visibility = View.GONE
            // A zero-size layout makes the hidden row take no space in the list.
            view.layoutParams = RecyclerView.LayoutParams(0, 0)
        }
    }


    /*
     * Loading
     */
    private fun showLoading() {
        // The performance trace runs from the start of the submission until `hideLoading` stops
        // it.
        trace = FirebasePerformance.getInstance().newTrace("submitTicket").also { it.start() }
        // The progress dialog can't be cancelled, so it blocks input until the submit call
        // answers.
        dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(getString(R.string.please_wait))
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(this.getMainColor())
            .show()
    }

    private fun hideLoading() {
        trace?.stop()
        dialog?.dismiss()
    }

    /*
     * API Implementation
     */
    private fun fetchFields() {
        // Fields and filters are stored inside the callback, and the adapter is built on the UI
        // thread only after both are set.
        ApiClient(this).fetchHubspotFormFields { hubspotFields: List<HubspotField>, err: SEError? ->
            if (err != null) {
                errorDialog(err)
            } else {
                fields = hubspotFields
                // each field's filters are inserted at the front of the list
                val filters = mutableListOf<DependentFieldFilter>()
                for (field in hubspotFields) {
                    // Each field's filter list is inserted at the front, so later fields' filters
                    // come first. With fields A [a1] and B [b1] the list is [b1, a1], and for a
                    // name shared by both, B's filter is the one `isFieldVisible` finds.
                    filters.addAll(0, field.dependentFieldFilters)
                }
                dependentFieldFilters = filters
                runOnUiThread {
                    setAdapter()
                }
            }
        }
    }

    private fun saveTicket(json: JSONObject) {
        showLoading()
        ApiClient(this).submitTicket(json) { err: SEError? ->
            runOnUiThread {
                // The loading dialog and the trace end whether the submit call succeeded or
                // failed.
                hideLoading()
            }
            if (err != null) {
                errorDialog(err)
            } else {
                runOnUiThread {
                    // close this screen after the ticket was submitted
                    finish()
                }
            }
        }
    }
}
