package com.ixlatix.storagesmartentry.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.SESiteMapSVG
import com.ixlatix.storagesmartentry.helpers.SiteMapLayerType

@Dao
interface SESiteMapSVGDao {

    /**
     * IGNORE keeps existing rows, so an SVG whose key already exists is not rewritten.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(maps: List<SESiteMapSVG>)


    @Query("SELECT * FROM svgs WHERE site_map_uuid = :mapUUID AND svg_type = :type")
    fun fetchSVGs(mapUUID: String, type: SiteMapLayerType) : List<SESiteMapSVG>

    @Query("DELETE FROM svgs")
    fun deleteAll()

}
