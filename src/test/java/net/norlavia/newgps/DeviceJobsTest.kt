/*
 * Exercises the device screens end to end: scanning and adding, editing the name and avatar,
 * unbinding, the settings screen's switches, intervals, numbers, sleep time and commands, the
 * device QR code, and calls. Each test first logs in as the trial account. State is read back from
 * the server through the app's own Retrofit interface, so each assertion checks what was saved,
 * not only what the screen shows. loaded waits until the IMEI view shows the requested IMEI, which
 * marks the server data as arrived. clickAndWait treats a new toast as the sign that the server
 * answered.
 */
package net.norlavia.newgps

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import net.norlavia.newgps.R.id.*
import net.norlavia.newgps.activity.*
import net.norlavia.newgps.bean.other.Device
import net.norlavia.newgps.bean.request.ReqDevicePage
import net.norlavia.newgps.bean.request.ReqImei
import net.norlavia.newgps.bean.response.DeviceInfoBean.DataBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.utils.ActivityStack
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast


/** The device as the server holds it, asked through the app's Api. */
private fun serverDevice(imei: String = XIAOMING): DataBean =
    RetrofitHelper.create().getDeviceInfo(Cons.token, ApiHelper.request(ReqImei(imei))).blockingFirst().data

/**
 * Fetches the first page of the account's devices, as the device list fetches it.
 */
private fun serverDevices() = RetrofitHelper.create()
    .getDevicePage(Cons.token, ApiHelper.request(ReqDevicePage(0, 20, 1, ""))).blockingFirst().data.dataList


/** Opens a device's screen (IMEI in its intent) and waits for the server's data. */
private fun <T : Activity> loaded(cls: Class<T>, imei: String = XIAOMING): T =
    launch(cls, Intent(RuntimeEnvironment.getApplication(), cls).putExtra(IntentKey.IMEI, imei))
        .also { a -> waitUntil { a.text(tv_imei) == imei } }

/**
 * Stores the server's record for XIAOMING as the current device, which screens that read
 * Cons.currentSelDevice need.
 */
private fun makeCurrent() = Cons.setCurrentDevice(serverDevices().first { it.imei == XIAOMING })

/** Answers the gallery or camera the screen started, as a user picking a picture would. */
private fun Activity.answerPicker(action: String, data: Intent) {
    // The screen must already have started an activity for a result. That request is taken here
    // and must carry the given action.
    val started = shadowOf(this).nextStartedActivityForResult
    assertEquals(action, started.intent.action)
    // Delivers RESULT_OK with the given data to that same request, the way a picked image or photo
    // arrives.
    shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, data)
}

private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
private fun Activity.checked(id: Int) = findViewById<CompoundButton>(id).isChecked
/**
 * Compares against the string resource's text, so the check follows the app's language resources.
 */
private fun Activity.toasted(res: Int) = lastToast() == getString(res)
private fun dialog() = ShadowDialog.getLatestDialog()
/**
 * Returns null when the dialog has no standard message view.
 */
private fun Dialog.message() = findViewById<TextView>(android.R.id.message)?.text?.toString()
/**
 * Works only for AlertDialog list items; the cast fails for any other dialog.
 */
private fun Dialog.choose(item: Int) = (this as AlertDialog).listView.performItemClick(null, item, 0)
private fun Dialog.confirm() {
    // button1 is the positive button of an AlertDialog.
    findViewById<Button>(android.R.id.button1).performClick()
    // Runs the main looper's queue so that work posted by the click happens before the caller goes
    // on.
    shadowOf(Looper.getMainLooper()).idle()
}

/** Clicks and waits for the server's answer (each shows a toast). */
private fun Activity.clickAndWait(id: Int) {
    // Counts toasts before the click, so a toast shown earlier cannot end the wait.
    val shown = ShadowToast.shownToastCount()
    click(id)
    waitUntil { ShadowToast.shownToastCount() > shown }
}

