package com.ixlatix.storagesmartentry.models

import android.content.Context

// The function forms of PasswordStrength.displayValue and PasswordStrength.color (kept in another
// file: both forms have the same JVM signature).

fun displayValue(strength: PasswordStrength, context: Context): String {
    return strength.displayValue(context)
}

fun color(strength: PasswordStrength, context: Context): Int {
    return strength.color(context)
}
