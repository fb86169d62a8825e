/*
 * Hands the completion the number of units in the list, counting a null list as zero.
 */
package com.ixlatix.storagesmartentry.database

import com.ixlatix.storagesmartentry.database.entities.SEUnit

internal class UnitCountLowBatteryCallback (
    private val completion: (Int) -> Unit
) : Function1<List<SEUnit>?, Unit> {

    override fun invoke(units: List<SEUnit>?) {
        val count = units?.size ?: 0
        completion(count)
    }
}
