package com.ixlatix.storagesmartentry.views

/**
 * Told of each change to a cell's text, with the whole new text (see NotesCell).
 */
interface TextChangedDelegate {
    fun textChanged(text: String)
}
