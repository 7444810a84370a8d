package net.norlavia.newgps.activity

import android.os.Bundle

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_add_device.*

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.request.ReqAddDevice
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast

class AddDeviceActivity : BaseActivity() {

    override fun create(savedInstanceState: Bundle?) {

        tv_title.setText(R.string.add_device)

        // A non-empty IMEI from the intent prefills the field; a null or empty extra leaves it as
        // laid out.
        val imei = intent.getStringExtra(IntentKey.IMEI)
        if (!imei.isNullOrEmpty()) {
            et_device_imei.setText(imei)
        }
    }

    override fun setListener() {

        iv_left.setOnClickListener {
            finish()
        }

        tv_add_device.setOnClickListener {
            addDevice()
        }

    }

    private fun addDevice() {

        val imei = et_device_imei.text.toString()

        val name = et_device_name.text.toString()

        // Either field empty stops the request, and the field's own hint text is reused as the
        // toast message.
        if (imei.isNullOrEmpty()) {
            showToast(et_device_imei.hint.toString())
            return
        }

        if (name.isNullOrEmpty()) {
            showToast(et_device_name.hint.toString())
            return
        }

        RetrofitHelper.create()
                .bindDevice(Cons.token, ApiHelper.request(ReqAddDevice(imei, name)))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Consumer {
                    // Only a successful response closes the screen; a server-side failure shows
                    // its msg in a dialog and keeps the entered values for another try.
                    if (it.isSuccess) {
                        showToast(R.string.add_success)
                        finish()
                    } else {
                        showHintDialog(it.msg)
                    }
                }, Consumer { netError(it) })
    }

    override fun setLayout() = R.layout.activity_add_device
}
