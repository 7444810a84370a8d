/*
 * Tracks one device on the map by asking the server for its last location as soon as the screen is
 * created and then every 10 seconds. Each successful reply redraws the device marker and ripple,
 * links the device to the phone's fix with a line, and fills the info panel. devicePoint holds the
 * latest reply and is read by the navigation dialog, the camera buttons and phone-location
 * updates, which all do nothing until the first reply arrives. isMoveBounds makes the first line
 * fit both points on screen, and allowRef limits manual refreshes to one per 10-second countdown.
 */
package net.norlavia.newgps.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng

import io.reactivex.functions.Consumer

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_track.*

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.other.PointD
import net.norlavia.newgps.bean.other.Ripple
import net.norlavia.newgps.bean.request.ReqImei
import net.norlavia.newgps.bean.response.LastLocation
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.isVisible
import net.norlavia.newgps.utils.showToast
import net.norlavia.newgps.utils.toGoneOrToVisible
import net.norlavia.newgps.utils.toVisible
import net.norlavia.newgps.utils.MapUtils
import net.norlavia.newgps.view.BatteryView
import net.norlavia.newgps.view.MyDialog

class TrackActivity : BaseMapActivity() {
    /**
     * lateinit: it is assigned in create, and every handler in setListener that reads it needs
     * that to have run first, or Kotlin throws on access.
     */
    private lateinit var navModeSelView: View //导航选择View
    private lateinit var navModeSelDialog: MyDialog //导航选择对话框

    /**
     * Must be set before the polling timer starts, because the first tick runs with no delay and
     * reads it.
     */
    private var imei: String = ""
    private var getDeviceLocationTimer: Timer? = null

    private var ripple: Ripple? = null

    override fun setChildLayout(): Int {
        return R.layout.activity_track
    }

