/*
 * A compound view that inflates its own layout, shows a count and tints its background by that
 * count: green at zero, yellow from 1 to 10, and red otherwise, including negatives. The icon
 * comes from the healthIcon XML attribute. Setting count updates the text and the tint together.
 * setCountText changes only the text and setColorFilter only the tint, so callers using those two
 * must keep them in step themselves.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixlatix.storagesmartentry.R

class SiteHealthView : RelativeLayout {

    companion object {
        val TAG: String = SiteHealthView::class.java.getSimpleName()
    }

    private lateinit var countText: TextView
    private lateinit var icon: ImageView
    private lateinit var backgroundImage: ImageView
    /**
     * Backing store for count; it starts at 0, but no tint is applied until count is set.
     */
    private var countValue = 0
    /**
     * Example: 5 falls in 1..10, so the background gets warningYellow; -3 matches neither of the
     * first two branches and gets nokeRed. SRC_ATOP paints the colour only over the drawable's
     * opaque pixels.
     */
    var count: Int
        get() = countValue
        set(count) {
            countValue = count
            countText.text = "$count"
            val background: Drawable = backgroundImage.background
            //green = 0 warning = 1-10 red = otherwise
            background.setColorFilter(
                when {
                    (count == 0) -> {
                        ContextCompat.getColor(context, R.color.unlockedGreen)
                    }
                    (count in 1..10) -> {
                        ContextCompat.getColor(context, R.color.warningYellow)
                    }
                    else -> {
                        ContextCompat.getColor(context, R.color.nokeRed)
                    }
                },
                PorterDuff.Mode.SRC_ATOP
            )
            backgroundImage.background = background
        }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    /**
     * Both constructors call this before count can be set, because the setter reads the lateinit
     * views assigned here.
     */
    private fun init(attrs: AttributeSet) {
        inflate(context, R.layout.site_health_view, this)
        countText = findViewById(R.id.count)
        icon = findViewById(R.id.icon)
        backgroundImage = findViewById(R.id.background_image)
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SiteHealthView)
        // The TypedArray is recycled straight after reading.
        icon.setImageDrawable(array.getDrawable(R.styleable.SiteHealthView_healthIcon))
        array.recycle()
    }

    /**
     * Tints the background without touching countValue, so the colour may no longer match the
     * count rule.
     */
    fun setColorFilter(color: Int) {
        backgroundImage.background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    fun setCountText(count: Int) {
        countValue = count
        countText.text = "$count"
    }
}
