/*
 * Labels addPoint's sixth window, points 1251 to 1500, in seconds offset by 25 s. addPoint sets no
 * other formatter after point 1500, so this one stays.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPointAxisFormatter6 : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 250 gives 250 / 50 + 25 = "30s".
            return (t / 50 + 25).toString() + "s"
        } else if (t == 42) {
            return "26s"
        } else if (t == 94) {
            return "27s"
        } else if (t == 146) {
            return "28s"
        } else if (t == 198) {
            return "29s"
        } else {
            return ""
        }

    }
}
