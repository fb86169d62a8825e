// Stand-in for the KProgressHUD library (a modal "please wait" spinner), which no registry here serves:
// only the members the app calls, shown as a plain non-cancellable progress dialog.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD private constructor(private val context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private var dialog: Dialog? = null
    private var label: String? = null
    private var cancellable = false
    private var dimAmount = 0f
    private var backgroundColor: Int? = null

    fun setStyle(style: Style): KProgressHUD = this
    fun setAnimationSpeed(scale: Int): KProgressHUD = this
    fun setDimAmount(amount: Float): KProgressHUD { dimAmount = amount; return this }
    fun setCancellable(cancellable: Boolean): KProgressHUD { this.cancellable = cancellable; return this }
    fun setLabel(label: String?): KProgressHUD { this.label = label; return this }
    fun setBackgroundColor(color: Int): KProgressHUD { backgroundColor = color; return this }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun show(): KProgressHUD {
        if (dialog == null) {
            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.VERTICAL
            layout.gravity = Gravity.CENTER
            backgroundColor?.let { layout.setBackgroundColor(it) }
            layout.addView(ProgressBar(context))
            label?.let { text -> layout.addView(TextView(context).also { it.text = text }) }
            dialog = Dialog(context).also {
                it.setContentView(layout)
                it.setCancelable(cancellable)
                it.window?.setDimAmount(dimAmount)
            }
        }
        dialog?.show()
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
