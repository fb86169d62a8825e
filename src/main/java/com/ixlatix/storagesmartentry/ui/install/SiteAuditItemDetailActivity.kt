/*
 * Shows one site audit item, taken from the launching intent, as a single-section list whose row
 * keys decide which cell is built and how it is filled. Assigning the item rebuilds the row list:
 * completed items end with who completed them, and open items end with a complete button. Photo
 * capture, photo deletion, pull-to-refresh and the complete button each call ApiClient. Each then
 * stores the result in the item and reloads rows on the UI thread. The complete button is enabled
 * only while the item has an image URL, and completing sends the current notes with the Complete
 * state.
 */
package com.ixlatix.storagesmartentry.ui.install

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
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
import com.ixlatix.storagesmartentry.helpers.ImageType
import com.ixlatix.storagesmartentry.models.FormItem
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.SiteAuditItem
import com.ixlatix.storagesmartentry.models.SiteAuditItemStatus
import com.ixlatix.storagesmartentry.models.displayValue
import com.ixlatix.storagesmartentry.ui.images.CaptureImageActivity
import com.ixlatix.storagesmartentry.ui.images.ImageDetailDialogFragment
import com.ixlatix.storagesmartentry.views.AuditStatusCell
import com.ixlatix.storagesmartentry.views.ButtonCell
import com.ixlatix.storagesmartentry.views.ButtonTappedDelegate
import com.ixlatix.storagesmartentry.views.EditImageCell
import com.ixlatix.storagesmartentry.views.EditImageCellDelegate
import com.ixlatix.storagesmartentry.views.FormCell
import org.json.JSONObject
import java.io.File
import kotlin.properties.Delegates

class SiteAuditItemDetailActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, EditImageCellDelegate, FormCell.FormCellDelegate, ButtonTappedDelegate {

    //Variables
    private lateinit var recyclerView:RecyclerView
    /**
     * Pull-to-refresh container; every branch of the refresh listener ends by clearing its
     * spinner.
     */
    lateinit var swipeContainer: SwipeRefreshLayout

    /**
     * Row keys in display order; an index here is the adapter position, so viewType, bindData and
     * reloadRow all read this list by index. It stays empty until an item is set, which gives an
     * empty list.
     */
    var rows: List<String> = listOf()

    /**
     * Every assignment of a non-null item rebuilds rows from its state: a Complete item gives five
     * rows ending in "completed_by", and any other state gives five rows ending in "complete". A
     * null assignment keeps the previous rows. Callers still have to notify the adapter
     * afterwards.
     */
    private var auditItem: SiteAuditItem? by Delegates.observable<SiteAuditItem?>(null) {_, _, newValue->
        if(newValue != null){
            val complete = newValue.state == SiteAuditItemStatus.Complete
            rows = if (complete){
                listOf("image", "state", "description", "notes", "completed_by")
            }
            else{
                listOf("image", "state", "description", "notes", "complete")
            }
        }
    }

