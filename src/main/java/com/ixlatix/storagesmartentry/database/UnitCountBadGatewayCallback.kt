/*
 * Passes the size of a unit list to the completion; a null list counts as zero.
 */
package com.ixlatix.storagesmartentry.database

import com.ixlatix.storagesmartentry.database.entities.SEUnit

internal class UnitCountBadGatewayCallback (
    private val completion: (Int) -> Unit
) : Function1<List<SEUnit>?, Unit> {

    override fun invoke(units: List<SEUnit>?) {
        val count = units?.size ?: 0
        completion(count)
    }
}
