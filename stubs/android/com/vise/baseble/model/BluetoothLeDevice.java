// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.model;

import android.bluetooth.BluetoothDevice;

/** One scan result: the device and the names advertised in its scan record. */
public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final AdRecordStore adRecordStore;
    private final String name;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.adRecordStore = new AdRecordStore(scanRecord);
        String n = null;
        try {
            n = device.getName();
        } catch (SecurityException ignored) { // no BLUETOOTH_CONNECT permission
        }
        AdRecordStore r = adRecordStore;
        this.name = n != null && !n.isEmpty() ? n : r.mLocalNameComplete.isEmpty() ? r.mLocalNameShort : r.mLocalNameComplete;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return name;
    }

    public AdRecordStore getAdRecordStore() {
        return adRecordStore;
    }
}
