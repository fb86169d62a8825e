/*
 * Callback for a hold button tap, giving the hold and a lock UUID, both nullable.
 */
package com.ixlatix.storagesmartentry.views

import com.ixlatix.storagesmartentry.database.entities.SEHold

interface ClientUnitCellDelegate {
    fun holdButtonTapped(hold: SEHold?, lockUUID: String?)
}
