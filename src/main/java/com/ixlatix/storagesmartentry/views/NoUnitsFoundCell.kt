/*
 * A list row for an empty result. Its text view is bound after inflation, and showData changes
 * nothing, so the row always shows its layout's own text.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell

class NoUnitsFoundCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), RecyclerViewCell<Any> {

    lateinit var textView: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()

        textView = findViewById(R.id.text_view)
    }

    /**
     * Accepts any item and leaves the view untouched.
     */
    override fun showData(item: Any) {
    }
}
