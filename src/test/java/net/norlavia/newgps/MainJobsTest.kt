/*
 * Checks the main map screen, the device popup, the user center, the device manager and the device
 * picker against the trial account's server data. Screens open through open, which records each
 * controller so that close can destroy them. close also clears sticky EventBus events, which would
 * otherwise carry a chosen device into the next test. Private state such as markers and ripples is
 * read with peek. Expected positions are computed from the server's last fix through the same
 * WGS-to-GCJ conversion the map uses. The current device must agree in three places: Cons, the
 * sticky Device event and the per-account row in the device DAO.
 */
package net.norlavia.newgps

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageInfo
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import net.norlavia.newgps.activity.*
import net.norlavia.newgps.bean.other.Device
import net.norlavia.newgps.adapter.AdapterDevice
import net.norlavia.newgps.adapter.AdapterMainDevice
import net.norlavia.newgps.bean.request.*
import net.norlavia.newgps.bean.response.DeviceListBean.DataBean.DataListBean
import net.norlavia.newgps.constant.*
import net.norlavia.newgps.net.*
import net.norlavia.newgps.utils.*
import net.norlavia.newgps.view.BatteryView
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.*


@RunWith(RobolectricTestRunner::class)
class MainJobsTest : AppTest() {
    private val opened = mutableListOf<ActivityController<*>>()
    // The controller is recorded before setup, so a screen whose start fails is still torn down
    // after the test.
    private fun <T : Activity> open(cls: Class<T>): T = Robolectric.buildActivity(cls).also { opened += it }.setup().get()

