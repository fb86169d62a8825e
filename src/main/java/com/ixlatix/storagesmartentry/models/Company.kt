package com.ixlatix.storagesmartentry.models

/**
 * A company the user can sign in to: its display name and UUID.
 */
data class Company(val name: String, val uuid: String)
