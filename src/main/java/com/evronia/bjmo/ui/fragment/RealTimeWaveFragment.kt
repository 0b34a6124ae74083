package com.evronia.bjmo.ui.fragment

import android.os.Bundle
import android.view.View

import com.hazz.kotlinmvp.base.BaseFragment
import com.evronia.bjmo.EcgLineChart
import com.evronia.bjmo.R

import me.jessyan.autosize.internal.CustomAdapt

class RealTimeWaveFragment : BaseFragment(), CustomAdapt {
    /**
     * AutoSize scales this screen by its height and treats the full height as 667 dp.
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

    override fun initView() {
    }

    override fun lazyLoad() {
    }

    companion object {
        /**
         * Each call builds a new fragment with an empty arguments bundle.
         */
        fun getInstance(title: String): RealTimeWaveFragment {
            val fragment = RealTimeWaveFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

}
