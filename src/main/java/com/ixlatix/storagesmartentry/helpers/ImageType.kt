/*
 * Lists four image categories as plain constants with no attached behaviour.
 */
package com.ixlatix.storagesmartentry.helpers

enum class ImageType {
    Lock,
    Gateway,
    Note,
    AuditItem
}
