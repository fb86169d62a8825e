package com.ixlatix.storagesmartentry.models

/**
 * A row within a section of a sectioned list.
 */
data class IndexPath(val section: Int, val row: Int)
