/*
 * Pairs a view, which receives the scanned BleBindBean list or an error message with a code, with
 * a presenter that starts and stops scanning and binds a device by list position.
 */
package com.evronia.bjmo.mvp.contract

import android.content.Context
import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter
import com.evronia.bjmo.mvp.model.bean.BleBindBean
import java.util.ArrayList

interface BleBindContract {
    interface View : IBaseView {
        fun setBleList(itemlist: ArrayList<BleBindBean>?)
        fun showError(errorMsg: String, errorCode: Int)
    }

    interface Presenter : IPresenter<View> {
        fun binddevice(position: Int, context: Context)
        fun startscan()
        fun stopscan()
    }
}
