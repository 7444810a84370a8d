/*
 * Exercises the map screens end to end under Robolectric: a device's live position, every device's
 * position at once, a day's trajectory with playback, the trajectory list's type filter, and
 * adding, editing and deleting fences. Each test logs in, starts a screen through open, drives its
 * views, and reads private fields with peek to see what was drawn. Tests share state only through
 * Cons and the Backend server, whose recorded requests some of them inspect. The helpers at the
 * end build intents and fixes, answer dialogs and reach AMap's marker listener.
 */
package net.norlavia.newgps

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.model.*
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeResult
import com.jaygoo.widget.RangeSeekBar
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.text.SimpleDateFormat
import java.util.Date
import net.norlavia.newgps.activity.*
import net.norlavia.newgps.bean.other.PointD
import net.norlavia.newgps.bean.response.DeviceListBean.DataBean.DataListBean
import net.norlavia.newgps.bean.response.LastLocation
import net.norlavia.newgps.bean.response.TrajectoryBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.utils.createFile
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog


/** Jobs 16-20: track, all devices' positions, trajectory, trajectory list, fences. */
@RunWith(RobolectricTestRunner::class)
class MapJobsTest : AppTest() {
    /**
     * The phone's fix is static and would otherwise carry over from an earlier test, drawing lines
     * before a test sends its own fix.
     */
    @Before
    fun noPhoneFixYet() { BaseMapActivity.currentPoint = null }

    @Test
    fun trackPollsDrawsDetailsRefreshesAndNavigates() {
        loginAsTrial()
        Cons.setCurrentDevice(device(XIAOMING, "小明"))
        // The first poll's answer shows the location mode, so waiting for "gps" means the device
        // point and its marker are set.
        open<TrackActivity>(withImei<TrackActivity>()) { a ->
            waitUntil { a.text(R.id.tv_location_mode) == "gps" } // first poll
            val d = a.peek<PointD>("devicePoint")
            val markers = a.peek<List<Marker>>("aMarkers")
            assertEquals(d.lat, markers.single().position.latitude, 1e-9)
            val ripple = a.peek<Any>("mapRipple")
            // For a gps fix the ripple is drawn 30 m wide with one ring.
            assertEquals(30.0, ripple.peek<Double>("radius"), 0.0) // gps fix
            assertEquals(1, ripple.peek<List<*>>("ripples").size)
            assertTrue(a.peek<Boolean>("isMoveBounds"))
            // The phone's fix joins the phone to the device, so the line's first point is the
            // device and its second is the phone. After this first bounds fit, isMoveBounds is
            // false and later fixes no longer refit the view.
            a.onLocationChanged(fix(22.56, 114.07)) // the phone's own fix: line to the device, first bounds fit
            val line = a.peek<List<Polyline>>("aPolyline").single().points
            assertEquals(d.lat, line[0].latitude, 1e-9)
            assertEquals(22.56, line[1].latitude, 1e-9)
            assertFalse(a.peek<Boolean>("isMoveBounds"))
            assertEquals("85%", a.text(R.id.tv_battery))

            // Refreshing turns allowRef off until a countdown, shown from 10, runs out.
            a.click(R.id.rl_move_to_device_location)
            assertFalse(a.allowRef)
            waitUntil { a.text(R.id.tv_count_down) == "10" }

            // Registering the map app's package lets the navigation chooser find it. The geo URI
            // is then built from the device's WGS coordinates, not the map ones.
            shadowOf(a.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
            a.click(R.id.tv_nav)
            a.peek<View>("navModeSelView").findViewById<View>(R.id.tv_gd_map).performClick()
            val nav = nextStarted()!!
            assertEquals("com.autonavi.minimap", nav.`package`)
            assertTrue(nav.dataString!!.startsWith("geo:${d.latWgs},${d.lngWgs}"))
        }
    }

    @Test
    fun allDevicesOneMarkerEachSearchRowAndMarkerTaps() {
        loginAsTrial()
        // 小明 twice: the second answer finds his marker by IMEI and moves it.
        val list = arrayListOf(device(XIAOMING, "小明"), device(XIAOHONG, "小红"), device(XIAOMING, "小明"))
        val i = intent<AllDeviceLocationActivity>().putExtra(IntentKey.IMEIS, list)
        open<AllDeviceLocationActivity>(i) { a ->
            waitUntil { a.peek<List<*>>("pointds").size == 3 }
            val all = a.peek<List<Marker>>("aMarkers")
            val markers = listOf(XIAOMING, XIAOHONG).map { m -> all.single { (it.`object` as LastLocation.DataBean).imei == m } }
            assertEquals(2, all.size)
            assertEquals("小红", markers[1].title)
            // The answers come in any order: the phone's fix draws the line to the device whose
            // details the panel shows, the one that answered last.
            a.onLocationChanged(fix(22.56, 114.07))
            // The details panel shows the device that answered last, so the marker is picked by
            // matching its address instead of by list order.
            val shown = markers.single { (it.`object` as LastLocation.DataBean).address == a.text(R.id.tv_detailed_address) }
            assertEquals(shown.position.latitude, lineEnd(a), 1e-9)
            assertEquals("%.6f".format(lineEnd(a)), a.text(R.id.tv_lat))

            val rv = a.findViewById<RecyclerView>(R.id.rv)
            // The first filter matches both devices and the second matches one name, so the
            // adapter count follows the typed text.
            a.type(R.id.et, "0011")
            assertEquals(2, rv.adapter!!.itemCount)
            a.type(R.id.et, "小红")
            assertEquals(1, rv.adapter!!.itemCount)
            // Tapping the field shows the list again; picking a row clears the text and hides the
            // list.
            a.click(R.id.et)
            waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
            rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals("", a.text(R.id.et))
            assertEquals(View.GONE, rv.visibility)

            // Robolectric cannot tap the map itself, so the registered listener is called directly
            // with the second device's marker.
            markerTap(a.aMap!!).onMarkerClick(markers[1])
            assertEquals((markers[1].`object` as LastLocation.DataBean).address, a.text(R.id.tv_detailed_address))
            assertEquals(markers[1].position.latitude, lineEnd(a), 1e-9)
            // The refresh button asks for a new fix of the device the details show.
            Cons.setCurrentDevice(device(XIAOMING, "小明"))
            a.click(R.id.rl_move_to_device_location)
            waitUntil { Backend.server.requests().any { it.startsWith("device/refreshGps ") } }
            assertTrue(Backend.server.requests().single { it.startsWith("device/refreshGps ") }.contains(XIAOHONG))
        }
        // Requests end with the screen: held until it is gone, they are never answered.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            val gone = Robolectric.buildActivity(AllDeviceLocationActivity::class.java, i).setup()
            gone.pause().stop().destroy()
            io.triggerActions()
            waitUntil { true }
            assertTrue(gone.get().peek<List<*>>("pointds").isEmpty())
        } finally { RxJavaPlugins.reset() }
    }

