/*
 * Reports how many units the list holds to the completion, with a null list reported as zero.
 */
package com.ixlatix.storagesmartentry.database

import com.ixlatix.storagesmartentry.database.entities.SEUnit

internal class UnitCountOpenCallback (
    private val completion: (Int) -> Unit
) : Function1<List<SEUnit>?, Unit> {

    override fun invoke(units: List<SEUnit>?) {
        val count = units?.size ?: 0
        completion(count)
    }
}
