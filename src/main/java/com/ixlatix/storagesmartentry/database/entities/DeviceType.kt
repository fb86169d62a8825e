package com.ixlatix.storagesmartentry.database.entities

/**
 * Kind of a discovered Bluetooth device: a fob or any other lock.
 */
enum class DeviceType {
    Lock,
    Fob
}
