/*
 * Counts, reads, searches and saves sites; upsert is the single write path that both adds a new
 * site and refreshes an existing one.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.ixlatix.storagesmartentry.database.entities.SESite

@Dao
interface SESiteDao {

    @Query("SELECT COUNT(uuid) FROM sites")
    fun getCount() : Int

    /**
     * LIKE makes the match ignore ASCII case and treat % and _ as wildcards; null means no site
     * matched.
     */
    @Query("SELECT * FROM sites where uuid LIKE(:uuid)")
    fun fetchSiteWithUUID(uuid: String) : SESite?

    @Query("SELECT * FROM sites")
    fun fetchAll() : List<SESite>

    @Query("SELECT * FROM sites")
    fun observeAll() : LiveData<List<SESite>>

    /**
     * LIKE match ignoring ASCII case; the caller supplies the % wildcards.
     */
    @Query("SELECT * FROM sites WHERE name LIKE :searchText ORDER BY name ASC")
    fun searchAll(searchText: String) : List<SESite>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(site: SESite) : Long

    @Update()
    fun update(site: SESite)

    /**
     * Runs in one transaction: an ignored insert returns -1, and only then is the existing row
     * updated by key.
     */
    @Transaction
    fun upsert (site: SESite){
        val result = insert(site)
        if(result == -1L){
            update(site)
        }
    }

}
