/*
 * Starts the app the way the launcher would, against a configured or local stub server, lets
 * Splash finish its permission step, and opens whatever screen Splash then starts. Under native
 * graphics it writes a PNG of that screen; otherwise it writes only a text summary. Both outputs
 * go to target/start.
 */
package net.norlavia.newgps

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import net.norlavia.newgps.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/**
 * The host's part of starting the app (build/start.sh runs it): Robolectric creates App and
 * launches SplashActivity from the launcher intent, the permissions it asks for are allowed as a
 * user would, and the screen Splash opens is written to target/start/ (a PNG where graphics run).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val out = File("target/start").apply { mkdirs() }
        // A base URL given from outside wins; only when none is set does the test start its own
        // stub server and point the app at it.
        if (System.getProperty("newgps.baseUrl").isNullOrEmpty())
            System.setProperty("newgps.baseUrl", StubServer.start(0).baseUrl())
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        splash.answerPermissions(true)
        var next: Intent? = null
        // Waits for an intent with an explicit component; started intents without one are skipped
        // and consumed.
        waitUntil { next = nextStarted()?.takeIf { it.component != null }; next != null }
        // Robolectric only records the start, so the next screen is built and set up here from the
        // recorded intent's class name.
        val screen = Robolectric.buildActivity(Class.forName(next!!.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        var text = "Splash opened ${screen.javaClass.simpleName} (server ${System.getProperty("newgps.baseUrl")})"
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val view = screen.window.decorView
            // The bitmap takes the decor view's laid-out size, which setup() produced; the whole
            // window is drawn into it.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            text += "\nPicture: build/app/target/start/screen.png"
        } else {
            text += "\nNo picture: Robolectric's native graphics run on x86_64 only."
        }
        File(out, "screen.txt").writeText(text + "\n")
    }
}
