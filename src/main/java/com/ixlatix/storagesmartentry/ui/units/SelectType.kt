/*
 * Names the three kinds of list that SelectItemActivity can show.
 */
package com.ixlatix.storagesmartentry.ui.units

enum class SelectType {
    Zone, Hardware, Location
}
