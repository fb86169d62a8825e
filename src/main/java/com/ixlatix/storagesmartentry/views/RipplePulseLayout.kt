/*
 * Draws a ring pulsing out from behind the layout's content. The ring view is created lazily and
 * added as child 0, so it sits beneath the other children. An AnimatorSet scales it from 0.5 to
 * 1.5 while fading alpha from 1 to 0 over 1500 ms. Each start cancels the running animation first,
 * and stopRippleAnimation hides the ring again.
 */
package com.ixlatix.storagesmartentry.views

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

/**
 * A layout that sends one ring pulsing out from behind its content (the on-site users bar): the
 * ring grows and fades once per start.
 */
class RipplePulseLayout : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var animator: AnimatorSet? = null
    private val ring: View by lazy {
        View(context).also {
            it.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(0x552B70C6)
            }
            it.visibility = View.INVISIBLE
            addView(it, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    val isRippleAnimationRunning: Boolean get() = animator?.isRunning == true

    fun startSingleRippleAnimation() {
        stopRippleAnimation()
        ring.visibility = View.VISIBLE
        animator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(ring, "scaleX", 0.5f, 1.5f),
                ObjectAnimator.ofFloat(ring, "scaleY", 0.5f, 1.5f),
                ObjectAnimator.ofFloat(ring, "alpha", 1f, 0f)
            )
            duration = 1500
            start()
        }
    }


    /** Pulses the ring until stopRippleAnimation (the fob scanner's "squeeze your fob"). */
    fun startRippleAnimation() {
        startSingleRippleAnimation()
        // Sets repeatCount on the children of the already started set, then starts the set again,
        // turning the single pulse into an endless one.
        animator?.childAnimations?.forEach { (it as ObjectAnimator).repeatCount = ObjectAnimator.INFINITE }
        animator?.start()
    }

    fun stopRippleAnimation() {
        animator?.cancel()
        animator = null
        // With no children the ring cannot exist yet, so the check avoids creating it only to hide
        // it.
        if (childCount > 0) ring.visibility = View.INVISIBLE
    }
}
