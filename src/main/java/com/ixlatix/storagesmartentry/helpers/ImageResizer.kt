/*
 * Turns a photo file into a JPEG no wider than a target width, turned upright by its EXIF
 * orientation. The bitmap is decoded and rotated by the angle exifToDegrees derives from the EXIF
 * tag. Only when it is still too wide is it scaled, compressed and written to a new
 * timestamp-named file in the directory getOutputDirectory picks.
 */
package com.ixlatix.storagesmartentry.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import com.ixlatix.storagesmartentry.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

class ImageResizer {

    companion object {
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
    }

    /**
     * Returns the input file untouched when the rotated width is at most destWidth, so the
     * rotation is saved only in the scaled copy.
     */
    fun resizeImage(context: Context, file: File, destWidth: Int): File {
        // Get the original image from the file path
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)

        // Correct orientation
        val orientation = ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val rotationInDegrees = exifToDegrees(orientation)
        val matrix = Matrix()
        if (orientation != 0) {
            matrix.preRotate(rotationInDegrees)
        }
        val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
        val image_width = rotatedBitmap.width
        val image_height = rotatedBitmap.height
        var scaledFile = file
        if(image_width > destWidth) {
            val width = rotatedBitmap.width
            val height = rotatedBitmap.height
            // Height keeps the aspect ratio. A 4000x3000 image with destWidth 1000 gives
            // scaleWidth 4.0 and height 750; after a 90-degree turn it is 3000x4000, scale 3.0,
            // height 1333. coerceAtLeast(1) keeps a very wide image from getting zero height.
            val scaleWidth = width.toFloat() / destWidth
            val scaledBitmap = Bitmap.createScaledBitmap(rotatedBitmap, destWidth, (height / scaleWidth).toInt().coerceAtLeast(1), false)

            // Save the scaled image to a new file
            val outputStream = ByteArrayOutputStream()
            // JPEG quality 70 on a 0 to 100 scale.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream)
            val scaledFilePath = getOutputDirectory(context)
            scaledFile = File(scaledFilePath, SimpleDateFormat(FILENAME_FORMAT, Locale.US)
                .format(System.currentTimeMillis()) + ".jpg")

            // Write the bytes of the bitmap to file
            val fos = FileOutputStream(scaledFile)
            fos.write(outputStream.toByteArray())
            fos.close()
        }

        return scaledFile
    }

    /**
     * Prefers an app-named folder under the first external media directory, created if absent.
     * Falls back to internal filesDir when there is no such directory or it could not be created.
     */
    private fun getOutputDirectory(context: Context): File {
        val appContext = context
        val mediaDir = appContext.externalMediaDirs.firstOrNull()?.let {
            File(it, appContext.resources.getString(R.string.app_name)).apply { mkdirs() }
        }
        return if (mediaDir != null && mediaDir.exists())
            mediaDir else appContext.filesDir
    }

    /**
     * Only the three rotation tags give an angle; mirrored, normal and unknown tags give 0.
     */
    private fun exifToDegrees(exifOrientation: Int): Float {
        return when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                90f
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                180f
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                270f
            }
            else -> {
                0f
            }
        }
    }
}
