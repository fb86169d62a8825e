package com.ixlatix.storagesmartentry.database.entities

/**
 * Bluetooth connection state of a device; stored by name. The order matters: integer states are
 * compared with the ordinals (0 disconnected, 1 discovered, 2 connecting, 3 verifying, 4 syncing,
 * 5 unlocked).
 */
enum class ConnectionState {
    Disconnected,
    Discovered,
    Connecting,
    Verifying,
    Syncing,
    Unlocked
}
