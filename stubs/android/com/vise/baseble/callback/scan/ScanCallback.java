// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.callback.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

/** A legacy LE scan: results go to the IScanCallback and into a store; started and stopped through ViseBle. */
public class ScanCallback implements BluetoothAdapter.LeScanCallback {
    private final IScanCallback scanCallback;
    private final BluetoothLeDeviceStore store = new BluetoothLeDeviceStore();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean isScanning;
    private BluetoothAdapter adapter;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (isScanning) {
                isScanning = false;
                adapter.stopLeScan(ScanCallback.this);
                scanCallback.onScanTimeout();
            }
        }
    };

    public ScanCallback(IScanCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    public boolean isScanning() {
        return isScanning;
    }

    /** Starts scanning on adapter; timeoutMillis > 0 stops it after that long with onScanTimeout, -1 never. */
    public void startScan(BluetoothAdapter adapter, int timeoutMillis) {
        if (isScanning || adapter == null) {
            return;
        }
        this.adapter = adapter;
        isScanning = adapter.startLeScan(this);
        if (isScanning && timeoutMillis > 0) {
            handler.postDelayed(timeout, timeoutMillis);
        }
    }

    /** Stops a running scan and reports onScanFinish. */
    public void stopScan() {
        if (!isScanning) {
            return;
        }
        isScanning = false;
        handler.removeCallbacks(timeout);
        adapter.stopLeScan(this);
        scanCallback.onScanFinish(store);
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!isScanning || device == null) {
            return;
        }
        BluetoothLeDevice bluetoothLeDevice = new BluetoothLeDevice(device, rssi, scanRecord);
        store.addDevice(bluetoothLeDevice);
        scanCallback.onDeviceFound(bluetoothLeDevice);
    }
}
