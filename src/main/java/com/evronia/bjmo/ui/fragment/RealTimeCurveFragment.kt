/*
 * Displays four scrolling line charts (SpO2, pulse rate, respiration and PI) that grow by one
 * point per reading. setdata appends one clamped point to each of four entry lists, then either
 * builds the chart datasets on the first call (setInitData) or rebinds the same lists and scrolls
 * to the newest point (setRealData). Which path runs depends on whether lc_spo already holds a
 * dataset. initView must run first: it picks the label language from SharedPreferences and
 * configures each chart through LineChartUtils. clear only hides the charts, and setRealData shows
 * them again.
 */
package com.evronia.bjmo.ui.fragment

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.hazz.kotlinmvp.base.BaseFragment
import com.evronia.bjmo.Constants
import com.evronia.bjmo.R
import com.evronia.bjmo.mvp.model.bean.RealTimeDataBean
import com.evronia.bjmo.utils.LineChartUtils
import kotlinx.android.synthetic.main.fragment_realtimecurve.*

class RealTimeCurveFragment : BaseFragment() {
    private val TAG = "RealTimeCurveFragment"

    private lateinit var setSpo: LineDataSet
    private lateinit var setPr: LineDataSet
    private lateinit var setRr: LineDataSet
    private lateinit var setPi: LineDataSet
    private val spodatas = LineData()
    private val CONFIG_FILE_NAME = "SPO2_CONFIG"
    private lateinit var settings: SharedPreferences
    private lateinit var settingsEditor: SharedPreferences.Editor
    // Preference key in CONFIG_FILE_NAME whose value chooses the label strings in initView.
    private var CURRENT_LANGUAGE = "CURRENT_LANGUAGE"// 語言 EN 繁體 TW 簡體 CN

    override fun getLayoutId(): Int {
        return R.layout.fragment_realtimecurve
    }

    override fun lazyLoad() {
    }

    override fun initView() {
        var heavy = Typeface.create("DFKai-SB", Typeface.BOLD)
        tvfirst.typeface = heavy
        tvtwo.typeface = heavy
        tvfour.typeface = heavy
        // activity!! throws if the fragment is not attached when the view is initialised.
        settings = activity!!.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        settingsEditor = settings.edit()
        // Only "TW" and "CN" pick non-English labels; a missing key, "EN" or any other value falls
        // back to the English strings.
        if (settings.getString(CURRENT_LANGUAGE, "EN") == "EN") {
            tvfirst.setText(R.string.spo_en)
            tvtwo.setText(R.string.pr_en)
            tvfour.setText(R.string.pi_en)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "TW") {
            tvfirst.setText(R.string.spo)
            tvtwo.setText(R.string.pr)
            tvfour.setText(R.string.pi)
        } else if (settings.getString(CURRENT_LANGUAGE, "EN") == "CN") {
            tvfirst.setText(R.string.spo_cn)
            tvtwo.setText(R.string.pr_cn)
            tvfour.setText(R.string.pi_cn)
        } else {
            tvfirst.setText(R.string.spo_en)
            tvtwo.setText(R.string.pr_en)
            tvfour.setText(R.string.pi_en)
        }

        //折线属性设置
        LineChartUtils.initLine(lc_spo, LineChartUtils.TYPE_SPO)
        LineChartUtils.initLine(lc_pr, LineChartUtils.TYPE_PR)
        LineChartUtils.initLine(lc_rr, LineChartUtils.TYPE_RR)
        LineChartUtils.initLine(lc_pi, LineChartUtils.TYPE_PI)
    }

    // Each x value is the list size before the add, so x always equals the entry's index: the 1st
    // reading gets x=0 and the 5th gets x=4. The value formatters in setRealData depend on this.
    // Every `!!` on data fields throws if that field is null.
    fun setdata(data: RealTimeDataBean) {
        // Only a value exactly equal to DEFAULT_MAX_SPO is plotted as 0; every other SpO2 value is
        // plotted as received, with no range check.
        if (data.spo!! == Constants.DEFAULT_MAX_SPO) {
            valuesspo.add(Entry(valuesspo.size.toFloat(), 0F))
        } else {
            valuesspo.add(Entry(valuesspo.size.toFloat(), data.spo!!.toFloat()))
        }
        // Pulse rate is kept only within (0, DEFAULT_MAX_PR]; 0, negatives and values above the
        // maximum are plotted as 0.
        if (data.pr!! <= Constants.DEFAULT_MAX_PR && data.pr!! > 0) {
            valuespr.add(Entry(valuespr.size.toFloat(), data.pr!!.toFloat()))
        } else {
            valuespr.add(Entry(valuespr.size.toFloat(), 0F))
        }
        // Logs the raw respiration value before it is range-checked.
        Log.d(TAG, data.rp!!.toString())
        if (data.rp!! <= Constants.DEFAULT_MAX_RP&&data.rp!! > 0) {
            valuesrr.add(Entry(valuesrr.size.toFloat(), data.rp!!.toFloat()))
        } else {
            valuesrr.add(Entry(valuesrr.size.toFloat(), 0F))
        }
        // PI arrives in tenths, so a raw 25 plots as 2.5. It becomes 0 if the raw value is 0 or
        // less, or if the scaled value exceeds DEFAULT_MAX_PI.
        if (data.pi!!.toFloat() / 10 > Constants.DEFAULT_MAX_PI || data.pi!!.toFloat() <= 0) {
            valuespi.add(Entry(valuespi.size.toFloat(), 0F))
        } else {
            valuespi.add(Entry(valuespi.size.toFloat(), data.pi!!.toFloat() / 10))
        }
        // On the first call the chart has no data yet, so the datasets are created; later calls
        // only rebind the lists and refresh.
        if (lc_spo.data != null && lc_spo.data.dataSetCount > 0) {
            Log.d(TAG, valuesspo.size.toString() + "   " + lc_spo.data.dataSetCount)
            setRealData()
        } else {
            setInitData()
        }
    }

