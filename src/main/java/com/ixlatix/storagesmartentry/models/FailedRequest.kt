package com.ixlatix.storagesmartentry.models

import org.json.JSONObject

/**
 * Represents a failed request, including what is needed to retry it.
 *
 * @param path The path of the request.
 * @param body The JSONObject representing the request data, if any.
 * @param completion The callback invoked when the request completes.
 * */
data class FailedRequest(
    val path: String,
    val body: JSONObject?,
    val completion: (SEError, String) -> Unit
)
