/*
 * Sign-in screen where the user logs in with an account name and password, switches to phone
 * login, or opens registration. The tv_wyty link signs in through the phone-login endpoint
 * instead. Both login paths check their inputs, send the request through RetrofitHelper and
 * subscribe to the result. On success they save the token, user name, account and user id to
 * shared preferences, call Cons.initPush with the user id, open MainActivity and close this
 * screen. On failure they show the server message in a dialog; stream errors go to netError.
 */
package net.norlavia.newgps.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import io.reactivex.functions.Consumer
import net.norlavia.newgps.R
import net.norlavia.newgps.bean.request.ReqLogin
import net.norlavia.newgps.bean.response.LoginBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.putIntToShared
import net.norlavia.newgps.utils.putStringToShared
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast
import java.util.HashMap

class LoginAccountActivity : BaseActivity() {
    override fun setListener() {
        // Both fields are read when the button is tapped, so the request uses whatever is typed at
        // that moment.
        findViewById<RelativeLayout>(R.id.rl_login).setOnClickListener {
            val phone = findViewById<EditText>(R.id.et_phone).text.toString()
            val psw = findViewById<EditText>(R.id.et_psw).text.toString()
            loginAccount(phone,psw)

        }
        // finish() closes this screen, so Back from phone login does not return here; the register
        // link below leaves this screen open.
        findViewById<TextView>(R.id.tv_phone_login).setOnClickListener {
            startActivity(LoginPhoneActivity::class.java)
            finish()
        }
        findViewById<TextView>(R.id.tv_register).setOnClickListener {
            startActivity(RegisterActivity::class.java)
        }
        findViewById<TextView>(R.id.tv_wyty).setOnClickListener {
            login()
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_login_account
    }

    /**
     * Nothing happens here; all wiring is done in setListener.
     */
    override fun create(savedInstanceState: Bundle?) {

    }

    // Logs in by phone with a fixed phone number and SMS code
    private fun login(){
        val phone = "12345678901"
        val smsCode = "1234"
        if(phone.isEmpty()){
            showToast(R.string.pls_enter_phone)
            return
        }
        if(smsCode.isEmpty()){
            showToast(R.string.pls_enter_sms_code)
            return
        }
        // ReqLogin carries the phone and code, and ApiHelper.request wraps it before loginPhone
        // sends it.
        val req = ReqLogin(phone,smsCode)
        RetrofitHelper.create().loginPhone(ApiHelper.request(req))
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(Consumer<LoginBean> {
                            // A result with isSuccess false shows it.msg in a dialog. A failed
                            // stream is handled by netError instead.
                            if(it.isSuccess){
                                showToast(getString(R.string.login_success))
                                // The values are saved before MainActivity is started and this
                                // screen finishes.
                                putStringToShared(SpKey.TOKEN,it.data.token)
                                putStringToShared(SpKey.USER_NAME,it.data.userName)
                                putStringToShared(SpKey.USER_ACCOUN,phone)
                                putIntToShared(SpKey.USER_ID,it.data.userId)
                                Cons.initPush(activity,it.data.userId)
                                startActivity(MainActivity::class.java)
                                finish()
                            }else{
                                showHintDialog(it.msg)
                            }
                        },this::netError)

    }

    private fun loginAccount(phone: String,psw: String){
        // The phone is checked first, so at most one toast shows per tap. Text is not trimmed, so
        // spaces count as input.
        if(phone.isEmpty()){
            showToast(R.string.pls_enter_phone)
            return
        }
        if(psw.isEmpty()){
            showToast(R.string.pls_enter_psw)
            return
        }
        val params = HashMap<String,String>()
        // These map keys are the field names sent to loginAcconut.
        params.put("loginName",phone)
        params.put("password",psw)
        RetrofitHelper.create().loginAcconut(ApiHelper.request(params))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Consumer<LoginBean> {
                    if(it.isSuccess){
                        showToast(getString(R.string.login_success))
                        putStringToShared(SpKey.TOKEN,it.data.token)
                        putStringToShared(SpKey.USER_NAME,it.data.userName)
                        // The phone as typed, not a value from the response, is saved as the
                        // account.
                        putStringToShared(SpKey.USER_ACCOUN,phone)
                        putIntToShared(SpKey.USER_ID,it.data.userId)
                        Cons.initPush(activity,it.data.userId)
                        startActivity(MainActivity::class.java)
                        finish()
                    }else{
                        showHintDialog(it.msg)
                    }
                },this::netError)
    }

}
