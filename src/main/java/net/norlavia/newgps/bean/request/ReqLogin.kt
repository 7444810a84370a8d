/*
 * Pairs a mobile string with an smsCode string; both fields are read-only.
 */
package net.norlavia.newgps.bean.request

data class ReqLogin(val mobile: String, val smsCode: String)
