// Stand-in for the BLE library (not served by any registry): a small working layer on android.bluetooth.
package com.vise.baseble.utils;

public class HexUtil {
    /** Reads length bytes from offset as an unsigned number, least significant byte first if littleEndian. */
    public static long byteToLong(byte[] bytes, int offset, int length, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            int b = bytes[offset + (littleEndian ? length - 1 - i : i)] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }
}
