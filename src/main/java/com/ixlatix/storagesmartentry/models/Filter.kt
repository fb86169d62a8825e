package com.ixlatix.storagesmartentry.models

/**
 * A named query filter.
 * @param name The name of the filter.
 * @param query: The query string of the filter.
 */
data class Filter(val name: String, val query: String)
