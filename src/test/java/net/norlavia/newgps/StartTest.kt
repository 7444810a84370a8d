/*
 * Checks that with no stored token, Splash opens the login screen once its permission request is
 * allowed.
 */
package net.norlavia.newgps

import net.norlavia.newgps.activity.LoginAccountActivity
import net.norlavia.newgps.activity.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun splashOpensLoginWithoutToken() {
        val splash = launch(SplashActivity::class.java)
        splash.answerPermissions(true)
        waitForStart(LoginAccountActivity::class.java)
    }
}
