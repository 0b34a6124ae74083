/*
 * Wraps a single ByteArray named b; copy() shares that same array rather than duplicating it.
 */
package com.evronia.bjmo.mvp.model.bean

import java.io.Serializable

data class ThresholdData(val b: ByteArray) : Serializable
