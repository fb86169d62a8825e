/*
 * Callbacks an image cell fires on taps; add-photo defaults to doing nothing.
 */
package com.ixlatix.storagesmartentry.views

import android.graphics.Bitmap

interface EditImageCellDelegate {
    fun editImageTapped()
    fun deleteImageTapped()
    fun imageTapped(image: Bitmap)
    fun addPhotoTapped() {}
}