    @Test
    fun trajectoryOfTodayIsFetchedCachedFilteredAndPlayed() {
        loginAsTrial()
        // The date pattern matches the cache file name and the dates in its rows.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Today is always asked again, whatever the cache holds.
        createFile("trajectoryCache/$XIAOMING", today).writeText("$XIAOMING,1,1,$today 09:00:00,gps,X\n$XIAOMING,1,1,$today 10:00:00,gps,Y\n")
        open<TrajectoryActivity>(withImei<TrajectoryActivity>()) { a ->
            a.peek<View>("selTimeView").findViewById<Switch>(R.id.sw_ai_correction).isChecked = false
            query(a, today, 8f, 12f)
            waitUntil { a.text(R.id.tv_time) != "" }
            assertTrue(Backend.server.requests().single { it.startsWith("track_record/list ") }.contains("\"rectify\":false"))
            // The two rows written above have been replaced by the day's full answer, which shows
            // today was fetched again.
            assertEquals(22, createFile("trajectoryCache/$XIAOMING", today).readLines().size) // whole day saved
            val beans = a.peek<List<TrajectoryBean.DataBean>>("trajectoryBeans")
            // From 08:00 to 12:00 in 30-minute steps there are 9 points: 08:00, 08:30, …, 12:00.
            assertEquals(9, beans.size) // 08:00 .. 12:00, every 30 min
            assertEquals("$today 08:00:00", a.text(R.id.tv_time))
            assertEquals(beans[0].address, a.text(R.id.tv_address))
            val mm = a.peek<Any>("moveMarker")
            assertEquals(9, mm.peek<List<*>>("myMarkers").size)

            a.click(R.id.iv_play)
            assertTrue(a.findViewById<View>(R.id.iv_play).isSelected)
            a.click(R.id.iv_play)
            assertEquals("PAUSE", mm.peek<Any>("moveStatus").toString())
            // Starting at index 0, two steps forward reach 09:00 at index 2 and one step back
            // reaches 08:30.
            a.click(R.id.iv_next); a.click(R.id.iv_next)
            assertEquals("$today 09:00:00", a.text(R.id.tv_time))
            a.click(R.id.iv_pre)
            assertEquals("$today 08:30:00", a.text(R.id.tv_time))
            // The starting label goes with speed 15. Picking the first entry gives speed 5, so a
            // smaller number plays faster.
            assertEquals("慢速" to 15, a.text(R.id.tv_speed) to mm.peek<Int>("speed")) // the label tells the starting speed
            a.click(R.id.tv_speed)
            dialog().listView.performItemClick(null, 0, 0)
            assertEquals("快速", a.text(R.id.tv_speed))
            assertEquals(5, mm.peek<Int>("speed"))

            a.click(R.id.tv_all_trajectory)
            val list = waitForStart(TrajectoryListActivity::class.java)
            assertEquals(9, (list.getSerializableExtra(IntentKey.TRAJECTORY_LIST) as List<*>).size)
        }
    }

