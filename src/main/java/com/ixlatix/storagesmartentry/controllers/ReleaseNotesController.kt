/*
 * Fetches up to 100 "mobile" release notes and keeps them in features, sorted newest first, then
 * calls the optional completion.
 */
package com.ixlatix.storagesmartentry.controllers

import android.content.Context
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.ReleaseNote

object ReleaseNotesController {
    val TAG = ReleaseNotesController::class.java.simpleName

    var features: Array<ReleaseNote> = emptyArray()

    fun checkForFeatures(context: Context, completion: (() -> Unit)? = null) {
        // Client users return here without fetching, so features keeps its previous value and
        // completion is never called.
        if (PermissionHelper(context).isClient) {
            return;
        }

        val os = arrayOf("mobile")

        ApiClient(context).getReleaseNotes(os, 0, 100) { _, notes ->
            val theNotes = notes ?: emptyArray()
            // A null result becomes an empty array, so features is cleared rather than left stale.
            this.features = theNotes.sortedByDescending{ it.date }.toTypedArray()
            completion?.invoke()
        }
    }
}
