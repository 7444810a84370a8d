/*
 * Wraps one integer eventId in a data class that compares by value.
 */
package net.norlavia.newgps.bean.request

data class ReqMsg(val eventId: Int)
