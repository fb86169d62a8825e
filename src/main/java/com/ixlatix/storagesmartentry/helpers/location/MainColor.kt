package com.ixlatix.storagesmartentry.helpers.location

import android.content.Context

// The extension form of getMainColor(context) in Utils.kt (kept in another file: both forms have
// the same JVM signature).
fun Context.getMainColor(): Int {
    return getMainColor(this)
}
