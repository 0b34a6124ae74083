/*
 * Data class wrapping one boolean flag; equality and copy come from that single field.
 */
package com.evronia.bjmo.event

data class BleConnEvent(val b: Boolean)
