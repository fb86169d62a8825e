/*
 * Shows one unit as a square grid tile. When the tile is bound, it builds a ClientUnitViewModel
 * from the unit and applies the view model's name, font colour, three icons and their open
 * animations to views found after inflation. When the unit's first device reports Unlocked, each
 * icon plays its open animation. A first device in the Discovered state can be sent an unlock
 * connection request through NokeDeviceController.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.controllers.NokeDeviceController
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.viewmodels.ClientUnitViewModel

class HomeGridCell : LinearLayout, RecyclerViewCell<SEUnitandDevices> {
    lateinit var borderLayout:LinearLayout
    lateinit var primaryImage: ImageView
    lateinit var secondaryImage: ImageView
    lateinit var tertiaryImage: ImageView

    lateinit var unitName: TextView

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * The views are lateinit, so showData must not run before inflation finishes or it throws
     * UninitializedPropertyAccessException.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        unitName = findViewById(R.id.unit_name)
        primaryImage = findViewById(R.id.primary_image)
        secondaryImage = findViewById(R.id.secondary_image)
        tertiaryImage = findViewById(R.id.tertiary_image)
        borderLayout = findViewById(R.id.border_layout)
    }

    // Height follows the width so the cell stays square.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Passing the width spec in both places gives the height the same size and mode as the
        // width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    override fun showData(item: SEUnitandDevices) {

        // A new view model is built on each bind, so every colour, drawable and animation id below
        // comes from this item.
        val viewModel = ClientUnitViewModel(item, context)

        unitName.text = viewModel.dynamicName
        unitName.setTextColor(viewModel.fontColor)

        val device : PersistedNokeDevice? = item.getFirstDevice(context)
        device?.let {
            val connected = it.connectionState
        }

        // Image tint lists exist only from API 21, and on older versions the drawables and border
        // are not touched, so the layout's defaults stay. The border background must be a
        // GradientDrawable, and it gets a 2-pixel stroke in the font colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            primaryImage.imageTintList = ColorStateList.valueOf(viewModel.fontColor)
            primaryImage.setImageDrawable(viewModel.primaryImage)
            secondaryImage.imageTintList = ColorStateList.valueOf(viewModel.fontColor)
            secondaryImage.setImageDrawable(viewModel.secondaryImage)
            tertiaryImage.imageTintList = ColorStateList.valueOf(viewModel.fontColor)
            tertiaryImage.setImageDrawable(viewModel.tertiaryImage)
            (borderLayout.background as GradientDrawable).setStroke(2,viewModel.fontColor)
        }

        val firstDevice : PersistedNokeDevice? = item.getFirstDevice(context)
        // Open animations run only for the Unlocked state; with no device the comparison is false
        // and the icons stay still.
        if (firstDevice?.connectionState == ConnectionState.Unlocked) {
            animate(primaryImage,viewModel.primaryOpenAnim)
            animate(secondaryImage,viewModel.secondaryOpenAnim)
            animate(tertiaryImage,viewModel.tertiaryOpenAnim)
        }
    }

    private fun animate(view: View, animationId:Int) {
        // An id of -1 means the piece has no open animation; loading it as a resource would throw,
        // so it is skipped.
        if (animationId != -1) {
            val animation = AnimationUtils.loadAnimation(context, animationId)
            view.startAnimation(animation)
        }
    }

    /**
     * Only a first device in the Discovered state gets a connect request with the Unlock type;
     * other states, or no device, do nothing.
     */
    private fun clickUnlock(item: SEUnitandDevices) {

        val appContext = context
        val device = item.getFirstDevice(appContext)
        device?.let {
            if (device.connectionState == ConnectionState.Discovered) {
                val controller = NokeDeviceController.getInstance(appContext)
                controller.connectToDevice(device,appContext,
                    NokeDeviceController.RequestType.Unlock)
            }
        }
    }

}
