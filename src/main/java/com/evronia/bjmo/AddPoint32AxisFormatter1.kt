/*
 * Labels the x-axis in whole seconds at 50 points per second for addPoint32's first window, points
 * 1 to 200.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object AddPoint32AxisFormatter1 : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 149.6 rounds to 150, giving "3s".
            return (t / 50).toString() + "s"
        } else {
            return ""
        }
    }

}
