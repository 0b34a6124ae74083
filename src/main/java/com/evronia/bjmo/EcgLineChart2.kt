/*
 * Drives an MPAndroidChart LineChart as an ECG-style trace that fills a fixed 240-point window
 * from left to right, then clears it and starts over at x 0. The constructor styles both axes and
 * binds one blue line data set over mPoint through lineList and lineData. addPoint32 appends
 * samples, picks a seconds formatter for the x labels from the running sample count, follows the
 * newest point and snaps the left y axis to stepped bands around the current window's range.
 * setDefault empties the window and counters, and update or show push the state to the view. The
 * constructor taking the LineChart must be used, since the no-argument one leaves the lateinit
 * chart and axes unset.
 */
package com.evronia.bjmo

import android.graphics.Color
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import java.util.Collections

class EcgLineChart2() {
    private lateinit var mView: LineChart
    /**
     * Holds only ecgLine; lineData is built over this list, and each rebuild clears it and refills
     * it with a fresh data set.
     */
    var lineList: ArrayList<ILineDataSet> = ArrayList()
    private var lineData: LineData? = null
    /**
     * Entries of the current window, x from 0 to 239; emptied when the window wraps or on
     * setDefault.
     */
    var mPoint: ArrayList<Entry> = ArrayList()
    var data1: ArrayList<Entry> = ArrayList()
    var data2: ArrayList<Entry> = ArrayList()
    var data3: ArrayList<Entry> = ArrayList()
    var data4: ArrayList<Entry> = ArrayList()
    var data5: ArrayList<Entry> = ArrayList()
    var data6: ArrayList<Entry> = ArrayList()
    var data7: ArrayList<Entry> = ArrayList()
    var data8: ArrayList<Entry> = ArrayList()
    var data9: ArrayList<Entry> = ArrayList()
    var data10: ArrayList<Entry> = ArrayList()
    private lateinit var xAxis: XAxis
    private lateinit var leftYAxis: YAxis
    private var gridMv = -1f
    /**
     * Points per window; also the x axis maximum, and the same 240 is written out in the label
     * offset ranges of addPoint32.
     */
    private val maxCount = 240
    var currentIndex: Int = 0
    /**
     * Samples added since the last setDefault, counted across windows; it chooses the seconds
     * offset of the x labels.
     */
    var currentPoint: Int = 0
    /**
     * x slot for the next sample in the window, 0 to 240; reaching 240 triggers the wrap.
     */
    private var currentPointCount: Int = 0
    var lastdata: Float = 0f
    private lateinit var ecgLine: LineDataSet
    /**
     * Left y axis bounds; addPoint32 widens them per sample, then replaces them with band values,
     * and outside code may read or set them.
     */
    public var min = 0
    public var max = 4000
    /**
     * Raw y values of the current window, the input for the y band lookup.
     */
    var datalist: ArrayList<Float> =ArrayList()
    var datalist1: ArrayList<Int> =ArrayList()
    var datalist2: ArrayList<Int> =ArrayList()
    var datalist3: ArrayList<Int> =ArrayList()
    var datalist4: ArrayList<Int> =ArrayList()
    var datalist5: ArrayList<Int> =ArrayList()
    var datalist6: ArrayList<Int> =ArrayList()
    var datalist7: ArrayList<Int> =ArrayList()
    var datalist8: ArrayList<Int> =ArrayList()
    var datalist9: ArrayList<Int> =ArrayList()
    var datalist10: ArrayList<Int> =ArrayList()

