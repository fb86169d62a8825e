/*
 * Decodes a site's stored image bytes and shows them in the fragment's site image view, as a
 * callback that takes a nullable SiteImage. Decoding happens on the calling thread, and only the
 * view update is posted to the UI thread.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.ixlatix.storagesmartentry.database.entities.SiteImage

internal class SiteImageUpdate(private val activity: FragmentActivity, private val fragment: HomeFragment) :
    (SiteImage?) -> Unit {
    override operator fun invoke(siteImage: SiteImage?) {
        // A null image, null bytes, or bytes that BitmapFactory cannot decode (it returns null)
        // all leave the current image unchanged.
        if (siteImage != null) {
            try {
                val imageBytes = siteImage.image
                if (imageBytes != null) {
                    val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                    if (bitmap != null) {
                        activity.runOnUiThread {
                            fragment.siteImage.scaleType = ImageView.ScaleType.CENTER_CROP
                            fragment.siteImage.setImageBitmap(bitmap)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception raised while reading or decoding is logged under the fragment's
                // tag and is not passed on to the caller.
                Log.e(HomeFragment.TAG, "CAN'T UPDATE SITE IMAGE: " + e.localizedMessage)
            }
        }
    }
}
