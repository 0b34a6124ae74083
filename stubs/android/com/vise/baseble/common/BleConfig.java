// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.common;

/**
 * Settings returned by ViseBle.config(); only scanTimeout is acted on (ms; -1 = scan until stopped),
 * the other settings are taken and ignored: one connection, no retries of its own.
 */
public class BleConfig {
    private static final BleConfig INSTANCE = new BleConfig();

    private volatile int scanTimeout = 20000;

    public static BleConfig getInstance() {
        return INSTANCE;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public BleConfig setScanTimeout(int v) { scanTimeout = v; return this; }

    public BleConfig setConnectTimeout(int v) { return this; }

    public BleConfig setScanRepeatInterval(int v) { return this; }

    public BleConfig setOperateTimeout(int v) { return this; }

    public BleConfig setConnectRetryCount(int v) { return this; }

    public BleConfig setConnectRetryInterval(int v) { return this; }

    public BleConfig setOperateRetryCount(int v) { return this; }

    public BleConfig setMaxConnectCount(int v) { return this; }
}
