/*
 * Offers three buttons: take a photo, choose one, or cancel. A camera bitmap is written as a JPEG,
 * and a picked image is copied byte for byte, into a new file in the cache directory. That file is
 * then scaled to at most 1024 pixels wide by ImageResizer, and the resulting file's Uri is
 * returned.
 */
package com.ixlatix.storagesmartentry.ui.images

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.ImageResizer
import java.io.File

/**
 * Takes a photo with the camera or picks one from the device, scales it down and returns it as a
 * file: Uri in the result extra "uri". Cancelling returns RESULT_CANCELED.
 */
class CaptureImageActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture_image)
        findViewById<TextView>(R.id.take_photo).setOnClickListener {
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO)
        }
        findViewById<TextView>(R.id.choose_photo).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), CHOOSE_PHOTO)
        }
        findViewById<TextView>(R.id.cancel).setOnClickListener { finish() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty result leaves this screen open for another choice instead of
        // finishing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // The time-stamped name keeps successive captures from overwriting each other.
        val file = File(cacheDir, "capture_${System.currentTimeMillis()}.jpg")
        when (requestCode) {
            // The camera without an output file hands back a small bitmap.
            TAKE_PHOTO -> (data.extras?.get("data") as? Bitmap)?.let { bitmap ->
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            } ?: return
            CHOOSE_PHOTO -> data.data?.let { uri ->
                contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            } ?: return
            else -> return
        }
        // The width limit from MAX_WIDTH is passed in; the file returned by the resizer is the one
        // reported.
        val resized = ImageResizer().resizeImage(this, file, MAX_WIDTH)
        // A file: Uri built from the resized file's path.
        setResult(Activity.RESULT_OK, Intent().putExtra("uri", Uri.fromFile(resized)))
        finish()
    }

    companion object {
        private const val TAKE_PHOTO = 1
        private const val CHOOSE_PHOTO = 2
        private const val MAX_WIDTH = 1024
    }
}
