package com.ixlatix.storagesmartentry.extensions

fun String.containsLetter(): Boolean {
    return any { it.isLetter() }
}

fun String.containsNumber(): Boolean {
    return any { it.isDigit() }
}

/**
 * The digits of a phone number alone, e.g. "(555) 010-0199" gives "5550100199".
 */
fun String.sanitizedPhone(): String {
    return filter { it.isDigit() }
}

fun Boolean.stringValue(): String {
    return toString()
}
