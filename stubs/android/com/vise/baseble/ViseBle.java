// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import com.vise.baseble.callback.IConnectCallback;
import com.vise.baseble.callback.scan.IScanCallback;
import com.vise.baseble.callback.scan.ScanCallback;
import com.vise.baseble.common.BleConfig;
import com.vise.baseble.common.BleExceptionCode;
import com.vise.baseble.core.DeviceMirror;
import com.vise.baseble.exception.BleException;
import com.vise.baseble.model.BluetoothLeDevice;
import com.vise.baseble.model.BluetoothLeDeviceStore;

/** Entry point: scanning, connecting by MAC (scan first, then connectGatt) and one current connection. */
public class ViseBle {
    private static final ViseBle INSTANCE = new ViseBle();

    private volatile Context context;
    private volatile BluetoothManager bluetoothManager;
    private volatile BluetoothAdapter bluetoothAdapter;
    private volatile ScanCallback connectScan;
    private volatile DeviceMirror deviceMirror;

    public static ViseBle getInstance() {
        return INSTANCE;
    }

    public static BleConfig config() {
        return BleConfig.getInstance();
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    public void startScan(ScanCallback scanCallback) {
        if (scanCallback != null) {
            scanCallback.startScan(bluetoothAdapter, config().getScanTimeout());
        }
    }

    public void stopScan(ScanCallback scanCallback) {
        if (scanCallback != null) {
            scanCallback.stopScan();
        }
    }

    /** Scans until the device with this MAC is seen, then connects to it. */
    public void connectByMac(final String mac, final IConnectCallback connectCallback) {
        if (mac == null || connectCallback == null) {
            return;
        }
        stopScan(connectScan);
        final ScanCallback scan = new ScanCallback(new IScanCallback() {
            @Override
            public void onDeviceFound(BluetoothLeDevice bluetoothLeDevice) {
                if (mac.equalsIgnoreCase(bluetoothLeDevice.getAddress())) {
                    stopScan(connectScan);
                    connectScan = null;
                    // Only the latest connection is tracked, because deviceMirror is overwritten
                    // on each connect. The library instead keeps connected devices in a pool
                    // bounded by its max connect count.
                    DeviceMirror mirror = new DeviceMirror(bluetoothLeDevice, connectCallback);
                    deviceMirror = mirror;
                    mirror.connect(context);
                }
            }

            @Override
            public void onScanFinish(BluetoothLeDeviceStore bluetoothLeDeviceStore) {
            }

            @Override
            public void onScanTimeout() {
                connectScan = null;
                connectCallback.onConnectFailure(new BleException(BleExceptionCode.TIMEOUT, "device " + mac + " not found"));
            }
        });
        connectScan = scan;
        startScan(scan);
    }

    /** Stops a pending connect scan and disconnects/closes the current connection. */
    public void disconnect() {
        stopScan(connectScan);
        connectScan = null;
        DeviceMirror mirror = deviceMirror;
        if (mirror != null) {
            mirror.disconnect();
        }
    }

    /** disconnect() and forget the connection. */
    public void clear() {
        disconnect();
        DeviceMirror mirror = deviceMirror;
        if (mirror != null) {
            mirror.clear();
        }
        deviceMirror = null;
    }
}
