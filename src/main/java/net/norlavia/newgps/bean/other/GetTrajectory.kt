/*
 * Holds the parameters of a device track query; any field left unset stays an empty string, an
 * empty list or false.
 */
package net.norlavia.newgps.bean.other

/**
 * 轨迹查询参数，times are "yyyy-MM-dd HH:mm:ss"
 */
class GetTrajectory {
    var imei: String = ""
    var startTime: String = ""
    var endTime: String = ""
    var dataTypeList: List<Int> = arrayListOf()
    var rectify: Boolean = false
}
