/*
 * Adapts a lambda into a callable object that passes each received SEHold straight through to it.
 */
package com.ixlatix.storagesmartentry.ui.units

import com.ixlatix.storagesmartentry.database.entities.SEHold

internal class UnitDetailActivityHoldCallback(
    val completion: (SEHold) -> Unit
): (SEHold) -> Unit {
    override fun invoke(hold: SEHold) {
        completion(hold)
    }
}
