/*
 * Renders one unit as a favorite tile and lets a tap start an unlock. showData stores the unit and
 * paints the name, background and three tinted images from a ClientUnitViewModel. It plays the
 * open animations when the first device is Unlocked. A tap on the image area reads the stored
 * unit, and only when its first device is Discovered asks NokeDeviceController to connect for an
 * unlock. It then bumps and saves the unit's use count.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.viewmodels.ClientUnitViewModel

class FavoriteView(context: Context) : RelativeLayout(context) {

    private val primaryImage: ImageView
    private val secondaryImage: ImageView
    private val tertiaryImage: ImageView
    private val unitName: TextView
    private val backgroundLayout: RelativeLayout
    private val imageLayout: RelativeLayout


    init {
        // Inflation into this layout must happen before the lookups below, which search the
        // inflated children.
        inflate(context, R.layout.favorite_view_layout, this)

        primaryImage = findViewById(R.id.primary_image)
        secondaryImage = findViewById(R.id.secondary_image)
        tertiaryImage = findViewById(R.id.tertiary_image)
        unitName = findViewById(R.id.unit_name)
        backgroundLayout = findViewById(R.id.background_layout)
        imageLayout = findViewById(R.id.image_layout)
        imageLayout.setOnClickListener { imageTapped()  }
    }

    /**
     * Null until showData runs, so taps before then do nothing.
     */
    var unitandDevices: SEUnitandDevices? = null

    fun showData(item: SEUnitandDevices){
        unitandDevices = item
        // The model supplies the name, tint, background, images and animation ids used below.
        val model = ClientUnitViewModel(item, context, true)
        unitName.text = model.dynamicName
        unitName.setTextColor(ContextCompat.getColor(context, model.favoriteViewImageTint))

        val connection = item.getFirstDevice(context)?.connectionState
        backgroundLayout.background = model.backgroundDrawable
        primaryImage.setImageDrawable(model.primaryImage)
        // SRC_ATOP tints every image with the same colour as the unit name.
        primaryImage.setColorFilter(ContextCompat.getColor(context, model.favoriteViewImageTint), android.graphics.PorterDuff.Mode.SRC_ATOP)
        secondaryImage.setColorFilter(ContextCompat.getColor(context, model.favoriteViewImageTint), android.graphics.PorterDuff.Mode.SRC_ATOP)
        secondaryImage.setImageDrawable(model.secondaryImage)
        tertiaryImage.setColorFilter(ContextCompat.getColor(context, model.favoriteViewImageTint), android.graphics.PorterDuff.Mode.SRC_ATOP)
        tertiaryImage.setImageDrawable(model.tertiaryImage)

        if (item.getFirstDevice(context)?.connectionState == ConnectionState.Unlocked) {
            animate(primaryImage, model.primaryOpenAnim)
            animate(secondaryImage, model.secondaryOpenAnim)
            animate(tertiaryImage, model.tertiaryOpenAnim)
        }
    }

    private fun animate(view: View, animationId: Int) {
        // An id of -1 means that image has no animation, so it is skipped.
        if (animationId != -1) {
            val animation = AnimationUtils.loadAnimation(context, animationId)
            view.startAnimation(animation)
        }
    }

    private fun imageTapped() {
        val firstDevice = unitandDevices?.getFirstDevice(context)
        val unit = unitandDevices?.unit
        // Other states, such as already Unlocked, ignore the tap.
        if (firstDevice != null && unit != null && firstDevice.connectionState == ConnectionState.Discovered) {
            NokeDeviceController.getInstance(context).connectToDevice(firstDevice, context,
            NokeDeviceController.RequestType.Unlock)
            // The count rises without checking any result of the connect request and is written
            // back through DatabaseHelper.
            unit.useCount = unit.useCount + 1
            val db = DatabaseHelper(context)
            db.updateUnit(unit)
        }
    }
}
