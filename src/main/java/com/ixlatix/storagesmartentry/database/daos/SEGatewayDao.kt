/*
 * Room access to the gateways table. It mixes blocking lookups by uuid, MAC or list of uuids with
 * LiveData streams that emit again after each change to the table. The blocking calls must run off
 * the main thread.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixlatix.storagesmartentry.database.entities.SEGateway

@Dao
interface SEGatewayDao {

    /**
     * Inserting a gateway whose primary key is already stored replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(gateways: List<SEGateway>)

    /**
     * Rewrites the row with this gateway's primary key and inserts nothing if it is absent.
     */
    @Update
    fun update(gateway: SEGateway)

    @Query("SELECT * FROM gateways")
    fun getAll(): List<SEGateway>

    @Query("SELECT count(*) FROM gateways")
    fun getCount(): Int

    /**
     * A null in the list binds NULL, which IN never matches. An empty list returns no gateways.
     */
    @Query("SELECT * FROM gateways WHERE uuid IN (:uuids)")
    fun gatewaysWithUUIDs(uuids: List<String?>): List<SEGateway>

    /**
     * Null when no gateway has this MAC. If several share it, the first row the cursor returns is
     * used.
     */
    @Query("SELECT * FROM gateways WHERE mac = :mac")
    fun gatewayByMac(mac: String): SEGateway?

    @Query("SELECT * FROM gateways WHERE uuid = :uuid")
    fun gatewayByUUID(uuid: String): SEGateway?

    @Query("SELECT * FROM gateways")
    fun observeAll(): LiveData<List<SEGateway>>

    /** The pattern is a LIKE pattern matched against name, MAC and serial. */
    @Query("SELECT * FROM gateways WHERE name LIKE :pattern OR mac LIKE :pattern OR serial LIKE :pattern")
    fun search(pattern: String): LiveData<List<SEGateway>>

    /**
     * Removes one gateway. deleteAll below empties the table.
     */
    @Query("DELETE FROM gateways WHERE uuid = :uuid")
    fun deleteByUUID(uuid: String)

    @Query("DELETE FROM gateways")
    fun deleteAll()
}
