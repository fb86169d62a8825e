/*
 * Holds a collapsible section header made of a title, an arrow accessory that follows the expanded
 * flag, and an optional validation message.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import kotlin.properties.Delegates

class ExpandableHeaderCell(val view: View) : RecyclerView.ViewHolder(view) {

    val textView = view.findViewById<TextView>(R.id.text_view)
    private val validationTextView = view.findViewById<TextView>(R.id.validation_tv)
    val accessory = view.findViewById<ImageView>(R.id.accessory)

    /**
     * The arrow updates only on assignment. The observable's initial false does not run this
     * block, so the layout's own drawable shows until expanded is first set.
     */
    var expanded: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (newValue) {
            accessory.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_baseline_keyboard_arrow_up_24))
        }
        else {
            accessory.setImageDrawable(ContextCompat.getDrawable(view.context, R.drawable.ic_baseline_keyboard_arrow_down_24))
        }
    }

    /**
     * Null hides the message; any other string, even an empty one, shows it.
     */
    fun setValidationText(text: String?) {
        if (text == null) {
            validationTextView.visibility = View.GONE
        }
        else {
            validationTextView.visibility = View.VISIBLE
            validationTextView.text = text
        }
    }
}
