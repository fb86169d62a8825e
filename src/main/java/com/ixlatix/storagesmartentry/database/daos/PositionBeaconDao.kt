/*
 * Blocking Room access to position beacons, keyed by MAC address.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.ixlatix.storagesmartentry.database.entities.PositionBeacon

@Dao
interface PositionBeaconDao {

    /**
     * Saving a known beacon overwrites its row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveBeacon(beacon: PositionBeacon)

    /**
     * Null when no beacon has this MAC.
     */
    @Query("SELECT * FROM position_beacons WHERE mac = :mac")
    fun deviceByMac(mac: String): PositionBeacon?
}
