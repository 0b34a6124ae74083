/*
 * Returns an empty label for every value. EcgLineChart's constructor sets it on the left y-axis,
 * so grid lines show without numbers.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object EmptyAxisFormatter : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
      return  ""
    }

}
