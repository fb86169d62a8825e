package com.ixlatix.storagesmartentry.extensions

import com.ixlatix.nokemobilelibrary.NokeDevice
import com.ixlatix.storagesmartentry.database.entities.ConnectionState

/**
 * The lock library keeps the connection state as the ordinal of ConnectionState.
 */
val NokeDevice.connectionStateEnum: ConnectionState
    get() = ConnectionState.values()[connectionState]
