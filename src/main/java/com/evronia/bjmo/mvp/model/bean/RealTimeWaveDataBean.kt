/*
 * Wraps one IntArray of ppgdata; data-class equality compares the array reference, not its
 * elements.
 */
package com.evronia.bjmo.mvp.model.bean

import java.io.Serializable

data class RealTimeWaveDataBean(val ppgdata: IntArray) : Serializable