    @After
    fun close() {
        // runCatching lets teardown carry on past a screen whose lifecycle calls throw.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        // Without this, a Device posted as sticky stays in the default bus after the test.
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Suppress("UNCHECKED_CAST")
    private fun MainActivity.markers() = peek<List<Marker>>("aMarkers")
    // Returns the number of ripple circles and their radius, read from the private ripple object.
    private fun MainActivity.ripples(): Pair<Int, Double> = peek<Any>("mapRipple")
        .let { it.peek<List<*>>("ripples").size to it.peek<Double>("radius") }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    // Returns the server's last fix for a device, in WGS coordinates as stored.
    private fun last(imei: String) = RetrofitHelper.create().getDeviceLastLocation(Cons.token, ApiHelper.request(ReqImei(imei))).blockingFirst().data

    /** The device's last fix drawn once and shown in the panel. */
    private fun MainActivity.assertDrawn(imei: String) = last(imei).also { fix ->
        val gcj = LatlngFormat.wgs2GCJ(fix.lat, fix.lng)
        // Waits until exactly one marker stands at the GCJ latitude and the mode label shows the
        // fix's type.
        waitUntil { markers().singleOrNull()?.position?.latitude == gcj[0] && text(R.id.tv_location_mode) == fix.type }
        assertEquals(gcj[1], markers()[0].position.longitude, 1e-12)
        assertEquals(45, markers()[0].icons.size)
        // Expects one ripple whose radius depends on the type: a wifi fix gives 1 to 50.0 and an
        // lbs fix gives 1 to 200.0.
        assertEquals(1 to mapOf("gps" to 30.0, "wifi" to 50.0, "lbs" to 200.0)[fix.type], ripples())
        // The fix date fills both time fields. The coordinates shown are the GCJ ones with six
        // decimals, so 22.5 appears as "22.500000".
        assertEquals(listOf(fix.address, fix.date, fix.date, "${fix.speed}", "${fix.electricity}%", "${fix.satellite}",
            "${fix.altitude}", "%.6f".format(gcj[0]), "%.6f".format(gcj[1])),
            listOf(R.id.tv_detailed_address, R.id.tv_location_time, R.id.tv_report_time, R.id.tv_speed, R.id.tv_battery,
                R.id.tv_satellite, R.id.tv_haiba, R.id.tv_lat, R.id.tv_lng).map { text(it) })
        assertEquals(fix.electricity, findViewById<BatteryView>(R.id.batteryView).getPower())
        // Signal strength is shown as the icon drawable's level.
        assertEquals(fix.signal, findViewById<ImageView>(R.id.iv_signal).drawable.level)
    }

    @Test
    fun mainShowsFirstDeviceItsLastPositionBadgeAndGuide() {
        loginAsTrial()
        val main = open(MainActivity::class.java)
        // The first device becomes current once the list arrives, and its name is shown.
        waitUntil { main.text(R.id.tv_device_name) == "小明" }
        assertEquals(XIAOMING, Cons.currentSelDevice.imei)
        main.assertDrawn(XIAOMING)
        waitUntil { main.shown(R.id.ll_unread) }
        // The badge shows the unread count exactly as the server returns it.
        assertEquals("${RetrofitHelper.create().unreadMsgCount(Cons.token).blockingFirst().data}", main.text(R.id.tv_unread_count))
        val guide = main.findViewById<ImageView>(R.id.iv_guide)
        // Each click on the guide moves to the next picture. After the third, the guide hides and
        // its flag is stored.
        for (pic in listOf(R.mipmap.guide1, R.mipmap.guide2, R.mipmap.guide3)) {
            assertEquals(pic, shadowOf(guide.drawable).createdFromResId)
            guide.performClick()
        }
        assertEquals(View.GONE, guide.visibility)
        assertTrue(main.getBooleanByShared(SpKey.GUIDE))
    }

    @Test
    fun devicePopupSearchesAndPickingMakesCurrentAndRedrawsOnce() {
        loginAsTrial()
        bindMoreTrackers(22) // 25 devices: the popup pages by 20
        val main = open(MainActivity::class.java)
        main.assertDrawn(XIAOMING)
        main.click(R.id.tv_device_name)
        assertTrue(main.shown(R.id.ll_device_list))
        val rv = main.list(R.id.rv_device)
        // Only the first page of 20 is shown before any scroll.
        assertEquals(20, rv.adapter!!.itemCount)
        main.type(R.id.et_search, "小")
        // The server handles the search, and two devices match.
        waitUntil { rv.adapter!!.itemCount == 2 }
        rv.row(1).performClick()
        assertFalse(main.shown(R.id.ll_device_list))
        // The same IMEI is expected in Cons, the sticky event and the DAO row, whose key is the
        // account number's hashCode.
        assertEquals(listOf(XIAOHONG, XIAOHONG, XIAOHONG), listOf(Cons.currentSelDevice.imei, EventBus.getDefault().getStickyEvent(Device::class.java).imei,
            App.getInstance().daoSession.deviceDao.load(TRIAL_PHONE.hashCode().toLong()).imei))
        assertEquals("小红", main.text(R.id.tv_device_name))
        // The map is redrawn for the new device with one marker again, not two.
        main.assertDrawn(XIAOHONG)

        main.click(R.id.tv_device_name)
        main.type(R.id.et_search, "zz") // matches nothing: the list empties
        waitUntil { rv.adapter!!.itemCount == 0 }
        main.click(R.id.iv_clear_edit)
        waitUntil { rv.adapter!!.itemCount >= 20 }
        rv.scrollToPosition(19) // the last row shown asks for the next page
        // The second page adds the remaining 5, so 20 + 5 = 25.
        waitUntil { rv.adapter!!.itemCount == 25 }
        // Back on the main screen, the list is loaded again from its first page.
        rv.scrollToPosition(0)
        // Pausing and resuming Main reloads the popup list.
        opened.last().pause().resume()
        waitUntil { rv.adapter!!.itemCount != 25 }
        // No IMEI appears twice, so the reload replaced the rows rather than adding to them.
        assertEquals(20, (rv.adapter as AdapterMainDevice).data.map { it.imei }.distinct().size)
        assertEquals(20, rv.adapter!!.itemCount)
    }

    @Test
    fun refreshOncePerCountdownNavigationStreetViewMapModeAndQuit() {
        loginAsTrial()
        // The guide counts as already seen, so the overlay never shows and clicks reach the map.
        App.getInstance().putBooleanToShared(SpKey.GUIDE, true)
        val main = open(MainActivity::class.java)
        assertFalse(main.shown(R.id.iv_guide))
        val fix = main.assertDrawn(XIAOMING)
        main.click(R.id.rl_move_to_device_location)
        main.click(R.id.rl_move_to_device_location)
        // Two quick clicks while the countdown runs must send a single refresh.
        waitUntil { main.text(R.id.tv_count_down) == "30" && Backend.server.commands().isNotEmpty() }
        Thread.sleep(200) // time for a second request to arrive
        // Only one refreshGps command reached the server.
        assertEquals(listOf("refreshGps$XIAOMING"), Backend.server.commands().map { it["cmd"].asString + it["imei"].asString })

        // Installs the navigation app's package, so the navigation dialog can hand over to it.
        shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        main.click(R.id.tv_nav)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_gd_map).performClick()
        val nav = nextStarted()!!
        // The navigation intent carries the raw WGS fix in a geo URI, not the converted one.
        assertEquals("com.autonavi.minimap" to "geo:${fix.lat},${fix.lng}?q=${fix.lat},${fix.lng}()", nav.`package` to "${nav.data}")
        main.click(R.id.tv_streetscape)
        val pano = waitForStart(PanoramaActivity::class.java)
        // Street view gets the fix converted to BD09, compared exactly.
        assertArrayEquals(LatlngFormat.wgs2BD09(fix.lat, fix.lng), doubleArrayOf(pano.getDoubleExtra(IntentKey.LAT, 0.0), pano.getDoubleExtra(IntentKey.LNG, 0.0)), 0.0)

        main.click(R.id.tv_map_mode_sel)
        main.click(R.id.rb_map_weixing)
        assertEquals(AMap.MAP_TYPE_SATELLITE, main.aMap!!.mapType)
        main.click(R.id.rb_map_putong)
        assertEquals(AMap.MAP_TYPE_NORMAL, main.aMap!!.mapType)

        main.click(R.id.tv_device_name)
        main.onBackPressed() // first Back only closes the list
        assertFalse(main.shown(R.id.ll_device_list))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        shadowOf(main).setIsTaskRoot(false) // a task root is moved back, not finished
        main.onBackPressed()
        val quit = ShadowAlertDialog.getLatestAlertDialog()
        // The second Back asks before quitting, and confirming finishes Main.
        assertEquals(main.getString(R.string.quit), shadowOf(quit).message)
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { main.isFinishing }
    }

