/*
 * A compound toggle chip that inflates either a sort layout or a filter layout into itself, chosen
 * by a styled attribute. The init block binds the label, icon and background views that the active
 * and sortDirection observers later recolor or swap. Setting active switches between white on the
 * main color and gray on light gray; setting sortDirection swaps the arrow icon.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.SortDirection
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import kotlin.properties.Delegates

class ToggleView @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    private lateinit var textView: TextView
    private lateinit var imageView: ImageView
    private lateinit var viewBackground: RelativeLayout

    init {
        val attributes: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.ToggleView)
        // The toggleType integer is used as an ordinal into ToggleViewType, so 0 (also the default
        // when unset) gives Sort and 1 gives Filter.
        val type = ToggleViewType.values()[attributes.getInt(R.styleable.ToggleView_toggleType, 0)]
        Log.d(TAG, type.toString())
        when(type) {
            ToggleViewType.Sort -> View.inflate(context, R.layout.sort_view, this)
            ToggleViewType.Filter -> View.inflate(context, R.layout.filter_view, this)
        }
        // Both layouts are expected to supply text_view, image_view and view_background, because
        // these non-null properties hold the looked-up views.
        textView = findViewById(R.id.text_view)
        imageView = findViewById(R.id.image_view)
        viewBackground = findViewById<RelativeLayout>(R.id.view_background)

        textView.text = attributes.getString(R.styleable.ToggleView_toggleText)
        // Recycled only after the label text has been read, since the TypedArray must not be used
        // afterwards.
        attributes.recycle()
    }

    fun setText(text: String) {
        textView.setText(text)
    }

    /**
     * The handler runs on every assignment but not for the initial true, so the colors stay as the
     * layout defines them until active is first set.
     */
    var active: Boolean by Delegates.observable(true) { _, oldValue, newValue ->
        if (newValue) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.white))
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP)
            viewBackground.background.setColorFilter(getMainColor(context), android.graphics.PorterDuff.Mode.SRC_ATOP)

        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.darkGray))
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.darkGray), android.graphics.PorterDuff.Mode.SRC_ATOP)
            viewBackground.background.setColorFilter(ContextCompat.getColor(context, R.color.lighterGray), android.graphics.PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * As with active, the Descending default draws nothing until assigned, and any other
     * SortDirection value leaves the current icon unchanged.
     */
    var sortDirection: SortDirection by Delegates.observable(SortDirection.Descending) { _, _, newValue ->
        when(newValue) {
            SortDirection.Ascending -> imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_keyboard_arrow_up_24))
            SortDirection.Descending -> imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_baseline_keyboard_arrow_down_24))
            else -> {}
        }
    }

    enum class ToggleViewType {
        Sort, Filter
    }

    companion object {
        val TAG: String = ToggleView::class.java.simpleName
    }
}
