package com.ixlatix.storagesmartentry.extensions

import android.content.Context

// The function form of Context.toast (kept in another file: both forms have the same JVM signature).
fun toast(context: Context, message: String) {
    context.toast(message)
}
