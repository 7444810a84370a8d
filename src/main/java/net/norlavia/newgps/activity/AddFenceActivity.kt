/*
 * Lets the user create or edit a circular geofence and choose which devices it applies to. A tap
 * on the map or on a nearby-place entry goes through addMarker, which redraws the single circle
 * and marker and starts a reverse-geocode; onRegeocodeSearched then refills the address text and
 * the place list. A seek bar sets the radius as progress plus 50 and resizes the drawn circle as
 * it moves. The title-bar right text opens a dialog that holds a name field and a device list
 * loaded in create. Confirming sends an update when a fence id came in the intent and an add
 * otherwise, and the screen closes on success.
 */
package net.norlavia.newgps.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.maps.AMap
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.google.android.libraries.maps.GoogleMap

import io.reactivex.functions.Consumer

import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterFenceDevice
import net.norlavia.newgps.adapter.AdapterPois
import net.norlavia.newgps.bean.other.MyCircle
import net.norlavia.newgps.bean.other.MyMarker
import net.norlavia.newgps.bean.other.PointD
import net.norlavia.newgps.bean.other.Pois
import net.norlavia.newgps.bean.request.DeviceSimple
import net.norlavia.newgps.bean.response.BaseBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.isNull
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast

/**
 * 添加电子围栏
 */
class AddFenceActivity : BaseMapActivity(), GeocodeSearch.OnGeocodeSearchListener {


    /**
     * Fence radius, kept equal to the seek bar progress plus 50; it defaults to 50 when the intent
     * carries no value.
     */
    var radius = 50
    /**
     * Non-null only when an existing fence is being edited; it chooses between update and add and
     * sets the button label.
     */
    private var fenceId: String? = null
    /**
     * Circle currently on the map; it stays null until a point is picked, and addFence and
     * updateFence refuse with a toast while it is null.
     */
    var myCircle: MyCircle? = null
    /**
     * Backing list of the nearby-place adapter, cleared and refilled by each reverse-geocode
     * result.
     */
    var poiss = arrayListOf<Pois>()
    var marker: MyMarker? = null
    /**
     * Devices shown in the dialog; their isSel flags, set by the checkboxes, decide the
     * deviceArray that is sent.
     */
    var datas = arrayListOf<DeviceSimple.DataBean>()
    private lateinit var adapterFenceDevice: AdapterFenceDevice
    /**
     * Dialog content view, inflated once in create; the name field and the select-all checkbox are
     * looked up from it each time.
     */
    private lateinit var view: View
    private lateinit var alertDialog: AlertDialog
    private var name: String? = null

    override fun create(savedInstanceState: Bundle?) {
        super.create(savedInstanceState)
        //地址列表
        val rvPois = findViewById<RecyclerView>(R.id.rv_pois)
        val adapterPois = AdapterPois(R.layout.item_pois, poiss)
        setRecycleViewData(rvPois, adapterPois)


        val tvRight = findViewById<TextView>(R.id.tv_right)
        tvRight.setTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
        radius = intent.getIntExtra(IntentKey.RADIUS, 50)
        fenceId = intent.getStringExtra(IntentKey.FENCE_ID)
        this.name = intent.getStringExtra(IntentKey.FENCE_NAME)
        // Both default to 0.0 when absent and are only used in the edit branch below.
        val lat = intent.getDoubleExtra(IntentKey.LAT, .0)
        val lng = intent.getDoubleExtra(IntentKey.LNG, .0)
        if (fenceId != null) {
            move2MyLocation(false)
        }
        val viewSb = findViewById<SeekBar>(R.id.sb_radius)
        // The inverse of radius = progress + 50, so an intent radius of 120 shows progress 70.
        viewSb.progress = radius - 50
        val viewTvM = findViewById<TextView>(R.id.tv_m)
        viewTvM.text = "$radius" + "M"
        adapterFenceDevice = AdapterFenceDevice(R.layout.item_fence_sel_device, datas)
        view = View.inflate(activity, R.layout.dialog_fence_sel_device, null)
        val rvFenceDevice = view.findViewById<RecyclerView>(R.id.rv_fence_device)
        rvFenceDevice.layoutManager = LinearLayoutManager(activity)
        rvFenceDevice.adapter = adapterFenceDevice
        // The positive button checks fenceId at click time to pick update or add; a failed check
        // inside those methods only shows a toast.
        alertDialog = AlertDialog.Builder(activity)
                .setView(view)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm) { dialog, which ->
                    if (!fenceId.isNull()) {
                        //更新电子围栏
                        updateFence()
                    } else {
                        //添加电子围栏
                        addFence()
                    }
                }.create()

