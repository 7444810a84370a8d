/*
 * Groups three integers and a keyword string into one immutable value object.
 */
package net.norlavia.newgps.bean.request

data class ReqDevicePage(val type: Int, val size: Int, val number: Int, val keyword: String)
