/*
 * Receives button taps; the overload with an item does nothing unless overridden.
 */
package com.ixlatix.storagesmartentry.views

interface ButtonTappedDelegate {
    fun buttonTapped()
    fun buttonTapped(item: Any) {}
}
