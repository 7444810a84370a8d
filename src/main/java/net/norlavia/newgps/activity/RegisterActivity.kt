/*
 * Handles sign-up by phone. The code button asks the server for an SMS code and then locks itself
 * behind a countdown. The register button checks the form and submits the full number, the code
 * and the password. Both requests go through RetrofitHelper with RxSchedulers.ioToMain, so their
 * results are handled on the main thread, where the views are touched. The code button's enabled
 * state is what stops repeated code requests, so every way out of getSmsCode turns it back on: an
 * empty number, a refusal, an error, or the end of the countdown.
 */
package net.norlavia.newgps.activity

import android.os.Bundle

import io.reactivex.functions.Consumer

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_register.*

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.request.ReqRegister
import net.norlavia.newgps.bean.request.ReqSmsCode
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast

class RegisterActivity : BaseActivity() {

    private var getSmsCodeTime: Long = 0

    override fun setLayout(): Int {
        return R.layout.activity_register
    }

    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.register)
    }


    override fun setListener() {
        iv_left.setOnClickListener { finish() }

        tv_get_sms_code.setOnClickListener {
                // Disabled before the request so repeated taps cannot send more than one; it is
                // enabled again when no number was entered, on failure or when the countdown ends.
                tv_get_sms_code.isEnabled=false
                getSmsCode()

        }

        tv_register.setOnClickListener { register() }
    }

    /**
     * Checks the fields in order: phone, code, password, then the agreement box. The first one
     * missing shows its toast and nothing is sent. On success the screen closes. A refusal from
     * the server shows its message in a dialog, and errors go to netError.
     */
    private fun register() {
        val phone = et_phone.text.toString()
        val smsCode = et_sms_code.text.toString()
        val psw = et_psw.text.toString()
        if (phone.isEmpty()) {
            showToast(R.string.pls_enter_phone)
            return
        }
        if (smsCode.isEmpty()) {
            showToast(R.string.pls_enter_sms_code)
            return
        }
        if (psw.isEmpty()) {
            showToast(R.string.pls_enter_psw)
            return
        }
        if (!cb_agreed.isChecked) {
            showToast(R.string.pls_agreed)
            return
        }
        // The number is built as "+", the picker's country code, "-", then the typed digits, so
        // code 44 with 7700900 gives "+44-7700900".
        RetrofitHelper.create().register(ApiHelper.request(ReqRegister("+" + ccp.selectedCountryCode + "-" + phone, smsCode, psw)))
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer {
                if (it.isSuccess) {
                    showToast(R.string.register_success)
                    finish()
                } else
                    showHintDialog(it.msg)
            }, Consumer { netError(it) })
    }

    /**
     * Sends the number only as typed, without the country prefix that register adds.
     */
    private fun getSmsCode() {
        val phone = et_phone.text.toString()
        if (phone.isEmpty()) {
            showToast(R.string.pls_enter_phone)
            tv_get_sms_code.isEnabled=true
            return
        }
        RetrofitHelper.create().getSmsCode(ApiHelper.request(ReqSmsCode(phone)))
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer { baseBean ->
                if (baseBean.isSuccess) {
                    showToast(R.string.get_success)
                    // Count down once per second before the button can be used again
                    var count = 30
                    // Ticks run on the Timer's own thread, so each one switches to the UI thread
                    // with runOnUiThread before touching the button.
                    val timer = Timer()
                    val timerTask = object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                if (count <= 0) {
                                    tv_get_sms_code.setText(R.string.get_sms_code)
                                    tv_get_sms_code.isEnabled=true
                                    // Ending the timer stops further ticks and its thread once the
                                    // button is restored.
                                    timer.cancel()
                                } else {
                                    // Shows the value, then decrements it. The first tick, at
                                    // once, shows "30s" and the thirtieth shows "1s". The next
                                    // tick, about 30 seconds in, finds 0 and restores the button.
                                    tv_get_sms_code.text = (count--).toString() + "s"
                                }
                            }
                        }
                    }
                    // There is no initial delay, then one tick every 1000 ms.
                    timer.schedule(timerTask, 0, 1000)
                } else {
                    getSmsCodeTime = 0
                    showHintDialog(baseBean.msg)
                    tv_get_sms_code.isEnabled=true
                }
            }, Consumer { throwable ->
                tv_get_sms_code.isEnabled=true
                getSmsCodeTime = 0
                throwable.printStackTrace()
                showToast(R.string.net_error)
            })

    }
}
