/*
 * Bundles imei, mobile and an integer type into one immutable value object.
 */
package net.norlavia.newgps.bean.request

data class ReqCall(val imei: String, val mobile: String, val type: Int)
