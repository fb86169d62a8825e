package com.ixlatix.storagesmartentry.database.entities

import android.content.Context
import com.ixlatix.storagesmartentry.R

fun UnlockMethod.stringValue(context: Context): String {
    return when (this) {
        UnlockMethod.Manual -> context.getString(R.string.manual)
        UnlockMethod.OneStep -> context.getString(R.string.one_touch)
        // Knock returns a fixed literal instead of a string resource, so it is not translated.
        UnlockMethod.Knock -> "KNOCK"
        UnlockMethod.None -> context.getString(R.string.default_unlock_method)
    }
}
