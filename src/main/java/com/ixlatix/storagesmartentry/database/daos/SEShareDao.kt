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
     * IGNORE drops a share whose key already exists rather than updating it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(share: SEShare)


    @Query("SELECT * FROM shares")
    fun fetchAll(): List<SEShare>

    @Query("select * from shares where unit_uuid = :unitUUID")
    fun observeSharesForUnit(unitUUID: String): LiveData<List<SEShare>>

    @Query("SELECT * FROM shares WHERE user_uuid = :userUUID")
    fun observeSharesForUser(userUUID: String): LiveData<List<SEShare>>

    @Query("SELECT * FROM shares WHERE user_uuid = :userUUID")
    fun fetchSharesForUser(userUUID: String): List<SEShare>

    @Query("DELETE FROM shares WHERE uuid = :shareUUID")
    fun deleteShare(shareUUID: String)

    /**
     * Removes every share between this user and unit, whatever its uuid.
     */
    @Query("DELETE FROM shares WHERE user_uuid = :userUUID AND unit_uuid = :unitUUID")
    fun deleteShare(userUUID: String, unitUUID: String)

    @Query("DELETE FROM shares WHERE user_uuid = :userUUID")
    fun deleteSharesForUser(userUUID: String)

    /**
     * Keeps only listed uuids; an empty list clears the table.
     */
    @Query("DELETE FROM shares WHERE uuid not in (:uuids)")
    fun deleteStaleShares(uuids: List<String>)

    @Query("DELETE FROM shares")
    fun deleteAll()

    @Query("DELETE FROM shares WHERE isDemoModeUser = 1")
    fun deleteAllDemoModeShares()
}
