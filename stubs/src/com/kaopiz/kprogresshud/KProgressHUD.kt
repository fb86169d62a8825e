/*
 * Stand-in for the KProgressHUD library (com.kaopiz:kprogresshud), which no registry serves here:
 * the members the app calls, as a plain dialog with a spinning progress bar and an optional label
 * over a dimmed window.
 */
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD private constructor(private val context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private var cancellable = true
    private var dimAmount = 0f
    private var backgroundColor = 0x99000000.toInt()
    private var label: String? = null
    private var dialog: Dialog? = null

    /**
     * This stub ignores the style and the animation speed, unlike KProgressHUD, which applies both
     * to its spinner.
     */
    fun setStyle(style: Style) = this
    fun setAnimationSpeed(scale: Int) = this
    fun setCancellable(isCancellable: Boolean) = apply { cancellable = isCancellable }
    fun setDimAmount(dimAmount: Float) = apply { this.dimAmount = dimAmount }
    fun setBackgroundColor(color: Int) = apply { backgroundColor = color }
    fun setLabel(label: String?) = apply { this.label = label }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun show(): KProgressHUD {
        if (isShowing()) return this
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            background = GradientDrawable().apply { setColor(backgroundColor); cornerRadius = 24f }
            addView(ProgressBar(context))
            label?.let { text -> addView(TextView(context).apply { this.text = text; setTextColor(0xFFFFFFFF.toInt()) }) }
        }
        dialog = Dialog(context).apply {
            setContentView(box)
            setCancelable(cancellable)
            window?.setBackgroundDrawable(ColorDrawable(0))
            window?.setDimAmount(dimAmount)
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context) = KProgressHUD(context)
    }
}
