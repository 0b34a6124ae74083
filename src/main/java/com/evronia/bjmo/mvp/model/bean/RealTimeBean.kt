/*
 * Carries two raw byte arrays; the generated equals and hashCode use array identity, not contents.
 */
package com.evronia.bjmo.mvp.model.bean

import java.io.Serializable

data class RealTimeBean(val ppgdata: ByteArray, val rpdata: ByteArray) : Serializable
