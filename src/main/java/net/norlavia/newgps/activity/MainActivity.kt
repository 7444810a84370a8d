/*
 * Main screen of the tracker: it shows the selected device on the map, keeps its info panel
 * current, lists the user's devices with paging and search, and opens the feature screens. create
 * builds the views, registers with EventBus and starts a 10-second timer that fetches the last
 * location of currentSelDevice. onResume reloads page 1 of the device list, the unread-message
 * badge and the current device. getAllDevice selects the first device when none is current, and
 * updateCurrentDevice leads to getDeviceLastLocation, which redraws the marker, ripple, camera and
 * info panel. State is shared through Cons (currentSelDevice, token, mapType, MAP_MODE) and
 * through page, keyword, totalItem and datas, which the list callbacks read and change.
 */
package net.norlavia.newgps.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.google.android.libraries.maps.GoogleMap
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main.*

import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterMainDevice
import net.norlavia.newgps.bean.other.Device
import net.norlavia.newgps.bean.other.PointD
import net.norlavia.newgps.bean.other.Ripple
import net.norlavia.newgps.bean.request.ReqDevicePage
import net.norlavia.newgps.bean.request.ReqImei
import net.norlavia.newgps.bean.response.DeviceListBean.DataBean.DataListBean
import net.norlavia.newgps.bean.response.LastLocation.DataBean
import net.norlavia.newgps.constant.Cons.MAP_MODE
import net.norlavia.newgps.constant.Cons.MapType
import net.norlavia.newgps.constant.Cons.currentSelDevice
import net.norlavia.newgps.constant.Cons.isGaoDeMap
import net.norlavia.newgps.constant.Cons.mapType
import net.norlavia.newgps.constant.Cons.token
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.constant.NetReqType
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.getBooleanByShared
import net.norlavia.newgps.utils.putBooleanToShared
import net.norlavia.newgps.utils.showToast
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.loadCircleImg
import net.norlavia.newgps.utils.toGone
import net.norlavia.newgps.utils.toVisible
import net.norlavia.newgps.utils.toGoneOrToVisible
import net.norlavia.newgps.utils.isVisible
import net.norlavia.newgps.utils.LatlngFormat
import net.norlavia.newgps.utils.MapUtils
import net.norlavia.newgps.view.MyDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 首页
 */
