package com.ixlatix.storagesmartentry.ui.login

import com.ixlatix.storagesmartentry.models.Company

/**
 * Told which company the user picked in SelectCompanyDialogFragment, so the login or reset can be
 * retried for that company.
 */
interface CompanySelectedListener {
    fun companySelected(company: Company)
}
