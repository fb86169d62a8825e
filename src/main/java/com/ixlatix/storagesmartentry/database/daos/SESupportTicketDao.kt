/*
 * Room access to support tickets keyed by integer id. The observe methods return LiveData that
 * emits again after inserts or deletes.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.SESupportTicket

@Dao
interface SESupportTicketDao {

    /**
     * Tickets whose id is already stored replace those rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(tickets: List<SESupportTicket>)

    /**
     * Blocking, so it must run off the main thread.
     */
    @Query("SELECT id FROM support_ticket")
    fun allIds(): List<Int>

    @Query("SELECT * FROM support_ticket")
    fun observeAll(): LiveData<List<SESupportTicket>?>

    /**
     * Emits null while no ticket has this id, including after deleteById removes it.
     */
    @Query("SELECT * FROM support_ticket WHERE id = :id")
    fun observeById(id: Int): LiveData<SESupportTicket?>

    @Query("DELETE FROM support_ticket WHERE id = :id")
    fun deleteById(id: Int)
}
