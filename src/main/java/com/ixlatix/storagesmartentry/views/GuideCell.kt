/*
 * A LinearLayout row that shows one SEUnitandDevices: the unit name, three images tinted with the
 * model's font colour, and a connection-state button. The child views are looked up in
 * onFinishInflate, so showData works only after inflation. When the unit's first device is
 * unlocked, each image plays its open animation. The button starts an unlock connection only when
 * that device is in the Discovered state.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.AnimRes

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.viewmodels.ClientUnitViewModel

class GuideCell : LinearLayout, RecyclerViewCell<SEUnitandDevices>{

    lateinit var unitName: TextView
    lateinit var primaryImage: ImageView
    lateinit var secondaryImage: ImageView
    lateinit var tertiaryImage: ImageView
    lateinit var unlockButton: ConnectionStateButton

    constructor(context: Context) : super(context)
    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
    ) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        unitName = findViewById(R.id.unit_name)
        primaryImage = findViewById(R.id.primary_image)
        secondaryImage = findViewById(R.id.secondary_image)
        tertiaryImage = findViewById(R.id.tertiary_image)
        unlockButton = findViewById(R.id.unlock_btn)
    }

    /**
     * The display values come from ClientUnitViewModel, built anew on every call from the item and
     * context.
     */
    override fun showData(item: SEUnitandDevices) {
        val model = ClientUnitViewModel(item, context)

        unitName.text = model.name
        unitName.setTextColor(model.fontColor)

        // When there is no device or no state, the button is not updated and keeps whatever state
        // it showed before.
        item.getFirstDevice(context)?.connectionState?.let {
            // The enum's ordinal is passed, so the button's numbering depends on the declaration
            // order of ConnectionState.
            unlockButton.setConnectionState(it.ordinal)
        }

        primaryImage.imageTintList = ColorStateList.valueOf(model.fontColor)
        primaryImage.setImageDrawable(model.primaryImage)
        secondaryImage.imageTintList = ColorStateList.valueOf(model.fontColor)
        secondaryImage.setImageDrawable(model.secondaryImage)
        tertiaryImage.imageTintList = ColorStateList.valueOf(model.fontColor)
        tertiaryImage.setImageDrawable(model.tertiaryImage)

        val noke = item.getFirstDevice(context)

        // Only Unlocked starts animations; other states run none here.
        if (noke?.connectionState == ConnectionState.Unlocked)
        {
            animate(primaryImage, model.primaryOpenAnim)
            animate(secondaryImage, model.secondaryOpenAnim)
            animate(tertiaryImage, model.tertiaryOpenAnim)
        }

        // The listener is replaced on each bind, so it always captures the item shown last.
        unlockButton.setOnClickListener {
            clickUnlock(item)
        }
    }

    private fun animate(view : View, @AnimRes animationId : Int)
    {
        // -1 means the model has no animation for this image.
        if (animationId != -1)
        {
            view.startAnimation(AnimationUtils.loadAnimation(context, animationId))
        }
    }

    private fun clickUnlock(item: SEUnitandDevices)
    {
        // The device is looked up again at click time, so the check uses its state when tapped,
        // not when bound.
        val device = item.getFirstDevice(context)
        if (device != null) {
            // Taps in any other state, or with no device, do nothing.
            if (device.connectionState == ConnectionState.Discovered) {
                NokeDeviceController.getInstance(context).connectToDevice(device, context, NokeDeviceController.RequestType.Unlock)
            }
        }
    }
}
