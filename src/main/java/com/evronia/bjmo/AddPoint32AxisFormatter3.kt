/*
 * Labels every rounded multiple of 50 on the x-axis in seconds, offset by 8 s, for addPoint32's
 * points 401 to 600.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPoint32AxisFormatter3 : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 50 gives 50 / 50 + 8 = "9s".
            return (t / 50 + 8).toString() + "s"
        } else {
            return ""
        }
    }

}
