// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.common;

public enum BleExceptionCode {
    CONNECT_ERR,
    GATT_ERR,
    TIMEOUT
}
