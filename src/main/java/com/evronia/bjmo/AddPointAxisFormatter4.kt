/*
 * Labels addPoint's fourth window, points 751 to 1000, in seconds offset by 15 s, including the
 * four fixed positions.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPointAxisFormatter4 : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 0 gives 0 / 50 + 15 = "15s".
            return (t / 50 + 15).toString() + "s"
        } else if (t == 42) {
            return "16s"
        } else if (t == 94) {
            return "17s"
        } else if (t == 146) {
            return "18s"
        } else if (t == 198) {
            return "19s"
        } else
            return ""
    }

}
