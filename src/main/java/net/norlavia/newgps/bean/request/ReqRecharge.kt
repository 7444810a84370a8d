/*
 * Pairs an integer rechargeId with an imei string as one immutable value.
 */
package net.norlavia.newgps.bean.request

data class ReqRecharge(val rechargeId: Int, val imei: String)
