/*
 * Stores the SVG layers of site maps and fetches those belonging to one map and one layer type.
 */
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
     * REPLACE overwrites an SVG whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(maps: List<SESiteMapSVG>)


    /**
     * Both conditions must hold, so one call returns the SVGs of a single layer type of a single
     * map; no match gives an empty list.
     */
    @Query("SELECT * FROM SESiteMapSVG WHERE mapUUID = :mapUUID AND layerType = :type")
    fun fetchSVGs(mapUUID: String, type: SiteMapLayerType) : List<SESiteMapSVG>

    @Query("DELETE FROM SESiteMapSVG")
    fun deleteAll()

}
