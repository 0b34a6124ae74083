/*
 * Labels addPoint's third window, points 501 to 750, in seconds offset by 10 s, including the four
 * fixed positions.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPointAxisFormatter3 : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 100 gives 100 / 50 + 10 = "12s", the same text as the fixed position 94.
            return (t / 50 + 10).toString() + "s"
        } else if (t == 42) {
            return "11s"
        } else if (t == 94) {
            return "12s"
        } else if (t == 146) {
            return "13s"
        } else if (t == 198) {
            return "14s"
        } else
            return ""
    }

}
