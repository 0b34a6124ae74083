/*
 * Reads and writes single typed values in the SPO2_CONFIG preferences file, and commits each put
 * before returning.
 */
package com.evronia.bjmo.utils

import android.content.Context

/**
 * Device and user values in the app's one preferences file; put picks the setter by the value's
 * type, and get by the default's type.
 */
object SpUtils {
    const val DEVICE_MAC = "DEVICE_MAC"
    const val DEVICE_NAME = "DEVICE_NAME"
    const val DEVICE_MODE = "DEVICE_MODE"
    const val USER_CODE = "USER_CODE"
    private const val CONFIG_FILE_NAME = "SPO2_CONFIG"

    fun put(context: Context, key: String, value: Any) {
        val editor = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE).edit()
        // Anything that is not an Int, Boolean, Float or Long is stored as its toString, so a
        // Double or a String both come back only as strings.
        when (value) {
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.commit()
    }

    fun get(context: Context, key: String, default: Any): Any {
        val sp = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE)
        // The default must have the stored value's type: reading an Int key with a String default
        // makes getString throw a ClassCastException.
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Boolean -> sp.getBoolean(key, default)
            is Float -> sp.getFloat(key, default)
            is Long -> sp.getLong(key, default)
            else -> sp.getString(key, default.toString())!!
        }
    }
}