    // Makes the charts visible again, which undoes clear(). It installs formatters that label only
    // the newest point, then pushes each list into its chart and scrolls to the end. It relies on
    // setInitData having assigned the four datasets.
    private fun setRealData() {
        lc_spo.visibility = View.VISIBLE
        lc_pr.visibility = View.VISIBLE
        lc_rr.visibility = View.VISIBLE
        lc_pi.visibility = View.VISIBLE
        // Because x equals the entry index, only the entry with x = size-1 gets a label. With 5
        // points, only x=4 shows its value and the others draw an empty string.
        setSpo.valueFormatter = IValueFormatter { value, entry, i, handler ->
            if (entry.x.toInt() == setSpo.values.size - 1) {
                value.toInt().toString()
            } else {
                ""
            }
        }
        setPr.valueFormatter = IValueFormatter { value, entry, i, handler ->
            if (entry.x.toInt() == setPr.values.size - 1) {
                value.toInt().toString()
            } else {
                ""
            }
        }
        setRr.valueFormatter = IValueFormatter { value, entry, i, handler ->
            if (entry.x.toInt() == setRr.values.size - 1) {
                value.toInt().toString()
            } else {
                ""
            }
        }
        setPi.valueFormatter = IValueFormatter { value, entry, i, handler ->
            if (entry.x.toInt() == setPi.values.size - 1) {
                // PI values below 10 keep their decimal (2.5 shows "2.5"); values of 10 or more
                // are shown truncated to an integer.
                if (value < 10) {
                    value.toString()
                } else {
                    value.toInt().toString()
                }
            } else {
                ""
            }
        }
        // Fetches the chart's first dataset and sets its entries to the fragment's list. Because
        // the list only grows, the chart always holds every point received so far.
        setSpo = lc_spo.data.getDataSetByIndex(0) as LineDataSet
        setSpo.setValues(valuesspo)
        setSpo.setDrawValues(true)
        // The data object's notify recalculates min/max, and the chart's notify recomputes axes
        // and bounds. Both are needed before the visible range and scroll position are applied.
        lc_spo.data.notifyDataChanged()
        lc_spo.notifyDataSetChanged()
        // Caps the view at 30 x-units and scrolls toward the last x. With 45 entries, roughly x 15
        // to 44 stay in view.
        lc_spo.setVisibleXRangeMaximum(30f)
        lc_spo.moveViewToX(setSpo.entryCount.toFloat())
        lc_spo.invalidate()

        setPr = lc_pr.data.getDataSetByIndex(0) as LineDataSet
        setPr.setValues(valuespr)
        setPr.setDrawValues(true)
        lc_pr.data.notifyDataChanged()
        lc_pr.notifyDataSetChanged()
        lc_pr.setVisibleXRangeMaximum(30f)
        lc_pr.moveViewToX(setPr.entryCount.toFloat())
        lc_pr.invalidate()

        setRr = lc_rr.data.getDataSetByIndex(0) as LineDataSet
        setRr.setValues(valuesrr)
        setRr.setDrawValues(true)
        lc_rr.data.notifyDataChanged()
        lc_rr.notifyDataSetChanged()
        lc_rr.setVisibleXRangeMaximum(30f)
        lc_rr.moveViewToX(setRr.entryCount.toFloat())
        lc_rr.invalidate()

        setPi = lc_pi.data.getDataSetByIndex(0) as LineDataSet
        setPi.setValues(valuespi)
        setPi.setDrawValues(true)
        lc_pi.data.notifyDataChanged()
        lc_pi.notifyDataSetChanged()
        lc_pi.setVisibleXRangeMaximum(30f)
        lc_pi.moveViewToX(setPi.entryCount.toFloat())
        lc_pi.invalidate()

    }


    // One list per chart, owned by this fragment. Each setdata call appends exactly one entry to
    // each list, so all four always have the same size. Nothing here ever empties them.
    var valuesspo: ArrayList<Entry> = ArrayList()
    var valuespr: java.util.ArrayList<Entry> = java.util.ArrayList()
    var valuesrr: java.util.ArrayList<Entry> = java.util.ArrayList()
    var valuespi: java.util.ArrayList<Entry> = java.util.ArrayList()


