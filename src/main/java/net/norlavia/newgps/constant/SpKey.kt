/*
 * Preference file name and keys; Cons reads USER_ID, TOKEN, USER_ACCOUN and USER_NAME through
 * these, and the device keys name the default selected device.
 */
package net.norlavia.newgps.constant

object SpKey {
    var SHARE_FILE_NAME = "NORLAVIA"
    var USER_NAME = "USER_NAME"//用户姓名
    var USER_ACCOUN = "USER_ACCOUN"//用户账号
    var USER_ID = "USER_ID"//用户Id
    val TOKEN = "TOKEN"//用户TOKEN

    val DEVICE_IMEI = "DEVICE_IMEI"//默认选择的设备IMEI
    val DEVICE_ID = "DEVICE_ID"//默认选择的设备ID
    val DEVICE_NAME = "DEVICE_NAME"//默认选择的设备名称
    val DEVICE_HEAD = "DEVICE_HEAD"//默认选择的设备头像
    val KAIFA = "KAIFA"
    val SCREEN_ON = "SCREEN_ON"//屏幕常亮
    val AUTO_DOWN_OFFLINE_MAP = "AUTO_DOWN_OFFLINE_MAP"
    val SD_2D = "SD_2D"
    val BB = "BB"
    val SLMS = "SLMS"
    val GUIDE = "GUIDE"//引导
}
