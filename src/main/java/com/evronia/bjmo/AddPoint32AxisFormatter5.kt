/*
 * Labels every rounded multiple of 50 on the x-axis in seconds, offset by 16 s, for addPoint32's
 * points 801 to 1000.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPoint32AxisFormatter5 : IAxisValueFormatter {
    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 0 gives "16s", the same text AddPoint32AxisFormatter4 shows at x = 200.
            return (t / 50 + 16).toString() + "s"
        } else {
            return ""
        }
    }

}
