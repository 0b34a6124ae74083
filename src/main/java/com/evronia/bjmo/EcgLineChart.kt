package com.evronia.bjmo

import android.graphics.Color
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

/**
 * Shows a rolling window of at most maxCount points (250 in addPoint) as one blue line on the
 * chart passed to the secondary constructor. currentPointCount is the x position inside the
 * window and restarts at 0; currentPoint is the running total and never restarts during adding.
 */
class EcgLineChart() {

    /**
     * 线集合 ecg读取图的容器,可以添加多条
     * A collection of lines, the container of the ECG readout graph, you can add multiple
     */
    var lineList = ArrayList<ILineDataSet>()
    /**
     * 数据集合的实体类
     * The entity class of the LineDataSet
     */
    private var lineData: LineData? = null
    /**
     * 画闭合波形线
     * Drawing closed waveform line
     */
    var mPoint = ArrayList<Entry>()

    var mPoint120 = ArrayList<Entry>()

    var data1 = ArrayList<Entry>()
    var data2 = ArrayList<Entry>()
    var data3 = ArrayList<Entry>()
    var data4 = ArrayList<Entry>()
    var data5 = ArrayList<Entry>()
    var data6 = ArrayList<Entry>()
    var data7 = ArrayList<Entry>()
    var data8 = ArrayList<Entry>()
    var data9 = ArrayList<Entry>()
    var data10 = ArrayList<Entry>()

    private var gridMv = -1F
    var currentIndex: Int = 0

    //每次添加一个数据,点数会+1,这里是总点数
    var currentPoint: Int = 0

    //当前集合数据数
    private var currentPointCount: Int = 0

    //最大数据个数
    private val maxCount = 200

    //y轴最大和最小
    var min = -30
    /**
     * max is applied again on every add, so a changed max takes effect with the next batch. min is
     * only read in the constructor.
     */
    var max = 130
    //这里需要记录下点数据
    var datalist = ArrayList<Int>()
    var datalist1 = ArrayList<Int>()
    var datalist2 = ArrayList<Int>()
    var datalist3 = ArrayList<Int>()
    var datalist4 = ArrayList<Int>()
    var datalist5 = ArrayList<Int>()
    var datalist6 = ArrayList<Int>()
    var datalist7 = ArrayList<Int>()
    var datalist8 = ArrayList<Int>()
    var datalist9 = ArrayList<Int>()
    var datalist10 = ArrayList<Int>()

    /**
     * ECG波形
     */
    private lateinit var ecgLine: LineDataSet

    //显示的图表
    private lateinit var mView: LineChart
    //x轴
    private lateinit var xAxis: XAxis
    //Y轴
    private lateinit var leftYAxis: YAxis



    /**
     * Only this constructor sets mView, ecgLine and the axes. An instance made with the empty
     * constructor throws on addPoint, setDefault, update or show because those lateinit fields are
     * unset.
     */
    constructor(mView: LineChart) : this() {
this.mView = mView
        mView.setScaleEnabled(false)
        lineList = ArrayList()
        lineData = LineData(lineList)
        // The capacity is preset to the window size, since the list is cleared whenever it reaches
        // maxCount.
        mPoint = ArrayList(maxCount)
        xAxis = mView.getXAxis()
        xAxis.setLabelCount(maxCount, true)
        xAxis.setAxisMinimum(0f)//x轴最小值
        // The x range stays fixed at 0..maxCount (0..250 once addPoint runs), so after each wrap
        // the line is redrawn from the left edge instead of scrolling.
        xAxis.setAxisMaximum(maxCount.toFloat())
        xAxis.setDrawGridLines(true)//设置x轴网格线
        xAxis.setGridColor(Color.GRAY)
        xAxis.setYOffset(-1.5f)//设置x轴距离底部的位置偏移
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)//设置x轴坐标位置在底部
        xAxis.setValueFormatter(SecondsAxisFormatter)
        xAxis.setTextColor(-0xffff75)//颜色
        xAxis.setTextSize(18f)

        leftYAxis = mView.getAxisLeft()
        // Eight labels are forced across -30..130, giving a grid step of 160 / 7 ≈ 22.9.
        leftYAxis.setLabelCount(8, true)
        leftYAxis.setTextSize(3.0f)
        leftYAxis.setTextColor(Color.BLACK)
        leftYAxis.setDrawGridLines(true)//设置y轴网格线
        val rightYAxis = mView.getAxisRight()
        rightYAxis.setDrawGridLines(true)//设置y轴网格线
        leftYAxis.setGridColor(Color.GRAY)
        rightYAxis.setEnabled(false)

