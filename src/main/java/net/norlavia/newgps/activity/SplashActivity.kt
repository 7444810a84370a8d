package net.norlavia.newgps.activity

import android.Manifest
import android.os.Bundle

import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.Timer
import java.util.TimerTask

import net.norlavia.newgps.R
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.utils.getIntByShared
import net.norlavia.newgps.utils.getStringByShared

class SplashActivity : BaseActivity() {

    override fun setLayout(): Int {
        return R.layout.activity_splash
    }

    override fun setListener() {
    }

    override fun create(savedInstanceState: Bundle?) {
        // The request emits true only when every permission is granted. A denied permission only
        // leaves what needs it off: the next screen opens either way.
        RxPermissions(activity)
            .request(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe {
                val timer = Timer()
                // After a short delay, go to the main screen if logged in, otherwise to login
                val timerTask = object : TimerTask() {
                    // Runs once on the Timer's thread after the delay, then ends that thread.
                    override fun run() {
                        timer.cancel()
                        // A null or empty stored token means no login, so the login screen
                        // opens.
                        if (this@SplashActivity.getStringByShared(SpKey.TOKEN).isNullOrEmpty()) {
                            startActivity(LoginAccountActivity::class.java)
                            finish()
                        } else {
                            startActivity(MainActivity::class.java)
                            val userId = this@SplashActivity.getIntByShared(SpKey.USER_ID)
                            // Push is set up with the stored user id before the splash closes.
                            Cons.initPush(activity,userId)
                            finish()
                        }
                    }
                }
                timer.schedule(timerTask, 1000)
            }
    }

}
