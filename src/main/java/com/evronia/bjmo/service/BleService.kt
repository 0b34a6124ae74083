/*
 * Keeps a Bluetooth LE link to one stored device MAC alive and sets up data notifications once it
 * connects. onCreate reads the MAC from SpUtils and starts toconnect; a successful connection goes
 * to towork, which picks a global device mode from the advertised name and, after a 300 ms timer,
 * enables the matching notification through BleHelpUtils. Connection changes are published by
 * sendBleConn both into Constants.isbleconn and as a BleConnEvent on EventBus. Bound clients reach
 * the service through BleBinder and can write the date or a threshold packet to the device;
 * onDestroy empties mac so failures stop reconnecting.
 */
package com.evronia.bjmo.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.util.Log

import com.evronia.bjmo.Constants
import com.evronia.bjmo.event.BleConnEvent
import com.evronia.bjmo.utils.AppUtils
import com.evronia.bjmo.utils.BleHelpUtils
import com.evronia.bjmo.utils.SpUtils
import com.vise.baseble.ViseBle
import com.vise.baseble.callback.IConnectCallback
import com.vise.baseble.common.BleExceptionCode
import com.vise.baseble.core.DeviceMirror
import com.vise.baseble.exception.BleException

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus

class BleService : Service() {
    var mac = ""
    private var oximeterType = ""
    var usercode = ""
    /**
     * Set by towork on each successful connection and used by writetreshold and readtreshold,
     * which both return early while it is still null.
     */
    private var mdeviceMirror: DeviceMirror?=null
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the service.
     */
    var mHandler = Handler()
    val TAG="BleService"
    override fun onBind(intent: Intent?): IBinder {
        return BleBinder()
    }
    override fun onUnbind(intent: Intent?): Boolean {
        return super.onUnbind(intent)
    }
    override fun onCreate() {
        super.onCreate()
        // Both values default to an empty string when nothing is stored, and an empty MAC skips
        // connecting entirely.
        mac = SpUtils.get(this,SpUtils.DEVICE_MAC,"") as String
        usercode= SpUtils.get(this,SpUtils.USER_CODE,"") as String
        if (mac.length!=0){
            toconnect()
        }
    }

    /**
     * 连接
     */
    private fun toconnect() {
        ViseBle.getInstance().clear()
        ViseBle.getInstance().connectByMac(mac,object : IConnectCallback {
            override fun onConnectFailure(exception: BleException?) {
                // Only CONNECT_ERR triggers a retry. It reconnects immediately, with no delay or
                // attempt limit, until onDestroy clears the MAC. Other failure codes are ignored.
                if (exception?.code.toString()==BleExceptionCode.CONNECT_ERR.toString()){
                    if (mac.length==0){
                        return
                    }else{
                        sendBleConn(false)
                        toconnect()
                    }
                }
            }
            override fun onConnectSuccess(deviceMirror: DeviceMirror?) {
                towork(deviceMirror)
            }
            override fun onDisconnect(isActive: Boolean) {
                sendBleConn(false)
                Log.d(TAG,"bleconnfalse")
            }
        })
    }

