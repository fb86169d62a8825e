/*
 * Builds a one-section form for creating a note: an optional photo, a heading, a message, then a
 * unit picker for clients or a due-date picker for everyone else, and a save button. The activity
 * is the data source and delegate of a SectionedAdapter, and every row is driven by the rows list
 * of labels. Typed text goes into the noteData JSON object as it changes. The photo, unit and due
 * date sit in separate fields and are merged into noteData only when the user saves. Saving posts
 * the note through ApiClient and, when a note UUID comes back and a photo exists, uploads the
 * photo before either showing a success dialog or closing.
 */
package com.ixlatix.storagesmartentry.ui.notes

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.extensions.getDate
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.extensions.getTime
import com.ixlatix.storagesmartentry.extensions.hideKeyboard
import com.ixlatix.storagesmartentry.extensions.setTime
import com.ixlatix.storagesmartentry.extensions.toServerDateString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.helpers.ImageType
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.FormItem
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.ui.images.CaptureImageActivity
import com.ixlatix.storagesmartentry.ui.images.ImageDetailDialogFragment
import com.ixlatix.storagesmartentry.ui.units.SelectUnitsActivity
import com.ixlatix.storagesmartentry.views.ButtonCell
import com.ixlatix.storagesmartentry.views.ButtonTappedDelegate
import com.ixlatix.storagesmartentry.views.EditImageCell
import com.ixlatix.storagesmartentry.views.EditImageCellDelegate
import com.ixlatix.storagesmartentry.views.FormCell
import com.ixlatix.storagesmartentry.views.NextCell
import org.json.JSONObject
import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * The adapter asks this activity for counts, view types, holders and bindings, and reports taps
 * back through the delegate interfaces implemented here.
 */
class AddUnitNoteActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, EditImageCellDelegate, ButtonTappedDelegate, FormCell.FormCellDelegate {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SectionedAdapter
    /**
     * Row labels in display order. viewType, bindData and itemTapped all match rows by these
     * strings, so the localized strings must stay distinct.
     */
    private var rows = listOf<String>()
    private var selectedUnit: SEUnit? = null
    /**
     * Photo returned by CaptureImageActivity. Null means no photo, and both the image cell and
     * saveNote check for that.
     */
    private var capturedImage: File? = null
    /**
     * Set only through selectDate. Null means no due date, so saveNote removes the key from the
     * request.
     */
    private var dueDate: Date? = null
    /**
     * Kept from the last bind so requiredFieldDidChange can toggle the button without rebinding
     * the list.
     */
    private var buttonCell: ButtonCell? = null
    private var dialog: KProgressHUD? = null
    /**
     * Request body. It holds "heading" and "description" from textDidChange, and saveNote adds the
     * unit, user and due date to it.
     */
    private var noteData = JSONObject()
    /**
     * Request codes 12 and 13 tell the two child results apart in onActivityResult. The cell
     * constants are the view types passed from viewType to viewHolder.
     */
    companion object {
        val CAPTURE_IMAGE = 12
        val SELECT_UNIT = 13
        val BUTTON_CELL = 2
        val IMAGE_CELL = 3
        val FORM_CELL = 4
        val BASIC_CELL = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setViews must run before setAdapter, because recyclerView is lateinit and is only
        // assigned there.
        setContentView(R.layout.activity_add_unit_note)
        this.setViews()
        // An optional "unit" extra preselects the unit. Even without a unit row, a preselected
        // unit is still sent when saving.
        this.selectedUnit = this.intent?.getParcelableExtra("unit")
        this.setRows()
        this.setAdapter()
    }
    private fun setViews() {
        this.recyclerView = findViewById(R.id.recycler_view)
    }

    /**
     * Always builds five rows. A client gets image, Title, Message, Unit, Save; other users get
     * Due Date in place of Unit.
     */
    private fun setRows() {
        val rows = mutableListOf<String>()
        rows.add("image")
        rows.add(this.getString(R.string.title))
        rows.add(this.getString(R.string.message))
        if (PermissionHelper(this).isClient()) {
            rows.add(this.getString(R.string.unit))
        } else {
            rows.add(this.getString(R.string.due_date))
        }
        rows.add(this.getString(R.string.save))
        this.rows = rows
    }

    private fun setAdapter() {
        this.adapter = SectionedAdapter(this, this)
        this.adapter.setDelegate(this)
        this.recyclerView.layoutManager = LinearLayoutManager(this)
        this.recyclerView.adapter = this.adapter
    }

    override fun numberOfSections(): Int {
        return 1
    }

    override fun viewType(indexPath: IndexPath): Int {
        val row = rows[indexPath.row]
        // Unknown labels return 0, which viewHolder's else branch turns into a FormCell.
        return when (row) {
            "image" -> IMAGE_CELL
            // Due date uses a form cell, but bindData makes it non-focusable so that a tap opens
            // the picker instead of the keyboard.
            this.getString(R.string.title), this.getString(R.string.message), this.getString(R.string.due_date) -> FORM_CELL
            this.getString(R.string.unit) -> BASIC_CELL
            this.getString(R.string.save) -> BUTTON_CELL
            else -> 0
        }
    }

