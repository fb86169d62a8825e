package com.ixlatix.storagesmartentry.controllers

import java.util.Date

/**
 * When the site weather was last fetched (null = never, or a refetch is wanted), so the home screen
 * refetches it only when it is old.
 */
object WeatherRefreshCache {
    @get:JvmName("lastRefreshTimeValue")
    var lastRefreshTime: Date? = null

    fun getLastRefreshTime(): Date? {
        return lastRefreshTime
    }
}
