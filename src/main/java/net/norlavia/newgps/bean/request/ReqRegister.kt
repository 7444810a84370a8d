/*
 * Holds mobile, smsCode and password strings, and compares instances by value.
 */
package net.norlavia.newgps.bean.request

data class ReqRegister(val mobile: String, val smsCode: String, val password: String)