    override fun numberOfRows(inSection: Int): Int {
        return this.rows.size
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return when (viewType) {
            IMAGE_CELL -> {
                val v = this.layoutInflater.inflate(R.layout.edit_image_cell, parent, false)
                EditImageCell(v)
            }
            BUTTON_CELL -> {
                val v = this.layoutInflater.inflate(R.layout.button_cell, parent, false)
                ButtonCell(v, this.getString(R.string.save), this.getString(R.string.save))
            }
            BASIC_CELL -> {
                val v = this.layoutInflater.inflate(R.layout.next_cell, parent, false)
                NextCell(v)
            }
            else -> {
                val v = this.layoutInflater.inflate(R.layout.form_cell, parent, false)
                FormCell(v)
            }
        }
    }

    /**
     * The holder is tried against each cell type, and only the branch whose cast succeeds runs.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        val row = rows[indexPath.row]
        (holder as? EditImageCell)?.setup(this.capturedImage, this)
        (holder as? ButtonCell)?.let { cell ->
            this.buttonCell = cell
            // The enabled state is recomputed on every bind, so a full refresh keeps it in step
            // with noteData.
            cell.setEnabled(this.saveEnabled())
            cell.setDelegate(this)
        }
        (holder as? NextCell)?.let { cell ->
            if (this.selectedUnit != null) {
                val name = this.selectedUnit!!.name
                // Example: "Unit: " followed by the selected unit's name, or the localized "none"
                // text when no unit is chosen.
                cell.textView.text = "${row}: $name"
            } else {
                cell.textView.text = "${row}: ${this.getString(R.string.none)}"
            }

        }
        (holder as? FormCell)?.let { cell ->
            if (row == this.getString(R.string.title)) {
                // The keys "heading" and "description" match the keys that textDidChange writes
                // and saveEnabled reads. Because of this, a notifyDataSetChanged refresh shows the
                // text the user already typed.
                cell.setup(FormItem("heading", row, this.noteData.getOptionalString("heading"), null, row, InputType.TYPE_NULL, true, false, false, false))
                cell.setDelegate(this)
            } else if (row == this.getString(R.string.message)) {
                cell.setup(FormItem("description", row, this.noteData.getOptionalString("description"), null, row, InputType.TYPE_NULL, true, true, false, false))
                cell.setDelegate(this)
            } else if (row == this.getString(R.string.due_date)) {
                val dateStr = if (this.dueDate != null) {
                    val dateFormat = DateFormatHelper()
                    // The date is formatted as date and time; the row shows the localized "none"
                    // when no date is set.
                    dateFormat.string(this.dueDate!!, DateFormatHelper.DateType.DATE_AND_TIME, false, this)
                } else {
                    this.getString(R.string.none)
                }
                cell.setup(FormItem("dueDate", row, dateStr, null, null, InputType.TYPE_NULL, false, false, false, false))
                cell.editText.isFocusable = false
                cell.editText.setOnClickListener {
                    // Passing Date() as minDate blocks past days. The callback stores the result
                    // and refreshes the list so this cell rebinds with the new text.
                    this.selectDate(this.dueDate, Date(), null) { date ->
                        this.dueDate = date
                        this.adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Only the unit and due-date rows respond to taps; every other row is ignored here.
     */
    override fun itemTapped(indexPath: IndexPath) {
        val row = rows[indexPath.row]
        when (row) {
            this.getString(R.string.unit) -> {
                this.selectUnit()
            }
            this.getString(R.string.due_date) -> {
                this.selectDate(this.dueDate, Date(), null) { date ->
                    this.dueDate = date
                    this.adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun imageTapped(image: Bitmap) {
        val dialog = ImageDetailDialogFragment()
        dialog.setBitmap(image)
        dialog.show(this.supportFragmentManager, "image")
    }

    /**
     * Opens the same capture screen as addPhotoTapped, under the same request code, so both routes
     * replace capturedImage.
     */
    override fun editImageTapped() {
        val intent = Intent(this, CaptureImageActivity::class.java)
        startActivityForResult(intent, CAPTURE_IMAGE)
    }

    override fun deleteImageTapped() {
        // Only the file reference is dropped; the refresh makes the image cell show the no-photo
        // state.
        this.capturedImage = null
        this.adapter.notifyDataSetChanged()
    }

    override fun addPhotoTapped() {
        val intent = Intent(this, CaptureImageActivity::class.java)
        startActivityForResult(intent, CAPTURE_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, so cancelling a child screen keeps the
        // previous photo or unit.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAPTURE_IMAGE) {
                // The "uri" extra must be a Uri. androidx toFile accepts only file-scheme URIs.
                data?.extras?.get("uri")?.let {
                    if (it is Uri) {
                        this.capturedImage = it.toFile()
                        this.adapter.notifyDataSetChanged()
                    }
                }
            } else if (requestCode == SELECT_UNIT) {
                data?.let {
                    // The unit is overwritten with whatever the extra holds, so a missing extra
                    // sets it to null.
                    this.selectedUnit = it.getParcelableExtra("selectedUnit")
                    this.adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun requiredFieldDidChange() {
        this.buttonCell?.setEnabled(this.saveEnabled())
    }

    override fun buttonTapped() {
        this.saveNote()
    }

    override fun textDidChange(key: String, value: String?) {
        // With org.json, putting a null value removes the key, and saveEnabled then treats that
        // field as missing.
        this.noteData.put(key, value)
    }

    /**
     * Both fields must be non-null and non-empty. Example: heading "A" with description "" gives
     * false. A heading of only spaces still counts as filled.
     */
    private fun saveEnabled(): Boolean {
        val heading = this.noteData.getOptionalString("heading")
        val description = this.noteData.getOptionalString("description")

        return heading != null && heading != "" && description != null && description != ""
    }

    /**
     * Opens at the current hour and minute in 12-hour mode, then reads the chosen time back from
     * the picker.
     */
    private fun selectTime(completion: (Date?) -> Unit) {
        val cal = Calendar.getInstance()
        val hours = cal.get(Calendar.HOUR_OF_DAY)
        val mins = cal.get(Calendar.MINUTE)
        TimePickerDialog(this, { timePicker, _, _ ->
            val time = timePicker.getTime()
            completion(time)
        }, hours, mins, false).show()
    }

    /**
     * Asks for a date and then a time. The completion gets null when either extension returns null
     * or when the user presses Clear.
     */
    private fun selectDate(curDate: Date?, minDate: Date? = null, maxDate: Date? = null, completion: (Date?) -> Unit) {
        this.hideKeyboard()
        val c = Calendar.getInstance()
        // Opens on the current due date, or on today when none is set.
        c.time = curDate ?: Date()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(this, { dp, _, _, _ ->
            val date = dp.getDate()
            this.selectTime { time ->
                if (date == null || time == null) {
                    completion(null)
                } else {
                    completion(date.setTime(time))
                }
            }
        }, year, month, day)

        // The neutral Clear button hands null to the completion, which clears the due date.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.getString(R.string.clear)) { _, _->
            completion(null)
        }

        if (minDate != null) {
            datePickerDialog.datePicker.minDate = minDate.time
        }
        if (maxDate != null) {
            datePickerDialog.datePicker.maxDate = maxDate.time
        }
        datePickerDialog.show()
    }

    /**
     * Shows the blocking loader first; every branch of the callback must dismiss it.
     */
    private fun saveNote() {
        this.showLoading()
        if (this.selectedUnit != null) {
            // Unit and user UUIDs are added only when a unit has been selected.
            this.noteData.put("unitUUID", this.selectedUnit!!.uuid)
            this.noteData.put("userUUID", this.selectedUnit!!.userUUID)
        }
        if (this.dueDate != null) {
            this.noteData.put("dueDate", this.dueDate!!.toServerDateString())
        } else {
            // Removing the key stops a due date that was later cleared from being sent on a retry.
            this.noteData.remove("dueDate")
        }
        // The response leads to one of three outcomes: an error dialog, a photo upload, or going
        // straight to the finish step.
        ApiClient(this).createNote(this.noteData) { error, noteUUID ->
            Log.d("CREATENOTE", "NOTE CREATE RESPONSE: $noteUUID")
            val img = this.capturedImage
            if (error != null) {
                this.hideLoading()
                this.errorDialog(error)
            } else if (noteUUID != null && img != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.uploadImage(noteUUID, img)
            } else {
                this.hideLoading()
                // UI work in the callback is posted through runOnUiThread.
                this.runOnUiThread {
                    // Clients get a success dialog before the screen closes; other users return
                    // immediately.
                    if (PermissionHelper(this).isClient()) {
                        this.successDialog()
                    } else {
                        this.finish()
                    }
                }
            }
        }
    }

    private fun uploadImage(noteUUID: String, img: File) {
        Log.d("CREATENOTE", "UPLOADING IMAGE uuid == $noteUUID")
        // The upload callback's arguments are not examined, so the screen ends the same way
        // whether or not the upload succeeded.
        ApiClient(this).saveImage(ImageType.Note, noteUUID, img) {
            this.hideLoading()
            this.runOnUiThread {
                if (PermissionHelper(this).isClient()) {
                    this.successDialog()
                } else {
                    this.finish()
                }
            }
        }
    }

    private fun successDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.success)
        builder.setMessage(R.string.task_submission_success_tenant)
        // The screen closes only when OK is pressed.
        builder.setPositiveButton(R.string.ok) { _, _ ->
            this.finish()
        }
        builder.create().show()
    }

    private fun showLoading() {
        // The loader cannot be cancelled, so it blocks input until hideLoading dismisses it.
        this.dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            .show()
    }

    private fun hideLoading() {
        // The dismiss is posted to the UI thread, so API callbacks can call hideLoading directly.
        this.runOnUiThread {
            this.dialog?.dismiss()
        }
    }

    private fun selectUnit() {
        // Requests a single choice among all units. The result comes back under SELECT_UNIT as the
        // "selectedUnit" extra.
        val intent = Intent(this, SelectUnitsActivity::class.java)
        intent.putExtra("type", "all")
        intent.putExtra("singleSelection", true)
        startActivityForResult(intent, SELECT_UNIT)
    }

}
