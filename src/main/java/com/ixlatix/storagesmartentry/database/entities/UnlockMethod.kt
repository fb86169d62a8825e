package com.ixlatix.storagesmartentry.database.entities

import android.content.Context

/**
 * How the user unlocks a device; stored per MAC by SharedPreferencesHelper.
 */
enum class UnlockMethod {
    Manual,
    OneStep,
    Knock,
    None
}

/** Function form of UnlockMethod.stringValue(context). */
fun stringValue(method: UnlockMethod, context: Context): String = method.stringValue(context)