    // Wraps each list in a dataset that uses the same style for all four charts, then hands each
    // dataset to its chart. No value formatter is set here, so the very first point uses the
    // library's default label formatting.
    private fun setInitData() {
        setSpo = LineDataSet(valuesspo, "SPO2")
        setSpo.setAxisDependency(YAxis.AxisDependency.LEFT)
        setSpo.setColor(ContextCompat.getColor(activity!!, R.color.text_blued))
        setSpo.setCircleColor(ContextCompat.getColor(activity!!, R.color.text_blue))
        setSpo.setLineWidth(3f)
        setSpo.setCircleRadius(2f)
        setSpo.setValueTextSize(20f)
        setSpo.setDrawValues(true)
        setSpo.setFillAlpha(65)
        setSpo.setFillColor(ContextCompat.getColor(activity!!, R.color.text_blued))
        setSpo.setDrawCircleHole(false)

        setPr = LineDataSet(valuespr, "Pr")
        setPr.setAxisDependency(YAxis.AxisDependency.LEFT)
        setPr.setColor(ContextCompat.getColor(activity!!, R.color.text_blued))
        setPr.setCircleColor(ContextCompat.getColor(activity!!, R.color.text_blue))
        setPr.setLineWidth(3f)
        setPr.setCircleRadius(2f)
        setPr.setDrawValues(true)
        setPr.setValueTextSize(20f)
        setPr.setFillAlpha(65)
        setPr.setFillColor(ContextCompat.getColor(activity!!, R.color.text_blued))
        setPr.setDrawCircleHole(false)

        setRr = LineDataSet(valuesrr, "Rr")
        setRr.setAxisDependency(YAxis.AxisDependency.LEFT)
        setRr.setColor(ContextCompat.getColor(activity!!, R.color.text_blued))
        setRr.setCircleColor(ContextCompat.getColor(activity!!, R.color.text_blue))
        setRr.setLineWidth(3f)
        setRr.setCircleRadius(2f)
        setRr.setDrawValues(true)
        setRr.setFillAlpha(65)
        setRr.setValueTextSize(20f)
        setRr.setFillColor(ContextCompat.getColor(activity!!, R.color.text_blued))
        setRr.setDrawCircleHole(false)

        setPi = LineDataSet(valuespi, "Pi")
        setPi.setAxisDependency(YAxis.AxisDependency.LEFT)
        setPi.setColor(ContextCompat.getColor(activity!!, R.color.text_blued))
        setPi.setCircleColor(ContextCompat.getColor(activity!!, R.color.text_blue))
        setPi.setLineWidth(3f)
        setPi.setCircleRadius(2f)
        setPi.setDrawValues(true)
        setPi.setValueTextSize(20f)
        setPi.setFillAlpha(65)
        setPi.setFillColor(ContextCompat.getColor(activity!!, R.color.text_blued))
        setPi.setDrawCircleHole(false)

        lc_spo.setData(LineData(setSpo))
        lc_pr.setData(LineData(setPr))
        lc_rr.setData(LineData(setRr))
        lc_pi.setData(LineData(setPi))

        lc_spo.setData(lc_spo.data)
        lc_pr.setData(lc_pr.data)
        lc_rr.setData(lc_rr.data)
        lc_pi.setData(lc_pi.data)

        // The no-data text and colour are applied 50 ms later on the calling thread's looper. They
        // only appear if a chart is later left without data.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                lc_spo.setNoDataText("暫無資料")
                lc_spo.setNoDataTextColor(Color.BLACK)
                lc_spo.invalidate()
                lc_pr.setNoDataText("暫無資料")
                lc_pr.setNoDataTextColor(Color.BLACK)
                lc_pr.invalidate()
                lc_rr.setNoDataText("暫無資料")
                lc_rr.setNoDataTextColor(Color.BLACK)
                lc_rr.invalidate()
                lc_pi.setNoDataText("暫無資料")
                lc_pi.setNoDataTextColor(Color.BLACK)
                lc_pi.invalidate()

            }
        }, 50)


    }

    // Each chart is checked for null before it is hidden. The entry lists are kept, so the next
    // setdata call redraws the full history and makes the charts visible again.
    fun clear() {
        if (lc_pi != null) {
            lc_pi.visibility = View.INVISIBLE
        }
        if (lc_pr != null) {
            lc_pr.visibility = View.INVISIBLE
        }
        if (lc_rr != null) {
            lc_rr.visibility = View.INVISIBLE
        }
        if (lc_spo != null) {
            lc_spo.visibility = View.INVISIBLE
        }
    }

    companion object {
        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun getInstance(title: String): RealTimeCurveFragment {
            val curveFragment = RealTimeCurveFragment()
            val bundle = Bundle()
            curveFragment.arguments = bundle
            return curveFragment
        }
    }
}
