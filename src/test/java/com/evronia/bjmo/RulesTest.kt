/*
 * Tests the app's number helpers, its two chart wrappers and its two surface wave views, all under
 * Robolectric through AppTest. Each test builds what it needs: charts wrap a bare LineChart made
 * on the test application, and wave views come from the main screen's real-time page or are built
 * directly. Helpers are called plainly. Members that are not public are reached by reflection.
 * Results are read back through the chart's first data set, its left axis, the x-axis formatter's
 * labels, or the threads alive after a surface change.
 */
package com.evronia.bjmo

import android.view.View
import com.evronia.bjmo.ui.activity.MainActivity
import com.evronia.bjmo.ui.fragment.RealTimeWaveFragment
import com.evronia.bjmo.utils.BleHelpUtils
import com.evronia.bjmo.utils.MathUtil
import com.evronia.bjmo.widget.EcgSurView
import com.evronia.bjmo.widget.RpSurView
import com.github.mikephil.charting.charts.LineChart
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class RulesTest : AppTest() {

    @Test
    fun sfloatAndHex() {
        // The expected values fit a 16-bit SFLOAT layout, a signed 4-bit exponent over a signed
        // 12-bit mantissa: 0xF3E8 is 1000 × 10^-1 = 100, 0x0FFF is -1 × 10^0, and 0x47FF is 2047 ×
        // 10^4.
        assertEquals(100.0, BleHelpUtils.parseSFloat(0xF3E8), 1e-9)
        assertEquals(-1.0, BleHelpUtils.parseSFloat(0x0FFF), 1e-9)
        assertEquals(20470000.0, BleHelpUtils.parseSFloat(0x47FF), 1e-9)
        // 4660 is 0x1234 and only its low three hex digits come back, "234"; for -1 those twelve
        // bits are all set, so the result is "FFF" rather than a sign.
        assertEquals("234", BleHelpUtils.numToHex12(4660))
        assertEquals("FFF", BleHelpUtils.numToHex12(-1))
    }

    @Test
    fun mathUtil() {
        // The result puts the maximum first and the minimum second, whatever the input order.
        assertArrayEquals(intArrayOf(9, 2, 5), MathUtil.calMaxMin(arrayListOf(2, 9, 5)))
        // An empty list yields null, not an empty array.
        assertNull(MathUtil.calMaxMin(arrayListOf<Int>()))
        assertArrayEquals(floatArrayOf(3f, 0.5f, 1.5f), MathUtil.calMaxMin(floatArrayOf(0.5f, 3f)), 0f)
        // With two equal maxima, the first index is returned.
        assertEquals(1, MathUtil.getMaxPosition(listOf(1, 7, 7)))
        assertEquals(-1, MathUtil.getMaxPosition(emptyList()))
        // 1 + 2 + 4 = 7 over three values gives 2 in integer arithmetic.
        assertEquals(2, MathUtil.getAve(intArrayOf(1, 2, 4)))
        assertEquals("AB", MathUtil.bytetoString(bytes(65, 66)))
    }

    @Test
    fun pulseWaveWindowsAndLabels() {
        val chart = LineChart(app)
        val ecg = EcgLineChart(chart)
        // Two hundred samples all stay in the chart, as the size check below reads back.
        ecg.addPoint(List(200) { 1 })
        assertEquals(200, chart.ys().size)
        // Only some x positions carry a label: 42 reads as one second and its neighbour 43 gets an
        // empty string.
        assertEquals("1s", chart.xAxis.valueFormatter.getFormattedValue(42f, null))
        assertEquals("", chart.xAxis.valueFormatter.getFormattedValue(43f, null))
        ecg.addPoint(List(1301) { 2 })
        // After 1501 samples in all, x = 100 reads as a much later time, so the labels follow the
        // samples that have passed through, not the raw x.
        assertEquals("27s", chart.xAxis.valueFormatter.getFormattedValue(100f, null))
        // setDefault alone is followed by update before the data set reads empty.
        ecg.setDefault()
        ecg.update()
        assertEquals(0, chart.ys().size)
        ecg.addPoint(listOf(5))
        assertEquals(listOf(5f), chart.ys())
        // After the reset, x = 100 reads as an early time again.
        assertEquals("2s", chart.xAxis.valueFormatter.getFormattedValue(100f, null))
    }

    @Test
    fun mdWaveSnapsItsRangeToBands() {
        val chart = LineChart(app)
        val ecg = EcgLineChart2(chart)
        ecg.addPoint32(listOf(3950f, 4100f))
        // The axis does not hug the data: 3950 to 4100 widens to 3700 to 4300.
        assertEquals(3700f, chart.axisLeft.axisMinimum)
        assertEquals(4300f, chart.axisLeft.axisMaximum)
        ecg.setDefault()
        // After setDefault, the range comes from the new samples only, so the 4000-level values
        // leave no trace.
        ecg.addPoint32(listOf(150f, 1400f))
        assertEquals(0f, chart.axisLeft.axisMinimum)
        assertEquals(1600f, chart.axisLeft.axisMaximum)
        ecg.addPoint32(List(240) { 1000f })
        // With 240 flat samples added, the low 150 no longer sets the floor, and it rises to 700,
        // while the ceiling stays at 1600.
        assertEquals(700f, chart.axisLeft.axisMinimum)
        assertEquals(1600f, chart.axisLeft.axisMaximum)
    }

    @Test
    fun waveViewsKeepOneDrawThreadAndUseTheirGain() {
        val main = open(MainActivity::class.java)
        val rp = main.page<RealTimeWaveFragment>().view!!.findViewById<RpSurView>(R.id.rp_view)
        // The same checks run on the page's RpSurView and on a freshly built EcgSurView.
        for (view in listOf(rp, EcgSurView(main, null))) {
            view.layout(0, 0, 400, 400)
            // Layout and surfaceCreated come first, so the view has a size and a surface before
            // data arrives.
            view.surfaceCreated(view.holder)
            // 1500 samples spanning less than 128 double the trace: 10 is drawn as 20.
            val add = view.javaClass.getMethod("addEcgData0", Integer::class.java)
            // getMethod with the boxed Integer class is needed because addEcgData0 is looked up by
            // its parameter type, and invoke boxes each 0 and 10.
            repeat(750) { add.invoke(view, 0); add.invoke(view, 10) }
            // ecgConver is not public, so it is made accessible before the call; 168 is the pixel
            // row it gives for a sample of 10 on a 400-pixel view.
            val conver = view.javaClass.getDeclaredMethod("ecgConver", Int::class.java).also { it.isAccessible = true }
            assertEquals(168, conver.invoke(view, 10))
            // A second surface change keeps the one draw thread.
            view.surfaceChanged(view.holder, 0, 400, 400)
            view.surfaceChanged(view.holder, 0, 400, 400)
            // The pause gives the draw thread time to start before the threads are listed.
            Thread.sleep(200)
            // A draw thread is recognised by any stack frame whose class is an inner class of the
            // view, named with the view's class name plus "$".
            val drawing = Thread.getAllStackTraces().keys.filter { t -> t.stackTrace.any { it.className.startsWith(view.javaClass.name + "$") } }
            // The surface is destroyed before the assert, so the draw thread is told to stop even
            // when the count is wrong.
            view.surfaceDestroyed(view.holder)
            assertEquals(1, drawing.size)
        }
    }

    @Test
    fun durationAndDensity() {
        // Minutes and seconds are both zero-padded to two digits: 65 seconds becomes 01' 05''.
        assertEquals("01' 05''", durationFormat(65))
        assertEquals("10' 00''", durationFormat(600))
        assertEquals("00' 09''", durationFormat(9))
        // A null duration throws rather than giving an empty text.
        assertThrows(NullPointerException::class.java) { durationFormat(null) }
        val view = View(app)
        val density = app.resources.displayMetrics.density
        // Both conversions add 0.5 before truncating, so they round to the nearest pixel or dip at
        // the emulated density.
        assertEquals((10.3f * density + 0.5f).toInt(), view.dip2px(10.3f))
        assertEquals((42f / density + 0.5f).toInt(), view.px2dip(42f))
    }
}
