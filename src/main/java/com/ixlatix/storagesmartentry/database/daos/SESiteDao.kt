package com.ixlatix.storagesmartentry.database.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ixlatix.storagesmartentry.database.entities.SESite

@Dao
interface SESiteDao {

    @Query("SELECT count(*) FROM sites")
    fun getCount() : Int

    /**
     * Nullable: Room returns null when no site has this uuid.
     */
    @Query("SELECT * FROM sites WHERE uuid = :uuid")
    fun fetchSiteWithUUID(uuid: String) : SESite?

    @Query("SELECT * FROM sites ORDER BY name")
    fun fetchAll() : List<SESite>

    @Query("SELECT * FROM sites ORDER BY name")
    fun observeAll() : LiveData<List<SESite>>

    /**
     * Case-insensitive substring match; % or _ in searchText act as wildcards.
     */
    @Query("SELECT * FROM sites WHERE name LIKE '%'||:searchText||'%' COLLATE NOCASE")
    fun searchAll(searchText: String) : List<SESite>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(site: SESite) : Long

    @Update()
    fun update(site: SESite)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun upsert (site: SESite){
        val result = insert(site)
        // -1 means IGNORE skipped the insert on a key clash, so the row is updated instead.
        if(result == -1L){
            update(site)
        }
    }

}