class MainActivity : BaseMapActivity(), GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Layout that the base activity inflates as this screen's content; the synthetic view
     * references used throughout (rv_device, iv_guide, ll_map_menu …) resolve against it.
     */
    override fun setChildLayout(): Int {
        return R.layout.activity_main
    }

    /**
     * Ripple currently drawn around the device marker, kept so that the next location result can
     * remove it before drawing a new one.
     */
    private var ripple: Ripple? = null
    /**
     * Which guide image is showing: 0 means guide1, 1 means guide2, 2 means guide3; a tap at 2
     * hides the guide and resets this to 0.
     */
    private var guideStep: Int = 0
    /**
     * Bottom dialog for picking a navigation app; built in create from navModeSelView, whose
     * buttons setListener wires by id.
     */
    private lateinit var navModeSelDialog: MyDialog
    private lateinit var navModeSelView: View
    /**
     * Last device position from getDeviceLastLocation; null until the first successful result, and
     * until then the move-to-device and navigation actions do nothing and street view only shows a
     * toast.
     */
    var devicePoint: PointD? = null
    /**
     * Set when the screen was opened from a notification, in which case the message list is opened
     * straight away.
     */
    private var isNotify = false
    /**
     * Polling timer for the device location, started in create and cancelled in onDestroy.
     */
    private var getDeviceLocationTimer: Timer? = null

    override fun create(savedInstanceState: Bundle?) {
        super.create(savedInstanceState)
        // The map-provider radio group is hidden, but its buttons are still checked to match the
        // active provider.
        rg_map_type_sel.toGone()
        if (isGaoDeMap()) {
            rb_map_gaode.isChecked = true
        } else {
            rb_map_google.isChecked = true
        }
        isNotify = intent.getBooleanExtra(IntentKey.IS_NOTIFY_OPEN_MSG, false)
        if (isNotify) {
            startActivity(MsgActivity::class.java)
        }
        // Registration lets updateCurrentDevice receive posted Device events; it is paired with
        // the unregister in onDestroy.
        EventBus.getDefault().register(this)
        navModeSelView = View.inflate(activity, R.layout.dialog_nav_mode, null)
        navModeSelDialog = MyDialog(activity, navModeSelView)
        // The adapter is bound to datas, the same list getAllDevice fills, so notifyDataSetChanged
        // shows its current contents.
        setRecycleViewData(rv_device, AdapterMainDevice(R.layout.item_main_device, datas))
        move2MyLocation(false)
        isAddMyLocation = false
        // Any ripple already drawn for the phone's own position is removed, so the device ripple
        // is the only one this screen adds.
        myLocationRipple?.let { removeRipple(it) }
        // The first tick runs with no delay, so a location request goes out at once if a device is
        // already selected.
        startGetDeviceLocationTimer()
        guide()
    }

    //新手引导
    private fun guide() {
        // The guide stays hidden once the user has tapped through all three images, which stores
        // true under SpKey.GUIDE; iv_show_guide clears that flag to show it again.
        if (getBooleanByShared(SpKey.GUIDE)) {
            iv_guide.toGone()
        } else {
            iv_guide.toVisible()
            iv_guide.setImageResource(R.mipmap.guide1)
        }
    }

    /**
     * Turns off the built-in my-location layer on whichever map instance is non-null.
     */
    override fun onMapLoadOk(aMap: AMap?, gMap: GoogleMap?) {
        super.onMapLoadOk(aMap, gMap)
        aMap?.setMyLocationEnabled(false)
        gMap?.setMyLocationEnabled(false)
    }

    /**
     * 定位改变
     */
    private var checkOfflineMap = true
    /**
     * Only the first location fix is reverse-geocoded (AMap geocoder, 200 radius) to learn the
     * city for offline maps. The flag is cleared before the result comes back, so a failed lookup
     * is not retried in this activity instance.
     */
    override fun onLocationChange(lat: Double, lng: Double) {
        super.onLocationChange(lat, lng)
        if (checkOfflineMap) {
            val geocodeSearch = GeocodeSearch(this)
            geocodeSearch.setOnGeocodeSearchListener(this)
            val latLonPoint = LatLonPoint(lat, lng)
            val query = RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP)
            geocodeSearch.getFromLocationAsyn(query)
            checkOfflineMap = false
        }
    }

    /**
     * Forward geocoding is not used; this empty body only satisfies the listener interface.
     */
    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

    }

    /**
     * On success the offline map city is updated from the result's city; any other code is
     * ignored, and nothing happens while amapManager is null.
     */
    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
        when (rCode) {
            AMapException.CODE_AMAP_SUCCESS -> amapManager?.updateOfflineCityByName(regeocodeResult!!.regeocodeAddress.city)
        }
    }

    /**
     * Runs on every return to this screen: the list restarts at page 1 so changes made elsewhere
     * show up, the unread badge is refreshed, and the current device is redrawn, which also
     * requests its location.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        getAllDevice()
        unreadMsgCount()
        updateCurrentDevice(currentSelDevice)
    }

    override fun setListener() {

        // Clears the "guide seen" flag and shows guide1 again.
        iv_show_guide.setOnClickListener {
            putBooleanToShared(SpKey.GUIDE, false)
            guide()
        }

        /**
         * 新手引导
         */
        iv_guide.setOnClickListener {
            // Each tap moves the guide one image forward; after guide3 it hides, resets the step
            // and stores that the guide was seen.
            when (guideStep) {
                0 -> {
                    iv_guide.setImageResource(R.mipmap.guide2)
                    guideStep++
                }
                1 -> {
                    iv_guide.setImageResource(R.mipmap.guide3)
                    guideStep++
                }
                2 -> {
                    iv_guide.toGone()
                    guideStep = 0
                    putBooleanToShared(SpKey.GUIDE, true)
                }
            }
        }

        /**
         * 个人中心
         */
        iv_device_head.setOnClickListener {
            startActivity(UserCenterActivity::class.java)
        }

        /**
         * 通话
         */
        tv_call.setOnClickListener {
            // Calling needs a selected device; without one only a toast is shown.
            if (isNotHaveCurrentDevice()) {
                showToast(R.string.current_no_sel_device)
                return@setOnClickListener
            }
            startActivity(CallActivity::class.java)
        }

        /**
         * 周围声音
         */
        tv_sound.setOnClickListener {
            // Storage permissions are requested first. A denial does nothing, and the device check
            // runs only after the permissions are granted.
            RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        if (isNotHaveCurrentDevice()) {
                            showToast(R.string.current_no_sel_device)
                            return@subscribe
                        }
                        val intent = Intent(activity, SoundActivity::class.java)
                        intent.putExtra(IntentKey.IMEI, currentSelDevice.imei)
                        startActivity(intent)
                    }
                }
        }

        /**
         * 消息
         */
        tv_msg.setOnClickListener {
            startActivity(MsgActivity::class.java)
        }
        // Tapping the unread banner swaps it back for the plain message button and opens the
        // message list.
        ll_unread.setOnClickListener {
            tv_msg.toVisible()
            ll_unread.toGone()
            startActivity(MsgActivity::class.java)
        }

        /**
         * 地图设置
         */
        tv_map_setting.setOnClickListener {
            startActivity(MapSettingActivity::class.java)
        }
        // Closing the banner only hides it; the badge comes back on the next unreadMsgCount with a
        // positive count.
        iv_close_unread.setOnClickListener {
            tv_msg.toVisible()
            ll_unread.toGone()
        }

        /**
         * 运动轨迹
         */
        rl_trajectory.setOnClickListener {
            // Trajectory, settings and history all require a selected device's IMEI, which is
            // passed on in the intent.
            if (currentSelDevice.imei.isNullOrEmpty()) {
                showToast(R.string.current_no_sel_device)
                return@setOnClickListener
            } else {
                val intent = Intent(activity, TrajectoryActivity::class.java)
                intent.putExtra(IntentKey.IMEI, currentSelDevice.imei)
                startActivity(intent)
            }
        }

        /**
         * 二维码扫描
         */
        iv_qr_code_scanner.setOnClickListener {
            RxPermissions(this)
                .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        startActivity(QrCodeScannerActivity::class.java)
                    }
                }
        }

        /**
         * 设置
         */
        re_setting.setOnClickListener {
            if (currentSelDevice.imei.isNullOrEmpty()) {
                showToast(R.string.current_no_sel_device)
                return@setOnClickListener
            } else {
                val intent = Intent(activity, DeviceSettingActivity::class.java)
                intent.putExtra(IntentKey.IMEI, currentSelDevice.imei)
                startActivity(intent)
            }
        }


        /**
         * 显示设备列表
         */
        tv_device_name.setOnClickListener {
            ll_device_list.toVisible()
        }
        tv_cancel.setOnClickListener {
            ll_device_list.toGone()
        }

        // Load-more requests the current page, which getAllDevice advanced after the previous page
        // succeeded.
        adapter.setOnLoadMoreListener({
            getAllDevice()
        }, rv_device)

        // The tapped device becomes the current one through changeCurrentDevice, and the list
        // closes.
        adapter.setOnItemClickListener { adapter, view, position ->
            val device = datas[position]
            changeCurrentDevice(device)
            ll_device_list.toGone()
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each text change restarts the search at page 1 using the new keyword.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                page = 1
                keyword = s.toString()
                getAllDevice()
            }

        })

        // Clearing the text fires onTextChanged with an empty keyword, so the full list is
        // reloaded from page 1.
        iv_clear_edit.setOnClickListener {
            et_search.text.clear()
        }


        /**
         * 地图数据
         */
        //历史轨迹
        ll_track.setOnClickListener {
            if (currentSelDevice.imei.isNullOrEmpty()) {
                showToast(R.string.current_no_sel_device)
                return@setOnClickListener
            } else {
                startActivity(Intent(activity, TrackActivity::class.java).putExtra(IntentKey.IMEI, currentSelDevice.imei))
            }
        }
        //移动到定位到手机位置
        iv_move_to_phone_location.setOnClickListener {
            // currentPoint is the phone's own position; nothing happens until a fix exists.
            currentPoint?.let {
                moveCamera(it.lat, it.lng)
            }
        }
        //移动到设备位置
        rl_move_to_device_location.setOnClickListener {
            // The camera moves to the device on every tap. A server refresh is requested at most
            // once per 30 s: allowRef blocks it while the countdown label replaces the icon.
            devicePoint?.let {
                if (currentSelDevice.imei.isNullOrEmpty()) {
                    showToast(R.string.current_no_sel_device)
                    return@setOnClickListener
                } else {
                    moveCamera(it.lat, it.lng)
                    if (!allowRef) {
                        return@setOnClickListener
                    }
                    refDeviceLocation(currentSelDevice.imei!!)
                    allowRef = false
                    iv_move_to_device_location.visibility = View.INVISIBLE
                    tv_count_down.visibility = View.VISIBLE
                    var countDown = 30
                    // Counts down from 30 in 1000 ms steps, starting at once. The label reads 30,
                    // 29 … 1, and at the 31st tick (about 30 s after the tap) countDown is 0. That
                    // tick re-enables refreshing, swaps the icon back and ends the timer.
                    val timer = Timer()
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            // TimerTask runs on the timer's own thread, so the view changes are
                            // posted to the UI thread.
                            runOnUiThread {
                                if (countDown <= 0) {
                                    allowRef = true
                                    iv_move_to_device_location.visibility = View.VISIBLE
                                    tv_count_down.visibility = View.INVISIBLE
                                    timer.cancel()
                                }
                                tv_count_down.text = "$countDown"
                                countDown--
                            }
                        }
                    }, 0, 1000)
                }
            }
        }
        //展开收起更多信息
        ll_all_info.setOnClickListener {
            // The label is chosen after the toggle, so it always matches the new visibility.
            ll_detailed_info.toGoneOrToVisible()
            if (ll_detailed_info.isVisible()) {
                tv_open_more.setText(R.string.close_more)
            } else {
                tv_open_more.setText(R.string.open_more)
            }
        }
        tv_nav.setOnClickListener {
            navModeSelDialog.show()
        }
        // Street view gets the device's WGS-84 coordinates converted to BD-09; index 0 of the
        // result is sent as LAT and index 1 as LNG.
        tv_streetscape.setOnClickListener {
            if (devicePoint == null) {
                showToast(R.string.current_no_sel_device)
                return@setOnClickListener
            } else {
                devicePoint?.let {
                    val intent = Intent(activity, PanoramaActivity::class.java)
                    val wgs2bd09 = LatlngFormat.wgs2BD09(it.latWgs, it.lngWgs)
                    intent.putExtra(IntentKey.LAT, wgs2bd09[0])
                    intent.putExtra(IntentKey.LNG, wgs2bd09[1])
                    startActivity(intent)
                }
            }
        }

        /**
         * 地图切换
         */
        tv_map_mode_sel.setOnClickListener {
            // The menu is first placed off-screen to the right by its own width, then slides in to
            // its layout position.
            ll_map_menu.visibility = View.VISIBLE
            ll_map_menu.translationX = ll_map_menu.width.toFloat()
            ll_map_menu.animate().translationX(0f).start()
        }

        // Both SDKs are switched; MAP_MODE stores the GoogleMap constant for the mode, whichever
        // provider is active, and satellite mode adds the Google title while normal mode clears
        // it.
        rg_map_mode_sel.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == rb_map_putong.id) {
                aMap?.mapType = AMap.MAP_TYPE_NORMAL
                gMap?.mapType = GoogleMap.MAP_TYPE_NORMAL
                MAP_MODE = GoogleMap.MAP_TYPE_NORMAL
                clearGoogleTitle()
            } else {
                aMap?.mapType = AMap.MAP_TYPE_SATELLITE
                gMap?.mapType = GoogleMap.MAP_TYPE_SATELLITE
                MAP_MODE = GoogleMap.MAP_TYPE_SATELLITE
                addGoogleTitle()
            }
            ll_map_menu.animate().translationX(ll_map_menu.width.toFloat()).start()
        }
        // Changing provider stores the new mapType, starts a fresh MainActivity and finishes this
        // one, so the screen is rebuilt with the new provider.
        rg_map_type_sel.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == rb_map_gaode.id) {
                mapType = MapType.GAODE
                startActivity(MainActivity::class.java)
                finish()
            } else {
                mapType = MapType.GOOGLE
                startActivity(MainActivity::class.java)
                finish()
            }
            ll_map_menu.animate().translationX(ll_map_menu.width.toFloat()).start()
        }
        /**
         * 导航
         */
        navModeSelView.findViewById<TextView>(R.id.tv_tx_map).setOnClickListener {
            navModeSelDialog.dismiss()
            devicePoint?.let {
                MapUtils.openMapNav(activity, it.latWgs, it.lngWgs, "", "com.tencent.map")
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_gd_map).setOnClickListener {
            navModeSelDialog.dismiss()
            devicePoint?.let {
                MapUtils.openMapNav(activity, it.latWgs, it.lngWgs, "", "com.autonavi.minimap")
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_google_map).setOnClickListener {
            navModeSelDialog.dismiss()
            devicePoint?.let {
                MapUtils.openMapNav(activity, it.latWgs, it.lngWgs, "", "com.google.android.apps.maps")
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_bd_map).setOnClickListener {
            navModeSelDialog.dismiss()
            devicePoint?.let {
                MapUtils.openMapNav(activity, it.latWgs, it.lngWgs, "", "com.baidu.BaiduMap")
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            navModeSelDialog.dismiss()
        }

    }

    /**
     * 获取消息未读数量
     */
    private fun unreadMsgCount() {
        // The banner is shown only when the call succeeds with a count above zero; a zero count
        // leaves the banner and button as they were.
        RetrofitHelper.create().unreadMsgCount(token)
            .compose(RxSchedulers.ioToMain())
            .subscribe({
                if (it.isSuccess && it.data > 0) {
                    tv_unread_count.text = it.data.toString()
                    ll_unread.toVisible()
                    tv_msg.toGone()
                }
            }, this::netError)
    }

    private var datas = ArrayList<DataListBean>()

    /**
     * 所有设备
     */
    private fun getAllDevice() {
        // Requests one page of all devices with their online status, using the current page,
        // NetReqType.PATE_SIZE and the search keyword.
        RetrofitHelper.create().getDevicePage(token, ApiHelper.request(ReqDevicePage(NetReqType.TYPE_ALL_DEVICE_LINE_STATUS, NetReqType.PATE_SIZE, page, keyword)))
            .compose(RxSchedulers.ioToMain())
            .subscribe({ data ->
                if (data.isSuccess && data.data.dataList.size > 0) {
                    // totalItem is the server's total across all pages and decides when loading is
                    // finished.
                    totalItem = data.data.allTotal
                    // Page 1 replaces the list and later pages append to it. A failed response
                    // leaves the list unchanged and marks load-more as failed; an empty page 1
                    // (a keyword that matches nothing) empties it.
                    if (page == 1) datas.clear()
                    datas.addAll(data.data.dataList)
                    adapter.notifyDataSetChanged()
                    // When no device is current yet, the first device in the list is selected
                    // automatically.
                    if (currentSelDevice.imei.isNullOrEmpty()) {
                        changeCurrentDevice(datas[0])
                    }
                    // With totalItem 25 and 10 items per page: after page 1, size 10 < 25, so page
                    // becomes 2; after page 3 brings 5 more, size 25 ≥ 25 and load-more ends.
                    if (datas.size >= totalItem) {
                        adapter.loadMoreEnd()
                    } else {
                        page++
                        adapter.loadMoreComplete()
                    }
                } else {
                    if (data.isSuccess && page == 1) {
                        datas.clear()
                        adapter.notifyDataSetChanged()
                    }
                    adapter.loadMoreFail()
                }
            }, {
                // A network error marks load-more as failed, so the list can request the same page
                // again, and tells the user with a toast.
                adapter.loadMoreFail()
                it.printStackTrace()
                showToast(getString(R.string.get_device_error))
            })
    }

    /**
     * 获取设备位置
     */
    private fun getDeviceLastLocation(imei: String) {
        // Called for the current device from updateCurrentDevice and from each 10-second poll.
        RetrofitHelper.create().getDeviceLastLocation(token, ApiHelper.request(ReqImei(imei)))
            .compose(RxSchedulers.ioToMain())
            .subscribe({ data ->
                if (data.isSuccess) {
                    // The status dot shows whether the device is online.
                    if (data.data.isOnline) {
                        iv_line_status.setBackgroundResource(R.drawable.shape_online)
                    } else {
                        iv_line_status.setBackgroundResource(R.drawable.shape_offline)
                    }
                    // All markers and the previous ripple are cleared first, so only the latest
                    // device position is drawn.
                    clearAllMarkers()
                    ripple?.let { removeRipple(it) }
                    devicePoint = PointD(data.data.lat, data.data.lng)
                    devicePoint?.let {
                        addMarkers(it.lat, it.lng)
                        // The ripple radius follows the fix type, compared in lower case: "lbs"
                        // gives 200, "wifi" 50, and "gps" or anything else 30.
                        val rippleRadius = when (data.data.type.toLowerCase()) {
                            "gps" -> 30.0
                            "lbs" -> 200.0
                            "wifi" -> 50.0
                            else -> 30.0
                        }
                        ripple = addRipple(it.lat, it.lng, Color.RED, rippleRadius)
                        // The camera follows the device on every successful result, including each
                        // poll.
                        moveCamera(it.lat, it.lng)
                    }
                    setDeviceInfo(data.data)
                } else {
                    // A non-success response shows the server's message in a dialog.
                    showHintDialog(data.msg)
                }
            }, this::netError)
    }

    /**
     * 设置设备详情信息
     */
    private fun setDeviceInfo(data: DataBean) {
        // The info panel becomes visible with the first successful result.
        ll_all_info.toVisible()
        tv_detailed_address.text = data.address
        tv_location_time.text = data.date
        // Both the location time and the report time show data.date.
        tv_report_time.text = data.date
        tv_speed.text = data.speed.toString()
        tv_location_mode.text = data.type
        tv_battery.text = data.electricity.toString() + "%"
        batteryView.setPower(data.electricity)
        val signalDrawable = iv_signal.drawable
        // The signal icon is driven by its drawable level, set straight from data.signal.
        signalDrawable.level = data.signal
        tv_satellite.text = data.satellite.toString()
        tv_haiba.text = data.altitude.toString()
        devicePoint?.let {
            // Coordinates are shown with six decimal places.
            tv_lat.text = String.format("%.6f", it.lat)
            tv_lng.text = String.format("%.6f", it.lng)
        }
    }

    /**
     * 刷新设备位置
     */
    var allowRef: Boolean = true
    /**
     * Asks the server to refresh the device's position; the response is ignored and errors are
     * only printed. The new position appears only through a later getDeviceLastLocation call, such
     * as the next poll.
     */
    fun refDeviceLocation(imei: String) {
        val map = HashMap<String, String>()
        map["imei"] = imei
        RetrofitHelper.create().refDeviceLocation(token, ApiHelper.request(map))
            .compose(RxSchedulers.ioToMain())
            .subscribe({

            }, { it.printStackTrace() })
    }

    /**
     * 更新当前设备
     */
    @Subscribe
    fun updateCurrentDevice(device: Device) {
        // Runs from onResume with currentSelDevice and from EventBus whenever a Device is posted.
        // An empty IMEI resets the name and avatar; otherwise the name and avatar are shown and
        // the location is fetched.
        if (device.imei.isNullOrEmpty()) {
            tv_device_name.text = ""
            iv_device_head.setImageResource(R.mipmap.ic_def_head)
        } else {
            tv_device_name.text = device.babyName
            loadCircleImg(iv_device_head, device.babyAvatar)
            getDeviceLastLocation(device.imei!!)
        }
    }

    private fun stopGetDeviceLocationTimer() {
        // Does nothing if the timer was never started.
        getDeviceLocationTimer?.cancel()
    }

    /**
     * Ticks every 10 000 ms starting at once, on the timer's thread; a tick is skipped while the
     * current device has a null IMEI.
     */
    private fun startGetDeviceLocationTimer() {
        getDeviceLocationTimer = Timer()
        getDeviceLocationTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (currentSelDevice.imei != null) {
                    getDeviceLastLocation(currentSelDevice.imei!!)
                }
            }
        }, 0, 10000)
    }

    /**
     * Besides unregistering and stopping the poll, the shared MAP_MODE is reset to normal.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        MAP_MODE = GoogleMap.MAP_TYPE_NORMAL
        stopGetDeviceLocationTimer()
    }

    override fun onBackPressed() {
        // Back first closes an open device list; otherwise leaving needs confirmation in a dialog,
        // and only confirm calls the default back handling.
        if (ll_device_list.isVisible()) {
            ll_device_list.toGone()
        } else {
            AlertDialog.Builder(activity)
                .setMessage(getString(R.string.quit))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm) { dialog, _ ->
                    super.onBackPressed()
                }.show()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A touch-down left of the menu's left edge slides the menu back out; the event is still
        // passed on normally.
        if (ev!!.action == MotionEvent.ACTION_DOWN) {
            if (ev.x < ll_map_menu.left) {
                ll_map_menu.animate().translationX(ll_map_menu.width.toFloat()).start()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}
