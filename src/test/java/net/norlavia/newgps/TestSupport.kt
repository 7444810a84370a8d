/*
 * Shared helpers for the app's Robolectric tests. Every launch first touches Backend.server, which
 * starts one stub server and sets the base URL before the app builds its network client. AppTest
 * then resets that server's data and the session statics before each case. The remaining functions
 * drive the main looper until a condition holds, read and consume started intents, answer
 * permission requests, log in through the real API and collect unhandled RxJava errors.
 */
package net.norlavia.newgps

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import net.norlavia.newgps.bean.other.Device
import net.norlavia.newgps.bean.response.LoginBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.utils.putIntToShared
import net.norlavia.newgps.utils.putStringToShared
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

/**
 * Test support: one stub server for the test JVM, with the app pointed at it through the
 * `newgps.baseUrl` setting before RetrofitHelper is first used.
 */
object Backend {
    /**
     * Lazy, so the first access in the JVM starts the server and sets the property; later accesses
     * reuse the same server.
     */
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("newgps.baseUrl", it.baseUrl()) }
    }
}

/**
 * Base of the app's tests: each case starts from the server's data file and no cached session
 * (Cons keeps token, account and current device in statics across cases of one JVM).
 */
abstract class AppTest {
    @Before
    fun freshState() {
        // Touching server here also starts it if needed, so every case begins with the server's
        // data file reloaded.
        Backend.server.reset()
        Cons.token = ""
        Cons.userAccount = ""
        Cons.userName = ""
        Cons.currentSelDevice = Device()
    }
}

const val TRIAL_PHONE = "12345678901"
const val TRIAL_PASSWORD = "trial123"

/** Devices of the server's data file: three bound to the trial account, one unbound. */
const val XIAOMING = "868120300000011"
const val XIAOHONG = "868120300000029"
const val WANGCAI = "868120300000037"
const val UNBOUND = "868120300000045"

/** Logs in through the app's Api as the trial account and stores the session as the login screen does. */
fun loginAsTrial(): LoginBean {
    val app = RuntimeEnvironment.getApplication()
    val params = hashMapOf("loginName" to TRIAL_PHONE, "password" to TRIAL_PASSWORD)
    // blockingFirst waits on this thread for the server's reply, so the session is stored before
    // the function returns.
    val bean = RetrofitHelper.create().loginAcconut(ApiHelper.request(params)).blockingFirst()
    app.putStringToShared(SpKey.TOKEN, bean.data.token)
    app.putStringToShared(SpKey.USER_NAME, bean.data.userName)
    app.putStringToShared(SpKey.USER_ACCOUN, TRIAL_PHONE)
    app.putIntToShared(SpKey.USER_ID, bean.data.userId)
    return bean
}

/** Runs the main looper until [done] holds (requests answer on other threads). */
fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(20)
    }
}

/** Reads a private field of this object or its superclasses (app state no view shows). */
@Suppress("UNCHECKED_CAST")
fun <T> Any.peek(name: String): T {
    // Starts at the runtime class and walks up the superclasses; the first class declaring the
    // name wins, so a subclass field hides a same-named one above it.
    var c: Class<*>? = javaClass
    while (c != null) {
        // The cast is unchecked, so a wrong T fails only where the value is used.
        c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) as T }
        c = c.superclass
    }
    throw NoSuchFieldException(name)
}

fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
    // Forces the stub server up and the base URL set before the activity can make its first
    // request.
    Backend.server
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The next activity started from the app, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Waits until the app starts [cls] and answers its intent; other started intents are passed over. */
fun waitForStart(cls: Class<out Activity>, timeoutMs: Long = 10000): Intent {
    var found: Intent? = null
    waitUntil(timeoutMs) {
        // Drains the started-intent queue on each poll; intents for other classes are removed for
        // good, so later nextStarted calls will not see them.
        while (found == null) {
            val intent = nextStarted() ?: break
            if (intent.component?.className == cls.name) found = intent
        }
        found != null
    }
    return found!!
}

/** Answers the last runtime-permission request as a user tapping "allow" (or "deny") would. */
fun Activity.answerPermissions(allow: Boolean) {
    // Relies on the activity having asked for permissions already; it answers the most recent
    // request only.
    val request = shadowOf(this).lastRequestedPermission
    val permissions = request.requestedPermissions
    // Only an allow answer grants the permissions to the app; a deny answer leaves them as they
    // were and reports denied.
    if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
    val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
}

/** Runs [block] with io work done at once on this thread, then answers the errors no subscriber handled. */
fun unhandledRxErrors(block: () -> Unit): List<Throwable> {
    val errors = ArrayList<Throwable>()
    RxJavaPlugins.setErrorHandler { errors.add(it) }
    // Trampoline runs io-scheduled work immediately on the subscribing thread, so errors surface
    // inside block.
    RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    // waitUntil { true } idles the main looper once so posted results run; reset in finally
    // restores both handlers even when block throws.
    try { block(); waitUntil { true } } finally { RxJavaPlugins.reset() }
    return errors
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
