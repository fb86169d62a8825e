/*
 * Draws a site map as stacked SVG layers that all render into the same viewport rectangle. Units,
 * entries and gateways can each be hidden with a flag, and changing a flag requests a redraw.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.caverock.androidsvg.SVG
import kotlin.properties.Delegates

class SiteMapView: View  {

    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var baseSiteMapSVG: SVG? = null
    var entriesSVG: SVG? = null
    var gatewaysSVG: SVG? = null
    var shapesSVG: SVG? = null
    var unitsSVG: SVG? = null

    /**
     * Passed to every layer's render call. Unlike the show flags, assigning it does not schedule a
     * redraw.
     */
    var viewPort: RectF? by Delegates.observable(null) { _, _, _, -> Unit }

    /**
     * postInvalidate may be called from any thread, so these flags can be toggled off the UI
     * thread.
     */
    var showUnits: Boolean by Delegates.observable(true) { _, _, _ -> postInvalidate() }
    var showEntries: Boolean by Delegates.observable(true) { _, _, _ -> postInvalidate() }
    var showGateways: Boolean by Delegates.observable(true) { _, _, _ -> postInvalidate() }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }


    /**
     * Layers paint in order, so later ones cover earlier ones: base, shapes, units, entries, then
     * gateways on top. A layer that is still null is skipped.
     */
    override fun onDraw(canvas: Canvas) {
        // Save and restore bracket the rendering so any canvas state changed while drawing the
        // layers is undone before onDraw returns.
        canvas.save()
        baseSiteMapSVG?.renderToCanvas(canvas, viewPort)
        shapesSVG?.renderToCanvas(canvas, viewPort)
        if (showUnits) {
            unitsSVG?.renderToCanvas(canvas, viewPort)
        }
        if (showEntries) {
            entriesSVG?.renderToCanvas(canvas, viewPort)
        }
        if (showGateways) {
            gatewaysSVG?.renderToCanvas(canvas, viewPort)
        }
        canvas.restore()
    }

}
