/*
 * Shows one gateway's details as a single-section list where permitted users can edit the name and
 * comments, add, replace or delete its photo, and delete the gateway; support users also see
 * manufacturing info. onCreate reads the gateway from the launching intent, builds the ordered row
 * labels in rows, and attaches a SectionedAdapter that calls back into this activity for counts,
 * view types, holders and binding. Every callback finds its row by matching the label string in
 * rows. After a photo upload or deletion, the gateway is reloaded from the local database, rows is
 * rebuilt and the adapter is refreshed.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toFile
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.ImageType
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.DetailObject
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.ui.images.CaptureImageActivity
import com.ixlatix.storagesmartentry.ui.images.ImageDetailDialogFragment
import com.ixlatix.storagesmartentry.views.DeleteCell
import com.ixlatix.storagesmartentry.views.DetailCell
import com.ixlatix.storagesmartentry.views.DetailCellDelegate
import com.ixlatix.storagesmartentry.views.EditImageCell
import com.ixlatix.storagesmartentry.views.EditImageCellDelegate
import com.ixlatix.storagesmartentry.views.ManufacturingInfoCell
import com.ixlatix.storagesmartentry.views.NextCell
import org.json.JSONObject

class GatewayDetailActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, EditImageCellDelegate, DetailCellDelegate {

    private lateinit var recyclerView: RecyclerView
    lateinit var gateway: SEGateway
    lateinit var adapter: SectionedAdapter
    /**
     * Row labels in display order, so a label's index is the adapter row. Most are localized
     * strings; "image" and "delete" are fixed markers. viewType, bindData and itemTapped all
     * compare labels by string equality, so each label must appear only once.
     */
    private var rows = mutableListOf<String>()
    /**
     * Stays null until getManufacturingInfo gets a non-empty result, so the manufacturing cell is
     * first bound with null.
     */
    private var manufacturingData: JSONObject? = null

    companion object {
        val TAG = GatewayDetailActivity::class.java.simpleName
        /**
         * Request code used by both itemTapped and editImageTapped, and checked in
         * onActivityResult to recognise the capture result.
         */
        val CAPTURE_IMAGE = 12
        /**
         * View type ids returned by viewType and turned into holders by viewHolder, so each value
         * must be distinct.
         */
        val DETAIL_CELL = 1
        val IMAGE_CELL = 2
        val BASIC_CELL = 3
        val DELETE_CELL = 4
        val MANUFACTURING_CELL = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gateway_detail)
        intent?.let {
            // Throws if the "gateway" extra is missing. gateway must be set here because setRows
            // and every binding read it.
            gateway = it.getParcelableExtra("gateway")!!
        }
        // setViews must run before setAdapter, which assigns to recyclerView. rows must be filled
        // before the adapter asks for its row count.
        setViews()
        setRows()
        setAdapter()
        if (PermissionHelper(this).isSupportUser()) {
            // Fetched only for support users, the same check that adds the manufacturing row in
            // setRows. The hardware type string is passed as given.
            getManufacturingInfo(gateway.mac, "100")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == CAPTURE_IMAGE) {
            data?.let {
                // The capture screen must put a Uri under "uri". Any other type becomes null
                // through as? and the result is ignored. toFile throws unless the Uri has the file
                // scheme.
                val uri = data.extras?.get("uri") as? Uri
                uri?.let {
                    val imageFile = uri.toFile()
                    // Uses the same SDK check as setRows, which only offers the add-photo row on
                    // Lollipop or later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val apiClient = ApiClient(this)
                        // The callback gets the uploaded image URL. A null URL leaves the gateway
                        // and list unchanged.
                        apiClient.saveImage(ImageType.Gateway, gateway.uuid, imageFile) {
                            it?.let {
                                updateGatewayUrlAndReloadData(it)
                            }
                        }
                    }
                }
            }
        }
    }


    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
    }

    fun setRows() {
        // There are three layouts. With an image, the "image" marker comes first and there is no
        // add-photo row. Without an image on Lollipop or later, add-photo comes last. On older
        // versions there is no photo row. Example: with an image and both permission checks true,
        // the list has 9 + 1 + 1 = 11 rows.
        if (gateway.imageUrl != "" && gateway.imageUrl != null) {
            rows = mutableListOf("image", getString(R.string.name), getString(R.string.serial), getString(R.string.status), getString(R.string.online_locks), getString(R.string.offline_locks), getString(R.string.day_uptime), getString(R.string.month_uptime), getString(R.string.comments))
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rows = mutableListOf(getString(R.string.name), getString(R.string.serial), getString(R.string.status), getString(R.string.online_locks), getString(R.string.offline_locks), getString(R.string.day_uptime), getString(R.string.month_uptime), getString(R.string.comments), getString(R.string.add_photo))
            } else {
                rows = mutableListOf(getString(R.string.name), getString(R.string.serial), getString(R.string.status), getString(R.string.online_locks), getString(R.string.offline_locks), getString(R.string.day_uptime), getString(R.string.month_uptime), getString(R.string.comments))
            }
        }

        if (PermissionHelper(this).isSupportUser()) {
            rows.add(getString(R.string.manufacturing_info))
        }

        if (PermissionHelper(this).has(PermissionHelper.Permission.SupportViewGateways)) {
            // The delete row depends on SupportViewGateways, the same permission that makes name
            // and comments editable in bindData.
            rows.add("delete")
        }
    }

    private fun setAdapter() {
        // setup recyclerview/adapter
        adapter = SectionedAdapter(this, this)
        adapter.delegate = this
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    // =============================================================
    // region AdapterDataSource
    // =============================================================

    override fun numberOfSections(): Int {
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.size
    }

    // endregion

    // =============================================================
    // region AdapterDelegate
    // =============================================================

    override fun viewType(indexPath: IndexPath): Int {
        // Chooses the cell type from the label. For example, the add-photo row gives BASIC_CELL
        // and any plain detail label such as the serial gives DETAIL_CELL.
        val label = rows[indexPath.row]
        return when {
            label == getString(R.string.add_photo) -> BASIC_CELL
            label == "image" -> IMAGE_CELL
            label == "delete" -> DELETE_CELL
            label == getString(R.string.manufacturing_info) -> MANUFACTURING_CELL
            else -> DETAIL_CELL
        }
    }

    /**
     * Any unknown view type falls back to a DetailCell, matching the default branch in viewType.
     */
    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        return if (viewType == BASIC_CELL) {
            val view = layoutInflater.inflate(R.layout.next_cell, parent, false)
            NextCell(view)
        } else if (viewType == IMAGE_CELL) {
            val view = layoutInflater.inflate(R.layout.edit_image_cell, parent, false)
            EditImageCell(view)
        } else if (viewType == DELETE_CELL) {
            val view = layoutInflater.inflate(R.layout.delete_cell, parent, false)
            DeleteCell(view)
        } else if (viewType == MANUFACTURING_CELL) {
            val view = layoutInflater.inflate(R.layout.manufacturing_info_cell_layout, parent, false)
            ManufacturingInfoCell(view)
        } else {
            val view = layoutInflater.inflate(R.layout.detail_cell, parent, false)
            DetailCell(view)
        }
    }

    /**
     * Several independent type checks set up the holder. The label chain after them only fills
     * DetailCell text, because each cast is a safe as? that skips other holders. Uptimes are shown
     * with a trailing percent sign, for example 99.5 becomes "99.5%".
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        val label = rows[indexPath.row]

        // Image Cell
        if (holder is EditImageCell) {
            holder.setup(this)
            holder.downloadImage(this, gateway.imageUrl)
        }

        // Basic Cell
        if (holder is NextCell) {
            holder.textView.text = label
        }

        // Detail Cell
        if (holder is DetailCell) {
            holder.textView.text = label

            if (PermissionHelper(this).has(PermissionHelper.Permission.SupportViewGateways)) {
                if (label == getString(R.string.name)) {
                    // Only name and comments become editable, and only with SupportViewGateways.
                    // Passing this as the delegate sends saves to saveTapped with the label as the
                    // title.
                    holder.setup(DetailObject(label, true, gateway.name), this)
                } else if (label == getString(R.string.comments)) {
                    holder.setup(DetailObject(label, true, gateway.comment), this)
                } else {
                    // Every other label is read-only. editable is set explicitly here because
                    // recycled holders may have been editable rows before.
                    holder.editable = false
                }
            } else {
                holder.editable = false
            }
        }

        // Manufacturing info cell
        if (holder is ManufacturingInfoCell) {
            // Called on every bind, so after the fetch calls notifyDataSetChanged the cell is
            // bound again with the loaded JSON.
            holder.setup(manufacturingData)
        }

        // Delete Cell
        if (holder is DeleteCell) {
            // The listener is replaced on every bind, so a recycled DeleteCell keeps only one
            // click handler.
            holder.delete.setOnClickListener {
                deleteTapped()
            }
        }

        // Set row data
        if (label == getString(R.string.name)) {
            (holder as? DetailCell)?.editText?.setText(gateway.name)
        } else if (label == getString(R.string.serial)) {
            (holder as? DetailCell)?.editText?.setText(gateway.mac)
        } else if (label == getString(R.string.status)) {
            (holder as? DetailCell)?.editText?.setText(gatewayStatusText(gateway.online))
        } else if (label == getString(R.string.online_locks)) {
            (holder as? DetailCell)?.editText?.setText(gateway.onlineLocks.toString())
        } else if (label == getString(R.string.offline_locks)) {
            (holder as? DetailCell)?.editText?.setText(gateway.offlineLocks.toString())
        } else if (label == getString(R.string.day_uptime)) {
            (holder as? DetailCell)?.editText?.setText(String.format("%s%%", gateway.dayUptime))
        } else if (label == getString(R.string.month_uptime)) {
            (holder as? DetailCell)?.editText?.setText(String.format("%s%%", gateway.monthUptime))
        } else if (label == getString(R.string.comments)) {
            (holder as? DetailCell)?.editText?.setText(gateway.comment)
        }
    }

    private fun gatewayStatusText(online: Boolean) : String {
        return if (online) {getString(R.string.online)} else {getString(R.string.offline)}
    }

    /**
     * Only the add-photo row responds to taps. Taps on other rows do nothing here.
     */
    override fun itemTapped(indexPath: IndexPath) {
        val label = rows[indexPath.row]
        if (label == getString(R.string.add_photo)) {
            val intent = Intent(this, CaptureImageActivity::class.java)
            startActivityForResult(intent, CAPTURE_IMAGE)
        }
    }

    // endregion

    // =============================================================
    // region Helpers
    // =============================================================

    private fun updateGatewayUrlAndReloadData(imageUrl: String?) {
        val db = DatabaseHelper(this)
        // Reads the stored gateway again instead of changing the copy in memory. It sets the new
        // URL or null, makes that record the screen's gateway, and writes it back. If no record
        // has this uuid, nothing changes.
        db.fetchGatewayByUUID(gateway.uuid) {
            it?.let {
                it.imageUrl = imageUrl
                gateway = it
                DatabaseHelper(this).updateGateway(it)
                // The adapter is touched on the UI thread. setRows runs again because whether an
                // image exists decides between the "image" row and the add-photo row.
                runOnUiThread {
                    setRows()
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    // endregion

    // =============================================================
    // region EditImageCellDelegate
    // =============================================================

    override fun imageTapped(image: Bitmap) {
        // Shows the tapped bitmap full size in a dialog fragment.
        val fragment = ImageDetailDialogFragment()
        fragment.bitmap = image
        fragment.show(supportFragmentManager, "image")
    }

    override fun editImageTapped() {
        val intent = Intent(this, CaptureImageActivity::class.java)
        startActivityForResult(intent, CAPTURE_IMAGE)
    }

    // endregion

    // =============================================================
    // region Delete Image
    // =============================================================

    override fun deleteImageTapped() {
        // The photo is deleted only after the user confirms. Cancel just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.delete_photo)
            .setMessage(R.string.this_cannot_be_undone)
            .setPositiveButton(R.string.delete) { _, _ ->
                deleteImage(gateway.uuid)
            }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .create()
            .show()
    }

    private fun deleteImage(uuid: String?) {
        val apiClient = ApiClient(this)
        // A non-null callback value is an error and is shown. A null value means success, and the
        // stored URL is cleared so the add-photo row comes back.
        apiClient.deleteImage(ImageType.Gateway, uuid) {
            if (it != null) {
                errorDialog(it)
            } else {
                updateGatewayUrlAndReloadData(null)
            }
        }
    }

    // endregion

    // =============================================================
    // region Delete Gateway
    // =============================================================

    private fun deleteTapped() {
        AlertDialog.Builder(this)
                .setTitle(R.string.delete_gateway)
                .setMessage(R.string.this_cannot_be_undone)
                .setPositiveButton(R.string.delete) { _, _ ->
                    deleteGateway()
                }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .create()
                .show()
    }

    private fun deleteGateway() {
        // If the gateway has no uuid, nothing is sent and no message is shown.
        gateway.uuid?.let {
            val apiClient = ApiClient(this)
            apiClient.gatewayRemove(it) { error ->
                if (error != null) {
                    errorDialog(error)
                } else {
                    runOnUiThread {
                        // Closes this screen after the server confirms removal. Nothing is removed
                        // from the local database here.
                        finish()
                    }
                }
            }
        }
    }
    // endregion

    // =============================================================
    // region Edit Gateway
    // =============================================================

    override fun saveTapped(title: String, value: String) {
        // The title is the row label, matched against the localized name and comments strings. Any
        // other title is ignored. The gateway in memory and in the database changes only after the
        // server call succeeds.
        if (title == getString(R.string.name)) {
            editGateway(value, gateway.comment) {
                gateway.name = value
                val db = DatabaseHelper(this)
                db.updateGateway(gateway)
            }
        } else if (title == getString(R.string.comments)) {
            editGateway(gateway.name, value) {
                gateway.comment = value
                val db = DatabaseHelper(this)
                db.updateGateway(gateway)
            }
        }
    }

    /**
     * The server gets name and comments together, so the field not being edited is resent from the
     * current gateway. completion runs only when there is no error.
     */
    private fun editGateway(name: String, comments: String, completion: () -> Unit) {
        val apiClient = ApiClient(this)
        apiClient.editGateway(gateway.mac, name, comments) { error ->
            if (error != null) {
                errorDialog(error)
            } else {
                // success!

                completion()
            }
        }
    }

    // endregion


    // region Manufacturing Data
    private fun getManufacturingInfo(mac: String, hwType: String) {
        val apiClient = ApiClient(this)
        // Only the first object of the returned array is kept. An empty or null array leaves
        // manufacturingData as null, and the first callback argument is not used.
        apiClient.getManufacturingData(mac, hwType) { _, data ->
            data?.let { d ->
                if (d.length() > 0) {
                    manufacturingData = d.getJSONObject(0)
                    runOnUiThread {
                        // Refreshes the whole list so the manufacturing cell is bound again with
                        // the new data.
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
    // endregion
}
