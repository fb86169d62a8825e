package com.ixlatix.storagesmartentry.models

/**
 * An installer tools row: count of total items, zeroGood when a count of zero is the good state.
 */
class InstallerToolObject(val title: String, val count: Int, val total: Int, val zeroGood: Boolean)