    override fun setListener() {
        iv_back.setOnClickListener { finish() }
        iv_move_to_phone_location.setOnClickListener {
            currentPoint?.let {
                // Uses the point's WGS fields, while the device button below pans with the plain
                // lat/lng fields.
                moveCamera(it.latWgs, it.lngWgs)
            }
        }
        ll_all_info.setOnClickListener {
            ll_detailed_info.toGoneOrToVisible()    //详细信息开关
            // Reads the visibility after the toggle, so the label offers the opposite action.
            tv_open_more.text = if (ll_detailed_info.isVisible()) {
                getString(R.string.close_more)
            } else {
                getString(R.string.open_more)
            }

        }
        tv_open_more.setOnClickListener {
            ll_detailed_info.toGoneOrToVisible()    //详细信息开关
        }

        /*选择地图*/
        tv_nav.setOnClickListener {
            navModeSelDialog.show()
        }
        // Each of the four map entries closes the dialog and passes the device's WGS coordinates,
        // an empty string and an app package name to MapUtils.openMapNav. Nothing opens if no
        // location has arrived yet.
        navModeSelView.findViewById<TextView>(R.id.tv_tx_map).setOnClickListener {
            navModeSelDialog.dismiss()
            devicePoint?.let { p ->
                MapUtils.openMapNav(
                    activity,
                    p.latWgs,
                    p.lngWgs,
                    "",
                    "com.tencent.map"
                )
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_gd_map).setOnClickListener {
            navModeSelDialog.dismiss()
            devicePoint?.let { p ->
                MapUtils.openMapNav(
                    activity,
                    p.latWgs,
                    p.lngWgs,
                    "",
                    "com.autonavi.minimap"
                )
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_google_map)
            .setOnClickListener {
                navModeSelDialog.dismiss()
                devicePoint?.let { p ->
                    MapUtils.openMapNav(
                        activity,
                        p.latWgs,
                        p.lngWgs,
                        "",
                        "com.google.android.apps.maps"
                    )
                }
            }
        navModeSelView.findViewById<TextView>(R.id.tv_bd_map).setOnClickListener {
            navModeSelDialog.dismiss()
            devicePoint?.let { p ->
                MapUtils.openMapNav(
                    activity,
                    p.latWgs,
                    p.lngWgs,
                    "",
                    "com.baidu.BaiduMap"
                )
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            navModeSelDialog.dismiss()
        }

        //地图手动定位到设备位置
        rl_move_to_device_location.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                devicePoint?.let { d ->
                    if (Cons.currentSelDevice.imei.isNullOrEmpty()) {  //当前没选择设备
                        showToast(R.string.current_no_sel_device)
                        return
                    }
                    moveCamera(d.lat, d.lng)
                    // The camera still pans while a countdown runs; only the refresh request is
                    // held back.
                    if (!allowRef) {
                        return
                    }
                    refDeviceLocation(imei)
                    allowRef = false
                    iv_move_to_device_location.visibility = View.INVISIBLE
                    tv_count_down.visibility = View.VISIBLE
                    // Trace: the first tick at 0 ms shows "10" and leaves countDown at 9. The tick
                    // at about 10 s finds 0, turns refresh back on and restores the icon, then
                    // still shows "0". So the label counts from 10 to 0 over about ten seconds.
                    var countDown = 10 //10秒倒计时
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                if (countDown <= 0) {
                                    allowRef = true
                                    iv_move_to_device_location.visibility = View.VISIBLE
                                    tv_count_down.visibility = View.INVISIBLE
                                    // Cancelling the Timer ends its thread with this countdown.
                                    timer.cancel()
                                }
                                tv_count_down.text = "${countDown--}"
                            }
                        }
                    }, 0, 1000)
                }
            }
        })
    }

    /**
     * Set to false when a manual refresh starts and back to true only when its countdown reaches
     * zero.
     */
    var allowRef = true //允许刷新

    /*手动刷新设备定位*/
    fun refDeviceLocation(imei: String) {
        val params = HashMap<String, String>()
        params["imei"] = imei
        RetrofitHelper.create().refDeviceLocation(
            Cons.token,
            ApiHelper.request(params)
        ).compose(RxSchedulers.ioToMain()).subscribe(Consumer {

        }, Consumer {
            it.printStackTrace()
        })
    }

    override fun create(savedInstanceState: Bundle?) {
        super.create(savedInstanceState)
        // Must come before startGetDeviceLocationTimer, whose first tick sends this imei straight
        // away.
        imei = intent.getStringExtra(IntentKey.IMEI)
        startGetDeviceLocationTimer()   //启动获取设备定位任务
        move2MyLocation(false)    //移到本机定位点（不定位）
        iv_move_to_phone_location.toVisible()

        //导航窗口
        navModeSelView = View.inflate(activity, R.layout.dialog_nav_mode, null)

        navModeSelDialog = MyDialog(activity, navModeSelView)
    }

    //获取设备最后一次定位
    private fun getDeviceLastLocation(imei: String) {
        RetrofitHelper.create().getDeviceLastLocation(
            Cons.token,
            ApiHelper.request(ReqImei(imei))
        ).compose(RxSchedulers.ioToMain()).subscribe(Consumer {
            if (it.isSuccess) {
                // Clears the old markers, lines and ripple so that only the latest fix is shown.
                clearAllMarkers()
                clearTwoPolyline()
                ripple?.let { r -> removeRipple(r) }
                devicePoint = PointD(it.data.lat, it.data.lng)
                // Until a bounds fit has run in mAddPolyline, polling leaves the camera alone.
                // After that, each reply pans to the device.
                if (!isMoveBounds) {
                    moveCamera(devicePoint!!.lat, devicePoint!!.lng)
                }
                //添加设备定位点
                addMarkers(devicePoint!!.lat, devicePoint!!.lng)
                //脉冲动画
                ripple = when (it.data.type.toLowerCase()) {
                    "gps" -> addRipple(devicePoint!!.lat, devicePoint!!.lng, Color.RED, 30.0)
                    "lbs" -> addRipple(devicePoint!!.lat, devicePoint!!.lng, Color.RED, 200.0)
                    "wifi" -> addRipple(devicePoint!!.lat, devicePoint!!.lng, Color.RED, 50.0)
                    else -> addRipple(devicePoint!!.lat, devicePoint!!.lng, Color.RED, 200.0)
                }

                // The line and first bounds fit need a phone fix; without one, isMoveBounds stays
                // true.
                currentPoint?.let { cp ->
                    mAddPolyline(cp.lat, cp.lng, devicePoint!!.lat, devicePoint!!.lng)
                }
                setDeviceInfo(it.data)
            }
        }, Consumer { netError(it) })
    }

    private fun setDeviceInfo(data: LastLocation.DataBean) {
        ll_all_info.toVisible()
        tv_detailed_address.text = data.address //详细地址
        tv_location_time.text = data.date       //最后定位时间
        // Both the location-time and report-time labels show data.date.
        tv_report_time.text = data.date         //最后上报时间
        tv_speed.text = data.speed.toString()   //速度
        tv_location_mode.text = data.type       //位置方案gps,lbs,wifi
        tv_battery.text = "${data.electricity}%"//电量
        tv_haiba.text = String.format("%.6f", data.altitude) //海拔
        batteryView.setPower(data.electricity)  //电池控件

        // Coordinates are shown to six decimal places, read from devicePoint, which was set just
        // before this call.
        tv_lat.text = String.format("%.6f", devicePoint!!.lat)
        tv_lng.text = String.format("%.6f", devicePoint!!.lng)
    }

    /**
     * Null until the first successful reply. Later replies replace it.
     */
    private var devicePoint: PointD? = null

    /**
     * Starts true, so the first line drawn fits both ends on screen. After that the map is panned
     * only to the device.
     */
    var isMoveBounds: Boolean = true

    /**
     * The first pair is the phone's position and the second is the device's. The bounds are built
     * from the device plus a list holding the phone point, with a padding of 50. The old lines are
     * cleared first, so only one link is shown.
     */
    fun mAddPolyline(lat1: Double, lng1: Double, lat2: Double, lng2: Double) {
        clearTwoPolyline()
        if (isMoveBounds) {
            val list: MutableList<LatLng> = ArrayList()
            list.add(LatLng(lat1, lng1))
            val latLngBounds = getLatLngBounds(LatLng(lat2, lng2), list)
            aMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50))
            isMoveBounds = false
        }
        addPolyline(lat2, lng2, lat1, lng1)
    }

    /*启动获取设备定位任务*/
    private fun startGetDeviceLocationTimer() {
        // Polls with no initial delay and then every 10000 ms. The task calls
        // getDeviceLastLocation from the timer's own thread.
        getDeviceLocationTimer = Timer()
        getDeviceLocationTimer?.schedule(object : TimerTask() {
            override fun run() {
                getDeviceLastLocation(imei)
            }
        }, 0, 10000)
    }


    /*停止获取设备定位*/
    private fun stopGetDeviceLocationTimer() {
        // Cancelling stops future ticks; a request already sent can still complete.
        getDeviceLocationTimer?.cancel()
    }

    /**
     * Each new phone fix redraws the link to the last known device point. If no device point
     * exists yet, nothing is drawn.
     */
    override fun onLocationChange(lat: Double, lng: Double) {
        super.onLocationChange(lat, lng)
        devicePoint?.let {
            mAddPolyline(lat, lng, it.lat, it.lng)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Polling stops here, so no further requests start after the screen is gone.
        stopGetDeviceLocationTimer()
    }
}
