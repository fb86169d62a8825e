/*
 * Stores site maps, lists them for one site or for all sites, and deletes one map or all of them.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.SESiteMap

@Dao
interface SESiteMapDao {

    /**
     * REPLACE overwrites maps whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(maps: List<SESiteMap>)

    /**
     * Exact match on siteUUID; a site with no maps yields an empty list.
     */
    @Query("SELECT * FROM SESiteMap WHERE siteUUID == :siteUUID")
    fun fetchMapsBySite(siteUUID: String) : List<SESiteMap>

    @Query("SELECT * FROM SESiteMap")
    fun fetchAll() : List<SESiteMap>

    /**
     * The uuid is a map uuid; only that map is removed.
     */
    @Query("DELETE FROM SESiteMap WHERE mapUUID == :uuid")
    fun deleteByUUID(uuid: String)


    @Query("DELETE FROM SESiteMap")
    fun deleteAll()
}
