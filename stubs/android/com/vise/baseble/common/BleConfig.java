// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.common;

/** Settings returned by ViseBle.config(); only scanTimeout is acted on (ms; -1 = scan until stopped). */
public class BleConfig {
    private static final BleConfig INSTANCE = new BleConfig();

    private volatile int scanTimeout = 20000;
    private int connectTimeout, scanRepeatInterval, operateTimeout, connectRetryCount,
            connectRetryInterval, operateRetryCount, maxConnectCount;

    public static BleConfig getInstance() {
        return INSTANCE;
    }

    public int getScanTimeout() {
        return scanTimeout;
    }

    public BleConfig setScanTimeout(int v) { scanTimeout = v; return this; }

    public BleConfig setConnectTimeout(int v) { connectTimeout = v; return this; }

    public BleConfig setScanRepeatInterval(int v) { scanRepeatInterval = v; return this; }

    public BleConfig setOperateTimeout(int v) { operateTimeout = v; return this; }

    public BleConfig setConnectRetryCount(int v) { connectRetryCount = v; return this; }

    public BleConfig setConnectRetryInterval(int v) { connectRetryInterval = v; return this; }

    public BleConfig setOperateRetryCount(int v) { operateRetryCount = v; return this; }

    public BleConfig setMaxConnectCount(int v) { maxConnectCount = v; return this; }
}
