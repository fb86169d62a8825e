package com.ixlatix.storagesmartentry.adapters

import com.ixlatix.storagesmartentry.models.IndexPath

/**
 * Told by SectionedAdapter when a row (never a header) is tapped.
 */
interface AdapterDelegate {
    fun itemTapped(indexPath: IndexPath)
}
