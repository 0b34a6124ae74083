/*
 * Holds a nullable name, a required mac string and an Int type, all serializable together.
 */
package com.evronia.bjmo.mvp.model.bean

import java.io.Serializable

data class BleBindBean(val name: String?, val mac: String, val type: Int) : Serializable
