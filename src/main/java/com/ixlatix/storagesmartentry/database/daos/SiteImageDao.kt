/*
 * Blocking Room access to the stored site picture.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.SiteImage

@Dao
interface SiteImageDao {

    /**
     * Writing for a stored siteUUID overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(image: SiteImage)

    /**
     * Null when no image is stored.
     */
    @Query("SELECT * FROM site_image LIMIT 1")
    fun getSiteimage(): SiteImage?
}
