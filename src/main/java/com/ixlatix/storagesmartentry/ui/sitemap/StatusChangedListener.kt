/*
 * Callback through which one SiteMapStatusType selection is reported.
 */
package com.ixlatix.storagesmartentry.ui.sitemap

interface StatusChangedListener {
    fun statusChanged(statusType: SiteMapStatusType)
}
