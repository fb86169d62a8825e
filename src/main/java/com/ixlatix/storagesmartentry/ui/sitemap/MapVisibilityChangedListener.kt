/*
 * Callback telling that a site map layer was shown or hidden.
 */
package com.ixlatix.storagesmartentry.ui.sitemap

import com.ixlatix.storagesmartentry.helpers.SiteMapLayerType

interface MapVisibilityChangedListener {
    fun visibilityChanged(visible: Boolean, layerType: SiteMapLayerType)
}
