/*
 * Shows one scanned NokeDevice as a row with its name, detail text, a signal-strength icon and a
 * signal label. showData wraps the device in a NokeDeviceViewModel built with this view's context.
 * It then copies each formatted value onto the views found in onFinishInflate.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.viewmodels.NokeDeviceViewModel

class ScanDeviceCell : LinearLayout, RecyclerViewCell<NokeDevice> {
  lateinit var name: TextView
  lateinit var detail: TextView
  lateinit var signalStrength: ImageView
  lateinit var signalStrengthLabel: TextView

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
  constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  )

  override fun onFinishInflate() {
    super.onFinishInflate()
    name = findViewById(R.id.name_view)
    detail = findViewById(R.id.detail_view)
    signalStrength = findViewById(R.id.signal_strength)
    signalStrengthLabel = findViewById(R.id.signal_strength_text)
  }

  override fun showData(device: NokeDevice) {
    val model = NokeDeviceViewModel(device, context)
    name.text = model.name
    detail.text = model.detail
    signalStrength.setImageDrawable(model.rssiDrawable())
    // SRC_ATOP tints only the icon's drawn pixels with the model's color and keeps its transparent
    // areas, so the same drawable shape takes on the signal color.
    signalStrength.setColorFilter(
      model.signalStrengthColor(),
      PorterDuff.Mode.SRC_ATOP
    )
    signalStrengthLabel.text = model.rssiString()
    name.setTextColor(model.textColor)
  }
}