private fun picture(text: String?): Uri {
    // With text, this makes a 300-pixel QR code of it. Without text, it makes a blank 300 by 200
    // image in which no code can be found.
    val bitmap = text?.let { QRCodeEncoder.syncEncodeQRCode(it, 300) } ?: Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
    val file = File.createTempFile("pic", ".png")
    // Written as a PNG to a temp file, so the screen reads it through a file Uri as it would from
    // a gallery.
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return Uri.fromFile(file)
}

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest : AppTest() {
    @Before
    fun login() {
        loginAsTrial()
    }

    @After
    fun forgetScreens() = ActivityStack.mActivityList.clear()

    @Test
    fun galleryQrCodeFillsAddDeviceWhichBinds() {
        val scanner = launch(QrCodeScannerActivity::class.java)
        scanner.click(tv_right)
        // The code holds "SN:" before the IMEI, and the add screen must receive the IMEI alone.
        scanner.answerPicker(Intent.ACTION_PICK, Intent().setData(picture("SN:$UNBOUND")))
        val intent = waitForStart(AddDeviceActivity::class.java)
        assertEquals(UNBOUND, intent.getStringExtra(IntentKey.IMEI))
        assertTrue(scanner.isFinishing)

        val add = launch(AddDeviceActivity::class.java, intent)
        assertEquals(UNBOUND, add.text(et_device_imei))
        add.type(et_device_name, "小白")
        add.click(tv_add_device)
        waitUntil { add.isFinishing }
        assertTrue(add.toasted(R.string.add_success))
        // Checked on the server: the bind request carried the typed name.
        assertEquals("小白", serverDevice(UNBOUND).babyName)
    }

    @Test
    fun scannerIgnoresShortOrNoResultAndManualAddOpensAddDevice() {
        val scanner = launch(QrCodeScannerActivity::class.java)
        scanner.click(tv_right)
        scanner.answerPicker(Intent.ACTION_PICK, Intent().setData(picture(null)))
        // Decoding runs on a thread with this name. Once that thread is gone, the main looper runs
        // so that any result has been delivered.
        waitUntil { Thread.getAllStackTraces().keys.none { it.name == "qrcode-decode" } }
        shadowOf(Looper.getMainLooper()).idle()
        // An IMEI one character short is passed to the success callback directly and must be
        // ignored.
        scanner.onScanQRCodeSuccess(UNBOUND.substring(1))
        // Drains every started intent. The gallery pick is the only one, so neither the blank
        // picture nor the short text opened the add screen.
        assertEquals(listOf(Intent.ACTION_PICK), generateSequence { nextStarted() }.map { it.action }.toList())
        assertFalse(scanner.isFinishing)

        scanner.click(tv_manual_add)
        // Manual add starts the add screen with no IMEI and closes the scanner.
        assertNull(waitForStart(AddDeviceActivity::class.java).getStringExtra(IntentKey.IMEI))
        assertTrue(scanner.isFinishing)
    }

    @Test
    fun addDeviceStopsOnEmptyFieldsAndStaysOnServerRefusal() {
        val add = launch(AddDeviceActivity::class.java)
        add.click(tv_add_device)
        // The checks stop at the first empty field, IMEI before name, and send no request.
        assertEquals("请输入设备IMEI号", lastToast())
        add.type(et_device_imei, XIAOMING)
        add.click(tv_add_device)
        assertEquals("请输入设备名称", lastToast())
        add.type(et_device_name, "小白")
        add.click(tv_add_device)
        waitUntil { dialog()?.isShowing == true }
        // Binding an IMEI that is already bound is refused in a dialog, and the screen stays open.
        assertEquals("该设备已绑定", dialog().message())
        assertFalse(add.isFinishing)
    }

    @Test
    fun editDeviceInfoLoadsAndSavesName() {
        makeCurrent()
        // Another device than the current one: saved on the server, the current one keeps its name.
        val other = loaded(EditDeviceInfoActivity::class.java, XIAOHONG)
        other.type(et_device_name, "红红")
        other.clickAndWait(tv_save)
        assertEquals("红红", serverDevice(XIAOHONG).babyName)
        Cons.currentSelDevice = Device()
        assertEquals(XIAOMING to "小明", Cons.currentSelDevice.let { it.imei to it.babyName })

        val edit = loaded(EditDeviceInfoActivity::class.java)
        val d = serverDevice()
        // ICCID and due time come from the server record, while the SMS count is expected to be
        // 50.
        assertEquals(listOf("小明", "男", d.iccid, d.effectiveTimeStr, "50"),
            listOf(et_device_name, et_sex, tv_iccid, tv_due_time, tv_sms_count).map { edit.text(it) })

        edit.type(et_device_name, "小明明")
        edit.clickAndWait(tv_save)
        assertTrue(edit.toasted(R.string.save_success))
        assertEquals("小明明", serverDevice().babyName)
        Cons.currentSelDevice = Device() // read back the stored current device
        // The stored current device follows the new name.
        assertEquals("小明明", Cons.currentSelDevice.babyName)
    }

    @Test
    fun avatarFromAlbumOrCameraIsUploadedAndStored() {
        makeCurrent()
        val edit = loaded(EditDeviceInfoActivity::class.java)
        edit.click(iv_device_head)
        // Item 0 is the album; item 1, used below, is the camera.
        dialog().choose(0)
        edit.answerPicker(Intent.ACTION_PICK, Intent().setData(picture(null)))
        // The upload is asynchronous, and the current device gets the avatar only once it is done.
        waitUntil { Cons.currentSelDevice.babyAvatar != null }
        val album = serverDevice().babyAvatar
        // The message argument shows the actual path if the check fails.
        assertTrue(album, album.contains("/file/img/"))
        Cons.currentSelDevice = Device()
        assertEquals(album, Cons.currentSelDevice.babyAvatar)

        // The camera asks for its permission first and goes on once it is granted.
        edit.click(iv_device_head)
        dialog().choose(1)
        // Grants the camera permission the screen asked for; only then does the screen start the
        // capture.
        edit.answerPermissions(true)
        val photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)
        // The camera returns a small bitmap in the "data" extra, which the screen uploads like an
        // album image.
        edit.answerPicker(MediaStore.ACTION_IMAGE_CAPTURE, Intent().putExtra("data", photo))
        // Waits for an avatar that differs from the album one, then checks that the stored value
        // matches the server.
        waitUntil { Cons.currentSelDevice.babyAvatar != album }
        assertEquals(serverDevice().babyAvatar, Cons.currentSelDevice.babyAvatar)
    }

    @Test
    fun unbindClearsCurrentDevice() {
        makeCurrent()
        val edit = loaded(EditDeviceInfoActivity::class.java)
        edit.click(tv_right)
        dialog().confirm()
        waitUntil { edit.isFinishing }
        assertTrue(edit.toasted(R.string.unbind_success))
        // Unbinding the current device leaves it with no IMEI, and the server list no longer holds
        // it.
        assertTrue(Cons.currentSelDevice.imei.isNullOrEmpty())
        assertTrue(serverDevices().none { it.imei == XIAOMING })
    }

    @Test
    fun settingsLoadAndASwitchSendsItsField() {
        val s = loaded(DeviceSettingActivity::class.java)
        assertEquals("13800000001", s.text(et_phone_1))
        // These loaded values come from the server's record for XIAOMING.
        assertTrue(s.checked(rb_1m))
        s.clickAndWait(sw_wifi)
        assertTrue(s.toasted(R.string.eidit_success))
        // One click flips one field; here the Wi-Fi flag on the server goes from on to off.
        assertFalse(serverDevice().isWifiOn)
    }

    /**
     * Maps each switch or box to the server field it shows. sw_deep_sleep and sw_sdxm both read
     * the power-saving flag.
     */
    private val switches = mapOf<Int, (DataBean) -> Boolean>(
        sw_device_lamp to { it.isLedOn }, sw_gps to { it.isGpsOn }, sw_wifi to { it.isWifiOn },
        sw_lbs to { it.isLbsOn }, sw_deep_sleep to { it.isPowerSaving },
        sw_sound_record to { it.isVoiceControlAudio }, sw_sleep_time to { it.isDormancyOn },
        sw_gpsybgb to { it.isNeverCloseGps }, sw_sbybxm to { it.isNeverSleep }, sw_sdxm to { it.isPowerSaving },
        cb_shock_app to { it.isTremorAppNotice }, cb_shock_sms to { it.isTremorSmsNotice },
        cb_move_app to { it.isDisplacementAppNotice }, cb_move_sms to { it.isDisplacementSmsNotice },
        cb_low_power_app to { it.isElectricityAppNotice }, cb_low_power_sms to { it.isElectricitySmsNotice },
        cb_fence_app to { it.isFenceAppNotice }, cb_fence_sms to { it.isFenceSmsNotice })

    @Test
    fun everySwitchAndBoxLoadsAndSendsItsField() {
        // Changes some flags on the server first, so the loaded switches show a mix of on and off
        // rather than one state.
        val flipped = mapOf("imei" to XIAOMING, "ledOn" to "false", "voiceControlAudio" to "true", "dormancyOn" to "true",
            "neverSleep" to "true", "tremorSmsNotice" to "true", "fenceAppNotice" to "false")
        RetrofitHelper.create().updateDeviceInfo(Cons.token, ApiHelper.request(flipped)).blockingFirst()
        val s = loaded(DeviceSettingActivity::class.java)
        val server = serverDevice()
        val name = { id: Int -> s.resources.getResourceEntryName(id) }
        // Each assertion names the view by its resource entry name, so a failure says which switch
        // is wrong.
        switches.forEach { (id, field) -> assertEquals(name(id), field(server), s.checked(id)) }
        switches.forEach { (id, field) ->
            s.clickAndWait(id)
            // After each click, the server field must equal the box's new state. Switches that
            // share a field are each checked against their own click.
            assertEquals(name(id), s.checked(id), field(serverDevice()))
        }
    }

    @Test
    fun intervalsSendSecondsAndCheckExactlyOne() {
        // Each button sends its interval in seconds; for example, rb_5m sends 5 × 60 = 300.
        val buttons = listOf(rb_10s to 10, rb_1m to 60, rb_5m to 300, rb_10m to 600,
            rb_60m to 3600, rb_120m to 7200)
        val s = loaded(DeviceSettingActivity::class.java)
        for ((id, seconds) in buttons) {
            s.clickAndWait(id)
            assertEquals(seconds, serverDevice().refreshTime)
            // Exactly one interval button is checked after each click: the one just clicked.
            assertEquals(listOf(id), buttons.map { it.first }.filter { s.checked(it) })
        }
        s.clickAndWait(sw_4mdw)
        // The sw_4mdw switch sends 4 in place of an interval, and switching it off sends 600.
        assertEquals(4, serverDevice().refreshTime)
        s.clickAndWait(sw_4mdw)
        assertEquals(600, serverDevice().refreshTime)
    }

    @Test
    fun numbersMustBeEmptyOrElevenDigits() {
        val s = loaded(DeviceSettingActivity::class.java)
        // Ten digits are refused, because a number must be empty or eleven digits.
        s.type(et_phone_1, "1380000000")
        s.type(et_phone_2, "13900000002")
        s.click(tv_confirm_edit)
        assertTrue(s.toasted(R.string.pls_enter_right_phone))
        // Clears earlier toasts, so the next check cannot pass on the previous toast.
        ShadowToast.reset()
        s.type(et_phone_1, "")
        // Seven digits are refused as well, even though the first field is now empty.
        s.type(et_phone_3, "1390000")
        s.click(tv_confirm_edit)
        assertTrue(s.toasted(R.string.pls_enter_right_phone))
        s.type(et_phone_3, "")
        // All three numbers now pass and are saved, with the empty one stored as an empty string.
        s.clickAndWait(tv_confirm_edit)
        val d = serverDevice()
        assertEquals(listOf("13800000001", "13900000002", ""), listOf(d.sosMobile, d.monitorMobile1, d.monitorMobile2))
    }

    @Test
    fun sleepTimePickerSendsStartAndEnd() {
        val s = loaded(DeviceSettingActivity::class.java)
        s.click(ll_sleep_time)
        val picker = dialog()
        val startHour = picker.findViewById<NumberPicker>(np_start_h)
        // The start hour opens at 22.
        assertEquals(22, startHour.value)
        // where a user's scroll ends: the value is set and its listener told
        val scroll = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
        scroll.isAccessible = true
        // Calls a hidden NumberPicker method; passing true makes it notify the value-change
        // listener, as a user scroll would.
        scroll.invoke(startHour, 7, true)
        scroll.invoke(picker.findViewById<NumberPicker>(np_start_m), 5, true)
        val shown = ShadowToast.shownToastCount()
        picker.confirm()
        // The label changes at once on confirm, before the server answers.
        assertEquals("07:05", s.text(tv_sleep_start_time))
        waitUntil { ShadowToast.shownToastCount() > shown }
        val d = serverDevice()
        // Only the start time was changed, so the end time stays at 07:00.
        assertEquals(listOf("07:05", "07:00"), listOf(d.dormancyStartTime, d.dormancyEndTime))
    }

    @Test
    fun restartAndRingReachOnlineDevicesOnly() {
        val s = loaded(DeviceSettingActivity::class.java)
        s.clickAndWait(tv_restart)
        assertTrue(s.toasted(R.string.operation_success))
        s.clickAndWait(sw_search_device)
        assertTrue(s.toasted(R.string.send_success))
        // These are the commands the server received: restart with no value, and search with the
        // value "1".
        assertEquals(listOf("restart" to null, "search" to "1"), Backend.server.commands().map { it["cmd"].asString to it["val"]?.asString })

        // WANGCAI is offline. The ring command gets a toast and the restart gets a dialog, each
        // with the server's message.
        val offline = loaded(DeviceSettingActivity::class.java, WANGCAI)
        offline.clickAndWait(sw_search_device)
        assertEquals("设备不在线，指令未送达", lastToast())
        offline.click(tv_restart)
        waitUntil { dialog()?.message() == "设备不在线，指令未送达" }
    }

    @Test
    fun developerPanelOpensOnlyAfterPassword() {
        val s = loaded(DeviceSettingActivity::class.java)
        val panel = s.findViewById<View>(ll_kaifa)
        s.click(tv_kaifa)
        dialog().apply { findViewById<EditText>(et).setText("12345678") }.confirm()
        // A wrong password gives a toast and keeps the panel hidden.
        assertTrue(s.toasted(R.string.psw_error))
        assertEquals(View.GONE, panel.visibility)
        s.click(tv_kaifa)
        val asked = dialog().apply { findViewById<EditText>(et).setText("88888888") }
        asked.confirm()
        assertEquals(View.VISIBLE, panel.visibility)
        s.click(tv_kaifa) // remembered: toggles without asking again
        assertEquals(View.GONE, panel.visibility)
        // No new dialog was created; the last one shown is still the password dialog.
        assertSame(asked, dialog())
    }

    @Test
    fun qrCodeScreenShowsDeviceAndItsImeiAsQrCode() {
        makeCurrent()
        val q = launch(DeviceQrCodeActivity::class.java)
        assertEquals("小明", q.text(tv_device_name))
        assertTrue(q.text(tv_device_imei).endsWith(XIAOMING))
        val image = q.findViewById<ImageView>(iv_device_qr_code)
        waitUntil { image.drawable is BitmapDrawable }
        val b = (image.drawable as BitmapDrawable).bitmap
        // The pixels are read out and decoded, so the check covers the drawn code itself.
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        assertEquals(XIAOMING, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text)
        // no IMEI to encode: no picture, and the screen stays up
        Cons.currentSelDevice.imei = ""
        var empty: DeviceQrCodeActivity? = null
        // Launching with an empty IMEI must raise no unhandled Rx error.
        assertEquals(emptyList<Throwable>(), unhandledRxErrors { empty = launch(DeviceQrCodeActivity::class.java) })
        assertNull(empty!!.findViewById<ImageView>(iv_device_qr_code).drawable)
    }

    @Test
    fun callNeedsNumberAndSendsMode() {
        makeCurrent()
        val call = launch(CallActivity::class.java)
        call.click(iv_call)
        assertTrue(call.toasted(R.string.pls_enter_phone))
        call.type(et_phone, "13900000009")
        call.clickAndWait(iv_call) // two-way is preselected
        call.click(rb_one_way_call)
        assertEquals(call.getString(R.string.call_and_listen_hint_3), call.text(tv_hint))
        call.clickAndWait(iv_call)
        assertTrue(call.toasted(R.string.request_success))
        // Two-way calls are sent as type 1 and one-way calls as type 0, in the order of the
        // clicks.
        assertEquals(listOf("13900000009" to 1, "13900000009" to 0),
            Backend.server.commands().map { it["mobile"].asString to it["type"].asInt })
    }
}
