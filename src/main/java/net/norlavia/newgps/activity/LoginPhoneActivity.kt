/*
 * Handles phone-number login with an SMS code. The send-code button is disabled on tap, and a
 * one-second Timer counts it back down to enabled once the code request succeeds. Login checks
 * that both fields are filled in, posts the number and code, and on success stores the token, user
 * name, account and user id in shared preferences. It then initialises push for that user and
 * opens MainActivity.
 */
package net.norlavia.newgps.activity

import android.os.Bundle
import io.reactivex.functions.Consumer
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_login_phone.*
import net.norlavia.newgps.R
import net.norlavia.newgps.bean.request.ReqLogin
import net.norlavia.newgps.bean.request.ReqSmsCode
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.putIntToShared
import net.norlavia.newgps.utils.putStringToShared
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast

class LoginPhoneActivity : BaseActivity() {
    var testAccount = "13000000000"
    var testSmsCode = "<TEST_SMS_CODE>"
    override fun setListener() {
        rl_login.setOnClickListener { login() }
        tv_account_login.setOnClickListener {
            finish()
            // This screen is finished before the account-login screen opens, so pressing back does
            // not return here.
            startActivity(LoginAccountActivity::class.java) //切换到账号登录
        }
        tv_register.setOnClickListener { startActivity(RegisterActivity::class.java) }
        tv_get_sms_code.setOnClickListener {
            // Disabled before the request so repeated taps can't send several codes; it is
            // re-enabled when no number was entered, on a failed reply, a network error, or when
            // the countdown ends.
            tv_get_sms_code.isEnabled = false
            getSmsCode()
        }
    }

    /**
     * Set back to 0 whenever the code request returns a failure or hits a network error.
     */
    var getSmsCodeTime = 0L
    private fun getSmsCode() {
        val phone = et_phone.text.toString()
        if (phone.isEmpty()) {
            showToast(R.string.pls_enter_phone)
            tv_get_sms_code.isEnabled = true
            return
        }
        // The number is sent with the picker's country code in front, e.g. code "86" and phone
        // "123" give "+86-123".
        RetrofitHelper.create().getSmsCode(ApiHelper.request(ReqSmsCode("+${ccp.selectedCountryCode}-$phone")))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Consumer {
                    if (it.isSuccess()) {
                        showToast(getString(R.string.get_success))
                        // The counter lives outside the task, and each tick changes it.
                        var countDown = 30
                        // Count down once per second, then re-enable the button
                        val timer = Timer()
                        // The task is scheduled with a delay of 0 and a period of 1000 ms. It runs
                        // on the Timer's own thread, so the view updates are posted through
                        // runOnUiThread.
                        timer.schedule(object : TimerTask() {
                            override fun run() {
                                runOnUiThread {
                                    // First tick fires at once and shows "30s"; ticks then show
                                    // 29s … 1s, and the 31st tick restores the label, re-enables
                                    // the button and ends the timer.
                                    if (countDown <= 0) {
                                        tv_get_sms_code.setText(R.string.get_sms_code)
                                        tv_get_sms_code.isEnabled = true
                                        timer.cancel()
                                    } else {
                                        // The postfix decrement shows the current value first and
                                        // then lowers it, e.g. 30 is shown and 29 is left for the
                                        // next tick.
                                        tv_get_sms_code.text = "${countDown--}s"
                                    }
                                }
                            }
                        }, 0, 1000)
                    } else {
                        getSmsCodeTime = 0
                        showHintDialog(it.msg)
                        tv_get_sms_code.isEnabled = true
                    }

                }, Consumer {
                    tv_get_sms_code.isEnabled = true
                    getSmsCodeTime = 0
                    it.printStackTrace()
                    showToast(R.string.net_error)
                })
    }

    /**
     * Unlike getSmsCode, this sends the bare number with no country-code prefix.
     */
    private fun login() {
        val phone = et_phone.text.toString()
        val smsCode = et_sms_code.text.toString()
        if (phone.isEmpty()) {
            showToast(R.string.pls_enter_phone)
            return
        }
        if (smsCode.isEmpty()) {
            showToast(R.string.pls_enter_sms_code)
            return
        }

        RetrofitHelper.create().loginPhone(ApiHelper.request(ReqLogin(phone, smsCode)))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Consumer {
                    if (it.isSuccess()) {
                        showToast(getString(R.string.login_success))
                        // The session values are saved before MainActivity starts, so they are
                        // already in shared preferences when it opens.
                        putStringToShared(SpKey.TOKEN, it.getData().token)
                        putStringToShared(SpKey.USER_NAME, it.getData().userName)
                        putStringToShared(SpKey.USER_ACCOUN, phone)
                        putIntToShared(SpKey.USER_ID,it.getData().userId)
                        Cons.initPush(activity,it.getData().userId)
                        startActivity(MainActivity::class.java)
                        // This screen is closed after MainActivity starts, so back does not lead
                        // to the login form.
                        finish()
                    } else {
                        showHintDialog(it.msg)
                    }

                }, this::netError)
    }

    override fun setLayout(): Int = R.layout.activity_login_phone
    override fun create(savedInstanceState: Bundle?) {

    }
}
