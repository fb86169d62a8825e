/*
 * Declares a fixed set of eight named categories, Admin through Site.
 */
package com.ixlatix.storagesmartentry.controllers

enum class NewActivityType {
    Admin, Alert, Support, User, Unit, Lock, Fob, Site
}
