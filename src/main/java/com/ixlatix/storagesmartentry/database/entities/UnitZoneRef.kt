package com.ixlatix.storagesmartentry.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Links a unit to one of its zones.
 */
@Entity(tableName = UnitZoneRef.TABLE_NAME)
class UnitZoneRef(
    @PrimaryKey
    var id: String = "",
    var zoneUUID: String = "",
    var unitUUID: String = ""
) {
    companion object {
        const val TABLE_NAME = "unitZones"
    }
}
