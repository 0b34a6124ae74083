/*
 * Drives a ViseBle scan and reports to the caller through two lambda listeners: one for each found
 * device and one for scan state. getDeviceList starts a scan with a fresh callback, and stopScan
 * acts on the callback it stored. pauseScan is shared state read by ispause: false while devices
 * arrive, true after the scan finishes or times out.
 */
package com.evronia.bjmo.mvp.model

import android.util.Log
import com.vise.baseble.ViseBle
import com.vise.baseble.callback.scan.IScanCallback
import com.vise.baseble.callback.scan.ScanCallback
import com.vise.baseble.model.BluetoothLeDevice
import com.vise.baseble.model.BluetoothLeDeviceStore

class BleBindModel {
    lateinit var onScanListListener: (BluetoothLeDevice?) -> Unit
    lateinit var onScanStateListListener: (Boolean) -> Unit
    private var scanCallback: ScanCallback? = null
    private var pauseScan: Boolean = false
    private val TAG = "BleBindModel"
    fun ispause() = pauseScan

    fun getDeviceList() {
        // Each call creates a new callback and replaces scanCallback.
        scanCallback = ScanCallback(object : IScanCallback {
            override fun onDeviceFound(bluetoothLeDevice: BluetoothLeDevice?) {
                // A found device means scanning is still going, so the state listener receives
                // false each time.
                pauseScan = false
                // Both listeners are optional; the isInitialized checks skip unset ones instead of
                // throwing on a lateinit access.
                if (this@BleBindModel::onScanListListener.isInitialized)
                    onScanListListener.invoke(bluetoothLeDevice)
                if (this@BleBindModel::onScanStateListListener.isInitialized)
                    onScanStateListListener.invoke(pauseScan)
            }

            override fun onScanFinish(bluetoothLeDeviceStore: BluetoothLeDeviceStore?) {
                Log.d(TAG, "onScanFinish")
                pauseScan = true
                if (this@BleBindModel::onScanStateListListener.isInitialized)
                    onScanStateListListener.invoke(pauseScan)
            }

            override fun onScanTimeout() {
                // A timeout is reported the same way as a normal finish.
                pauseScan = true
                if (this@BleBindModel::onScanStateListListener.isInitialized)
                    onScanStateListListener.invoke(pauseScan)
            }
        })
        ViseBle.getInstance().startScan(scanCallback)
    }

    fun stopScan() {
        // Stops only when a callback exists and reports that it is scanning. Clearing scanCallback
        // makes repeated calls do nothing. If it is not scanning, scanCallback is kept.
        scanCallback?.isScanning?.let {
            if (it) {
                ViseBle.getInstance().stopScan(scanCallback)
                scanCallback = null
            }
        }
    }

}
