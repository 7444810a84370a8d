/*
 * Holds the process-wide user session and selected device, filling the user values from shared
 * preferences and the device from the local device database when they are read while empty. The
 * user id is reread on every access, while token, account and name are cached once non-empty. The
 * selected device row is keyed by the hash of userAccount, so setCurrentDevice and the
 * currentSelDevice getter must see the same account. updateCurrentDevice persists in-place edits
 * to that object, and push setup and map choice sit alongside.
 */
package net.norlavia.newgps.constant

import android.content.Context

import cn.jpush.android.api.JPushInterface

import net.norlavia.newgps.App
import net.norlavia.newgps.bean.other.Device
import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.utils.getBooleanByShared
import net.norlavia.newgps.utils.getIntByShared
import net.norlavia.newgps.utils.getStringByShared
import net.norlavia.newgps.utils.isNull
import net.norlavia.newgps.utils.loge

object Cons {

    var MAP_MODE = 1

    var userId = 0//用户Id
        get() {
            // Reads preferences on every get, so an assigned value lasts only until the next read
            // and a value newly saved under SpKey.USER_ID shows at once.
            field = App.getInstance().getIntByShared(SpKey.USER_ID)
            return field
        }

    var token: String = ""//用户TOKEN
        get() {
            // Once non-empty, the cached token is returned without rereading preferences, so a
            // newly stored token also needs this property set.
            if (field.isEmpty())
                field = App.getInstance().getStringByShared(SpKey.TOKEN)
            return field
        }

    var userAccount: String = ""//用户账号
        get() {
            if (field.isEmpty())
                field = App.getInstance().getStringByShared(SpKey.USER_ACCOUN)
            return field
        }

    var userName: String = ""//用户姓名
        get() {
            if (field.isEmpty())
                field = App.getInstance().getStringByShared(SpKey.USER_NAME)
            return field
        }

    var currentSelDevice: Device = Device()//用户所选择设备
        get() {
            // Loads only while no IMEI is held; the row id is the account's hashCode, so a
            // different userAccount gives a different id and a different saved device.
            if (field.imei.isNullOrEmpty()) {
                val device = App.getInstance()
                    .daoSession.deviceDao
                    .load(userAccount.hashCode().toLong())
                // With no saved row, the empty Device stays and the lookup repeats on the next
                // read.
                if (!device.isNull())
                    field = device
            }
            return field
        }

    fun setCurrentDevice(device: DeviceListBean.DataBean.DataListBean) {
        if (!device.imei.isNullOrEmpty()) {
            // Copies into the existing object and stores it under the account-hash id, the same id
            // the getter loads.
            currentSelDevice.imei = device.imei
            currentSelDevice.id = userAccount.hashCode().toLong()
            currentSelDevice.babyName = device.babyName
            currentSelDevice.babyAvatar = device.babyAvatar
            App.getInstance()
                .daoSession.deviceDao
                .insertOrReplace(currentSelDevice)
        } else {
            // A blank IMEI clears the selection by deleting every saved device and resetting to an
            // empty Device.
            App.getInstance()
                .daoSession.deviceDao
                .deleteAll()
            currentSelDevice = Device()
        }

    }

    fun updateCurrentDevice() {
        App.getInstance()
            .daoSession.deviceDao
            .insertOrReplace(currentSelDevice)
    }

    fun initPush(context: Context, userId: Int) {
        // Skips setup when the boolean saved under the user id string is true; the user id is also
        // passed as setAlias's sequence number.
        if (!context.getBooleanByShared(userId.toString())) {
            loge(this, "initPush")
            JPushInterface.init(context)
            JPushInterface.setAlias(context, userId, "push_$userId")
        }
    }

    //删除推送设置
    fun deletePush(context: Context, userId: Int) {
        JPushInterface.deleteAlias(context, userId)
    }

    fun isGaoDeMap(): Boolean {
        return mapType == MapType.GAODE
    }

    /**
     * Read by isGaoDeMap; starts as GAODE.
     */
    var mapType = MapType.GAODE

    //地图切换功能
    enum class MapType {
        GOOGLE,
        GAODE
    }


    var WX_APPID = "YOUR_WX_APPID"
}
