package com.ixlatix.storagesmartentry.ui.home

import lecho.lib.hellocharts.model.SliceValue
import lecho.lib.hellocharts.view.PieChartView

/** Told which slice of which chart was tapped (PieChartHelper). */
interface BetterPieChartDelegate {
    fun onSelected(chart: PieChartView, index: Int, sliceValue: SliceValue)
}
