/*
 * Room type converter for ConnectionState columns that passes both directions to Converters, so
 * every entity using it reads and writes states the same way.
 */
package com.ixlatix.storagesmartentry.database.daos

import androidx.room.TypeConverter
import com.ixlatix.storagesmartentry.database.Converters
import com.ixlatix.storagesmartentry.database.entities.ConnectionState

/**
 * ConnectionState stored by name, as Converters does it.
 */
class ConnectionStateConverter {
    @TypeConverter
    fun fromConnectionState(value: ConnectionState): String = Converters.fromConnectionState(value)

    /**
     * It must stay the inverse of fromConnectionState, or a saved state reads back as another.
     */
    @TypeConverter
    fun toConnectionState(value: String): ConnectionState = Converters.toConnectionState(value)
}
