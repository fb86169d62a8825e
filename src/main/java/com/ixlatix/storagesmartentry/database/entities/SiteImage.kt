package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The current site's picture, kept as the downloaded bytes. One row per site.
 */
@Entity(tableName = SiteImage.TABLE_NAME)
class SiteImage(
    @PrimaryKey
    var siteUUID: String = "",
    var image: ByteArray? = null
) {
    companion object {
        const val TABLE_NAME = "site_image"
    }
}
