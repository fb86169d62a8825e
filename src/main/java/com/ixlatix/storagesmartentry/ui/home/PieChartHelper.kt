package com.ixlatix.storagesmartentry.ui.home

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener
import lecho.lib.hellocharts.model.SliceValue
import lecho.lib.hellocharts.view.PieChartView

/** Forwards a chart's slice taps to the delegate together with the chart they happened on. */
class PieChartHelper(val chart: PieChartView, val delegate: BetterPieChartDelegate) : PieChartOnValueSelectListener {

    init {
        chart.onValueTouchListener = this
    }

    override fun onValueSelected(arcIndex: Int, value: SliceValue) {
        delegate.onSelected(chart, arcIndex, value)
    }

    override fun onValueDeselected() {}
}
