package com.ixlatix.storagesmartentry.flavorDefines

/**
 * Values that differ between the app's flavors. These are placeholders, not a real company's.
 */
object FlavorDefines {
    const val defaultCompanyUUID: String = "1"
    const val supportURL: String = "https://support.example.com/faq"
    const val supportNumber: String = "tel:+15555550100"
    const val canMakePayment: Boolean = true

    fun getDefaultCompanyUUID(): String {
        return defaultCompanyUUID
    }
}