    @Test
    fun pastDayIsReadFromCacheAndFewerThanTwoPointsIsNoTrajectory() {
        loginAsTrial()
        val day = "2020-01-01"
        // Four cached rows: A at 09 gps, B at 10 wifi, C at 11 gps and D at 13 gps.
        createFile("trajectoryCache/$XIAOMING", day).writeText(listOf("09:00:00,gps,A", "10:00:00,wifi,B", "11:00:00,gps,C", "13:00:00,gps,D")
            .joinToString("") { "$XIAOMING,22.5,114.0,$day $it\n" })
        open<TrajectoryActivity>(withImei<TrajectoryActivity>()) { a ->
            query(a, day, 8f, 12f, wifi = false)
            waitUntil { a.text(R.id.tv_time) != "" }
            // Between 8 and 12 with wifi off, B is dropped by type and D by time, leaving A and C.
            assertEquals(listOf("A", "C"), a.peek<List<TrajectoryBean.DataBean>>("trajectoryBeans").map { it.address })
            // From 12 to 24 only D remains. A single point is not a trajectory, so the screen
            // shows its dialog instead of a track.
            query(a, day, 12f, 24f, wifi = false)
            waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == "未查询到轨迹" }
        }
    }

    @Test
    fun trajectoryListFilterDropsSwitchedOffTypes() {
        val beans = arrayListOf("gps", "wifi", "lbs").map { t -> TrajectoryBean.DataBean().apply { type = t; address = t; date = "2020-01-01 08:00:00" } }
        val i = intent<TrajectoryListActivity>().putExtra(IntentKey.TRAJECTORY_LIST, ArrayList(beans))
        open<TrajectoryListActivity>(i) { a ->
            val rv = a.findViewById<RecyclerView>(R.id.rv_trajectory)
            waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
            assertEquals("gps", rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_type).text)
            // Sets the three type switches, confirms, and returns the types that remain in datas.
            fun filter(gps: Boolean, wifi: Boolean, lbs: Boolean): List<String> {
                a.click(R.id.iv_right)
                val d = dialog()
                listOf(R.id.sw_gps, R.id.sw_wifi, R.id.sw_lbs).zip(listOf(gps, wifi, lbs)) { id, on -> d.findViewById<Switch>(id)!!.isChecked = on }
                d.getButton(BUTTON_POSITIVE).performClick()
                waitUntil { true }
                return a.peek<List<TrajectoryBean.DataBean>>("datas").map { it.type }
            }
            assertEquals(listOf("gps", "lbs"), filter(true, false, true))
            assertEquals(listOf("gps", "wifi"), filter(true, true, false))
        }
    }

    @Test
    fun addFenceWithRadiusNameAndDevices() {
        loginAsTrial()
        open<AddFenceActivity>() { a ->
            waitUntil { a.datas.size == 3 } // device/list/simple
            val right = a.findViewById<TextView>(R.id.tv_right) // its word shows on the title bar
            // The title-bar word must not take the colour of its bar, or it could not be seen.
            assertNotEquals((right.parent as View).background.let { (it as ColorDrawable).color }, right.currentTextColor)
            // Confirming before a point is picked gives only the toast.
            confirm(a)
            assertEquals("请在地图上点选围栏位置", lastToast())
            a.addMarker(PointD(22.54, 114.05, true)) // the map tap's handler
            // A new point gets the 50 m default circle and exactly one marker.
            assertEquals(50.0, a.myCircle!!.aCircle!!.radius, 0.0)
            assertEquals(1, a.peek<List<Marker>>("aMarkers").size)
            // Radius is progress plus 50: progress 150 gives 200 m, both on the label and on the
            // circle.
            a.findViewById<SeekBar>(R.id.sb_radius).progress = 150
            assertEquals("200M", a.text(R.id.tv_m))
            assertEquals(200.0, a.myCircle!!.aCircle!!.radius, 0.0)
            // AMap's geocoder can't be reached here: its answer is given as the SDK would, and
            // a tapped address (already in map coordinates) becomes the fence's center.
            val poi = PoiItem("1", LatLonPoint(22.55, 114.06), "香蜜湖", "深圳市福田区")
            // The address list comes from the regeocode result's POIs, which fill rv_pois.
            a.onRegeocodeSearched(RegeocodeResult(null, RegeocodeAddress().apply { formatAddress = "深圳市福田区"; pois = listOf(poi) }), 1000)
            val rv = a.findViewById<RecyclerView>(R.id.rv_pois)
            waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
            rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // The POI's latitude is used unchanged as the center, and the radius chosen before is
            // kept.
            assertEquals(22.55, a.myCircle!!.aCircle!!.center.latitude, 1e-9)
            assertEquals(200.0, a.myCircle!!.aCircle!!.radius, 0.0)
            // Checks run in order: the name first, then the devices. Each failed check leaves the
            // screen open with its toast.
            confirm(a)
            assertEquals("请输入名称", lastToast())
            a.peek<View>("view").findViewById<EditText>(R.id.et_fence_filter_device).setText("学校")
            confirm(a)
            assertEquals("请选择设备", lastToast())
            // Checking "all" selects every device, so the save goes through and the screen
            // finishes.
            confirm(a) { it.findViewById<CheckBox>(R.id.cb_all)!!.performClick() }
            waitUntil { a.isFinishing }
            assertEquals("添加成功", lastToast())
        }
        val f = fences().single()
        // The server's record shows the name, the 200 m radius and the POI's latitude.
        assertEquals(listOf("学校", 200.0, 22.55), listOf(f.name, f.radius, f.centerLat))
    }

    @Test
    fun fenceListEditAndDelete() {
        val token = loginAsTrial().data.token
        val body = mapOf("name" to "家", "centerLat" to "22.545", "centerLng" to "114.028", "radius" to "200", "deviceArray" to "$XIAOMING,")
        // The fence is created through the API before the list opens, so the list's first load
        // shows it.
        RetrofitHelper.create().addFence(token, ApiHelper.request(HashMap(body))).blockingFirst()
        open<FenceListActivity>() { l ->
            val rv = l.findViewById<RecyclerView>(R.id.rv_fence)
            waitUntil { rv.findViewHolderForAdapterPosition(0) != null }
            val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
            // The area text carries the 200 m radius.
            assertEquals("附近200米", row.findViewById<TextView>(R.id.tv_area).text)
            assertTrue(row.findViewById<TextView>(R.id.tv_device_location).text.endsWith("香蜜湖附近"))
            row.performClick()
            // Tapping the row starts AddFenceActivity in edit mode. The started intent is opened
            // so its extras fill the form.
            open<AddFenceActivity>(waitForStart(AddFenceActivity::class.java)) { e ->
                assertEquals("修改围栏", e.text(R.id.tv_right))
                assertEquals("家", e.peek<View>("view").findViewById<EditText>(R.id.et_fence_filter_device).text.toString())
                assertEquals(22.545, e.myCircle!!.aCircle!!.center.latitude, 1e-9)
                // A 200 m radius loads as progress 150, the reverse of radius = progress + 50.
                assertEquals(150, e.findViewById<SeekBar>(R.id.sb_radius).progress)
                waitUntil { e.datas.size == 3 }
                e.findViewById<SeekBar>(R.id.sb_radius).progress = 50
                confirm(e) { it.findViewById<CheckBox>(R.id.cb_all)!!.performClick() }
                waitUntil { e.isFinishing }
                assertEquals("修改成功", lastToast())
            }
            // Progress 50 was saved as 50 + 50 = 100 m.
            assertEquals(100.0, fences().single().radius, 0.0)
            row.findViewById<View>(R.id.iv_delete_fence).performClick()
            // Deleting needs the dialog's confirmation before the request goes out.
            dialog().getButton(BUTTON_POSITIVE).performClick()
            waitUntil { rv.adapter!!.itemCount == 0 }
            assertTrue(fences().isEmpty())
        }
    }

    // ---- helpers

    private inline fun <reified T : Activity> intent() = Intent(RuntimeEnvironment.getApplication(), T::class.java)

    /** Runs [block] on the started screen, then ends it (and its timers). */
    private inline fun <reified T : Activity> open(intent: Intent = intent<T>(), block: (T) -> Unit) {
        // Reading Backend.server before building the screen makes whatever that access prepares
        // exist before setup() sends the first requests.
        Backend.server
        val c = Robolectric.buildActivity(T::class.java, intent).setup()
        try { block(c.get()) } finally { c.pause().stop().destroy() }
    }

    private fun device(imei: String, name: String) = DataListBean().apply { this.imei = imei; babyName = name }

    private fun fix(lat: Double, lng: Double) = AMapLocation("gps").apply { latitude = lat; longitude = lng }

    private inline fun <reified T : Activity> withImei() = intent<T>().putExtra(IntentKey.IMEI, XIAOMING)

    /**
     * Throws ClassCastException if the latest dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Index 1 is the line's far end, the device's point, because index 0 is the phone's own
     * position.
     */
    private fun lineEnd(a: Activity) = a.peek<List<Polyline>>("aPolyline").single().points[1].latitude

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun fences() = RetrofitHelper.create().getFenceList(Cons.token).blockingFirst().data

    /** Opens the fence's confirm dialog, lets [pick] act on it, taps confirm. */
    private fun confirm(a: AddFenceActivity, pick: (AlertDialog) -> Unit = {}) {
        a.click(R.id.tv_right)
        // The dialog is captured before waiting, so pick and confirm act on this dialog and not on
        // a later one.
        val d = dialog()
        waitUntil { true }
        pick(d)
        d.getButton(BUTTON_POSITIVE).performClick()
        waitUntil { true }
    }

    /** The time dialog: a day, an hour range on the bar, the type boxes, then query. */
    private fun query(a: TrajectoryActivity, day: String, from: Float, to: Float, wifi: Boolean = true) {
        a.click(R.id.tv_title)
        val v = a.peek<View>("selTimeView")
        // DatePicker months count from 0, so "2020-01-01" becomes updateDate(2020, 0, 1).
        val (y, m, d) = day.split("-").map { it.toInt() }
        v.findViewById<android.widget.DatePicker>(R.id.datePicker).updateDate(y, m - 1, d)
        // The range bar holds hours as floats: 8f to 12f selects 08:00 to 12:00.
        v.findViewById<RangeSeekBar>(R.id.seekBar).setProgress(from, to)
        v.findViewById<CheckBox>(R.id.cb_wifi).isChecked = wifi
        v.findViewById<View>(R.id.tv_query).performClick()
    }


    /** The map's marker-tap listener: AMap 8.0.0 keeps listeners in its delegate's table (field v) by interface. */
    private fun markerTap(map: AMap): AMap.OnMarkerClickListener {
        val t = map.peek<Any>("mapDelegate").peek<Any>("v")
        // The table's lookup takes the listener interface's hash code as its key. single() fails
        // unless exactly one marker listener is registered.
        val l = t.javaClass.getMethod("a", Int::class.java).invoke(t, AMap.OnMarkerClickListener::class.java.hashCode())
        return (l as List<*>).single() as AMap.OnMarkerClickListener
    }
}
