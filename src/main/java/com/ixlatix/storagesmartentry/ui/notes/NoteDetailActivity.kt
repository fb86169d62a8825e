/*
 * Shows one note passed in the launching intent as a single-section list, lets the user edit its
 * message and add, replace or remove its photo, and deletes the note when the complete button is
 * tapped. onCreate finds the views; only if a "note" extra is present does it wire the button,
 * build the row labels and attach a SectionedAdapter that calls back into this activity for
 * counts, view types, holders and binding. Each row is identified by its display label, so
 * viewType, bindData, itemTapped and saveTapped all compare the label against string resources.
 * After an image upload or delete succeeds, note.imageURL changes and the rows are rebuilt on the
 * UI thread, so the image row appears or disappears.
 */
package com.ixlatix.storagesmartentry.ui.notes

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.ImageType
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.DetailObject
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.UnitNote
import com.ixlatix.storagesmartentry.ui.images.CaptureImageActivity
import com.ixlatix.storagesmartentry.ui.images.ImageDetailDialogFragment
import com.ixlatix.storagesmartentry.views.DetailCell
import com.ixlatix.storagesmartentry.views.DetailCellDelegate
import com.ixlatix.storagesmartentry.views.EditImageCell
import com.ixlatix.storagesmartentry.views.EditImageCellDelegate
import com.ixlatix.storagesmartentry.views.NextCell
import java.io.File

class NoteDetailActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, EditImageCellDelegate,
    DetailCellDelegate {
    /**
     * View type codes are returned by viewType and read back in viewHolder; CAPTURE_IMAGE is the
     * request code that onActivityResult matches for the capture screen.
     */
    companion object {
        val DETAIL_CELL = 1
        val IMAGE_CELL = 2
        val CAPTURE_IMAGE = 12
        val BASIC_CELL = 4
    }

    /**
     * Holds one entry per row, in display order: the literal "image" marker or a localized label.
     * The list is replaced as a whole by setRows.
     */
    private var rows: MutableList<String> = mutableListOf()
    private lateinit var note: UnitNote
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SectionedAdapter
    private lateinit var completeButton: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_detail)
        setViews()
        // Without the extra, note stays uninitialized and no adapter is attached, so the list
        // stays empty. The three setup calls must come after the assignment because each of them
        // reads note or the rows built from it.
        intent?.getParcelableExtra<UnitNote>("note")?.let {
            note = it
            setListeners()
            setRows()
            setAdapter()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful capture results carrying a Uri under "uri" are uploaded. toFile accepts
        // only file-scheme URIs.
        if (resultCode == Activity.RESULT_OK && requestCode == CAPTURE_IMAGE) {
            data?.let {
                val uri =  it.extras?.get("uri") as? Uri
                uri?.let { uploadImage(it.toFile()) }
            }
        }
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        completeButton = findViewById(R.id.complete_button)
    }

    private fun setListeners() {
        completeButton.setOnClickListener { deleteNote(note) }
    }

    private fun setRows() {
        // There are three layouts. If the note has an image, an "image" row leads and there is no
        // add-photo row. With no image on Lollipop or later, seven detail rows are followed by
        // add-photo. On older versions only the seven detail rows appear, matching uploadImage,
        // which uploads only on Lollipop or later. Example: imageURL "" on a newer device gives 8
        // rows, with add-photo at index 7.
        if (note.imageURL != "" && note.imageURL != null) {
            rows = mutableListOf(
                "image",
                getString(R.string.created_date),
                getString(R.string.title),
                getString(R.string.message),
                getString(R.string.created_by),
                getString(R.string.due_date),
                getString(R.string.unit_name),
                getString(R.string.user_name)
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rows = mutableListOf(
                getString(R.string.created_date),
                getString(R.string.title),
                getString(R.string.message),
                getString(R.string.created_by),
                getString(R.string.due_date),
                getString(R.string.unit_name),
                getString(R.string.user_name),
                getString(R.string.add_photo)
            )
        } else {
            rows = mutableListOf(
                getString(R.string.created_date),
                getString(R.string.title),
                getString(R.string.message),
                getString(R.string.created_by),
                getString(R.string.due_date),
                getString(R.string.unit_name),
                getString(R.string.user_name)
            )
        }
    }

    private fun setAdapter() {
        adapter = SectionedAdapter(this, this)
        adapter.delegate = this
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * This runs from ApiClient callbacks, so the row rebuild and refresh are posted to the UI
     * thread. The whole list is swapped, which is why a full notifyDataSetChanged is used.
     */
    private fun updateNoteAndReloadData(imageURL: String?) {
        note.imageURL = imageURL
        runOnUiThread {
            setRows()
            adapter.notifyDataSetChanged()
        }
    }

    private fun uploadImage(file: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The URL passed to the callback is stored on the note as is, which switches setRows
            // to the layout with the image row.
            ApiClient(this).saveImage(ImageType.Note, note.noteUUID, file) { imageURL ->
                updateNoteAndReloadData(imageURL)
            }
        }
    }

    private fun deleteImage(uuid: String) {
        // The callback gets an error or null. Only null clears the image URL, which brings back
        // the add-photo row.
        ApiClient(this).deleteImage(ImageType.Note, uuid) {
            if (it != null) {
                errorDialog(it)
            } else {
                updateNoteAndReloadData(null)
            }
        }
    }

    private fun editNote(message: String) {
        // The full note dictionary is sent with only "description" replaced. The local note object
        // keeps its old description.
        val json = note.toDict()
        json.put("description", message)
        ApiClient(this).editNote(json) {
            if (it != null) {
                errorDialog(it)
            }
        }
    }

    private fun deleteNote(note: UnitNote) {
        // The screen closes only after the server reports success. On an error a dialog is shown
        // and the screen stays open.
        ApiClient(this).deleteNote(note.noteUUID) {
            if (it != null) {
                errorDialog(it)
            } else {
                runOnUiThread {
                    finish()
                }
            }
        }
    }

    /**
     * Example: with an image, row 0 is "image" and maps to IMAGE_CELL, the add-photo label maps to
     * BASIC_CELL, and every other label maps to DETAIL_CELL.
     */
    override fun viewType(indexPath: IndexPath): Int {
        val cellType = rows[indexPath.row]
        return if (cellType == "image") {
            IMAGE_CELL
        } else if (cellType == getString(R.string.add_photo)) {
            BASIC_CELL
        } else DETAIL_CELL
    }

    override fun numberOfRows(inSection: Int): Int {
        // There is only one section, so inSection is not used.
        return rows.count()
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return if (viewType == BASIC_CELL) {
            val view = layoutInflater.inflate(R.layout.next_cell, parent, false)
            NextCell(view)
        } else if (viewType == IMAGE_CELL) {
            val view = layoutInflater.inflate(R.layout.edit_image_cell, parent, false)
            EditImageCell(view)
        } else {
            val view = layoutInflater.inflate(R.layout.detail_cell, parent, false)
            DetailCell(view)
        }
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        val cellType = rows[indexPath.row]
        // The permission is checked again on every bind. It decides whether the image cell offers
        // editing and whether the message row is editable.
        val isEditEnabled = PermissionHelper(this).has(PermissionHelper.Permission.ManageNotes)

        (holder as? EditImageCell)?.apply {
            setup(this@NoteDetailActivity)
            downloadImage(this@NoteDetailActivity, note.imageURL)
            setEditable(isEditEnabled)
        }
        (holder as? NextCell)?.apply {
            textView.text = "$cellType"
        }
        (holder as? DetailCell)?.apply {
            textView.text = "$cellType"
            if (cellType == getString(R.string.created_date)) {
                setup(DetailObject(cellType, false, note.createdDateString))
            } else if (cellType == getString(R.string.title)) {
                setup(DetailObject(cellType, false, note.heading ?: ""))
            } else if (cellType == getString(R.string.message)) {
                // The message row is the only one that may be editable and the only one that
                // registers this activity as its delegate. Its saves therefore reach saveTapped.
                setup(DetailObject(cellType, isEditEnabled, note.description ?: "", InputType.TYPE_NULL, true, true), this@NoteDetailActivity)
            } else if (cellType == getString(R.string.created_by)) {
                setup(DetailObject(cellType, false, note.createdByName ?: ""))
            } else if (cellType == getString(R.string.due_date)) {
                // A missing due date shows the "none" string rather than an empty value.
                setup(DetailObject(cellType, false, note.dueDateString ?: this@NoteDetailActivity.getString(R.string.none)))
            } else if (cellType == getString(R.string.unit_name)) {
                setup(DetailObject(cellType, false, note.unitName ?: ""))
            } else if (cellType == getString(R.string.user_name)) {
                setup(DetailObject(cellType, false, note.assignedUserName ?: ""))
            }
        }
    }

    /**
     * Only the add-photo row reacts to a tap; it opens the capture screen with the CAPTURE_IMAGE
     * request code.
     */
    override fun itemTapped(indexPath: IndexPath) {
        val cellType = rows[indexPath.row]
        if (cellType == getString(R.string.add_photo)) {
            startActivityForResult(Intent(this, CaptureImageActivity::class.java), CAPTURE_IMAGE)
        }
    }

    override fun imageTapped(image: Bitmap) {
        val imageDetailDialogFragment = ImageDetailDialogFragment()
        imageDetailDialogFragment.setBitmap(image)
        imageDetailDialogFragment.show(supportFragmentManager, "image")
    }

    /**
     * Replacing a photo reuses the add-photo capture flow, so the result comes back through
     * onActivityResult and uploadImage.
     */
    override fun editImageTapped() {
        startActivityForResult(Intent(this, CaptureImageActivity::class.java), CAPTURE_IMAGE)
    }

    /**
     * Deletion asks for confirmation first. The image is addressed by the note's UUID, the same
     * key that uploadImage uses.
     */
    override fun deleteImageTapped() {
        AlertDialog.Builder(this)
            .setTitle(R.string.delete_photo)
            .setMessage(R.string.this_cannot_be_undone)
            .setPositiveButton(R.string.delete) { _, _ ->
                deleteImage(note.noteUUID);
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .create()
            .show()
    }

    /**
     * title is the row label handed back by the DetailCell. Only the message row leads to a server
     * edit.
     */
    override fun saveTapped(title: String, value: String) {
        if (title == getString(R.string.message)) {
            editNote(value)
        }
    }

    /**
     * One section matches numberOfRows, which ignores its section argument.
     */
    override fun numberOfSections(): Int {
        return 1
    }
}
