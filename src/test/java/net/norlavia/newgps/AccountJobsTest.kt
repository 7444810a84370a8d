/*
 * Drives the login, SMS-code, registration, logout and push-switch screens through Robolectric,
 * then checks what they leave behind: stored session preferences, the push alias, toasts, dialogs
 * and the requests the server recorded. Every screen goes through open, which records its
 * controller so that close can tear it down after each test. clearPush blanks the alias before
 * each test. Tests type and click by view id as a user would, then wait on screen state, because
 * server answers arrive asynchronously. Session checks read the same preferences file the app
 * writes, so the key names must match SpKey.
 */
package net.norlavia.newgps

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import cn.jpush.android.api.JPushInterface
import com.hbb20.CountryCodePicker
import net.norlavia.newgps.activity.*
import net.norlavia.newgps.constant.SpKey
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Jobs 1 to 6 of GUIDE.md and the system push switch, run on the screens against the stub server. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : AppTest() {
    /**
     * Read again on each access, so every test sees the application Robolectric created for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The app's own preferences file, which holds the session and the per-user push flag.
     */
    private val prefs get() = app.getSharedPreferences(SpKey.SHARE_FILE_NAME, Context.MODE_PRIVATE)
    /**
     * Controllers of every screen a test opened, kept so that they can be destroyed after the
     * test.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()
    /** Each request the server got: "<path> <body>". */
    private val sent get() = Backend.server.requests()

    @Before
    fun clearPush() {
        // Blanks the alias before each test, so any alias seen later was set only by that test's
        // own steps.
        JPushInterface.setAlias(app, 0, null)
    }

    @After
    fun close() {
        // Screens already destroyed are skipped; the rest go through pause, stop and destroy in
        // that order.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /**
     * setup runs create, start, post-create, resume and visible, so the returned screen is in the
     * foreground and ready for clicks.
     */
    private fun <T : Activity> open(cls: Class<T>): T =
        Robolectric.buildActivity(cls).setup().also { opened += it }.get()

    /**
     * The splash screen asks for permissions when it starts; allow chooses whether they are
     * granted or denied.
     */
    private fun splash(allow: Boolean = true) = open(SplashActivity::class.java).apply { answerPermissions(allow) }

    /**
     * Returns null when no dialog was shown or the latest one is not an AlertDialog, so a wait on
     * it keeps polling.
     */
    private fun dialogText(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun loginWithPassword(phone: String, psw: String): LoginAccountActivity =
        open(LoginAccountActivity::class.java).apply {
            type(R.id.et_phone, phone)
            type(R.id.et_psw, psw)
            click(R.id.rl_login)
        }

    /**
     * Any non-empty token passes, while name, account and id must equal the given values. The -1
     * default makes a missing id fail against 1001.
     */
    private fun assertSession(phone: String, name: String, id: Int) {
        assertTrue(prefs.getString(SpKey.TOKEN, "")!!.isNotEmpty())
        assertEquals(name, prefs.getString(SpKey.USER_NAME, null))
        assertEquals(phone, prefs.getString(SpKey.USER_ACCOUN, null))
        assertEquals(id, prefs.getInt(SpKey.USER_ID, -1))
    }

    @Test
    fun splashWithStoredTokenOpensMainAndSetsUpPush() {
        loginAsTrial()
        val s = splash()
        waitForStart(MainActivity::class.java)
        waitUntil { s.isFinishing } // the timer's last step: push is set up before it
        // The expected alias carries the trial user's id, 1001, which is the same id the session
        // stores.
        assertEquals("push_1001", JPushInterface.getAlias())
    }

    @Test
    fun splashOpensLoginAlsoWhenPermissionsAreDenied() {
        val s = splash(allow = false)
        waitForStart(LoginAccountActivity::class.java)
        waitUntil { s.isFinishing }
    }

    @Test
    fun accountLoginShowsServerMessageThenStoresSession() {
        val login = loginWithPassword(TRIAL_PHONE, "wrong")
        // The server's refusal appears in a dialog; no token is stored and the screen stays open
        // for another try.
        waitUntil { dialogText() == "密码错误" }
        assertNull(prefs.getString(SpKey.TOKEN, null))
        assertFalse(login.isFinishing)

        login.type(R.id.et_psw, TRIAL_PASSWORD)
        login.click(R.id.rl_login)
        waitForStart(MainActivity::class.java)
        assertSession(TRIAL_PHONE, "体验账号", 1001)
        assertEquals("push_1001", JPushInterface.getAlias())
        assertTrue(login.isFinishing)
    }

    @Test
    fun accountLoginEmptyFieldsShowToastsAndSendNothing() {
        val login = loginWithPassword("", TRIAL_PASSWORD)
        assertEquals("请输入手机号", lastToast())
        login.type(R.id.et_phone, TRIAL_PHONE)
        login.type(R.id.et_psw, "")
        login.click(R.id.rl_login)
        assertEquals("请输入密码", lastToast())
        // The condition is true at once, so the call only gives queued work a turn. Any request
        // the clicks started would then already be recorded.
        waitUntil { true }
        assertEquals(emptyList<String>(), sent.toList())
    }

    @Test
    fun trialLoginUsesFixedAccountThroughMobileLogin() {
        val login = open(LoginAccountActivity::class.java)
        login.click(R.id.tv_wyty)
        waitForStart(MainActivity::class.java)
        // The trial button logs in through the SMS-login endpoint with a fixed number and code, in
        // exactly one request.
        assertEquals(listOf("user/mobileLogin {\"mobile\":\"12345678901\",\"smsCode\":\"1234\"}"), sent.toList())
        assertSession(TRIAL_PHONE, "体验账号", 1001)
        assertTrue(login.isFinishing)
    }

    @Test
    fun smsLoginSendsPrefixedNumberCountsDownAndLogsInWithCode() {
        val phone = open(LoginPhoneActivity::class.java)
        // Code 44 makes the number go out as "+44-" followed by the typed digits, as the sendCode
        // body below shows.
        phone.findViewById<CountryCodePicker>(R.id.ccp).setCountryForPhoneCode(44)
        phone.type(R.id.et_phone, TRIAL_PHONE)
        phone.click(R.id.tv_get_sms_code)
        val button = phone.findViewById<TextView>(R.id.tv_get_sms_code)
        assertFalse(button.isEnabled)
        // The button stays disabled while it counts down, and "30s" is one of its countdown
        // labels.
        waitUntil { button.text.toString() == "30s" }
        assertFalse(button.isEnabled)
        assertEquals("sms/sendCode {\"mobile\":\"+44-$TRIAL_PHONE\"}", sent.single())

        // The code is taken from what the server recorded for this number, so the test never has
        // to know it in advance.
        phone.type(R.id.et_sms_code, Backend.server.lastCode(TRIAL_PHONE)!!)
        phone.click(R.id.rl_login)
        waitForStart(MainActivity::class.java)
        assertSession(TRIAL_PHONE, "体验账号", 1001)
        assertTrue(phone.isFinishing)
    }

    @Test
    fun smsCodeWithoutNumberOrRefusedByServerLeavesButtonUsable() {
        val phone = open(LoginPhoneActivity::class.java)
        val button = phone.findViewById<TextView>(R.id.tv_get_sms_code)
        phone.click(R.id.tv_get_sms_code) // no number: its toast, nothing sent, the button still works
        assertEquals("请输入手机号", lastToast())
        assertTrue(button.isEnabled)
        phone.type(R.id.et_phone, "123")
        phone.click(R.id.tv_get_sms_code)
        assertFalse(button.isEnabled)
        // A refused number first disables the button. The button is enabled again once the
        // server's error dialog appears, and its first label comes back.
        waitUntil { button.isEnabled }
        assertEquals("手机号格式错误", dialogText())
        assertEquals("获取验证码", button.text.toString())
    }

    @Test
    fun registerWithCodeThenAccountLogsIn() {
        val reg = open(RegisterActivity::class.java)
        reg.type(R.id.et_phone, "13800000001")
        reg.click(R.id.tv_get_sms_code)
        waitUntil { Backend.server.lastCode("13800000001") != null }
        reg.type(R.id.et_sms_code, Backend.server.lastCode("13800000001")!!)
        reg.type(R.id.et_psw, "secret1")
        reg.click(R.id.cb_agreed)
        reg.click(R.id.tv_register)
        waitUntil { reg.isFinishing }
        assertEquals("注册成功", lastToast())

        loginWithPassword("13800000001", "secret1")
        waitForStart(MainActivity::class.java)
        assertEquals("13800000001", prefs.getString(SpKey.USER_ACCOUN, null))
    }

    @Test
    fun registerStopsAtEachMissingFieldAndWrongCode() {
        val reg = open(RegisterActivity::class.java)
        reg.click(R.id.tv_get_sms_code) // no number: its toast, and the button still works
        assertEquals("请输入手机号", lastToast())
        assertTrue(reg.findViewById<TextView>(R.id.tv_get_sms_code).isEnabled)
        // Each step fills one more field, and the toast names the next empty one, in the order
        // phone, code, password, agreement box. The first step fills nothing.
        val steps = listOf(
            { } to "请输入手机号",
            { reg.type(R.id.et_phone, "13800000002") } to "请输入验证码",
            { reg.type(R.id.et_sms_code, "0000") } to "请输入密码",
            { reg.type(R.id.et_psw, "secret2") } to "请先同意用户协议")
        for ((fill, toast) in steps) {
            fill()
            reg.click(R.id.tv_register)
            assertEquals(toast, lastToast())
        }
        waitUntil { true }
        // None of these refusals reached the server, so the request list is still empty.
        assertEquals(emptyList<String>(), sent.toList())
        reg.click(R.id.cb_agreed)
        reg.click(R.id.tv_register)
        // With every field filled and the box ticked, the request is sent. The server refuses the
        // wrong code in a dialog and the screen stays open.
        waitUntil { dialogText() == "验证码错误或已过期" }
        assertFalse(reg.isFinishing)
    }

    @Test
    fun logoutClosesScreensDeletesPushAndBlanksSession() {
        loginAsTrial()
        val other = open(SystemPushActivity::class.java)
        val center = open(UserCenterActivity::class.java)
        center.click(R.id.tv_loginout)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForStart(LoginAccountActivity::class.java)
        // Logout closes every open screen, not only the one it started from.
        assertTrue(other.isFinishing && center.isFinishing)
        assertNull(JPushInterface.getAlias())
        // The session strings are overwritten with empty strings rather than removed, so reading
        // them with a null default returns "".
        for (key in listOf(SpKey.TOKEN, SpKey.USER_NAME, SpKey.USER_ACCOUN)) assertEquals("", prefs.getString(key, null))
        // This only checks that the id no longer names the trial user; a missing key passes as
        // well.
        assertNotEquals(1001, prefs.all[SpKey.USER_ID])

        splash()
        // With the token blank, the splash screen sends the user to login again.
        waitForStart(LoginAccountActivity::class.java)
    }

    @Test
    fun systemPushSwitchShowsStoredFlagAndSwitchingOffDeletesPush() {
        loginAsTrial()
        val push = open(SystemPushActivity::class.java)
        val sw = push.findViewById<CompoundButton>(R.id.sw_system_push)
        assertTrue(sw.isChecked)
        push.click(R.id.sw_system_push)
        assertFalse(sw.isChecked)
        assertNull(JPushInterface.getAlias())
        // The flag is stored with the user id as its key, here "1001", and true means push is
        // switched off.
        assertTrue(prefs.getBoolean("1001", false))
        // A newly opened screen reads that flag, so its switch starts off.
        assertFalse(open(SystemPushActivity::class.java).findViewById<CompoundButton>(R.id.sw_system_push).isChecked)

        // Push switched off: the next start opens Main without setting push up.
        JPushInterface.setAlias(app, 0, null)
        // With the flag set, the splash screen still opens Main but leaves the alias unset.
        val s = splash()
        waitForStart(MainActivity::class.java)
        waitUntil { s.isFinishing }
        assertNull(JPushInterface.getAlias())
        // Switched on again: push is set up again at once.
        open(SystemPushActivity::class.java).click(R.id.sw_system_push)
        assertEquals("push_1001", JPushInterface.getAlias())
        // Switching push on stores false under the same key and sets the alias at once, without a
        // restart.
        assertFalse(prefs.getBoolean("1001", true))
    }
}