    @Test
    fun withoutCurrentDeviceButtonsSayNoDeviceSelected() {
        loginAsTrial()
        // Unbinds all three devices on the server, so the account has none to make current.
        for (imei in listOf(XIAOMING, XIAOHONG, WANGCAI)) RetrofitHelper.create().unbindDevice(Cons.token, ApiHelper.request(ReqImei(imei))).blockingFirst()
        val main = open(MainActivity::class.java)
        waitUntil { true }
        val mainButtons = listOf(R.id.tv_call, R.id.rl_trajectory, R.id.re_setting, R.id.ll_track, R.id.tv_streetscape)
        mainButtons.forEach { main.click(it) }
        val center = open(UserCenterActivity::class.java)
        center.list(R.id.rv_menu).row(1).performClick() // renewal
        listOf(R.id.iv_my_qr_code, R.id.iv_device_head).forEach { center.click(it) }
        // Five main buttons, the renewal row and two header clicks give 8 toasts, all saying that
        // no device is selected.
        assertEquals(mainButtons.size + 3, ShadowToast.shownToastCount())
        assertEquals(main.getString(R.string.current_no_sel_device), lastToast())
        // None of these clicks started a screen.
        assertNull(nextStarted())
        assertEquals("" to "", main.text(R.id.tv_device_name) to center.text(R.id.tv_device_name))
    }