    private lateinit var adapter:SectionedAdapter
    /**
     * Holds the HUD created by the latest showLoading call so hideLoading can dismiss it; null
     * until the first load.
     */
    private var dialog: KProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_audit_item_detail)

        // Item
        auditItem = intent?.getParcelableExtra("auditItem")

        // Setup
        setViews()
        setAdapter()
        setListeners()
    }

    override fun onBackPressed() {
        // Back always reports RESULT_OK to the caller, whether or not the item changed.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            CAPTURE_IMAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // An upload needs the item's uuid and a Uri stored under "uri" in the result
                    // extras; a missing piece or a non-OK result leaves the item untouched.
                    // androidx toFile accepts only file-scheme Uris.
                    auditItem?.uuid?.let { uuid ->
                        data?.extras?.get("uri")?.let { uri ->
                            if (uri is Uri) saveImage(uri.toFile(), uuid)
                        }
                    }
                }
            }
        }
    }

    /******************************** Class ********************************/
    private fun setViews(){
        swipeContainer = findViewById(R.id.swipe_container)
        recyclerView = findViewById(R.id.recycler_view)
    }

    private fun setAdapter(){
        adapter = SectionedAdapter(this, this)
        adapter.setDelegate(this)

        //Layout
        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)

        //Adapter
        recyclerView.adapter = adapter
    }

    private fun setListeners(){
        // Without an item uuid there is nothing to fetch, so the spinner stops at once; otherwise
        // it stops in the completion, which fetchSiteAuditItem runs after both success and error.
        swipeContainer.setOnRefreshListener {
            auditItem?.uuid?.let { uuid ->
                fetchSiteAuditItem(uuid) {
                    runOnUiThread{
                        swipeContainer.isRefreshing = false
                    }
                }
            } ?: run {
                swipeContainer.isRefreshing = false
            }
        }
    }

    /******************************** Validation ********************************/
    private fun isSaveEnabled(): Boolean {
        // Completing requires a photo; the button cell reads this on every bind, which is why
        // image changes also reload the "complete" row.
        return auditItem?.imageURL != null
    }

    /******************************** Dialogs ********************************/
    private fun showLoading() {
        runOnUiThread {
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
            dialog?.apply {
                dismiss()
            }
        }
    }

    private fun reloadRow(row: String) {
        // Maps a row key to its adapter position through the current rows list.
        adapter.notifyItemChanged(rows.indexOf(row))
    }

    /******************************** Adapter ********************************/
    override fun numberOfSections(): Int {
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.size
    }

    //Adapter
    companion object{
        /**
         * View type ids; viewType returns 0 for unknown keys, and viewHolder's else branch builds
         * a ButtonCell for that.
         */
        const val IMAGE_CELL = 1
        const val STATUS_CELL = 2
        const val FORM_CELL = 3
        const val BUTTON_CELL = 4
        /**
         * Request code shared by editImageTapped and addPhotoTapped and matched in
         * onActivityResult.
         */
        const val CAPTURE_IMAGE = 100
    }

    override fun viewType(indexPath: IndexPath): Int {
        // "state", "description" and "completed_by" share one cell type; bindData tells them apart
        // by key.
        return when (rows[indexPath.row]) {
            "image" -> IMAGE_CELL
            "state" -> STATUS_CELL
            "description" -> STATUS_CELL
            "completed_by" -> STATUS_CELL
            "notes" -> FORM_CELL
            "complete" -> BUTTON_CELL
            else -> 0
        }
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return when(viewType){
            IMAGE_CELL -> { EditImageCell(layoutInflater.inflate(R.layout.edit_image_cell, parent, false)) }
            STATUS_CELL -> { AuditStatusCell(layoutInflater.inflate(R.layout.audit_status_cell_layout, parent, false)) }
            FORM_CELL -> { FormCell(layoutInflater.inflate(R.layout.form_cell, parent, false)) }
            else -> { ButtonCell(layoutInflater.inflate(R.layout.button_cell, parent, false), getString(R.string.complete)) }
        }
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        // Nothing is bound while no item is set. Each branch checks the holder type before using
        // cell-specific members.
        auditItem?.let { auditItem ->
            when (rows[indexPath.row]) {
                "image" -> {
                    if (holder is EditImageCell) {
                        // Without an image URL, the cell is set up with a null first argument and
                        // no download; otherwise the image is fetched from the URL.
                        if (auditItem.imageURL == null) {
                            holder.setup(null, this)
                        }
                        else {
                            holder.setup(this)
                            holder.downloadImage(this, auditItem.imageURL)
                        }
                        // Completed items make the image cell non-editable.
                        if (auditItem.state == SiteAuditItemStatus.Complete) {
                            holder.setEditable(false)
                        }
                    }
                }
                "state" -> {
                    if (holder is AuditStatusCell) {
                        holder.title.text = getString(R.string.state)
                        holder.subtitle.text = auditItem.state.displayValue(this)
                        // Only the state row shows the indicator and passes the completion flag to
                        // the cell.
                        holder.indicator.visibility = View.VISIBLE
                        holder.setComplete(this, auditItem.state == SiteAuditItemStatus.Complete)
                    }
                }
                "description" -> {
                    if (holder is AuditStatusCell) {
                        holder.title.text = getString(R.string.description)
                        holder.subtitle.text = auditItem.description
                        holder.indicator.visibility = View.GONE
                    }
                }
                "completed_by" -> {
                    if (holder is AuditStatusCell) {
                        holder.title.text = getString(R.string.completed_by)
                        holder.subtitle.text = auditItem.completedBy
                        holder.indicator.visibility = View.GONE
                    }
                }
                "notes" -> {
                    if (holder is FormCell) {
                        val title = getString(R.string.notes)
                        val value = auditItem.notes
                        val placeholder = getString(R.string.notes)
                        // Notes stay editable only while the item is not Complete; edits come back
                        // through textDidChange under the key "notes".
                        val isEditable = (auditItem.state != SiteAuditItemStatus.Complete)
                        FormItem("notes", title, value, null, placeholder, InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, false, true, enabled = isEditable).apply {
                            holder.setup(this)
                        }
                        holder.setDelegate(this)
                    }
                }
                "complete" -> {
                    if (holder is ButtonCell) {
                        holder.setDelegate(this)
                        // The enabled state is recomputed from isSaveEnabled on each bind.
                        holder.setEnabled(isSaveEnabled())
                    }
                }
            }
        }
    }

    override fun itemTapped(indexPath: IndexPath) { }

    /**
     * Opens a dialog fragment showing the tapped bitmap.
     */
    override fun imageTapped(image: Bitmap) {
        ImageDetailDialogFragment().apply {
            setBitmap(image)
        }.show(supportFragmentManager, "image")
    }

    //Cells
    override fun editImageTapped() {
        startActivityForResult(Intent(this, CaptureImageActivity::class.java), CAPTURE_IMAGE)
    }

    /**
     * Deletion needs the item's uuid and goes through a confirmation dialog first.
     */
    override fun deleteImageTapped() {
        auditItem?.let { auditItem ->
            auditItem.uuid?.let { uuid ->
                deleteImageDialog(uuid)
            }
        }
    }

    override fun addPhotoTapped() {
        startActivityForResult(Intent(this, CaptureImageActivity::class.java), CAPTURE_IMAGE)
    }

    override fun requiredFieldDidChange() { }

    /**
     * Only the "notes" key is handled, and the value is stored on the local item only; the server
     * receives it when the complete button is tapped.
     */
    override fun textDidChange(key: String, value: String?) {
        when (key) {
            "notes" -> { auditItem?.notes = value }
        }
    }

    override fun buttonTapped() {
        // The payload holds uuid, description and the current notes, and sets state to Complete's
        // raw value whatever the current state is; nothing is sent while no item is set.
        // JSONObject.put with a null value removes that key.
        val auditItemData = JSONObject()
        auditItem?.let { auditItem ->
            auditItemData.put("uuid", auditItem.uuid)
            auditItemData.put("description", auditItem.description)
            auditItemData.put("notes", auditItem.notes)
            auditItemData.put("state", SiteAuditItemStatus.Complete.rawValue)
            updateAuditItem(auditItemData)
        }
    }

    /******************************** API ********************************/
    //Fetch
    private fun fetchSiteAuditItem(uuid: String, completion: () -> Unit){
        val apiClient = ApiClient(this)
        // An error shows a dialog; on success the returned item replaces the current one on the UI
        // thread, which rebuilds rows before notifyDataSetChanged. The completion runs in both
        // cases.
        apiClient.fetchSiteAuditItem(uuid = uuid){e, auditItem ->
            if (e != null) errorDialog(e)
            else {
                runOnUiThread {
                    this.auditItem = auditItem
                    adapter.notifyDataSetChanged()
                }
            }
            completion()
        }
    }

    private fun updateAuditItem(auditItem: JSONObject) {
        showLoading()
        val apiClient = ApiClient(this)
        // Loading is hidden before the error check. On success the returned item replaces the
        // local one, so a now Complete item switches its last row to "completed_by".
        apiClient.updateSiteAuditItem(item = auditItem) { e, auditItem ->
            hideLoading()
            if (e != null) errorDialog(e)
            else {
                runOnUiThread {
                    this.auditItem = auditItem
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun deleteImage(uuid: String){
        showLoading()
        val apiClient = ApiClient(this)
        apiClient.deleteImage(imageType = ImageType.AuditItem, uuid = uuid) { e ->
            hideLoading()
            if (e != null) errorDialog(e)
            else {
                // Clearing imageURL makes the image row bind without a URL and disables the
                // complete button on reload.
                auditItem?.imageURL = null
                runOnUiThread {
                    reloadRow("image")
                    reloadRow("complete")
                }
            }
        }
    }

    private fun saveImage(file: File, uuid: String) {
        showLoading()
        val apiClient = ApiClient(this)
        // The callback gives only an image URL and takes no error; it is stored on the item before
        // the image and complete rows reload.
        apiClient.saveImage(imageType = ImageType.AuditItem, uuid = uuid, file = file) { imageURL ->
            hideLoading()
            auditItem?.imageURL = imageURL
            runOnUiThread {
                reloadRow("image")
                reloadRow("complete")
            }
        }
    }

    /******************************** Alerts ********************************/
    private fun deleteImageDialog(uuid: String) {
        // Confirmation for deleting the photo; only the positive button calls deleteImage, and
        // cancel does nothing.
        AlertDialog.Builder(this)
                .setTitle(R.string.delete_photo)
                .setMessage(R.string.this_cannot_be_undone)
                .setPositiveButton(R.string.delete) { _, _ ->
                    deleteImage(uuid)
                }
                .setNegativeButton(R.string.cancel) { _, _ ->
                }
                .create().show()
    }
}
