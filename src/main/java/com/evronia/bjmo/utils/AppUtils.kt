/*
 * Builds a six-byte timestamp from the device clock.
 */
package com.evronia.bjmo.utils

import java.util.Calendar

object AppUtils {
    /**
     * Now as [year - 2000, month 1-12, day, hour, minute, second].
     */
    fun getByteDates(): ByteArray {
        // One Calendar read, so all six fields come from the same moment.
        val c = Calendar.getInstance()
        return byteArrayOf(
            (c.get(Calendar.YEAR) - 2000).toByte(), (c.get(Calendar.MONTH) + 1).toByte(),
            c.get(Calendar.DAY_OF_MONTH).toByte(), c.get(Calendar.HOUR_OF_DAY).toByte(),
            c.get(Calendar.MINUTE).toByte(), c.get(Calendar.SECOND).toByte()
        )
    }
}
