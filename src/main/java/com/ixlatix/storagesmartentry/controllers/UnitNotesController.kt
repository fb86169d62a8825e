/*
 * Loads unit notes through ApiClient. fetchAllNotes replaces the shared notes list with every note
 * sorted by creation date, while fetchNotesForUnit hands one unit's notes to its caller without
 * caching them.
 */
package com.ixlatix.storagesmartentry.controllers

import android.content.Context
import android.util.Log
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.models.UnitNote
import java.util.Date

object UnitNotesController {
    val TAG = UnitNotesController::class.java.simpleName

    var notes: List<UnitNote> = emptyList()

    fun fetchAllNotes(context: Context, completion: (SEError?) -> Unit) {
        val api = ApiClient(context)

        // Notes with no creation date sort as if created now, so they land at or near the end.
        api.fetchAllNotes { error, notes ->
            this.notes = notes.sortedBy { it.createdDate() ?: Date() }
            Log.d(TAG, "NOTE COUNT: ${notes.count()}")
            // The error is passed on only after notes has been replaced, so notes is overwritten
            // even when an error comes back.
            completion(error)
        }
    }

    fun fetchNotesForUnit(context: Context, uuid: String, completion: (err: SEError?, notes:List<UnitNote>) -> Unit) {
        val api = ApiClient(context)

        api.fetchNotesForUnit(uuid) { error, notes ->
            completion(error, notes)
        }
    }
}
