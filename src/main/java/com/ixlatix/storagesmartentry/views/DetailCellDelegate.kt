/*
 * Callbacks from DetailCell; only saveTapped needs an implementation.
 */
package com.ixlatix.storagesmartentry.views

interface DetailCellDelegate {
    fun editTapped(title: String) {
    }

    fun saveTapped(title: String, value: String)
}
