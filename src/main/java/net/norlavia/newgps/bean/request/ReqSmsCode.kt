/*
 * Wraps a single mobile string; two instances are equal when their strings match.
 */
package net.norlavia.newgps.bean.request

data class ReqSmsCode(val mobile: String)
