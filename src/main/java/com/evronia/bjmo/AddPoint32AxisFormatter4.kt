/*
 * Labels every rounded multiple of 50 on the x-axis in seconds, offset by 12 s, for addPoint32's
 * points 601 to 800.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPoint32AxisFormatter4 : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 200 gives 200 / 50 + 12 = "16s".
            return (t / 50 + 12).toString() + "s"
        } else {
            return ""
        }
    }

}
