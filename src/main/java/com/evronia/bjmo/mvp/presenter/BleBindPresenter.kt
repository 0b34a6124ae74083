/*
 * Runs a Bluetooth LE scan for devices to bind and records the chosen one. startscan registers a
 * listener on BleBindModel whose results move to the main thread, are dropped if their address was
 * seen before, and are appended to devices and sent to the view when the name contains FSRK or MD.
 * binddevice stops the scan, saves the device at the given list position with SpUtils and sets the
 * mode from its name prefix.
 */
package com.evronia.bjmo.mvp.presenter

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.evronia.bjmo.Constants
import com.evronia.bjmo.base.BasePresenter
import com.evronia.bjmo.mvp.contract.BleBindContract
import com.evronia.bjmo.mvp.model.BleBindModel
import com.evronia.bjmo.mvp.model.bean.BleBindBean
import com.evronia.bjmo.utils.SpUtils
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class BleBindPresenter : BasePresenter<BleBindContract.View>(), BleBindContract.Presenter {
    override fun stopscan() {
        bleModel.stopScan()
    }

    override fun binddevice(position: Int, context: Context) {
        devices?.let {
            bleModel.stopScan()
            SpUtils.put(context, SpUtils.DEVICE_MAC, devices!![position].mac!!)//绑定完成了保存到sp 方便下次直接连接
            SpUtils.put(context, SpUtils.DEVICE_NAME, devices!![position].name!!)
            // Names of at least five characters whose first five equal FINGERNAME select finger
            // mode; the length check keeps substring from throwing, and the return skips the
            // two-character test.
            if (devices!![position].name!!.length >= 5 && devices!![position].name!!.substring(0, 5) == Constants.FINGERNAME) {
                Constants.mMode = Constants.FINGER_MODE
                SpUtils.put(context, SpUtils.DEVICE_MODE, Constants.FINGER_MODE)
                return
            }
            if (devices!![position].name!!.substring(0, 2) == Constants.BJFINGERNAME) {
                Constants.mMode = Constants.BJFINGER_MODE
                SpUtils.put(context, SpUtils.DEVICE_MODE, Constants.BJFINGER_MODE)
                return
            }
        }

    }
    private val TAG = "BleBindModel"
    var devices :ArrayList<BleBindBean>? = ArrayList()
    private var count = 0
    /**
     * Addresses already handled; nothing here clears it, so each address is processed once per
     * presenter.
     */
    var deviceSet: MutableSet<String>? = LinkedHashSet()
    private val bleModel: BleBindModel by lazy {
        BleBindModel()
    }

    override fun startscan() {
        checkViewAttached()
        bleModel.getDeviceList()
        // Each scan result is wrapped in an Observable; a null result emits nothing.
        bleModel.onScanListListener = { bluetoothLeDevice ->
            Observable.create(ObservableOnSubscribe<BluetoothDevice> {
                if (bluetoothLeDevice != null) {
                    it.onNext(bluetoothLeDevice.device)
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                val name = it?.name
                val address = it?.address
                // add returns false for a repeated address, so later advertisements of the same
                // device are ignored.
                if (deviceSet?.add(address!!)!!) {
                    if (name != null && name.contains("FSRK")) {
                        devices?.add(BleBindBean(name, address!!,0))
                        devices?.let {
                            mRootView?.setBleList(devices!!)

                        }
                    }else if (name != null && name.contains("MD")) {
                        devices?.add(BleBindBean(name, address!!,0))
                        devices?.let {
                            mRootView?.setBleList(devices!!)

                        }
                    } else {
                        // Null names and names without FSRK or MD are not listed; the view gets an
                        // error instead.
                        mRootView?.showError("NotFound",0)
                    }
                }
            }
        }
        bleModel.onScanStateListListener = {
            it!!
        }
    }
}
