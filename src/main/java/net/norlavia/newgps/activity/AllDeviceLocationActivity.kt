/*
 * Shows the last known position of each device passed in the launching intent on whichever map
 * loaded, AMap or Google Maps. From there the user can search the devices, tap one to focus it,
 * ask the server for a fresh fix, or hand the focused position to an external navigation app.
 * onMapLoadOk reads the device list, rebuilds the search list and sends one last-location request
 * per device. Each successful reply appends a point, refits the AMap camera over all points, and
 * creates or moves that device's marker, matched by the imei stored on the marker. devicePoint,
 * markers and pointds are shared by these callbacks, and setDeviceInfo requires devicePoint to be
 * set first.
 */
package net.norlavia.newgps.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLngBounds
import com.google.android.libraries.maps.GoogleMap
import com.google.android.libraries.maps.model.LatLng

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_track1.*

import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterAllDevice
import net.norlavia.newgps.bean.other.MyMarker
import net.norlavia.newgps.bean.other.PointD
import net.norlavia.newgps.bean.request.ReqImei
import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.bean.response.LastLocation
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.isVisible
import net.norlavia.newgps.utils.showToast
import net.norlavia.newgps.utils.toGone
import net.norlavia.newgps.utils.toGoneOrToVisible
import net.norlavia.newgps.utils.toVisible
import net.norlavia.newgps.utils.MapUtils
import net.norlavia.newgps.view.MyDialog

class AllDeviceLocationActivity : BaseMapActivity() {
    /**
     * devices is the full list from the intent; tempDevices is the filtered view handed to the
     * adapter as the same list object, so filterRv refills it in place instead of reassigning it.
     */
    private var devices = ArrayList<DeviceListBean.DataBean.DataListBean>()
    private var tempDevices = ArrayList<DeviceListBean.DataBean.DataListBean>()
    /**
     * Imei of the device whose details are on screen; the refresh button sends it to the server.
     */
    var imei: String = ""
    /**
     * False while the 10-second refresh countdown runs, so repeated taps send no extra requests.
     */
    var allowRef: Boolean = true
    /**
     * Position of the focused device, read by the navigation buttons, the phone-to-device polyline
     * and setDeviceInfo.
     */
    var devicePoint: PointD? = null
    /**
     * Every fix received is appended here and all of them are included when the AMap camera is
     * refit.
     */
    private var pointds = ArrayList<PointD>()
    private lateinit var adapterAllDevice: AdapterAllDevice
    /**
     * At most one marker per imei, found by reading the LastLocation.DataBean stored on the AMap
     * or Google marker.
     */
    private var markers = ArrayList<MyMarker>()
    override fun setChildLayout(): Int {
        return R.layout.activity_track1
    }

    override fun create(savedInstanceState: Bundle?) {
        super.create(savedInstanceState)
        // initRv runs here while devices is still empty; onMapLoadOk runs it again once the intent
        // list is loaded.
        move2MyLocation(false)
        iv_move_to_phone_location.toVisible()
        // navModeSelView must be inflated before setListener looks up the dialog's buttons.
        navModeSelView = View.inflate(activity, R.layout.dialog_nav_mode, null)
        navModeSelDialog = MyDialog(activity, navModeSelView)
        initRv()
    }

