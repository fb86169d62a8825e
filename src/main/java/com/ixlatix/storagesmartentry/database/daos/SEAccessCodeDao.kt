/*
 * Room access to access codes keyed by uuid. Codes are inserted in batches, read as a live list,
 * matched by pattern, and removed one uuid at a time.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.SEAccessCode

@Dao
interface SEAccessCodeDao {

    /**
     * A code whose uuid is already stored replaces that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(codes: List<SEAccessCode>)

    /**
     * Blocking read of the key column only.
     */
    @Query("SELECT uuid FROM accessCodes")
    fun allUUIDs(): List<String>

    @Query("SELECT * FROM accessCodes")
    fun observeAll(): LiveData<List<SEAccessCode>>

    /** The pattern is a LIKE pattern on the code, e.g. "12%". */
    @Query("SELECT * FROM accessCodes WHERE code LIKE :pattern")
    fun searchAccessCodes(pattern: String): LiveData<List<SEAccessCode>>

    /**
     * Deleting a uuid that is not stored does nothing.
     */
    @Query("DELETE FROM accessCodes WHERE uuid = :uuid")
    fun deleteByUUID(uuid: String)
}
