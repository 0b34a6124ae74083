/*
 * Fragment that draws live waveforms: initView wraps lc_wave and lc_wave2 in EcgLineChart and
 * EcgLineChart2, and two setdata overloads push samples into them. RealTimeBean data feeds the
 * first chart and rp_view; RealTimeWaveDataBean data feeds the second chart. The chart fields stay
 * null until initView runs, so chart calls made earlier are skipped.
 */
package com.evronia.bjmo.ui.fragment

import android.os.Bundle
import android.view.View

import com.hazz.kotlinmvp.base.BaseFragment
import com.evronia.bjmo.EcgLineChart
import com.evronia.bjmo.EcgLineChart2
import com.evronia.bjmo.R
import com.evronia.bjmo.mvp.model.bean.RealTimeBean
import com.evronia.bjmo.mvp.model.bean.RealTimeWaveDataBean
import kotlinx.android.synthetic.main.fragment_realtimewave.*

import me.jessyan.autosize.internal.CustomAdapt

class RealTimeWaveFragment : BaseFragment(), CustomAdapt {
    /**
     * Returning false makes the autosize library scale this screen by height, with 667 dp as the
     * design height.
     */
    override fun isBaseOnWidth(): Boolean {
        return false
    }

    override fun getSizeInDp(): Float {
        return 667f
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_realtimewave
    }

    private var lineChart: EcgLineChart? = null
    private var lineChart2: EcgLineChart2? = null

    override fun initView() {
        lineChart = EcgLineChart(lc_wave)
        lineChart2 = EcgLineChart2(lc_wave2)
    }

    // The pulse wave bytes go to the line chart and the respiration bytes to the RpSurView, both
    // read unsigned.
    fun setdata(data: RealTimeBean) {
        // Masking with 0xff maps negative bytes to 128..255, so -1 becomes 255 and -128 becomes
        // 128.
        lineChart?.addPoint(data.ppgdata.map { it.toInt() and 0xff })
        for (b in data.rpdata) {
            // Respiration samples go one at a time, in arrival order.
            rp_view.addEcgData0(b.toInt() and 0xff)
        }
    }

    fun setdata(data: RealTimeWaveDataBean) {
        // Each sample is converted to a Float without masking, so its sign is kept.
        lineChart2?.addPoint32(data.ppgdata.map { it.toFloat() })
    }

    override fun lazyLoad() {
    }

    companion object {
        fun getInstance(title: String): RealTimeWaveFragment {
            val fragment = RealTimeWaveFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

}
