/*
 * Labels addPoint's first 250-point window in seconds, one label per 50 x units, and also labels
 * four fixed positions.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPointAxisFormatter1 : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {
        val t = Math.round(value)
        if (t % 50 == 0) {
            return (t / 50).toString() + "s"
        } else if (t == 42) {
            return "1s"
        } else if (t == 94) {
            return "2s"
        } else if (t == 146) {
            return "3s"
        } else if (t == 198) {
            return "4s"
        }
        return ""
    }
}