    constructor(mView: LineChart) : this() {
        this.mView = mView


        //设置手动调整缩放,true为根据手势缩放，false反之
        mView.setScaleEnabled(false)

        lineList = ArrayList()
        lineData = LineData(lineList)

        //设置一个屏幕显示的数目
        mPoint = ArrayList(maxCount)

        //x轴
        xAxis = mView.xAxis
        xAxis.setLabelCount(maxCount,true)
        //最小值
        xAxis.axisMinimum = 0f

        //最大值
        xAxis.axisMaximum = maxCount.toFloat()
        xAxis.setDrawGridLines(true)
        xAxis.gridColor = Color.GRAY          //x垂直线的颜色
        xAxis.yOffset = -1.5f
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Labels only x values whose rounded value is a multiple of 60, as whole seconds: 0, 60,
        // 120, 180 and 240 give 0s to 4s, all else is blank, so each 240-point window spans four
        // labelled seconds.
        xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return if (Math.round(value) % 60==0){
                    "${Math.round(value)/60}"+"s"
                }else{
                    ""
                }
                }
    }
    xAxis.textColor = 0xFF00008B.toInt() // X轴文字颜色
    xAxis.textSize = 18f

    //y轴

    leftYAxis = mView.axisLeft
    // Eight forced labels give evenly spaced horizontal grid lines; their text is blanked by the
    // formatter below.
    leftYAxis.setLabelCount(8,true)
    leftYAxis.textSize = 3f
    leftYAxis.textColor = Color.BLACK
    leftYAxis.setDrawGridLines(true)
    val right = mView.axisRight
    right.setDrawGridLines(true)
    leftYAxis.gridColor = Color.GRAY          //y水平线的颜色
        right.isEnabled = false
        // The first window shows 0 to 4000 until addPoint32 sets bands.
        leftYAxis.axisMinimum = min.toFloat()
        leftYAxis.axisMaximum = max.toFloat()

        //左侧y轴不显示刻度文字
        leftYAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    return ""
            }
        }

        //其他设置
        val description = mView.description
        description.isEnabled = false
        val legend = mView.legend
        //隐藏小圆点以及标签文字
        legend.isEnabled = false
        // mPoint is still empty here, so the chart starts with no line.
        ecgLine = getEcgLine(mPoint)
        lineList.clear()
        lineList.add(ecgLine)
        //绘制集合
        mView.data = lineData
    }

    /**
     * 获得折线
     */
    private fun getEcgLine(data: List<Entry?>?): LineDataSet {
        val lineDataSet = LineDataSet(data, "ECG Line")
        lineDataSet.setDrawCircleHole(false)
        //折线颜色,蓝色
        lineDataSet.color = Color.BLUE
        //不画圆，显示圆点的圈，true为显示，false为不显示
        lineDataSet.setDrawCircles(false)
        // Smooths the trace between samples with cubic curves; circles, values and a visible
        // highlight are all turned off.
        lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
        //线条高亮,十字交叉线
        lineDataSet.highLightColor = Color.TRANSPARENT
        //是否显示数值
        lineDataSet.setDrawValues(false)
        //线条宽度
        lineDataSet.lineWidth = 3f
        return lineDataSet
    }

    /**
     * 绘制图表数据
     *
     * @param data
     */
    fun addPoint32(data: List<Float>) {
                // Each sample goes through wrap check, append, label offset choice and view move,
                // in that order; the y bounds are set once after the loop.
                for (point in data) {
                        //如果数据总数大于设定的总数，清除已有的数据，更换显示下一段数据
                        if (currentPointCount == maxCount) {
                            // The window is full: the trace restarts at x 0 instead of scrolling,
                            // and datalist is emptied with it so the next y bands see only the new
                            // window.
                            mPoint.clear()
                            datalist.clear()
                            currentPointCount = 0
                        }
                        datalist.add(point)
                        // x is the slot in the window, y the raw sample.
                        val entry = Entry(currentPointCount.toFloat(), point)
                        mPoint.add(entry)
                        // Counted after the wrap check, so the 241st sample clears the window,
                        // lands at x 0 and has currentPoint 241.
                        currentPoint++
                    if (currentPoint<=240){
                        // A new formatter is set on every sample; samples 1 to 240 keep the labels
                        // at 0s to 4s.
                        xAxis.valueFormatter = object : IAxisValueFormatter {
                            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                                return  if (Math.round(value) % 60 ==0){
                                    "${Math.round(value)/60}"+"s"
                                }else{
                                    ""
                                }
                            }
                        }
                    }else if (currentPoint>240&&currentPoint<=480){
                        // Second window, samples 241 to 480: labels shift by 4 s, so x 0 reads 4s
                        // and x 240 reads 8s.
                        xAxis.valueFormatter = object : IAxisValueFormatter {
                            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                                return if (Math.round(value) % 60 ==0){
                                    "${Math.round(value)/60+4}"+"s"
                                }else{
                                    ""
                                }
                            }
                        }
                    }else if (currentPoint>480&&currentPoint<=720){
                        // Third window, samples 481 to 720: labels read 8s to 12s.
                        xAxis.valueFormatter = object : IAxisValueFormatter {
                            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                                return if (Math.round(value) % 60 ==0){
                                    "${Math.round(value)/60+8}"+"s"
                                }else{
                                    ""
                                }
                            }
                        }
                    }else if (currentPoint>720&&currentPoint<=960){
                        // Fourth window, samples 721 to 960: labels read 12s to 16s.
                        xAxis.valueFormatter = object : IAxisValueFormatter {
                            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                                return  if (Math.round(value)  % 60 ==0){
                                    "${Math.round(value)/60+12}"+"s"
                                }else{
                                    ""
                                }
                            }
                        }
                    }else if (currentPoint>960){
                        // From the fifth window on, each window moves the labels on by 4 s.
                        xAxis.valueFormatter = object : IAxisValueFormatter {
                            // currentPoint is read when a label is drawn, not when the formatter
                            // is made; sample 961 gives (961-1)/240*4 = 16, so labels read 16s to
                            // 20s, matching the offsets of the branches above.
                            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                                return if (Math.round(value) % 60 ==0){
                                    "${Math.round(value)/60+(currentPoint-1)/240*4}"+"s"
                                }else{
                                    ""
                                }
                            }
                        }
                    }
                        // Advanced after the entry is built, so the next sample goes one slot to
                        // the right.
                        currentPointCount++
                    if (currentPointCount%10==0){
                        // On every tenth slot (10, 20, up to 240) the bounds grow to take this
                        // sample, truncated to Int, and the view moves to the newest x with the
                        // bound midpoint as centre.
                        if (point<min){
                            min = point.toInt()
                        }
                        if (point>max){
                            max = point.toInt()
                        }
                        // Integer division happens before the conversion: min 0 and max 4001 give
                        // 2000.
                        val yfloat = ((min+max)/2).toFloat()
                        mView.moveViewTo(currentPointCount.toFloat(),yfloat,YAxis.AxisDependency.LEFT)
                    }

                }
        // datalist must not be empty here: an empty data list on a new chart or right after
        // setDefault makes Collections.min throw NoSuchElementException. It holds only samples
        // since the last wrap, so the bands fit the current window.
        val mindata=Collections.min(datalist)
        // The min table puts the lowest sample in a band 200 wide and mostly sets the bound 100
        // below the band's lower edge: 2450 falls in 2400 to 2600 and gives 2300, while 200 or
        // less gives 0.
        val maxdata=Collections.max(datalist)

        //根据数据范围调整y轴上下限
        if (mindata>3800){min=3700}
        else if (mindata<=3800&&mindata>3600){min=3500}
        else if (mindata<=3600&&mindata>3400){min=3300}
        else if (mindata<=3400&&mindata>3200){min=3100}
        else if (mindata<=3200&&mindata>3000){min=3000}
        else if (mindata<=3000&&mindata>2800){min=2700}
        else if (mindata<=2800&&mindata>2600){min=2500}
        else if (mindata<=2600&&mindata>2400){min=2300}
        else if (mindata<=2400&&mindata>2200){min=2100}
        else if (mindata<=2200&&mindata>2000){min=1900}
        else if (mindata<=2000&&mindata>1800){min=1700}
        else if (mindata<=1800&&mindata>1600){min=1500}
        else if (mindata<=1600&&mindata>1400){min=1300}
        else if (mindata<=1400&&mindata>1200){min=1100}
        else if (mindata<=1200&&mindata>1000){min=900}
        else if (mindata<=1000&&mindata>800){min=700}
        else if (mindata<=800&&mindata>600){min=500}
        else if (mindata<=600&&mindata>400){min=300}
        else if (mindata<=400&&mindata>200){min=100}
        else if (mindata<=200){min=0}
        when {
            // The max table sets the bound 100 above the 200-wide band holding the highest sample:
            // 2650 is in 2500 to 2700 and gives 2800, under 1500 gives 1600, and 4100 or more
            // gives 4300. Both tables replace whatever the loop widened min and max to.
            maxdata < 1500f -> {
                max=1600
            }
            maxdata < 1700f && maxdata >= 1500f -> {
                max=1800
            }
            maxdata < 1900f && maxdata >= 1700f -> {
                max=2000
            }
            maxdata < 2100f && maxdata >= 1900f -> {
                max=2200
            }
            maxdata < 2300f && maxdata >= 2100f -> {
                max=2400
            }
            maxdata < 2500f && maxdata >= 2300f -> {
                max=2600
            }
            maxdata < 2700f && maxdata >= 2500f -> {
                max=2800
            }
            maxdata < 2900f && maxdata >= 2700f -> {
                max=3000
            }
            maxdata < 3100f && maxdata >= 2900f -> {
                max=3200
            }
            maxdata < 3300f && maxdata >= 3100f -> {
                max=3400
            }
            maxdata < 3500f && maxdata >= 3300f -> {
                max=3600
            }
            maxdata < 3700f && maxdata >= 3500f -> {
                max=3800
            }
            maxdata < 3900f && maxdata >= 3700f -> {
                max=4000
            }
            maxdata < 4100f && maxdata >= 3900f -> {
                max=4200
            }
            maxdata >= 4100f -> {
                max=4300
            }
        }

        // The bounds reach the axis only here, once per call, after both tables.
        leftYAxis.axisMinimum = min.toFloat()
        leftYAxis.axisMaximum = max.toFloat()
        // The data set is rebuilt over the same mPoint and swapped into lineList before the chart
        // gets lineData and is redrawn.
        ecgLine = getEcgLine(mPoint)
        lineList.clear()
        lineList.add(ecgLine)
        mView.data = lineData
        mView.invalidate()
    }


    /**
     * 设置初始数值
     */
    fun setDefault() {
        // Resets the x position, the seconds offset and datalist, so the next y range covers only
        // new points. min and max are left as they are, and the next addPoint32 picks the label
        // formatter again from currentPoint.
        mPoint.clear()
        datalist.clear()
        currentPoint=0
        currentPointCount=0
        // The emptied data set replaces the old one, but the view is neither given lineData nor
        // redrawn here; call update afterwards to clear the screen.
        ecgLine = getEcgLine(mPoint)
        lineList.clear()
        lineList.add(ecgLine)
    }

    /**
     * 更新折线数据
     */
    fun update() {
        // Re-attaches lineData so changes to lineList reach the chart, then redraws through show.
        mView.data = lineData
            show()
    }

    /**
     * 刷新折线图
     */
    fun show() {
        // Redraws with the chart's current data, without re-attaching it.
        mView.invalidate()
    }

    /**
     * Each mv value is 1 divided by the number in the constant's name: MV_25 holds 1/25 = 0.04.
     */
    enum class MV(val mv: Float) {

        MV_5(0.2f),
        MV_10(0.1f),
        MV_25(0.04f),
        MV_50(0.02f),
        MV_100(0.01f),
        MV_200(0.005f);

    }
}
