/*
 * Drives the message list, recordings and renewal screens under Robolectric against the Backend
 * server. Screens are started through open, which records each controller so the @After step can
 * destroy them, even when a test fails midway. loginWith logs in and sets the current device,
 * which the recording and renewal screens read. Recording tests also register ShadowMediaPlayer
 * media info for cached file paths, so playback can be traced through the shadow players created.
 */
package net.norlavia.newgps

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.tencent.mm.opensdk.modelpay.PayResp
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.concurrent.TimeUnit
import net.norlavia.newgps.activity.LoginAccountActivity
import net.norlavia.newgps.activity.MainActivity
import net.norlavia.newgps.activity.MsgActivity
import net.norlavia.newgps.activity.RechargeActivity
import net.norlavia.newgps.activity.SelDeviceActivity
import net.norlavia.newgps.activity.SoundActivity
import net.norlavia.newgps.bean.request.ReqImei
import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.bean.response.MsgBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.view.SoundView
import net.norlavia.newgps.wxapi.WXPayEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MsgSoundPayTest : AppTest() {
    private val xm = "868120300000011"
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = ArrayList<ActivityController<out Activity>>()

    /**
     * Controllers end in reverse order of opening, so later screens end before earlier ones.
     * runCatching stops one failing destroy from skipping the rest.
     */
    @After
    fun closeAll() = opened.reversed().forEach { runCatching { it.destroy() } }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): ActivityController<T> {
        // Reading Backend.server before setup makes whatever that access prepares exist before the
        // screen's first requests.
        Backend.server
        return Robolectric.buildActivity(cls, intent).setup().also { opened.add(it) }
    }

    /** Logs in and makes [imei] current as the device list does. */
    private fun loginWith(imei: String) {
        loginAsTrial()
        Cons.setCurrentDevice(DeviceListBean.DataBean.DataListBean().apply { this.imei = imei })
    }

    private fun row(rv: RecyclerView, i: Int): View {
        var holder: RecyclerView.ViewHolder? = null
        // The holder is assigned inside the condition, so the value returned is the one the last
        // check found.
        waitUntil { holder = rv.findViewHolderForAdapterPosition(i); holder != null }
        return holder!!.itemView
    }

    private fun dialogText() = (ShadowDialog.getLatestDialog() as AlertDialog)
        .findViewById<TextView>(android.R.id.message)!!.text.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the adapter's data directly, so it sees every row, not only those laid out.
     */
    private fun msgTypes(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<*, *>).data.map { (it as MsgBean.DataBean).eventName }

    // ---- job 21: messages and opened notifications

    @Test
    fun messagesListThenFilterByFence() {
        loginAsTrial()
        val msg = open(MsgActivity::class.java).get()
        val rv = msg.findViewById<RecyclerView>(R.id.rv_msg)
        waitUntil { rv.adapter!!.itemCount == 5 }
        assertTrue(row(rv, 0).findViewById<TextView>(R.id.tv_alert_content).text.isNotEmpty())
        msg.click(R.id.iv_right)
        val pop = shadowOf(app).latestPopupWindow
        assertTrue(pop.isShowing)
        // Popup row 1 filters to one message, and picking it closes the popup.
        row(pop.contentView.findViewById(R.id.rv_pop_filter), 1).performClick()
        waitUntil { rv.adapter!!.itemCount == 1 }
        assertEquals(listOf("围栏报警"), msgTypes(rv))
        assertFalse(pop.isShowing)
    }

    @Test
    fun messageFilterIdsEmptyAnswerAndServerRefusal() {
        loginAsTrial()
        val msg = open(MsgActivity::class.java).get()
        val rv = msg.findViewById<RecyclerView>(R.id.rv_msg)
        waitUntil { rv.adapter!!.itemCount == 5 }
        fun filter(i: Int) {
            msg.click(R.id.iv_right)
            row(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.rv_pop_filter), i).performClick()
        }
        // each entry asks for its own event id: the rows answered are of that type only
        for ((i, name) in listOf(2 to "位移报警", 3 to "低电报警", 4 to "震动报警")) {
            filter(i)
            waitUntil { msgTypes(rv).isNotEmpty() && msgTypes(rv).all { it == name } }
        }
        // a refused request leaves the list as it was
        Cons.token = "bad"
        filter(0)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("登录已失效，请重新登录", dialogText())
        assertEquals(listOf("震动报警"), msgTypes(rv))
        // an empty answer clears the old rows
        Cons.token = ""
        // Once the device is unbound, the filter has nothing to return, so the adapter empties and
        // the toast shows.
        RetrofitHelper.create().unbindDevice(Cons.token, ApiHelper.request(ReqImei(xm))).blockingFirst()
        filter(4)
        waitUntil { rv.adapter!!.itemCount == 0 }
        assertEquals("暂无消息", lastToast())
    }

    /**
     * Restricting the broadcast to the app's package and category means only the app's own
     * receiver sees the opened notification.
     */
    private fun openNotification() = app.sendBroadcast(
        Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.packageName).setPackage(app.packageName)
            .putExtra("cn.jpush.android.MSG_ID", "1").putExtra("cn.jpush.android.ALERT", "围栏报警")
    )

    @Test
    fun openedNotificationRoutesByLoginAndMain() {
        // Without a login, the opened notification leads to the login screen.
        openNotification()
        waitForStart(LoginAccountActivity::class.java)
        loginAsTrial()
        openNotification()
        // Once logged in, it goes to MainActivity with a flag that makes main open the messages
        // itself.
        val toMain = waitForStart(MainActivity::class.java)
        assertTrue(toMain.getBooleanExtra(IntentKey.IS_NOTIFY_OPEN_MSG, false))
        open(MainActivity::class.java, toMain)
        waitForStart(MsgActivity::class.java)
        // With main already running, the notification opens the messages directly.
        openNotification()
        waitForStart(MsgActivity::class.java)
    }

    // ---- job 22: recordings

    private fun openSound(): Pair<SoundActivity, RecyclerView> {
        val sound = open(SoundActivity::class.java, Intent(app, SoundActivity::class.java).putExtra(IntentKey.IMEI, xm)).get()
        return sound to sound.findViewById(R.id.rv_sound)
    }

    /**
     * Recordings are cached per IMEI under external storage, one file per recording id.
     */
    private fun cached(id: Int) = File(Environment.getExternalStorageDirectory(), "norlaviaCache/soundCache/$xm/$id.amr")

    @Test
    fun recordingDownloadsPlaysThenPreviousRowThenStops() {
        loginWith(xm)
        // 12 recordings, more than the screen shows: the list is scrolled to its end
        repeat(9) { RetrofitHelper.create().sound(Cons.token, ApiHelper.request(ReqImei(xm))).blockingFirst() }
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val (sound, rv) = openSound()
        waitUntil { sound.datas.size == 12 }
        rv.scrollToPosition(11)
        val files = sound.datas.map { cached(it.id) }
        // Each path gets a 1000 ms clip with no prepare delay, so any file the screen hands the
        // player can play.
        files.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0)) }
        // The file is missing before the tap and non-empty after it, so the tap downloaded it
        // before playing.
        assertFalse(files[11].exists())
        row(rv, 11).performClick()
        waitUntil { players.size == 1 }
        assertTrue(files[11].length() > 0)
        assertEquals(DataSource.toDataSource(files[11].absolutePath), players[0].dataSource)
        val view11 = row(rv, 11).findViewById<SoundView>(R.id.soundView)
        waitUntil { view11.isPlay }
        assertTrue(sound.datas[11].isRead)
        // the clip ends: the row above plays next, its own bubble animating
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
        waitUntil { players.size == 2 }
        assertFalse(view11.isPlay)
        assertEquals(DataSource.toDataSource(files[10].absolutePath), players[1].dataSource)
        val view10 = row(rv, 10).findViewById<SoundView>(R.id.soundView)
        waitUntil { view10.isPlay }
        // a second tap on the playing row stops it
        row(rv, 10).performClick()
        assertFalse(view10.isPlay)
        assertEquals(ShadowMediaPlayer.State.PAUSED, players[1].state)
    }

    @Test
    fun cachedRecordingPlaysWithoutDownloadAndRowStopsAfterError() {
        loginWith(xm)
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val (sound, rv) = openSound()
        waitUntil { sound.datas.size == 3 }
        // Writing the file first makes the tap find it in the cache. The unchanged text shows it
        // was not downloaded again.
        val file = cached(sound.datas[2].id).apply { parentFile!!.mkdirs(); writeText("kept") }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(1000, 0))
        row(rv, 2).performClick()
        assertEquals(1, players.size) // played at once from the cache, not fetched again
        assertEquals(DataSource.toDataSource(file.absolutePath), players[0].dataSource)
        assertEquals("kept", file.readText())
        // a file the player cannot read: the row stops with its toast
        row(rv, 1).performClick()
        waitUntil { lastToast() == "播放失败" }
        assertTrue(cached(sound.datas[1].id).exists())
        assertFalse(row(rv, 1).findViewById<SoundView>(R.id.soundView).isPlay)
        assertFalse(row(rv, 2).findViewById<SoundView>(R.id.soundView).isPlay)
        // a recording gone from the server: its download fails, and the screen stays up
        RetrofitHelper.create().deleteSound(Cons.token, ApiHelper.request(hashMapOf("str" to "${sound.datas[0].id},"))).blockingFirst()
        val played = players.size
        // The failed download must raise no unhandled Rx error and must create no player.
        assertEquals(emptyList<Throwable>(), unhandledRxErrors { row(rv, 0).performClick() })
        assertEquals(played, players.size)
    }

    @Test
    fun bubbleAnimationEndsWithTheSoundAndAReplayEndsTheLastOne() {
        // A 1 s clip; the second play disposes the first timer, so only one animates.
        val bubble = SoundView(app).apply { setSoundLength(1) }
        bubble.play()
        val first = bubble.peek<Disposable>("playTimer")
        bubble.play()
        assertTrue(first.isDisposed)
        waitUntil { bubble.isPlay }
        waitUntil { bubble.peek<Disposable>("playTimer").isDisposed } // the tick at 0.75 s, 1 s of sound
        assertFalse(bubble.isPlay)
    }

    @Test
    fun recordingMarkSelectAllAndDelete() {
        loginWith(xm)
        val (sound, rv) = openSound()
        waitUntil { sound.datas.size == 3 }
        // The first entry of the long-press dialog marks the recording.
        row(rv, 2).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitUntil { sound.datas[2].isMark }
        // Selecting all checks every row and shows the delete button.
        sound.click(R.id.tv_right)
        assertTrue(sound.datas.all { it.isSel })
        assertEquals(View.VISIBLE, sound.findViewById<View>(R.id.tv_left).visibility)
        val kept = sound.datas[2].id
        // Unchecking row 2 keeps that recording out of the delete.
        row(rv, 2).findViewById<CheckBox>(R.id.cb_is_sel).performClick()
        sound.click(R.id.tv_left)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { sound.datas.size == 1 }
        assertEquals(kept, sound.datas[0].id)
        assertEquals("删除成功", lastToast())
        val left = RetrofitHelper.create().getSound(Cons.token, ApiHelper.request(mapOf("keyword" to xm))).blockingFirst()
        // The server keeps only the unchecked recording, and its mark is stored, not only shown.
        assertEquals(listOf(kept), left.data.dataList.map { it.id })
        assertTrue(left.data.dataList[0].isMark)
        // nothing selected: its toast, nothing sent
        sound.click(R.id.tv_left)
        assertEquals("请选择设备", lastToast())
    }

    @Test
    fun recordingPagesRequestAndNewRecordingBanner() {
        loginWith(xm)
        // 18 added plus the 3 to start with give 21. The first page holds 20, and scrolling to the
        // last row loads the 21st.
        repeat(18) { RetrofitHelper.create().sound(Cons.token, ApiHelper.request(ReqImei(xm))).blockingFirst() }
        val (sound, rv) = openSound()
        waitUntil { sound.datas.size == 20 }
        rv.scrollToPosition(19)
        waitUntil { sound.datas.size == 21 }
        sound.click(R.id.iv_sound)
        waitUntil { lastToast() == "请求成功" }
        // the poll's work (every 30 s): recordings newer than the top row
        SoundActivity::class.java.getDeclaredMethod("newMsgCount", String::class.java)
            .apply { isAccessible = true }.invoke(sound, sound.datas[0].id.toString())
        val banner = sound.findViewById<TextView>(R.id.tv_new_msg)
        waitUntil { banner.visibility == View.VISIBLE }
        // The recording requested through iv_sound is the one newer than the top row.
        assertEquals("1条新录音", banner.text.toString())
        val top = sound.datas[0].id
        // Tapping the banner reloads, so a newer recording takes the top.
        banner.performClick()
        waitUntil { sound.datas[0].id > top }
    }

    // ---- job 23: renewal

    @Test
    fun renewalPlansHeaderAndWeChatOrder() {
        loginWith(xm)
        val pay = open(RechargeActivity::class.java).get()
        val rv = pay.findViewById<RecyclerView>(R.id.rv_recharge_meal)
        // The header is filled only after the device's details arrive, so the wait checks both the
        // plans and the header.
        waitUntil { rv.adapter!!.itemCount == 3 && pay.text(R.id.tv_device_name_and_expiry_time).startsWith("小明 (到期时间：") }
        assertEquals("IMEI: $xm", pay.text(R.id.tv_device_imei))
        // Checks run in order: payment method first, then plan.
        pay.click(R.id.tv_pay)
        assertEquals("请选择支付方式", lastToast())
        pay.click(R.id.ll_wxpay)
        pay.click(R.id.tv_pay)
        assertEquals("请选择套餐", lastToast())
        row(rv, 1).performClick()
        pay.click(R.id.tv_pay)
        // the order's payInfo goes to the WeChat SDK, which finds no WeChat app here
        waitUntil { ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq failed") } }
        // WeChat is not here: nothing answers; a result comes back only through WXPayEntryActivity
        val wx = open(WXPayEntryActivity::class.java).get()
        // Opening the entry activity alone shows nothing; only onResp produces the dialog, with
        // the error code after its text.
        assertNull(ShadowDialog.getLatestDialog())
        wx.onResp(PayResp().apply { errCode = 0 })
        assertEquals("支付成功0", dialogText())
        assertTrue(wx.isFinishing)
    }

    @Test
    fun renewalSmsTabSelectDeviceAndFailedPay() {
        loginWith(xm)
        val ctl = open(RechargeActivity::class.java)
        val pay = ctl.get()
        val rv = pay.findViewById<RecyclerView>(R.id.rv_recharge_meal)
        waitUntil { rv.adapter!!.itemCount == 3 && pay.text(R.id.tv_device_imei).isNotEmpty() }
        row(rv, 0).performClick()
        val tabs = pay.findViewById<TabLayout>(R.id.tabLayout)
        // The second tab swaps in its own plans, ids 4 and 5, and the header shows the SMS count
        // instead of the expiry date.
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf(4, 5), (rv.adapter as BaseQuickAdapter<*, *>).data.map { (it as net.norlavia.newgps.bean.response.RechargeBean.DataBean).id })
        assertTrue(pay.text(R.id.tv_device_name_and_expiry_time).startsWith("小明 (剩余短信："))
        pay.click(R.id.ll_wxpay)
        pay.click(R.id.tv_pay) // the plan picked on the other tab does not count here
        assertEquals("请选择套餐", lastToast())
        // select device, come back: the header follows
        pay.click(R.id.ll_sel_device)
        // Pausing the renewal screen before the picker opens follows the real order, so resume can
        // refresh the header afterwards.
        ctl.pause()
        val sel = open(SelDeviceActivity::class.java, waitForStart(SelDeviceActivity::class.java)).get()
        val list = sel.findViewById<RecyclerView>(R.id.rv_sel_device)
        waitUntil { list.adapter!!.itemCount == 3 }
        // The row is found by name because the device list order is not fixed here.
        val i = (list.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as DeviceListBean.DataBean.DataListBean).babyName == "小红" }
        row(list, i).performClick()
        assertTrue(sel.isFinishing)
        // Resuming reloads the header for the device picked on the other screen.
        ctl.resume()
        waitUntil { pay.text(R.id.tv_device_imei) == "IMEI: 868120300000029" }
        assertTrue(pay.text(R.id.tv_device_name_and_expiry_time).startsWith("小红 (剩余短信："))
        // a failed or cancelled payment shows its code
        open(WXPayEntryActivity::class.java).get().onResp(PayResp().apply { errCode = -2 })
        assertEquals("支付失败-2", dialogText())
    }
}
