package com.ixlatix.storagesmartentry.helpers

/**
 * How the user signs in. Stored by name in the preferences (default "Phone").
 */
enum class LoginMethod {
    Email,
    Phone
}