    override fun setListener() {
        // The search results list is visible only while the text field has focus, and cancel hides
        // it again.
        et.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                rv.toVisible()
            } else {
                rv.toGone()
            }
        }
        tv_cancel.setOnClickListener {
            et.text.clear()
            rv.toGone()
        }
        et.setOnClickListener {
            rv.toVisible()
        }
        iv_back.setOnClickListener { finish() }
        iv_move_to_phone_location.setOnClickListener {
            currentPoint?.let { moveCamera(it.latWgs, it.lngWgs) }
        }
        // Both the panel and its label toggle the detail section and keep the label text in step
        // with its visibility.
        ll_all_info.setOnClickListener {
            ll_detailed_info.toGoneOrToVisible()
            if (ll_detailed_info.isVisible()) {
                tv_open_more.setText(R.string.close_more)
            } else {
                tv_open_more.setText(R.string.open_more)
            }
        }
        tv_open_more.setOnClickListener {
            ll_detailed_info.toGoneOrToVisible()
            tv_open_more.setText(if (ll_detailed_info.isVisible()) R.string.close_more else R.string.open_more)
        }
        tv_nav.setOnClickListener {
            navModeSelDialog.show()
        }

        // Each navigation button closes the dialog, then passes devicePoint's WGS coordinates and
        // the target map app's package name to MapUtils.openMapNav; with no focused device nothing
        // opens.
        navModeSelView.findViewById<TextView>(R.id.tv_tx_map).setOnClickListener {
            navModeSelDialog.dismiss()
            //腾讯地图
            devicePoint?.let {
                MapUtils.openMapNav(
                    activity,
                    it.latWgs,
                    it.lngWgs,
                    "",
                    "com.tencent.map"
                )
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_gd_map).setOnClickListener {
            navModeSelDialog.dismiss()
            //高德地图
            devicePoint?.let {
                MapUtils.openMapNav(
                    activity,
                    it.latWgs,
                    it.lngWgs,
                    "",
                    "com.autonavi.minimap"
                )
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_google_map).setOnClickListener {
            navModeSelDialog.dismiss()
            devicePoint?.let {
                MapUtils.openMapNav(
                    activity,
                    it.latWgs,
                    it.lngWgs,
                    "",
                    "com.google.android.apps.maps"
                )
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_bd_map).setOnClickListener {
            navModeSelDialog.dismiss()
            //百度地图
            devicePoint?.let {
                MapUtils.openMapNav(
                    activity,
                    it.latWgs,
                    it.lngWgs,
                    "",
                    "com.baidu.BaiduMap"
                )
            }
        }
        navModeSelView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            navModeSelDialog.dismiss()
        }
        rl_move_to_device_location.setOnClickListener {
            devicePoint?.let {
                // A device must be selected in Cons.currentSelDevice before the camera moves or a
                // refresh is sent.
                if (Cons.currentSelDevice.imei.isNullOrEmpty()) {
                    showToast(R.string.current_no_sel_device)
                    return@setOnClickListener
                }
                moveCamera(it.lat, it.lng)
                // The camera still moves during the countdown; only the refresh request is
                // throttled.
                if (!allowRef) return@setOnClickListener
                refDeviceLocation(imei)
                allowRef = false
                iv_move_to_device_location.visibility = View.INVISIBLE
                tv_count_down.visibility = View.VISIBLE
                var countDown = 10
                val timer = Timer()
                val task = object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            if (countDown <= 0) {
                                allowRef = true
                                iv_move_to_device_location.visibility = View.VISIBLE
                                tv_count_down.visibility = View.INVISIBLE
                                // Cancelling the Timer ends its thread along with this task.
                                timer.cancel()
                            }
                            tv_count_down.text = countDown.toString()
                            countDown--
                        }
                    }
                }
                // First tick runs at once, then every 1000 ms on the timer thread; runOnUiThread
                // keeps view updates and countDown changes on the UI thread.
                timer.schedule(task, 0, 1000)
            }
        }
        et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every edit refilters the list, including the clear done by the cancel button and by
            // item taps.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                filterRv(s.toString())
            }
        })
    }

    /**
     * Asks the server to locate the device; the success handler is empty, so the map is not
     * updated from this reply and errors are only printed.
     */
    fun refDeviceLocation(imei: String) {
        add2RequestPool(
            RetrofitHelper.create()
                .refDeviceLocation(
                    Cons.token,
                    ApiHelper.request(hashMapOf("imei" to imei))
                )
                .compose(RxSchedulers.ioToMain())
                .subscribe({

                }, {
                    it.printStackTrace()
                })
        )
    }

    private fun getDeviceLastLocation(targetImei: String, deviceName: String) {
        val disposable =
            RetrofitHelper.create()
                .getDeviceLastLocation(
                    Cons.token,
                    ApiHelper.request(ReqImei(targetImei))
                )
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    // Unsuccessful replies are ignored; network errors go to netError.
                    if (it.isSuccess) {
                        val point = PointD(it.data.lat, it.data.lng)
                        devicePoint = point
                        pointds.add(point)
                        // Bounds have 50 px padding; with a single point they collapse onto that
                        // point. Only the AMap camera is refit here.
                        aMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder().apply { pointds.forEach { p -> include(com.amap.api.maps.model.LatLng(p.lat, p.lng)) } }.build(), 50))
                        //查找是否存在此Marker
                        var marker: MyMarker? = null
                        // If a marker carries both an AMap object and a Google tag, the tag wins
                        // because it is read second; the cast requires every marker to store a
                        // LastLocation.DataBean.
                        markers.forEach { myMarker ->
                            var bean: LastLocation.DataBean? = null
                            myMarker.aMarker?.let { aMarker ->
                                aMarker.`object`?.let { data ->
                                    bean = data as LastLocation.DataBean
                                }

                            }
                            myMarker.gMarker?.let { gMarker ->
                                gMarker.tag?.let { tag ->
                                    bean = tag as LastLocation.DataBean
                                }
                            }
                            bean?.imei?.let { markerImei ->
                                if (markerImei == targetImei) {
                                    marker = myMarker
                                }
                            }
                        }
                        // First fix for this imei: a new marker is added with its info window
                        // opened and is kept for later matching.
                        if (marker == null) {
                            val newMarker = addMarkers(
                                point.lat,
                                point.lng,
                                0f,
                                0f,
                                0f,
                                deviceName,
                                it.data
                            )
                            newMarker.aMarker?.showInfoWindow()
                            newMarker.gMarker?.showInfoWindow()
                            markers.add(newMarker)
                        } else {
                            // Known device: only the marker position moves, and the line from the
                            // phone is redrawn to the new devicePoint.
                            marker?.gMarker?.position = LatLng(point.lat, point.lng)
                            marker?.aMarker?.position = com.amap.api.maps.model.LatLng(point.lat, point.lng)
                            mAddPolyline()
                        }
                        // devicePoint was assigned above, so the non-null reads in setDeviceInfo
                        // succeed.
                        setDeviceInfo(it.data)
                    }
                }, this::netError)
        add2RequestPool(disposable)
    }

    private fun initRv() {
        // rv is a synthetic view reference and may be null; each call builds a new adapter over
        // tempDevices.
        if (rv != null) {
            adapterAllDevice = AdapterAllDevice(R.layout.item_alldevice, tempDevices)
            rv.adapter = adapterAllDevice
            adapterAllDevice.setOnItemClickListener { adapter, view, position ->
                // read the tapped item before clearing the search text resets the filtered list
                val bean = tempDevices[position]
                et.text.clear()
                rv.toGone()
                //点击后移动到该设备位置
                for (marker in markers) {
                    marker.aMarker?.let {
                        it.`object`?.let { obj ->
                            val lastLocation = obj as LastLocation.DataBean
                            if (lastLocation.imei == bean.imei) {
                                moveCamera(it.position.latitude, it.position.longitude)
                                marker.aMarker?.showInfoWindow()
                                hideInput()
                            }
                        }
                    }
                    marker.gMarker?.let {
                        it.tag?.let { tag ->
                            val lastLocation = tag as LastLocation.DataBean
                            if (lastLocation.imei == bean.imei) {
                                moveCamera(it.position.latitude, it.position.longitude)
                                marker.gMarker?.showInfoWindow()
                                hideInput()
                            }
                        }
                    }
                }
            }
            filterRv(null)
        }
    }

    /**
     * peekDecorView returns null before the window's decor exists, in which case the keyboard is
     * left alone.
     */
    fun hideInput() {
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val v = window.peekDecorView()
        if (null != v) {
            imm.hideSoftInputFromWindow(v.windowToken, 0)
        }
    }

    /**
     * A null or empty key shows every device; otherwise a case-sensitive substring match on
     * babyName or imei applies, so key "86" keeps each device whose imei contains "86".
     */
    private fun filterRv(key: String? = null) {
        tempDevices.clear()
        if (key.isNullOrEmpty()) {
            tempDevices.addAll(devices)
        } else {
            tempDevices.addAll(devices.filter { bean ->
                bean.babyName.contains(key) || bean.imei.contains(key)
            })
        }
        adapterAllDevice.notifyDataSetChanged()
    }

    override fun onMapLoadOk(aMap: AMap?, gMap: GoogleMap?) {
        super.onMapLoadOk(aMap, gMap)
        // Device list arrives here rather than in create, so the search list and requests wait for
        // the map.
        devices = intent.getSerializableExtra(IntentKey.IMEIS) as ArrayList<DeviceListBean.DataBean.DataListBean>
        initRv()
        // Despite the name, this sends a single round of requests, one per device.
        startGetDeviceLocationTimer()
        aMap?.let { aMap ->
            aMap.setOnMarkerClickListener { marker ->
                marker.showInfoWindow()
                // devicePoint must be set before setDeviceInfo, which reads it for the latitude
                // and longitude fields.
                devicePoint = PointD(marker.position.latitude, marker.position.longitude,true)
                moveCamera(devicePoint!!.lat, devicePoint!!.lng)
                mAddPolyline()
                setDeviceInfo(marker.`object` as LastLocation.DataBean)
                true
            }
        }
        gMap?.let { gMap ->
            gMap.setOnMarkerClickListener { marker ->
                marker.showInfoWindow()
                devicePoint = PointD(marker.position.latitude, marker.position.longitude,true)
                moveCamera(devicePoint!!.lat, devicePoint!!.lng)
                mAddPolyline()
                setDeviceInfo(marker.tag as LastLocation.DataBean)
                true
            }
        }
    }

    /**
     * Requires a non-null devicePoint. Location time and report time both show data.date, while
     * lat/lng come from devicePoint rather than data.
     */
    private fun setDeviceInfo(data: LastLocation.DataBean) {
        // The refresh button asks for a new fix of the device these details show.
        imei = data.imei
        ll_all_info.toVisible()
        tv_detailed_address.text = data.address
        tv_location_time.text = data.date
        tv_report_time.text = data.date
        tv_speed.text = data.speed.toString()
        tv_location_mode.text = data.type
        tv_battery.text = data.electricity.toString() + "%"
        // Six decimals in the default locale, e.g. 22.5 becomes "22.500000"; some locales print a
        // decimal comma.
        tv_haiba.text = String.format("%.6f", data.altitude)
        batteryView.setPower(data.electricity)
        tv_lat.text = String.format("%.6f", devicePoint!!.lat)
        tv_lng.text = String.format("%.6f", devicePoint!!.lng)
    }

    /**
     * Draws only when both the phone location and a device are known; clearing first keeps a
     * single line on each map.
     */
    fun mAddPolyline() {
        currentPoint?.also { current ->
            devicePoint?.let { device ->
                clearTwoPolyline()
                addPolyline(current.lat, current.lng, device.lat, device.lng)
            }
        }
    }

    private fun startGetDeviceLocationTimer() {
        // Clearing first avoids matching markers or bounds left from a previous round.
        pointds.clear()
        markers.clear()
        devices.forEach {
            getDeviceLastLocation(it.imei, it.babyName)
        }
    }

    private fun stopGetDeviceLocationTimer() {
        // Safe-call, so this does nothing while the timer reference is null.
        getDeviceLocationTimer?.cancel()
    }

    private var getDeviceLocationTimer: Timer? = null
    /**
     * Each phone location update redraws the line to the focused device.
     */
    override fun onLocationChange(lat: Double, lng: Double) {
        super.onLocationChange(lat, lng)
        mAddPolyline()
    }

    private lateinit var navModeSelView: View
    private lateinit var navModeSelDialog: MyDialog
    override fun onDestroy() {
        super.onDestroy()
        stopGetDeviceLocationTimer()
    }
}
