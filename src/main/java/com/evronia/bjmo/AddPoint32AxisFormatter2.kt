/*
 * Labels every rounded multiple of 50 on the x-axis in seconds, offset by 4 s, for addPoint32's
 * points 201 to 400.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPoint32AxisFormatter2 : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 100 gives 100 / 50 + 4 = "6s".
            return (t / 50 + 4).toString() + "s"
        } else {
            return ""
        }
    }

}
