/*
 * Turns a stored site map shape into an SVG fragment string. getXML picks a builder by the shape
 * kind. Rectangles and ellipses are wrapped in a group with an optional text label, while paths
 * and polygons get no label. All builders share the transform and style helpers, and the fill
 * color comes from the map passed to the constructor, keyed by the shape's reference UUID.
 */
package com.ixlatix.storagesmartentry.helpers

import android.text.TextUtils
import com.ixlatix.storagesmartentry.database.entities.SESiteMapSVG

/**
 * fillColors is consulted only for Unit shapes; a missing key falls back to #E3E3E3.
 */
class XMLHelper(private val fillColors: Map<String, String>) {
    fun getXML(svg: SESiteMapSVG): String {
        return when (svg.shape()) {
            SVGShape.Rect -> rectXML(svg)
            SVGShape.Ellipse -> ellipseXML(svg)
            SVGShape.Path -> pathXML(svg)
            SVGShape.Polygon -> polygonXML(svg)
        }
    }

    private fun rectXML(svg: SESiteMapSVG): String {
        return "<g ${transform(svg)}>" +
                "<rect x=\"${svg.xCoordinate}\" y=\"${svg.yCoordinate}\" " +
                "width=\"${svg.width}\" height=\"${svg.height}\" ${style(svg)}/>" +
                textXML(svg) + "</g>"
    }

    private fun ellipseXML(svg: SESiteMapSVG): String {
        // Drawn as a circle of radius xRadius; no second radius is written.
        return "<g ${transform(svg)}>" +
                "<circle cx=\"${svg.xCoordinate}\" cy=\"${svg.yCoordinate}\" " +
                "r=\"${svg.xRadius}\" ${style(svg)}/>" +
                textXML(svg) + "</g>"
    }

    private fun pathXML(svg: SESiteMapSVG): String {
        // Without path data the shape yields an empty string rather than an empty element;
        // polygons do the same when points are missing.
        val path = svg.path ?: return ""
        return "<path" +
                " d=\"${path}\" " +
                "${transform(svg)} ${style(svg)}/>"
    }

    private fun polygonXML(svg: SESiteMapSVG): String {
        val points = svg.points ?: return ""
        return "<polygon" +
                " points=\"${points}\" " +
                "${transform(svg)} ${style(svg)}/>"
    }

    private fun transform(svg: SESiteMapSVG): String {
        return if (svg.transform != null && svg.transform != "")
            "transform=\"" + svg.transform + "\"" else ""
    }

    private fun textXML(svg: SESiteMapSVG): String {
        // Entry and Gateway get a fixed letter, and Unit gets its name when set and non-empty;
        // otherwise no text element is produced.
        val labelText = when (svg.layerType) {
            SiteMapLayerType.Unit ->
                if (svg.unitName != null && svg.unitName != "") svg.unitName else null
            SiteMapLayerType.Entry -> "E"
            SiteMapLayerType.Gateway -> "G"
            SiteMapLayerType.UnassignedShape -> null
        }
        if (labelText != null) {
            // Font size grows by one for every 15 units of shape width
            var maxChars = 15
            // For width 40, maxChars goes 15, 30, 45, so maxFontSize is 45 / 15 + 1 = 4; any width
            // up to 15 gives 2.
            while (svg.width > maxChars) maxChars += 15
            val maxFontSize = maxChars / 15 + 1

            // One-character labels such as E or G always use size 10, whatever the width.
            val fontSize: Int = if (labelText.count() == 1) 10 else maxFontSize
            val width = svg.width
            val topMargin = 3.0 / 4.0
            val fontHeight = fontSize.toDouble() * topMargin
            val x =
                if (svg.layerType == SiteMapLayerType.Unit) svg.xCoordinate + svg.width / 2.0 else svg.xCoordinate
            val y =
                if (svg.layerType == SiteMapLayerType.Unit) svg.yCoordinate + svg.height / 2.0 else svg.yCoordinate
            // Shifts the label left by half its estimated width, counting each character as half
            // the font size wide; a 3-letter name at size 4 moves 3 units.
            val xOffset = labelText.count() * (fontSize.toDouble() / 2.0) / 2.0

            return "<text textLength=\"${width}\" font-size=\"${fontSize}\" x=\"${x - xOffset}\" y=\"${
                y + (fontHeight / 2)
            }\">\n" +
                    TextUtils.htmlEncode(labelText) + "\n" +
                    "</text>"
        }
        return ""
    }

    private fun style(svg: SESiteMapSVG): String {
        return "style=\"" +
                "fill:${fillColor(svg)}; " +
                "stroke-width:${0.5}; " +
                "stroke:${strokeColor()}\""
    }

    private fun fillColor(svg: SESiteMapSVG): String {
        return when (svg.layerType) {
            SiteMapLayerType.Unit -> fillColors.getOrElse(
                svg.referenceUUID() ?: "",
                { "#E3E3E3" }
            )
            else -> "#E3E3E3"
        }
    }

    private fun strokeColor(): String {
        return "#000000"
    }
}
