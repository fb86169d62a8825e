/*
 * Reads holidays by exact date and stores them; list inserts replace matching rows, while single
 * saves keep the existing row.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.SEHoliday

@Dao
interface SEHolidayDao {

    /**
     * Exact text match on dateString.
     */
    @Query("SELECT * FROM seholiday where dateString = :dateString")
    fun holidaysByDate(dateString : String): List<SEHoliday>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(holidays: List<SEHoliday>)

    /**
     * IGNORE keeps the stored holiday when its key already exists, unlike the REPLACE list insert
     * above.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun saveHoliday(holiday: SEHoliday)


    @Query("DELETE FROM seholiday")
    fun deleteAll()

}
