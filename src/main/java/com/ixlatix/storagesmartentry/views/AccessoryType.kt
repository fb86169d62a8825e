/*
 * Lists the trailing icon choices that the list cells switch on.
 */
package com.ixlatix.storagesmartentry.views

enum class AccessoryType {
    Check,
    Info,
    None,
    More,
    Notification
}
