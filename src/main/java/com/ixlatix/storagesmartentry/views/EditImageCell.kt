/*
 * Binds a RecyclerView row showing one image with edit and delete actions, or an add-photo prompt
 * when there is no image. A row is filled from a local file, from a URL via downloadImage, or only
 * wired up through the delegate-only setup. Every tap goes to the stored EditImageCellDelegate.
 * The tap handler for a downloaded image reads that delegate only when tapped, so a setup call
 * must come first for those taps to reach anyone.
 */
package com.ixlatix.storagesmartentry.views

import android.app.Activity
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import java.io.File

class EditImageCell(val view: View): RecyclerView.ViewHolder(view) {
    internal val imageView = view.findViewById<ImageView>(R.id.image)
     private val actionView = view.findViewById<LinearLayout>(R.id.action_view)
     private val editButton = view.findViewById<ImageView>(R.id.edit_button)
     private val deleteButton = view.findViewById<ImageView>(R.id.delete_button)
     private val addPhotoButton = view.findViewById<TextView>(R.id.add_photo_tv)

     private var delegate:EditImageCellDelegate? = null

     /**
      * Wires only the edit and delete buttons. The image content and the visibility of the image,
      * actions and prompt are left as they were.
      */
     fun setup(delegate: EditImageCellDelegate) {
         this.delegate = delegate
        editButton.setOnClickListener {
            delegate.editImageTapped()
        }
        deleteButton.setOnClickListener {
            delegate.deleteImageTapped()
        }
     }

    fun setup(file: File?, delegate: EditImageCellDelegate) {
        this.delegate = delegate
        // A file switches the row to image mode, with the image and actions visible and the prompt
        // hidden. A null file shows only the add-photo prompt.
        if (file != null) {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)

            imageView.setImageBitmap(bitmap)
            imageView.setOnClickListener {
                delegate.imageTapped(bitmap)
            }
            editButton.setOnClickListener {
                delegate.editImageTapped()
            }
            deleteButton.setOnClickListener {
                delegate.deleteImageTapped()
            }
            addPhotoButton.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            actionView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.GONE
            actionView.visibility = View.GONE
            addPhotoButton.visibility = View.VISIBLE
            addPhotoButton.setOnClickListener {
                delegate.addPhotoTapped()
            }
        }
    }

    fun downloadImage(activity: Activity, url: String?) {
        // A null or empty URL leaves the row untouched, including the action view.
        if (url != "" && url != null) {
            val context = activity

            // The actions show only when the user holds the ManageLocks permission and the device
            // runs Lollipop or newer.
            actionView.visibility = if (PermissionHelper(context).has(PermissionHelper.Permission.ManageLocks) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                View.VISIBLE else View.GONE

            ApiClient(context).downloadImage(url) { error, file ->
                activity.runOnUiThread() {
                    if (error != null) return@runOnUiThread
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)

                    imageView.setImageBitmap(bitmap)
                    imageView.setOnClickListener {
                        delegate?.imageTapped(bitmap)
                    }
                }
            }
        }
    }

    fun setEditable(editable: Boolean) {
        if (editable) actionView.visibility = View.VISIBLE else actionView.visibility = View.GONE
    }
}
