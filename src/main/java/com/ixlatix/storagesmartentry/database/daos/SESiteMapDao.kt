package com.ixlatix.storagesmartentry.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.SESiteMap

@Dao
interface SESiteMapDao {

    /**
     * REPLACE overwrites maps with clashing keys.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(maps: List<SESiteMap>)

    @Query("SELECT * FROM maps WHERE site_uuid = :siteUUID")
    fun fetchMapsBySite(siteUUID: String) : List<SESiteMap>

    @Query("SELECT * FROM maps")
    fun fetchAll() : List<SESiteMap>

    /**
     * The uuid is a site uuid; every map of that site is removed.
     */
    @Query("DELETE FROM maps WHERE site_uuid = :uuid")
    fun deleteByUUID(uuid: String)


    @Query("DELETE FROM maps")
    fun deleteAll()
}
