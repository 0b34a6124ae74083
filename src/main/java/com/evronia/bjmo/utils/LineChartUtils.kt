/*
 * Configures an MPAndroidChart LineChart as a fixed, display-only plot for one of four measurement
 * types. The chart has a white background, a top-right legend, no grid and no axis labels. The
 * left axis gets a type-specific 0-based range and two labelled limit lines, and the right axis is
 * disabled. Callers pass one of the TYPE_ constants as mtype.
 */
package com.evronia.bjmo.utils

import android.graphics.Color
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.evronia.bjmo.R

object LineChartUtils {

    /**
     * These values are compared with == in initLine; any other int leaves the left axis with no
     * set range and no limit lines.
     */
    val TYPE_SPO = 0
    val TYPE_PR = 1
    val TYPE_RR = 2
    val TYPE_PI = 3

    fun initLine(mChart: LineChart,mtype:Int) {

        mChart.description.isEnabled = false//不显示描述
        // With touch off, users cannot pan, zoom or highlight the chart.
        mChart.setTouchEnabled(false)
        mChart.setBackgroundColor(Color.WHITE)
        mChart.setDrawGridBackground(false)
        mChart.isHighlightPerDragEnabled =true
        val legend = mChart.legend
        legend.form = Legend.LegendForm.LINE
        legend.textSize = 11f//图例文字大小
        legend.textColor = Color.BLUE//图例文字颜色
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT//图例位置
        legend.orientation = Legend.LegendOrientation.HORIZONTAL

        // Keeping the legend outside the plot area stops it covering the data near the top right.
        legend.setDrawInside(false)

        //获取X轴
        val xAxis = mChart.xAxis
        xAxis.textSize = 11f//x轴文字大小
        xAxis.textColor = Color.WHITE//文字颜色
        xAxis.setDrawGridLines(false)// 表格线
        xAxis.setDrawAxisLine(true)//x轴线
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(false)//绘制x轴的线条值
        xAxis.textColor = Color.GREEN
        // Fixing the X start at 0 puts an entry at x = 0 on the left edge instead of padding it.
        xAxis.axisMinimum = 0f
        xAxis.axisLineWidth = 2f//x轴线宽
        val axisLeft = mChart.axisLeft
        // Each branch pins the Y range from 0 so the scale does not follow the data, then adds two
        // reference lines; for example, TYPE_SPO spans 0–120 with lines at 30 and 100, which
        // leaves room above 100 for its label.
        if(mtype == TYPE_SPO) {
            axisLeft.textColor = R.color.text_spo
            axisLeft.axisMaximum = 120f//Y最大值
            axisLeft.axisMinimum = 0f//Y 最小值
            axisLeft.setDrawLabels(false)//绘制y轴的线条值
            // LEFT_TOP draws each label above its line at the left end, and the 16-size text keeps
            // the number readable while the axis labels are hidden.
            val limitLine = LimitLine(30f, "30")
            limitLine.textSize = 16f
            limitLine.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            val limitLine2 = LimitLine(100f, "100")
            limitLine2.textSize = 16f
            limitLine2.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            axisLeft.addLimitLine(limitLine)
            axisLeft.addLimitLine(limitLine2)
        }else if(mtype == TYPE_PR){

            axisLeft.textColor = R.color.text_spo
            axisLeft.axisMaximum = 250f//Y最大值
            axisLeft.axisMinimum = 0f//Y 最小值
            axisLeft.setDrawLabels(false)//绘制y轴的线条值
            val limitLine = LimitLine(50f, "50")
            val limitLine2 = LimitLine(200f, "200")
            limitLine.textSize = 16f
            limitLine2.textSize = 16f
            limitLine.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            limitLine2.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            axisLeft.addLimitLine(limitLine)
            axisLeft.addLimitLine(limitLine2)
        }else if(mtype == TYPE_RR){
            axisLeft.textColor = R.color.text_spo
            axisLeft.axisMaximum = 50f//Y最大值
            axisLeft.axisMinimum = 0f//Y 最小值
            axisLeft.setDrawLabels(false)//绘制y轴的线条值
            val limitLine = LimitLine(10f, "10")
            limitLine.textSize = 16f
            limitLine.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            val limitLine2 = LimitLine(40f, "40")
            limitLine2.textSize = 16f
            limitLine2.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            axisLeft.addLimitLine(limitLine)
            axisLeft.addLimitLine(limitLine2)
        }else if(mtype == TYPE_PI){
            axisLeft.textColor = R.color.text_spo
            axisLeft.axisMaximum = 30f//Y最大值
            axisLeft.axisMinimum = 0f//Y 最小值
            axisLeft.setDrawLabels(false)//绘制y轴的线条值
            val limitLine = LimitLine(6f, "6")
            limitLine.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            limitLine.textSize = 16f
            val limitLine2 = LimitLine(24f, "24")
            limitLine2.textSize = 16f
            limitLine2.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
            axisLeft.addLimitLine(limitLine)
            axisLeft.addLimitLine(limitLine2)
        }
        axisLeft.axisLineWidth = 2f//y轴线宽
        axisLeft.setDrawGridLines(false)
        // With granularity on, the axis interval cannot drop below the granularity value, which
        // defaults to 1.
        axisLeft.isGranularityEnabled = true
        // Only the left axis carries the range and limit lines, so the right axis is turned off
        // entirely.
        val axisRight = mChart.axisRight
        //把Y轴隐藏不显示
        axisRight.isEnabled = false
    }

}
