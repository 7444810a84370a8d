/*
 * Wraps a single imei string so it can be passed as its own object.
 */
package net.norlavia.newgps.bean.request

data class ReqImei(val imei: String)