    /**
     * Once posted, it reposts itself every 1000 ms, so isdisconnet grows by one per second until
     * the callback is removed from mHandler.
     */
    var mRunnable: Runnable = object :Runnable{
        override fun run() {
            isdisconnet++
            mHandler.postDelayed(this,1000)
        }
    }
    companion object{
        /**
         * Held in the companion object, so the count is shared by every BleService instance.
         */
        private var  isdisconnet:Int=0
    }
    /**
     * 连接成功
     */
    private fun towork(deviceMirror: DeviceMirror?) {
        if(null == deviceMirror){
            return
        }
        mdeviceMirror=deviceMirror
        sendBleConn(true)
        // The length check keeps substring(0..4), which takes the first five characters, from
        // throwing on shorter names.
        if ( deviceMirror.bluetoothLeDevice.name.length>=5&&deviceMirror.bluetoothLeDevice.name.substring(0..4)==Constants.FINGERNAME){
            Constants.mMode=Constants.FINGER_MODE
            var shortName = deviceMirror.bluetoothLeDevice.adRecordStore.mLocalNameShort.length//通过短名称来判断 这个很重要
            var isGBKName = shortName>0
            var length = deviceMirror.bluetoothLeDevice.adRecordStore.mLocalNameComplete.length// 长名称
            var isUTFName = length>0
            // A non-empty complete local name gives TYPE_1; otherwise a non-empty short name gives
            // TYPE_2, and a device with neither name falls back to TYPE_1.
            if (isUTFName){
                oximeterType = Constants.OXIMETER_TYPE_1
            }else{
                oximeterType = if (isGBKName){
                    Constants.OXIMETER_TYPE_2
                }else{
                    Constants.OXIMETER_TYPE_1
                }
            }

        }else if(deviceMirror.bluetoothLeDevice.name==Constants.HANDNAME){//手环
            Constants.mMode=Constants.HAND_MODE
        }else if (deviceMirror.bluetoothLeDevice.name.contains(Constants.BJFINGERNAME)){
            Constants.mMode=Constants.BJFINGER_MODE
        }

        // Notification setup runs 300 ms after the connection succeeds, on an io thread, and
        // branches on the Constants.mMode value chosen above.
        Observable.timer(300,TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io()).subscribe(object : Consumer<Long>{
            override fun accept(t: Long?) {
                if(Constants.mMode==Constants.FINGER_MODE){
                    Log.d(TAG,"fingertFNNod")
                    if (oximeterType == Constants.OXIMETER_TYPE_1 ){
                        BleHelpUtils.bleNotifyFingerMode(deviceMirror, BleHelpUtils.FINGER_SERVICE_UUID, BleHelpUtils.FINGER_CHAR_UUID)
                    } else if (oximeterType == Constants.OXIMETER_TYPE_2){
                        BleHelpUtils.bleNotifyFingerMode(deviceMirror, BleHelpUtils.FINGER_SERVICE_UUID, BleHelpUtils.FINGER_CHAR_UUID_2)
                    }
                }else if(Constants.mMode==Constants.HAND_MODE){
                    BleHelpUtils.bleHandMode(deviceMirror, BleHelpUtils.HAND_SERVICE_UUID, BleHelpUtils.HAND_CHAR_UUID)
                }else if (Constants.mMode==Constants.BJFINGER_MODE){
                    BleHelpUtils.bleNotifyBJFingerMode(deviceMirror, BleHelpUtils.BJFINGER_SERVICE_UUID, BleHelpUtils.BJFINGER_CHAR_UUID)
                }
            }
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        // An empty MAC ends the reconnect loop in toconnect.
        mac = ""
        ViseBle.getInstance().disconnect()
    }
    inner class BleBinder : Binder() {
        /**
         * Returns the outer service itself, so a bound client calls its public write and read
         * methods directly.
         */
        fun getService(): BleService = this@BleService
    }
    /**
     * 蓝牙连接状态
     */
    private fun sendBleConn(conn: Boolean) {
        // The global flag lets other code read the current state, while the event notifies
        // subscribers of each change.
        Constants.isbleconn = conn
        EventBus.getDefault().post(BleConnEvent(conn))
    }

    /**
     * 同步手环时间
     */
    fun writehanddate(deviceMirror: DeviceMirror) {
        // Writes the bytes from AppUtils.getByteDates to the band's time characteristic, using the
        // mirror passed in rather than the stored one.
        BleHelpUtils.bleWriteData(deviceMirror,AppUtils.getByteDates(),
                BleHelpUtils.HAND_SERVICE_UUID, BleHelpUtils.HAND_TIME_UUID)
    }

    /**
     * 向阈值特征写入时间
     */
    fun writedate(deviceMirror: DeviceMirror){
        BleHelpUtils.bleWriteData(deviceMirror,AppUtils.getByteDates(),
                BleHelpUtils.THRESHOLD_SERVICE_UUID, BleHelpUtils.THRESHOLD_CHAR_UUID)
    }

    fun writetreshold(){
        if (mdeviceMirror==null){
            return
        }
        var bytes = ByteArray(6)
        bytes[0] = 0xff.toByte()
        bytes[1] = 0x01
        bytes[2] =80
        bytes[3] = 50
        bytes[4] = 100
        bytes[5] = 200.toByte()
        var resultBytes = ByteArray(7)
        resultBytes[0] = bytes[0]
        resultBytes[1] = bytes[1]
        resultBytes[2] = bytes[2]
        resultBytes[3] = bytes[3]
        resultBytes[4] = bytes[4]
        resultBytes[5] = bytes[5]
        // bytes.sum() adds signed values, so 0xff counts as -1 and 200 as -56; the total of 174 is
        // kept by the mask and stored as 0xAE.
        resultBytes[6] = (bytes.sum() and 0xFF).toByte()//校验和
        // The six bytes plus the checksum go to the same threshold characteristic that writedate
        // and readtreshold use.
        BleHelpUtils.bleWriteData(mdeviceMirror!!,resultBytes,
                BleHelpUtils.THRESHOLD_SERVICE_UUID, BleHelpUtils.THRESHOLD_CHAR_UUID)
    }
    fun readtreshold(){
        if (mdeviceMirror==null){
            return
        }
        BleHelpUtils.bleReadData(mdeviceMirror!!, BleHelpUtils.THRESHOLD_SERVICE_UUID, BleHelpUtils.THRESHOLD_CHAR_UUID)
    }
}
