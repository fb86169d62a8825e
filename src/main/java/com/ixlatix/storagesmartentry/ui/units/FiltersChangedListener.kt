package com.ixlatix.storagesmartentry.ui.units

/** Told when the Units tab's filters in MainActivity change. */
interface FiltersChangedListener {
    fun filtersChanged()
}
