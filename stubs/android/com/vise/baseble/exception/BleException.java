// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.exception;

import com.vise.baseble.common.BleExceptionCode;

public class BleException extends Exception {
    private final BleExceptionCode code;

    public BleException(BleExceptionCode code, String description) {
        super(description);
        this.code = code;
    }

    public BleExceptionCode getCode() {
        return code;
    }
}
