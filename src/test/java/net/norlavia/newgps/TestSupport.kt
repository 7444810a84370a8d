package net.norlavia.newgps

import android.app.Activity
import android.content.Intent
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

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)