    @Test
    fun currentDeviceRoundTripsThroughDeviceDbPerAccount() {
        val app = App.getInstance()
        app.putStringToShared(SpKey.USER_ACCOUN, TRIAL_PHONE)
        Cons.setCurrentDevice(DataListBean().apply { imei = XIAOHONG; babyName = "小红"; babyAvatar = "a.png" })
        Cons.currentSelDevice = Device()
        // Drops the DAO's cached entities, so the next read comes from the database rather than
        // from memory.
        app.daoSession.deviceDao.detachAll()
        Cons.currentSelDevice.let {
            // The row's id is the account number's hashCode.
            assertEquals(listOf(TRIAL_PHONE.hashCode().toLong(), XIAOHONG, "小红", "a.png"), listOf(it.id, it.imei, it.babyName, it.babyAvatar))
        }
        Cons.userAccount = ""
        app.putStringToShared(SpKey.USER_ACCOUN, "13900000000")
        Cons.currentSelDevice = Device()
        assertNull(Cons.currentSelDevice.imei) // another account has no stored device
        Cons.setCurrentDevice(DataListBean()) // an empty imei clears the stored device
        // The device table is empty afterwards.
        assertEquals(0L, app.daoSession.deviceDao.count())
        assertNull(Cons.currentSelDevice.imei)
    }

    private fun devices() = RetrofitHelper.create().getDevicePage(Cons.token, ApiHelper.request(ReqDevicePage(0, 20, 1, ""))).blockingFirst().data.dataList
    // Pairs the started screen's class name with its IMEI extra, which is null when there is none.
    private fun started() = nextStarted()!!.let { it.component!!.className to it.getStringExtra(IntentKey.IMEI) }
    private fun Activity.list(id: Int) = findViewById<RecyclerView>(id)

    @Test
    fun userCenterShowsHeaderAndOpensEachRow() {
        loginAsTrial()
        Cons.setCurrentDevice(devices()[0])
        val uc = open(UserCenterActivity::class.java)
        assertEquals("体验账号" to "小明", uc.text(R.id.tv_user_name) to uc.text(R.id.tv_device_name))
        // Rows 0 to 6 follow the menu order, and none of them carries an IMEI.
        listOf(DeviceManagerActivity::class.java, RechargeActivity::class.java, FenceListActivity::class.java, ProblemActivity::class.java,
            CleanActivity::class.java, SystemPushActivity::class.java, VersionActivity::class.java).forEachIndexed { i, cls ->
            uc.list(R.id.rv_menu).row(i).performClick()
            assertEquals(cls.name to null, started())
        }
        uc.click(R.id.iv_my_qr_code)
        assertEquals(DeviceQrCodeActivity::class.java.name to null, started())
        uc.click(R.id.iv_device_head)
        // The avatar opens the edit screen with the current device's IMEI.
        assertEquals(EditDeviceInfoActivity::class.java.name to XIAOMING, started())
    }

