/*
 * Grades a password into one of four strength levels and maps each level to a localized label and
 * a color for display. checkStrength scores length and character variety, then buckets the score,
 * and the two extension functions translate the resulting enum through the given Context.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getColorHelper

enum class PasswordStrength { None, Weak, Moderate, Strong }

fun checkStrength(password: String): PasswordStrength {

    var score = 0

    // Passwords under eight characters return None whatever they contain; lengths 8 to 11 earn 1
    // to 4 points, and anything longer earns a flat 5.
    when(password.length) {

         in 0..7 -> {
             return PasswordStrength.None
         }
         8 -> {
             score += 1
         }
         9 -> {
             score += 2
         }
         10 -> {
             score += 3
         }
         11 -> {
             score += 4
         }
         else -> {
             score += 5
         }
     }


    val regexes = listOf(
        Regex(".*[0-9]+.*"),
        Regex(".*[a-z]+.*"),
        Regex(".*[A-Z]+.*"),
        Regex(".*[-+_!@#\$%^&*()=<>./?]+.*")
    )

    // Each character class adds at most one point however often it appears, so "Passw0rd!" (length
    // 9, +2) gains 4 here for 6 in total, which is Strong.
    for (reg in regexes) {
        if (reg.containsMatchIn(password) == true) {
            score += 1
        }
    }

    // Penalize any character repeated three or more times in a row
    if (Regex("(.)\\1{2,}").containsMatchIn(password)) {
        score -= 1
    }

    return when(score) {

        0 -> PasswordStrength.None
        1, 2, 3 -> PasswordStrength.Weak
        4, 5 -> PasswordStrength.Moderate
        else -> PasswordStrength.Strong
    }
}

fun PasswordStrength.displayValue(context: Context): String {

    return when(this) {

        PasswordStrength.None -> context.getString(R.string.none)
        PasswordStrength.Weak -> context.getString(R.string.weak)
        PasswordStrength.Moderate -> context.getString(R.string.moderate)
        PasswordStrength.Strong -> context.getString(R.string.strong)
    }
}

fun PasswordStrength.color(context: Context): Int {

    return when(this) {

        PasswordStrength.None -> context.getColorHelper(R.color.passwordStrengthNone)
        PasswordStrength.Weak -> context.getColorHelper(R.color.passwordStrengthWeak)
        PasswordStrength.Moderate -> context.getColorHelper(R.color.passwordStrengthModerate)
        PasswordStrength.Strong -> context.getColorHelper(R.color.passwordStrengthStrong)
    }
}
