/*
 * Holds a list row with one button whose look follows the enabled flag. Setting enabled recolors
 * the button and swaps its label between enabledText and disabledText. Taps reach the delegate
 * only while enabled.
 */
package com.ixlatix.storagesmartentry.views

import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.comfortstorage.R
import kotlin.properties.Delegates

class ButtonCell(view: View, enabledText: String? = null, disabledText: String? = null): RecyclerView.ViewHolder(view) {

    /**
     * The JvmName avoids a JVM signature clash with the explicit setDelegate function below.
     */
    @set:JvmName("delegateValue")
    var delegate: ButtonTappedDelegate? = null
    fun setDelegate(delegate: ButtonTappedDelegate?) { this.delegate = delegate }

    fun setEnabled(enabled: Boolean) { this.enabled = enabled }
    @set:JvmName("enabledValue")
    var enabled: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (newValue) {
            button.background.setColorFilter(ContextCompat.getColor(view.context, com.ixlatix.storagesmartentry.R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)
            button.text = enabledText
            button.setTextColor(ContextCompat.getColor(view.context, com.ixlatix.storagesmartentry.R.color.whiteColor))
        } else {
            // With disabledText null, the disabled button still shows enabledText.
            button.text = disabledText ?: enabledText
            button.background.setColorFilter(ContextCompat.getColor(view.context, com.ixlatix.storagesmartentry.R.color.lighterGray), PorterDuff.Mode.SRC_ATOP)
            button.setTextColor(ContextCompat.getColor(view.context, com.ixlatix.storagesmartentry.R.color.darkGray))
        }
    }

    internal val button: Button = view.findViewById(R.id.button)

    /**
     * Another alias for enabled; renamed on the JVM because its setter would also be setEnabled.
     */
    @set:JvmName("setIsEnabled")
    var isEnabled: Boolean
        get() = enabled
        set(value) { enabled = value }

    init {
        button.setOnClickListener {
            // Taps while disabled are dropped.
            if (enabled) {
                delegate?.buttonTapped()
            }
        }
    }
}
