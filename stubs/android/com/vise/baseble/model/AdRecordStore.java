// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.model;

import java.nio.charset.Charset;

/** Local names parsed from the AD structures of a scan record; "" when absent. */
public class AdRecordStore {
    public String mLocalNameComplete = "";
    public String mLocalNameShort = "";

    public AdRecordStore(byte[] scanRecord) {
        if (scanRecord == null) {
            return;
        }
        int i = 0;
        while (i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xff;
            if (length == 0) {
                break;
            }
            int type = scanRecord[i + 1] & 0xff;
            int start = i + 2;
            int end = Math.min(i + 1 + length, scanRecord.length);
            if (end > start && (type == 0x08 || type == 0x09)) {
                String name = new String(scanRecord, start, end - start, Charset.forName("UTF-8"));
                if (type == 0x09) {
                    mLocalNameComplete = name;
                } else {
                    mLocalNameShort = name;
                }
            }
            i += length + 1;
        }
    }
}
