/*
 * Names four SVG shape kinds as plain constants with no behaviour.
 */
package com.ixlatix.storagesmartentry.helpers

enum class SVGShape {
    Rect,
    Ellipse,
    Path,
    Polygon
}
