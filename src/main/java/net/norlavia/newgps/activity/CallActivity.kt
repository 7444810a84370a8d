package net.norlavia.newgps.activity

import android.os.Bundle

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_call.*

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.request.ReqCall
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast

class CallActivity : BaseActivity() {

    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.call_and_listen)
    }

    override fun setListener() {
        iv_left.setOnClickListener { finish() }

        iv_call.setOnClickListener {
            call()
        }

        // The hint text follows the selected call mode.
        rg.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_two_way_call) {
                tv_hint.setText(R.string.call_and_listen_hint_2)
            } else {
                tv_hint.setText(R.string.call_and_listen_hint_3)
            }
        }
    }

    private fun call() {
        val phone = et_phone.text.toString()
        // Only an empty phone number is rejected here; any other text is sent as entered.
        if (phone.isNullOrEmpty()) {
            showToast(R.string.pls_enter_phone)
            return
        }

        // Throws if no current device is set. The mode is sent as 0 for one-way and 1 otherwise.
        RetrofitHelper.create()
                .call(Cons.token, ApiHelper.request(ReqCall(
                        Cons.currentSelDevice.imei,
                        phone, if (rb_one_way_call.isChecked) 0 else 1)))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Consumer {
                    // On success the screen stays open, so another number can be sent; a failure
                    // shows the server's msg.
                    if (it.isSuccess) {
                        showToast(R.string.request_success)
                    } else {
                        showHintDialog(it.msg)
                    }
                }, Consumer { netError(it) })
    }


    override fun setLayout() = R.layout.activity_call
}
