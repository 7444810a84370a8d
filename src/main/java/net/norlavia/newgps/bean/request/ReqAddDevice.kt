/*
 * Holds an imei and a name as one immutable value with generated equality.
 */
package net.norlavia.newgps.bean.request

data class ReqAddDevice(val imei: String, val name: String)