    @Test
    fun deviceManagerTabsSearchRefreshAndRowActions() {
        loginAsTrial()
        val dm = open(DeviceManagerActivity::class.java)
        val rv = dm.list(R.id.rv_device)
        val tabs = dm.findViewById<TabLayout>(R.id.tabLayout)
        val sw = dm.findViewById<SwipeRefreshLayout>(R.id.sw)
        fun shown() = (rv.adapter as AdapterDevice).data.map { it.imei }
        // Joins the labels of the three tabs with a comma and a space; each label carries its
        // count.
        fun counts() = (0..2).joinToString { "${tabs.getTabAt(it)!!.text}" }
        waitUntil { shown().size == 3 }
        assertEquals("全部(3), 在线(2), 离线(1)", counts())
        // page stands at 1 after the first load.
        assertEquals(1, dm.page)
        tabs.getTabAt(2)!!.select()
        // The tabs filter the loaded rows: the offline tab holds WANGCAI and the online tab holds
        // the other two.
        assertEquals(listOf(WANGCAI), shown())
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf(XIAOMING, XIAOHONG), shown())
        tabs.getTabAt(0)!!.select()
        dm.type(R.id.et_search, "旺")
        // The search counts only matches, so all three tab counts change.
        waitUntil { counts() == "全部(1), 在线(0), 离线(1)" }
        assertEquals(listOf(WANGCAI), shown())
        dm.type(R.id.et_search, "zz") // matches nothing: the list empties
        waitUntil { shown().isEmpty() }
        dm.click(R.id.iv_clear_edit)
        waitUntil { shown().size == 3 }
        // Binds a fourth device directly on the server; the screen shows it only after the refresh
        // button.
        RetrofitHelper.create().bindDevice(Cons.token, ApiHelper.request(ReqAddDevice(UNBOUND, "豆豆"))).blockingFirst()
        dm.click(R.id.iv_right)
        waitUntil { shown().size == 4 && !sw.isRefreshing }
        RetrofitHelper.create().unbindDevice(Cons.token, ApiHelper.request(ReqImei(UNBOUND))).blockingFirst()
        // Calls the swipe listener through its private field, as a pull-down would.
        sw.peek<SwipeRefreshLayout.OnRefreshListener>("mListener").onRefresh()
        waitUntil { shown().size == 3 }
        val row = rv.row(1)
        for ((id, cls) in listOf(R.id.ll_trajectory to TrajectoryActivity::class.java, R.id.tv_locate to TrackActivity::class.java,
                R.id.ll_device_setting to DeviceSettingActivity::class.java, R.id.ll_more to EditDeviceInfoActivity::class.java)) {
            row.findViewById<View>(id).performClick()
            // ll_more opens a menu dialog, and its edit item opens the edit screen.
            if (id == R.id.ll_more) ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_eidt).performClick()
            // Each action opens its screen with the row's IMEI; row 1 is XIAOHONG.
            assertEquals(cls.name to XIAOHONG, started())
        }
    }

    @Test
    fun unbindingCurrentDeviceMakesNextCurrentThenNone() {
        loginAsTrial()
        Cons.setCurrentDevice(devices()[0])
        val dm = open(DeviceManagerActivity::class.java)
        val rv = dm.list(R.id.rv_device)
        waitUntil { rv.adapter!!.itemCount == 3 }
        // Unbinds row 0 each time. The current device moves to the next one, and to none after the
        // last.
        for (next in listOf(XIAOHONG, WANGCAI, null)) {
            rv.row(0).findViewById<View>(R.id.ll_more).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_unbind).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitUntil { Cons.currentSelDevice.imei == next }
        }
        assertEquals(dm.getString(R.string.unbind_success), lastToast())
        dm.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select() // unbound ones don't come back
        // The screen's list, the server list and the DAO table are all empty, so their sum is 0.
        assertEquals(0L, rv.adapter!!.itemCount + devices().size + App.getInstance().daoSession.deviceDao.count())
    }

    @Test
    fun selectDeviceTapMakesItCurrentAndCloses() {
        loginAsTrial()
        Cons.setCurrentDevice(devices()[0])
        val uc = open(UserCenterActivity::class.java)
        val sel = open(SelDeviceActivity::class.java)
        val rv = sel.list(R.id.rv_sel_device)
        waitUntil { rv.adapter!!.itemCount == 3 }
        // page stands at 1 after the first load.
        assertEquals(1, sel.page)
        rv.row(2).performClick()
        assertTrue(sel.isFinishing)
        assertEquals(WANGCAI to "旺财", Cons.currentSelDevice.imei to uc.text(R.id.tv_device_name)) // header follows the event
        // The choice is also stored in the account's DAO row.
        assertEquals(WANGCAI, App.getInstance().daoSession.deviceDao.load(TRIAL_PHONE.hashCode().toLong()).imei)
    }

    /** Binds [n] more of the server's stand-in trackers to the trial account: copies of 旺财 under new IMEIs. */
    private fun bindMoreTrackers(n: Int) {
        // Reaches the server's private device map by reflection.
        val devices = Backend.server.peek<Any>("store").peek<MutableMap<String, Any>>("devices")
        val model = devices.getValue(WANGCAI)
        // All fields are made accessible once and reused for every copy.
        val fields = model.javaClass.declaredFields.onEach { it.isAccessible = true }
        repeat(n) { i ->
            val copy = model.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            // Zero-padded to four digits, so i = 21 gives "868120301000021", fifteen digits long.
            val imei = "86812030100%04d".format(i)
            // Each copy shares every field value with the model except its IMEI.
            fields.forEach { it.set(copy, if (it.name == "imei") imei else it.get(model)) }
            devices[imei] = copy
        }
    }

    private fun RecyclerView.row(pos: Int): View {
        // Measures and lays out at 1080 by 4000, so view holders exist for the visible rows before
        // one is looked up.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        // Returns null, and so fails, for a row that was not laid out.
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }
}
