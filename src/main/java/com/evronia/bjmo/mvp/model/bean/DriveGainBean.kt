/*
 * Pairs drive and gain strings with raw ppgdata bytes; equality compares the array reference, not
 * its contents.
 */
package com.evronia.bjmo.mvp.model.bean

import java.io.Serializable

data class DriveGainBean(val drive: String, val gain: String, val ppgdata: ByteArray) : Serializable
