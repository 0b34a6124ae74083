// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Devices seen during one scan, by address (the latest result wins). */
public class BluetoothLeDeviceStore {
    private final Map<String, BluetoothLeDevice> deviceMap = new ConcurrentHashMap<>();

    public void addDevice(BluetoothLeDevice device) {
        if (device != null && device.getAddress() != null) {
            deviceMap.put(device.getAddress(), device);
        }
    }
}
