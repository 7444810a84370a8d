package net.norlavia.newgps

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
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
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty("newgps.baseUrl", it.baseUrl()) }
    }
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

fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T {
    Backend.server
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The next activity started from the app, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Waits until the app starts [cls] and answers its intent; other started intents are passed over. */
fun waitForStart(cls: Class<out Activity>, timeoutMs: Long = 10000): Intent {
    var found: Intent? = null
    waitUntil(timeoutMs) {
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
    val request = shadowOf(this).lastRequestedPermission
    val permissions = request.requestedPermissions
    if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)
    val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
