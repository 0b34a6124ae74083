/*
 * Labels addPoint's second window, points 251 to 500, in seconds offset by 5 s, including the four
 * fixed positions.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPointAxisFormatter2 : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 250 gives 250 / 50 + 5 = "10s".
            return (t / 50 + 5).toString() + "s"
        } else if (t == 42) {
            return "6s"
        } else if (t == 94) {
            return "7s"
        } else if (t == 146) {
            return "8s"
        } else if (t == 198) {
            return "9s"
        } else
            return ""
    }
}
