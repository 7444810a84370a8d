/*
 * Codes selecting all, online or offline devices in requests, plus a page size of 20.
 */
package net.norlavia.newgps.constant

object NetReqType {
    //网络请求类型
    val TYPE_ALL_DEVICE_LINE_STATUS = 0
    val TYPE_ONLINE_DEVICE_LINE_STATUS = 1
    val TYPE_OFFLINE_DEVICE_LINE_STATUS = 2
    //网络请求类型_END

    val PATE_SIZE = 20
}
