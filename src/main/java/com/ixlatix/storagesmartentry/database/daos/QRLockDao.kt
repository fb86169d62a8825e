/*
 * Room access to the qrlocks table, with blocking reads plus an observeAll stream that emits again
 * whenever the table changes.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixlatix.storagesmartentry.database.entities.QRLock

@Dao
interface QRLockDao {

    /**
     * Inserts, or replaces a row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveLock(lock: QRLock)

    @Query("SELECT * FROM qrlocks")
    fun allLocks(): Array<QRLock>

    @Query("SELECT count(*) FROM qrlocks")
    fun locksCount(): Int

    @Query("SELECT * FROM qrlocks")
    fun observeAll(): LiveData<Array<QRLock>>

    /**
     * Matches by primary key and changes nothing if that row is absent, unlike saveLock.
     */
    @Update
    fun update(lock: QRLock)

    /**
     * Deletes only the row whose primary key matches the given lock.
     */
    @Delete
    fun delete(lock: QRLock)

    @Query("DELETE FROM qrlocks")
    fun deleteAll()
}