        leftYAxis.setAxisMinimum(min.toFloat())//y轴最小值
        leftYAxis.setAxisMaximum(max.toFloat())
        // Y values are hidden while the grid lines are still drawn.
        leftYAxis.setValueFormatter(EmptyAxisFormatter)
        //不显示描述文字
        val description = mView.getDescription()
        description.setEnabled(false)
        val legend = mView.getLegend()
        legend.setEnabled(false)
        // The chart starts with one empty data set, so it has a line before any points arrive.
        ecgLine = getEcgLine(mPoint)
        lineList.clear()
        lineList.add(ecgLine)
        mView.setData(lineData)
    }



    /**
     * 画一条线 如果加边界及颜色
     * Draw a line, such as border and color
     */
    private fun getEcgLine(data: List<Entry>): LineDataSet {
        val ecgLine = LineDataSet(data, "ECG Line")
        // 设置ECG的线的颜色   Set the color of the ECG line
        ecgLine.setDrawCircleHole(false)
        ecgLine.setColor(Color.BLUE)
        ecgLine.setDrawCircles(false)
        // 设置线的类型为 圆滑曲线的形式 Set the type of the line to a rounded curve
        //HORIZONTAL_BEZIER水平贝塞尔    CUBIC_BEZIER圆滑曲线
        ecgLine.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        // 点击后的高亮线的颜色  The color of the midline after clicking
        ecgLine.setHighLightColor(Color.TRANSPARENT)
        //取消显示数值
        ecgLine.setDrawValues(false)
        // 设置ECG的线的宽度   The width of the ECG line
        ecgLine.setLineWidth(3f)
        return ecgLine
    }

    /**
     * 添加数据点并刷新图表
     * Add points and refresh the chart
     */
    fun addPoint(data: List<Int>) {
        // Each window here is one 250-point formatter band, 5 s, so a wrap moves the labels on
        // with the elapsed time.
        xAxis.setAxisMaximum(250f)
        for (p in data) {
            // The check runs before adding, so the window holds at most 250 points. The 251st
            // point starts a new window at x = 0, and datalist is cleared with it so it mirrors
            // mPoint.
            if (currentPointCount == 250) {
                mPoint.clear()
                datalist.clear()
                currentPointCount = 0
            }
            datalist.add(p)
            mPoint.add(Entry(currentPointCount.toFloat(), p.toFloat()))
            // The running total picks the label formatter. Each band of 250 points shifts the
            // labels by 5 s; for example, the 260th point selects AddPointAxisFormatter2, which
            // labels x = 100 as "7s". Past 1500 points the last formatter set stays.
            currentPoint++
            if (currentPoint <= 250) {
                xAxis.setValueFormatter(AddPointAxisFormatter1)
            } else if (currentPoint > 250 && currentPoint <= 500) {
                xAxis.setValueFormatter(AddPointAxisFormatter2)
            } else if (currentPoint > 500 && currentPoint <= 750) {
                xAxis.setValueFormatter(AddPointAxisFormatter3)
            } else if (currentPoint > 750 && currentPoint <= 1000) {
                xAxis.setValueFormatter(AddPointAxisFormatter4)
            } else if (currentPoint > 1000 && currentPoint <= 1250) {
                xAxis.setValueFormatter(AddPointAxisFormatter5)
            } else if (currentPoint > 1250 && currentPoint <= 1500) {
                xAxis.setValueFormatter(AddPointAxisFormatter6)
            }
            currentPointCount++
        }

    leftYAxis.setAxisMaximum(max.toFloat())
        // A new data set is built from mPoint on every call, so the style from getEcgLine is
        // applied each time.
        ecgLine = getEcgLine(mPoint)
        lineList.clear()
        lineList.add(ecgLine)
        mView.setData(lineData)
        mView.invalidate()
    }

    /**
     * Works like addPoint, but its formatter bands are 200 points wide and each shifts the labels
     * by 4 s. Past 1000 points AddPoint32AxisFormatter5 stays.
     */
    fun addPoint32(data: List<Int>) {
        for (p in data) {
            if (currentPointCount == maxCount) {
                mPoint.clear()
                datalist.clear()
                currentPointCount = 0
            }
            datalist.add(p)
            mPoint.add(Entry(currentPointCount.toFloat(), p.toFloat()))
            // For example, the 450th point selects AddPoint32AxisFormatter3, which labels x = 100
            // as "10s".
            currentPoint++
            if (currentPoint <= 200) {
                xAxis.setValueFormatter(AddPoint32AxisFormatter1)
            } else if (currentPoint > 200 && currentPoint <= 400) {
                xAxis.setValueFormatter(AddPoint32AxisFormatter2)
            } else if (currentPoint > 400 && currentPoint <= 600) {
                xAxis.setValueFormatter(AddPoint32AxisFormatter3)
            } else if (currentPoint > 600 && currentPoint <= 800) {
                xAxis.setValueFormatter(AddPoint32AxisFormatter4)
            } else if (currentPoint > 800 && currentPoint <= 1000) {
                xAxis.setValueFormatter(AddPoint32AxisFormatter5)
            }
            currentPointCount++
        }
        leftYAxis.setAxisMaximum(max.toFloat())
        ecgLine = getEcgLine(mPoint)
        lineList.clear()
        lineList.add(ecgLine)
        mView.setData(lineData)
        mView.invalidate()
    }

    /**
     * 移除数据，不显示
     * Removing data, do not display
     */
    fun setDefault() {
        // The window and the running count are reset, so the next add starts again at x = 0 with
        // the first formatter band. datalist is not cleared here.
        mPoint.clear()
        currentPoint = 0
        currentPointCount = 0
        // Nothing is redrawn here, so the old line stays on screen until update() is called.
        ecgLine = getEcgLine(mPoint)
        lineList.clear()
        lineList.add(ecgLine)
    }

    /**
     * 刷新数据
     * refresh data
     */
    fun update() {
        // The data is set again so the chart picks up the data set replaced by setDefault.
        mView.setData(lineData)
        show()
    }

    /**
     * 刷新显示视图
     * Refresh the display view
     */
    fun show() {
        mView.invalidate()
    }

    enum class MV private constructor(val mv: Float) {
        MV_5(0.2f),
        MV_10(0.1f),
        MV_25(0.04f),
        MV_50(0.02f),
        MV_100(0.01f),
        MV_200(0.005f)
    }
}
