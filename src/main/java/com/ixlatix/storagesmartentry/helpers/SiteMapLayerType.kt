/*
 * Names the four kinds of site map shape that XMLHelper labels and colors differently.
 */
package com.ixlatix.storagesmartentry.helpers

enum class SiteMapLayerType {
    Unit,
    Gateway,
    Entry,
    UnassignedShape;
}
