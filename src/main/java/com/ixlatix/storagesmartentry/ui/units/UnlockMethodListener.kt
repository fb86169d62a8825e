package com.ixlatix.storagesmartentry.ui.units

import com.ixlatix.storagesmartentry.database.entities.UnlockMethod

/** The activity hosting UnlockMethodFragment hears the chosen unlock method. */
interface UnlockMethodListener {
    fun methodChanged(method: UnlockMethod)
}
