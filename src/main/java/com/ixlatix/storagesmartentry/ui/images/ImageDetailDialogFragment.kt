/*
 * The caller sets the bitmap before showing the dialog. onCreate picks a title-less full-screen
 * theme, and onCreateView puts the bitmap into the layout's image view and makes the whole root
 * view dismiss the dialog on a tap.
 */
package com.ixlatix.storagesmartentry.ui.images

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.ixlatix.storagesmartentry.R

/** Shows an image full screen; a tap closes it. */
class ImageDetailDialogFragment : DialogFragment() {

    /**
     * The property's setter is renamed because its JVM setter would otherwise have the same
     * signature as setBitmap(Bitmap).
     */
    @set:JvmName("bitmapValue")
    var bitmap: Bitmap? = null

    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.image_detail_dialog, container, false)
        val imageView = view.findViewById<ImageView>(R.id.image_view)
        imageView.setImageBitmap(bitmap)
        view.setOnClickListener { dismiss() }
        return view
    }
}
