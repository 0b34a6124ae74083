/*
 * Fragment whose one interactive element, btn_history, calls openReport with the fixed argument
 * "1" when clicked. lazyLoad does nothing, and the factory returns an instance with an empty
 * arguments Bundle.
 */
package com.evronia.bjmo.ui.fragment

import android.os.Bundle

import com.hazz.kotlinmvp.base.BaseFragment
import com.evronia.bjmo.R
import com.evronia.bjmo.openReport
import kotlinx.android.synthetic.main.fragment_history.*

class HistoryFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_history
    }

    override fun initView() {
        btn_history.setOnClickListener {
            openReport("1")
        }
    }

    override fun lazyLoad() {
    }

    companion object {
        /**
         * The title parameter is not put into the Bundle, so the fragment cannot read it back.
         */
        fun getInstance(title: String): HistoryFragment {
            val fragment = HistoryFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

}
