/*
 * Gives the x-axis labels that EcgLineChart's constructor sets: each rounded multiple of 50 shows
 * as seconds and every other position is blank.
 */
package com.evronia.bjmo

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter

internal object SecondsAxisFormatter : IAxisValueFormatter {

    override fun getFormattedValue(value: Float, axis: AxisBase?): String {

        val t = Math.round(value)
        if (t % 50 == 0) {
            // x = 200 gives "4s", while x = 49.4 rounds to 49 and gives "".
            return (t / 50).toString() + "s"
        } else {
            return ""
        }
    }

}
