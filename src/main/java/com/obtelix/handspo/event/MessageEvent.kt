/*
 * Immutable data class wrapping one string message, with value equality.
 */
package com.obtelix.handspo.event

data class MessageEvent(val message:String)
