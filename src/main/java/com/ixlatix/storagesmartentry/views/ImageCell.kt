/*
 * A row view with a label, a detail label and an optional leading icon, bound as a
 * RecyclerViewCell of strings. Its child views are looked up in onFinishInflate. It must therefore
 * be inflated from a layout holding image_view, text_view and detail_text_view before image is set
 * or data is shown.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell

/**
 * A label and value row with an optional leading icon; the icon is hidden while image is null.
 */
class ImageCell : LinearLayout, RecyclerViewCell<String> {
    lateinit var textView: TextView
    lateinit var detailTextView: TextView
    private lateinit var imageView: ImageView

    var image: Drawable? = null
        set(value) {
            // Setting image before onFinishInflate has run throws, because imageView is still
            // uninitialised.
            field = value
            imageView.setImageDrawable(value)
            imageView.visibility = if (value == null) View.GONE else View.VISIBLE
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        imageView = findViewById(R.id.image_view)
        textView = findViewById(R.id.text_view)
        detailTextView = findViewById(R.id.detail_text_view)
    }

    override fun showData(item: String) {
        // Only the label is bound here; the caller sets the detail text and the icon.
        textView.text = item
    }
}
