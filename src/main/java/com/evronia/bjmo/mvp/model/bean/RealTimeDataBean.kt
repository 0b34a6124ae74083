/*
 * Holds four nullable Int readings, so any one may be absent, and works with standard Java
 * serialization.
 */
package com.evronia.bjmo.mvp.model.bean

import java.io.Serializable

data class RealTimeDataBean(val pr: Int?, val spo: Int?, val pi: Int?, val rp: Int?) : Serializable