        // In edit mode the label changes, the old name is prefilled, and the existing fence is
        // drawn at the intent's lat/lng, which also starts a reverse-geocode.
        if (!fenceId.isNull()) {
            //设置名字
            tvRight.text = getString(R.string.update_fence)
            view.findViewById<EditText>(R.id.et_fence_filter_device).setText(name)
            //设置位置
            addMarker(PointD(lat, lng, true))

        } else {
            tvRight.text = getString(R.string.add_fence)
        }

        // The device list is loaded once per create, in both add and edit mode.
        getDevice()

    }

    /**
     * 添加电子围栏
     */
    private fun addFence() {
        // Checks run in order: circle, then name, then selected devices, and the first failure
        // shows a toast and returns before any request.
        val etName = view.findViewById<EditText>(R.id.et_fence_filter_device)
        val name = etName.text.toString()
        if (myCircle == null) {
            showToast(getString(R.string.pls_add_fence))
            return
        }
        if (name.isEmpty()) {
            showToast(R.string.pls_enter_name)
            return
        }
        // The center comes from the AMap circle, is overridden by the Google circle when that
        // exists, and falls back to 0.0 when neither exists; with only an aCircle at (31.2,
        // 121.4), those values are sent.
        var centerLng = myCircle?.aCircle?.center?.longitude ?: .0
        var centerLat = myCircle?.aCircle?.center?.latitude ?: .0
        centerLng = myCircle?.gCircle?.center?.longitude ?: centerLng
        centerLat = myCircle?.gCircle?.center?.latitude ?: centerLat
        // Selected IMEIs are joined with a trailing comma, so devices A and B give "A,B,"; with
        // none selected the buffer stays empty and the method aborts.
        val devices = StringBuffer()
        datas.forEach {
            if (it.isSel) {
                devices.append(it.imei + ",")
            }
        }
        if (devices.isEmpty()) {
            showToast(getString(R.string.pls_sel_device))
            return
        }
        val map = hashMapOf<String, String>(
                "name" to name,
                "centerLat" to centerLat.toString(),
                "centerLng" to centerLng.toString(),
                "radius" to radius.toString(),
                "deviceArray" to devices.toString()
        )
        // On success the screen finishes and then toasts; a server failure shows its msg in a hint
        // dialog, and transport errors go to netError.
        RetrofitHelper.create()
                .addFence(Cons.token, ApiHelper.request(map))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Consumer<BaseBean> { t ->
                    if (t.isSuccess) {
                        finish()
                        showToast(R.string.add_success)
                    } else {
                        showHintDialog(t.msg)
                    }
                }, Consumer<Throwable> { netError(it) })

    }

    /**
     * 更新电子围栏
     */
    private fun updateFence() {
        // Same validation order and center lookup as addFence.
        val etName = view.findViewById<EditText>(R.id.et_fence_filter_device)
        val name = etName.text.toString()
        if (myCircle == null) {
            showToast(getString(R.string.pls_add_fence))
            return
        }
        if (name.isEmpty()) {
            showToast(R.string.pls_enter_name)
            return
        }
        var centerLng = myCircle?.aCircle?.center?.longitude ?: .0
        var centerLat = myCircle?.aCircle?.center?.latitude ?: .0
        centerLng = myCircle?.gCircle?.center?.longitude ?: centerLng
        centerLat = myCircle?.gCircle?.center?.latitude ?: centerLat
        val devices = StringBuffer()
        datas.forEach {
            if (it.isSel) {
                devices.append(it.imei + ",")
            }
        }
        if (devices.isEmpty()) {
            showToast(getString(R.string.pls_sel_device))
            return
        }
        // Same fields as add plus id and on set to "true"; the caller only takes this path when
        // fenceId.isNull() is false.
        val map = hashMapOf(
                "name" to name,
                "centerLat" to centerLat.toString(),
                "centerLng" to centerLng.toString(),
                "radius" to radius.toString(),
                "deviceArray" to devices.toString(),
                "id" to fenceId!!,
                "on" to "true"
        )
        RetrofitHelper.create()
                .updateFence(Cons.token, ApiHelper.request(map))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Consumer<BaseBean> { t ->
                    if (t.isSuccess) {
                        finish()
                        showToast(R.string.update_success)
                    } else {
                        showHintDialog(t.msg)
                    }
                }, Consumer<Throwable> { netError(it) })
    }

    /**
     * 获取设备列表
     */
    private fun getDevice() {
        // A successful response replaces the whole list, so earlier selections are dropped; the
        // select-all checkbox is not reset.
        RetrofitHelper.create()
                .getDevicesimple(Cons.token)
                .compose(RxSchedulers.ioToMain())
                .subscribe(Consumer<DeviceSimple> { t ->
                    if (t.isSuccess) {
                        datas.clear()
                        datas.addAll(t.data)
                        adapterFenceDevice.notifyDataSetChanged()
                    } else {
                        showToast(t.msg)
                    }
                }, Consumer<Throwable> { netError(it) })
    }

    override fun setListener() {
        // Select-all copies its own checked state to every device and redraws the list.
        view.findViewById<CheckBox>(R.id.cb_all).setOnClickListener {
            datas.forEach {
                it.isSel = view.findViewById<CheckBox>(R.id.cb_all).isChecked
            }
            adapterFenceDevice.notifyDataSetChanged()
        }
        // An item checkbox writes its state to its device; unchecking any item clears select-all,
        // but checking every item one by one does not set it.
        adapterFenceDevice.setOnItemChildClickListener { adapter, childView, position ->
            val checkBox = childView as CheckBox
            val data = datas[position]
            data.isSel = checkBox.isChecked
            if (!checkBox.isChecked) {
                view.findViewById<CheckBox>(R.id.cb_all).isChecked = false
            }
        }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            alertDialog.show()
        }
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).setText(R.string.safe_fence)
        // Progress maps to radius = progress + 50, so progress 150 gives 200M; only the AMap
        // circle is resized while dragging.
        findViewById<SeekBar>(R.id.sb_radius).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                radius = progress + 50
                findViewById<TextView>(R.id.tv_m).text = "$radius" + "M"
                myCircle?.aCircle?.radius = radius.toDouble()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // The reverse-geocode runs only once dragging ends, using the new radius as its search
            // range.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                //经纬度转地址
                val center = myCircle?.aCircle?.center
                center?.run {
                    latLng2Addres(PointD(center.latitude, center.longitude, true))
                }
            }
        })
        // Tapping a nearby place moves the fence there, which starts another reverse-geocode and
        // refreshes this same list.
        adapter.setOnItemClickListener { adapter, view, position ->
            val lat = poiss[position].lat
            val lng = poiss[position].lng
            val point = PointD(lat, lng, true)
            addMarker(point)
        }
    }

    /**
     * Taps on whichever map engine is loaded, AMap or Google, both go through addMarker.
     */
    override fun onMapLoadOk(aMap: AMap?, gMap: GoogleMap?) {
        super.onMapLoadOk(aMap, gMap)
        aMap?.setOnMapClickListener {
            addMarker(PointD(it.latitude, it.longitude, true))
        }
        gMap?.setOnMapClickListener {
            addMarker(PointD(it.latitude, it.longitude, true))
        }
    }

    /**
     * 显示围栏区域和定位点
     */
    fun addMarker(pointD: PointD) {
        // Old markers and circles are removed first, so only one fence is on screen at a time.
        clearAllMarkers()
        clearCircles()
        //添加圆形区域
        myCircle = addCircle(Color.parseColor("#66547EFF"), pointD.lat, pointD.lng, radius.toDouble())
        //添加定位点
        marker = addMarker(R.mipmap.ic_fence_position,
                pointD.lat,
                pointD.lng, zindex = 99f)
        // The reverse-geocode starts here; then move2MyLocation(false) runs and the camera moves
        // to the picked point.
        latLng2Addres(pointD)
        move2MyLocation(false)
        moveCamera(pointD.lat, pointD.lng)
    }


    fun latLng2Addres(pointD: PointD) {
        // A new GeocodeSearch is built on each call, with this activity as the listener, so
        // results arrive in onRegeocodeSearched.
        val geocodeSearch = GeocodeSearch(this)
        geocodeSearch.setOnGeocodeSearchListener(this)
        // The current radius doubles as the search range in metres, and "autonavi" selects the
        // AMap coordinate type.
        val query = RegeocodeQuery(LatLonPoint(pointD.lat, pointD.lng), radius.toFloat(), "autonavi")
        geocodeSearch.getFromLocationAsyn(query)
    }

    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
        // rCode is ignored, and a null result leaves the address and the list as they were;
        // otherwise the list is cleared and refilled with one Pois per returned POI.
        regeocodeResult?.run {
            findViewById<TextView>(R.id.tv_address).text = this.regeocodeAddress.formatAddress
            poiss.clear()
            this.regeocodeAddress.pois.forEach {
                val pois = Pois(it.snippet, it.title, it.latLonPoint.latitude, it.latLonPoint.longitude, it.distance)
                poiss.add(pois)
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * No forward geocode is ever requested here, so this callback has nothing to handle.
     */
    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {

    }

    /**
     * Supplies the content layout for the base map activity.
     */
    override fun setChildLayout(): Int {
        return R.layout.activity_add_fence
    }

}
