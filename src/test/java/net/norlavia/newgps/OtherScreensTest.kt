/*
 * Robolectric tests for the app's secondary screens: membership, help, cache cleaning, version,
 * map settings, person manager and street view. Each test launches a screen through the shared
 * helpers, drives it by clicks or posted events, and advances the main looper so that timers,
 * animations and background requests complete. The tests then read views, shared-preference flags,
 * window flags and files on disk. Some tests log in first so that screens needing a session get
 * data from the stub server. The cleaning test creates real cache files and checks which ones
 * survive each run.
 */
package net.norlavia.newgps

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.offlinemap.OfflineMapActivity
import com.baidu.lbsapi.panoramaview.PanoramaView
import com.youth.banner.Banner
import java.io.File
import java.util.concurrent.TimeUnit
import net.norlavia.newgps.activity.*
import net.norlavia.newgps.bean.other.Device
import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.utils.getBaseDir
import net.norlavia.newgps.utils.getBooleanByShared
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class OtherScreensTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Moves the main looper's clock forward by ms and runs every task that falls due in that time,
     * so timed work such as banner turns or expand animations runs without real waiting.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * RecyclerView binds rows only after a layout pass on the looper, so this polls until the
     * holder for position i exists before returning its item view; asking for a row that never
     * binds times out.
     */
    private fun RecyclerView.row(i: Int): View {
        waitUntil { findViewHolderForAdapterPosition(i) != null }
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Puts a one-line file named f inside getBaseDir(sub) and creates the folders first, so a
     * cleaning run has something real to delete under each cache name.
     */
    private fun cache(sub: String) = File(getBaseDir(sub), "f").apply { parentFile!!.mkdirs(); writeText("x") }

    @Test
    fun vipShowsBannerMenuDeviceAndPopup() {
        loginAsTrial()
        // Sets the current device before launch, because the header is filled from Cons when the
        // screen is created.
        Cons.setCurrentDevice(DeviceListBean.DataBean.DataListBean().apply { imei = "868120300000011"; babyName = "小明" })
        val vip = launch(VipActivity::class.java)
        assertEquals("会员", vip.text(R.id.tv_title))
        assertEquals("小明", vip.text(R.id.tv_device_name))
        val banner = vip.findViewById<Banner>(R.id.banner)
        assertEquals(3, banner.childCount)
        // pages turn every 4 s through banner1..3 and wrap; a page's picture loads once it is shown
        val shown = listOf(0, 1, 2, 0).map { page ->
            assertEquals(page, (0..2).single { banner.getChildAt(it).visibility == View.VISIBLE })
            val picture = banner.getChildAt(page) as ImageView
            waitUntil { picture.drawable != null }
            // Keeps this page's drawable and then advances 4 s, which turns the banner to the next
            // page before the next iteration.
            picture.drawable.also { idle(4000) }
        }
        // Three different drawables show that each page loaded its own picture.
        assertEquals(3, shown.toSet().size)
        // After the wrap, page 0 shows the very same drawable object, so the picture was not
        // loaded a second time.
        assertSame(shown[0], shown[3])
        val menu = vip.findViewById<RecyclerView>(R.id.rv_vip_menu)
        assertEquals(6, menu.adapter!!.itemCount)
        assertEquals(3, (menu.layoutManager as GridLayoutManager).spanCount)
        assertEquals("永久保存录音", menu.row(0).findViewById<TextView>(R.id.tv_vip_menu).text)
        assertNotNull(menu.row(5).findViewById<ImageView>(R.id.iv_vip_menu).drawable)
        vip.click(R.id.tv_open_vip)
        assertTrue(shadowOf(app).latestPopupWindow.isShowing)
        vip.finish()
    }

    @Test
    fun vipHeaderWithoutDevice() {
        val vip = launch(VipActivity::class.java)
        assertEquals("", vip.text(R.id.tv_device_name))
        // With no device chosen, the header falls back to the default head image; createdFromResId
        // identifies which resource built the drawable.
        assertEquals(R.mipmap.ic_def_head, shadowOf(vip.findViewById<ImageView>(R.id.iv_device_head).drawable).createdFromResId)
        // a device chosen later reaches the open screen's header through EventBus
        EventBus.getDefault().post(Device().apply { imei = "868120300000029"; babyName = "小红" })
        assertEquals("小红", vip.text(R.id.tv_device_name))
        vip.finish()
    }

    @Test
    fun faqRowsOpenAndCloseAndFeedbackOpens() {
        val faq = launch(ProblemActivity::class.java)
        val rv = faq.findViewById<RecyclerView>(R.id.rv_problem)
        assertEquals(6, rv.adapter!!.itemCount)
        // Row 0 has the title and instruction picture, and row 1 has the hint text; both rows must
        // expand and collapse the same way.
        for (i in listOf(0, 1)) {
            val row = rv.row(i)
            val content = row.findViewById<TextView>(R.id.tv_problem_content)
            val picture = row.findViewById<ImageView>(R.id.iv_instructions)
            val arrow = row.findViewById<ImageView>(R.id.iv_problem_more)
            if (i == 0) {
                assertEquals("使用说明", row.findViewById<TextView>(R.id.tv_problem_title).text)
                assertEquals(R.mipmap.instructions, shadowOf(picture.drawable).createdFromResId)
            } else {
                assertEquals(faq.getString(R.string.prolem_hint_2), content.text.toString())
            }
            // The first click expands the row; idle(1000) lets the arrow's rotation finish, so the
            // row reads 90 degrees and visible content.
            row.performClick()
            idle(1000)
            assertEquals(View.VISIBLE, content.visibility)
            assertEquals(View.VISIBLE, picture.visibility)
            assertEquals(90f, arrow.rotation)
            // A second click on the same row collapses it again: content and picture become GONE
            // and the arrow returns to 0.
            row.performClick()
            idle(1000)
            assertEquals(View.GONE, content.visibility)
            assertEquals(View.GONE, picture.visibility)
            assertEquals(0f, arrow.rotation)
        }
        faq.click(R.id.tv_feedback)
        // waitForStart returns the intent the help screen fired, and launching it proves the
        // feedback screen can open from that intent.
        launch(FeedBackActivity::class.java, waitForStart(FeedBackActivity::class.java)).finish()
        faq.finish()
    }

    @Test
    fun cleanDeletesOnlyTickedCaches() {
        val all = listOf("googleSatelliteMapCache", "gaodeMapCache", "soundCache/868120300000011", "trajectoryCache/868120300000011")
        val files = all.map { cache(it) }
        var clean = launch(CleanActivity::class.java)
        clean.click(R.id.tv_clean)
        // With nothing ticked, the clean button only shows a toast and no confirm dialog is
        // created.
        assertEquals("请选择要清理的项目", lastToast())
        assertNull(ShadowDialog.getLatestDialog())
        // Ticks the offline-map and track-history rows; file order is Google, Gaode, sound,
        // trajectory.
        clean.click(R.id.ll_lixianditu)
        clean.click(R.id.ll_lishiguiji)
        clean.click(R.id.tv_clean)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // idle(0) runs the tasks posted by the confirm click without moving the clock forward.
        idle(0)
        assertEquals("清理成功", lastToast())
        assertTrue(clean.isFinishing)
        // Offline map removes both map caches, and history removes the trajectory cache; only the
        // recording cache is left.
        assertEquals(listOf(false, false, true, false), files.map { it.exists() })
        // The whole trajectoryCache folder goes, including the per-device subfolder, not just its
        // file.
        assertFalse(getBaseDir("trajectoryCache").exists())

        // recordings alone; the avatar row (no folder behind it) deletes nothing
        files.forEach { it.parentFile!!.mkdirs(); it.writeText("x") }
        clean = launch(CleanActivity::class.java)
        clean.click(R.id.ll_tonghualuyin)
        clean.click(R.id.ll_head)
        clean.click(R.id.tv_clean)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        // Only the sound cache is gone, which shows the avatar row touched none of the other three
        // caches.
        assertEquals(listOf(true, true, false, true), files.map { it.exists() })
    }

    @Test
    fun versionShowsNameToastAndWebsite() {
        val version = launch(VersionActivity::class.java)
        assertEquals("1.0.0", version.text(R.id.tv_version))
        version.click(R.id.ll_version)
        assertEquals("已是最新版本", lastToast())
        version.click(R.id.ll_official_website)
        val view = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://www.baidu.com", view.dataString)
        version.finish()
    }

    @Test
    fun mapSettingsStoreFlagsScreenOnAndOfflineMap() {
        // Switch ids mapped to the preference keys each one should write.
        val switches = mapOf(R.id.sw_sd2d to SpKey.SD_2D, R.id.sw_cl to SpKey.SCREEN_ON,
            R.id.sw_down_offline_map to SpKey.AUTO_DOWN_OFFLINE_MAP, R.id.sw_bb to SpKey.BB, R.id.sw_slms to SpKey.SLMS)
        val settings = launch(MapSettingActivity::class.java)
        // Reads the window flags each time it is called, so it reflects the current state after
        // every click.
        val keepOn = { (settings.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 }
        assertFalse(keepOn())
        for ((id, key) in switches) {
            settings.click(id)
            // The key is the failure message, so a failing switch names its own preference.
            assertTrue(key, app.getBooleanByShared(key))
        }
        // Turning SCREEN_ON on must also set the keep-screen-on flag on this window, not just
        // store the preference.
        assertTrue(keepOn())
        settings.click(R.id.sw_cl)
        assertFalse(app.getBooleanByShared(SpKey.SCREEN_ON))
        assertFalse(keepOn())
        // reopened, the screen reads the stored flags back
        val again = launch(MapSettingActivity::class.java)
        assertEquals(switches.values.map { it != SpKey.SCREEN_ON },
            switches.keys.map { again.findViewById<Switch>(it).isChecked })
        again.click(R.id.ll_lixianditu)
        val offline = nextStarted()!!
        assertEquals(OfflineMapActivity::class.java.name, offline.component!!.className)
        // Resolving the intent confirms the manifest declares the offline-map activity, so a real
        // start would not fail.
        assertNotNull(app.packageManager.resolveActivity(offline, 0))
        // the map SDK's offline screen draws itself from the pictures among the package's assets
        val screen = launch(OfflineMapActivity::class.java, offline).window.decorView
        for (word in listOf("离线地图", "下载管理", "城市列表", "广东省"))
            // findViewsWithText fills the list with every view showing the word, and an empty list
            // fails with that word as the message.
            assertTrue(word, ArrayList<View>().also { screen.findViewsWithText(it, word, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty())
        settings.finish(); again.finish()
    }

    @Test
    fun lock2dTurnsOffRotationOnMapScreenResume() {
        loginAsTrial()
        val settings = launch(MapSettingActivity::class.java)
        settings.click(R.id.sw_sd2d)
        // The track screen is built with a device IMEI after SD_2D is already on, so create and
        // resume apply the 2D lock.
        val controller = Robolectric.buildActivity(TrackActivity::class.java,
            Intent(app, TrackActivity::class.java).putExtra(IntentKey.IMEI, "868120300000011")).setup()
        val rotate = { controller.get().aMap!!.uiSettings.isRotateGesturesEnabled }
        assertFalse(rotate())
        settings.click(R.id.sw_sd2d)
        // Rotation comes back only after a pause and resume, so the screen re-reads the flag in
        // its resume step.
        controller.pause().resume()
        assertTrue(rotate())
        controller.pause().stop().destroy()
        settings.finish()
    }

    @Test
    fun personManagerShowsOneRowOfTheSession() {
        loginAsTrial()
        val person = launch(PersonManagerActivity::class.java)
        val rv = person.findViewById<RecyclerView>(R.id.rv_person)
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals(Cons.userName, rv.row(0).findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertTrue(Cons.userName.isNotEmpty())
        assertEquals("12345678901", rv.row(0).findViewById<TextView>(R.id.tv_user_account).text.toString())
        person.finish()
    }

    @Test
    fun panoramaGetsPointAndFollowsLifecycle() {
        // Coordinates go in as intent extras, and the panorama view must receive them unchanged
        // (compared with zero tolerance).
        val intent = Intent(app, PanoramaActivity::class.java).putExtra(IntentKey.LAT, 22.54).putExtra(IntentKey.LNG, 114.06)
        val controller = Robolectric.buildActivity(PanoramaActivity::class.java, intent).setup()
        val pano = controller.get().findViewById<PanoramaView>(R.id.panorama)
        assertEquals("街景", controller.get().text(R.id.tv_title))
        assertEquals(22.54, pano.latitude, 0.0)
        assertEquals(114.06, pano.longitude, 0.0)
        assertEquals(PanoramaView.ImageDefinition.ImageDefinitionHigh, pano.imageLevel)
        assertEquals("resumed", pano.state)
        // The panorama view's state follows the activity: resumed after setup, paused on pause,
        // destroyed after destroy.
        controller.pause()
        assertEquals("paused", pano.state)
        controller.stop().destroy()
        assertEquals("destroyed", pano.state)
    }
}
