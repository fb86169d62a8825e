package com.ixlatix.storagesmartentry.ui.install

/**
 * Enum used to keep track of which item is going to be added
 */
enum class ItemType {
    /**
     * Kinds of item that can be added. No data rides with each value.
     */
    Gateway,
    Keypad,
    UnitController,
}
