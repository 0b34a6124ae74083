/*
 * Labels addPoint's fifth window, points 1001 to 1250, in seconds offset by 20 s, including the
 * four fixed positions.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPointAxisFormatter5 : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 150 gives 150 / 50 + 20 = "23s".
            return (t / 50 + 20).toString() + "s"
        } else if (t == 42) {
            return "21s"
        } else if (t == 94) {
            return "22s"
        } else if (t == 146) {
            return "23s"
        } else if (t == 198) {
            return "24s"
        } else
            return ""
    }


}
