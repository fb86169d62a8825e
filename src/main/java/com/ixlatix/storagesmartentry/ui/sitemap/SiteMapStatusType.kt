/*
 * Six status kinds, from rental state to setup flag, with no attached data.
 */
package com.ixlatix.storagesmartentry.ui.sitemap

enum class SiteMapStatusType {
    RentalState,
    Temperature,
    Battery,
    LockStatus,
    SignalStrength,
    SetupFlag
}
