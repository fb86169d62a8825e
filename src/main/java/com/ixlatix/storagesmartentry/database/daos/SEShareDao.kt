/*
 * Stores shares and reads them for a unit or a recipient, either once or as LiveData that re-emits
 * when the shares table changes; deletes work by share id, by recipient, by recipient and unit, or
 * by demo flag.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.SEShare

@Dao
interface SEShareDao {

    /**
     * REPLACE overwrites a share whose key already exists, so insert also updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(share: SEShare)


    @Query("SELECT * FROM shares")
    fun fetchAll(): List<SEShare>

    @Query("SELECT * FROM shares WHERE unitUUID == :unitUUID")
    fun observeSharesForUnit(unitUUID: String): LiveData<List<SEShare>>

    @Query("SELECT * FROM shares WHERE recipientUUID == :userUUID")
    fun observeSharesForUser(userUUID: String): LiveData<List<SEShare>>

    @Query("SELECT * FROM shares WHERE recipientUUID == :userUUID")
    fun fetchSharesForUser(userUUID: String): List<SEShare>

    @Query("DELETE FROM shares WHERE uuid == :shareUUID")
    fun deleteShare(shareUUID: String)

    /**
     * Removes all rows for this recipient and unit pair, not just one.
     */
    @Query("DELETE FROM shares WHERE recipientUUID == :userUUID AND unitUUID == :unitUUID")
    fun deleteShare(userUUID: String, unitUUID: String)

    @Query("DELETE FROM shares WHERE recipientUUID == :userUUID")
    fun deleteSharesForUser(userUUID: String)

    /**
     * Keeps only the listed share ids; an empty list deletes every share.
     */
    @Query("DELETE FROM shares WHERE uuid NOT IN (:uuids)")
    fun deleteStaleShares(uuids: List<String>)

    @Query("DELETE FROM shares")
    fun deleteAll()

    /**
     * demoMode is stored as an integer, with 1 marking demo shares.
     */
    @Query("DELETE FROM shares WHERE demoMode == 1")
    fun deleteAllDemoModeShares()
}
