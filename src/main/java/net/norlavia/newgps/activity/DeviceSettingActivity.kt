/*
 * Shows and edits the settings of one tracking device, identified by the IMEI passed in the
 * launching intent. On creation it tags the refresh-interval buttons and loads the device's
 * current settings from the server into the form. Almost every switch, checkbox, phone field and
 * time picker sends only the changed keys through updateDeviceInfo, which adds the IMEI and posts
 * them. Search, restart and loading use their own endpoints. The collapsible section headers only
 * toggle panel visibility, and the developer panel is gated by a shared-preference flag.
 */
package net.norlavia.newgps.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_device_settting.*

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.request.ReqImei
import net.norlavia.newgps.bean.response.DeviceInfoBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.getBooleanByShared
import net.norlavia.newgps.utils.putBooleanToShared
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast
import net.norlavia.newgps.utils.toGoneOrToVisible
import net.norlavia.newgps.view.TimePickerView

class DeviceSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent in create and added to every request, so it must be set before any
     * listener can fire a network call.
     */
    private lateinit var imei: String

    override fun setLayout(): Int {
        return R.layout.activity_device_settting
    }

    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.device_settting)
        imei = intent.getStringExtra(IntentKey.IMEI)

        // The tags must exist before any interval button is clicked, because setPowerSave casts
        // the clicked view's tag to Int.
        initPowerSaveTag()
        // Fills the form from the server. Later edits are sent one key at a time rather than as a
        // full snapshot.
        getDeviceInfo()
    }

    // Each refresh-interval button carries its interval in seconds
    private fun initPowerSaveTag() {
        rb_10s.tag = 10
        rb_1m.tag = 60
        rb_5m.tag = 300
        rb_10m.tag = 600
        rb_60m.tag = 3600
        rb_120m.tag = 7200
    }


    override fun setListener() {
        iv_left.setOnClickListener {
            finish()
        }
        tv_white_list.setOnClickListener {
            ll_white_list.toGoneOrToVisible()
        }
        tv_alert_settting.setOnClickListener {
            ll_alert_setting.toGoneOrToVisible()
        }
        tv_other_setting.setOnClickListener {
            ll_other_setting.toGoneOrToVisible()
        }
        tv_location_setting.setOnClickListener {
            ll_location_setting.toGoneOrToVisible()
        }
        tv_power_save_setting.setOnClickListener {
            ll_power_save_setting.toGoneOrToVisible()
        }
        tv_device_info.setOnClickListener {
            ll_device_info.toGoneOrToVisible()
        }
        // The first successful entry is remembered in shared preferences, so later taps skip the
        // dialog and just toggle the panel.
        tv_kaifa.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Inflated on every tap, but only used when the dialog is shown. Its EditText is
                // read when the positive button is pressed.
                val view = View.inflate(activity, R.layout.dialog_et, null)

                if (getBooleanByShared(SpKey.KAIFA)) {
                    ll_kaifa.toGoneOrToVisible()
                } else {
                    AlertDialog.Builder(activity)
                        .setView(view)
                        .setTitle(getString(R.string.open_developer_setting))
                        .setMessage(getString(R.string.open_developer_setting_hint))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(
                            R.string.confirm,
                            DialogInterface.OnClickListener { dialog, which ->
                                val et = view.findViewById<EditText>(R.id.et)
                                // Only an exact match stores the flag and opens the panel. Any
                                // other text shows an error toast and leaves the flag unset.
                                if (et.text.toString() == "88888888") {
                                    putBooleanToShared(SpKey.KAIFA, true)
                                    ll_kaifa.toGoneOrToVisible()
                                } else {
                                    showToast(getString(R.string.psw_error))
                                }
                            })
                        .show()
                }


            }
        })

        tv_restart.setOnClickListener {
            restart()
        }
        tv_confirm_edit.setOnClickListener {
            editPhone()
        }
        ll_sleep_time.setOnClickListener {
            showTimePicker()
        }
        sw_device_lamp.setOnClickListener {
            // Each switch or checkbox sends its own server key with the new checked state as the
            // text "true" or "false".
            changedeviceSwitchs("ledOn", sw_device_lamp.isChecked.toString())
        }
        sw_gps.setOnClickListener {
            changedeviceSwitchs("gpsOn", sw_gps.isChecked.toString())
        }
        sw_wifi.setOnClickListener {
            changedeviceSwitchs("wifiOn", sw_wifi.isChecked.toString())
        }
        sw_lbs.setOnClickListener {
            changedeviceSwitchs("lbsOn", sw_lbs.isChecked.toString())
        }
        sw_deep_sleep.setOnClickListener {
            changedeviceSwitchs("powerSaving", sw_deep_sleep.isChecked.toString())
        }
        sw_sound_record.setOnClickListener {
            changedeviceSwitchs("voiceControlAudio", sw_sound_record.isChecked.toString())
        }
        sw_sleep_time.setOnClickListener {
            changedeviceSwitchs("dormancyOn", sw_sleep_time.isChecked.toString())
        }
        sw_gpsybgb.setOnClickListener {
            changedeviceSwitchs("neverCloseGps", sw_gpsybgb.isChecked.toString())
        }
        sw_sbybxm.setOnClickListener {
            changedeviceSwitchs("neverSleep", sw_sbybxm.isChecked.toString())
        }
        sw_sdxm.setOnClickListener {
            changedeviceSwitchs("powerSaving", sw_sdxm.isChecked.toString())
        }
        sw_4mdw.setOnClickListener {
            // Sends a refreshTime of 4 when checked and 600 when unchecked. setDeviceInfo shows
            // this switch as on only when the stored refreshTime is exactly 4.
            changedeviceSwitchs("refreshTime", if (sw_4mdw.isChecked) "4" else "600")
        }
        sw_search_device.setOnClickListener {
            // Uses the separate searchDevice endpoint with 1 or 0 instead of a true/false field
            // through updateDeviceInfo.
            searchDevice(if (sw_search_device.isChecked) 1 else 0)
        }
        cb_shock_app.setOnClickListener {
            changedeviceSwitchs("tremorAppNotice", cb_shock_app.isChecked.toString())
        }
        cb_shock_sms.setOnClickListener {
            changedeviceSwitchs("tremorSmsNotice", cb_shock_sms.isChecked.toString())
        }
        cb_move_app.setOnClickListener {
            changedeviceSwitchs("displacementAppNotice", cb_move_app.isChecked.toString())
        }
        cb_move_sms.setOnClickListener {
            changedeviceSwitchs("displacementSmsNotice", cb_move_sms.isChecked.toString())
        }
        cb_low_power_app.setOnClickListener {
            changedeviceSwitchs("electricityAppNotice", cb_low_power_app.isChecked.toString())
        }
        cb_low_power_sms.setOnClickListener {
            changedeviceSwitchs("electricitySmsNotice", cb_low_power_sms.isChecked.toString())
        }
        cb_fence_app.setOnClickListener {
            changedeviceSwitchs("fenceAppNotice", cb_fence_app.isChecked.toString())
        }
        cb_fence_sms.setOnClickListener {
            changedeviceSwitchs("fenceSmsNotice", cb_fence_sms.isChecked.toString())
        }

        // All six interval buttons share this activity's onClick, which checks the clicked one and
        // unchecks the rest itself.
        rb_10s.setOnClickListener(this)
        rb_1m.setOnClickListener(this)
        rb_10m.setOnClickListener(this)
        rb_60m.setOnClickListener(this)
        rb_5m.setOnClickListener(this)
        rb_120m.setOnClickListener(this)
    }

    private fun searchDevice(flag: Int) {
        val map = HashMap<String, String>()
        // The flag goes under the key "val" alongside the IMEI.
        map.put("val", flag.toString())
        map.put("imei", imei)
        RetrofitHelper.create()
            .searchDevice(Cons.token, ApiHelper.request(map))
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer {
                if (it.isSuccess) {
                    showToast(getString(R.string.send_success))
                } else {
                    showToast(it.msg)
                }

            }, Consumer { netError(it) })
    }

    override fun onClick(v: View?) {
        // Only the six interval buttons are registered with this listener, so v is one of them.
        setPowerSave(v!!)
    }

    private fun showTimePicker() {
        // Expects both labels to hold hour:minute text, either the layout's initial value or text
        // written by this picker or setDeviceInfo. The picker opens on those times.
        var start_time = tv_sleep_start_time.text.toString().split(":")
        var end_time = tv_sleep_end_time.text.toString().split(":")

        var timePickerView = TimePickerView(
            activity,
            start_time.get(0).toInt(),
            start_time.get(1).toInt(),
            end_time.get(0).toInt(),
            end_time.get(1).toInt()
        )

        timePickerView.show(object : TimePickerView.OnTimePickerListener {
            override fun timePicker(
                startHour: Int,
                startMinute: Int,
                endHour: Int,
                endMinute: Int
            ) {
                // Formats with two-digit fields: 7 hours and 5 minutes give "07:05". The same
                // strings are shown and sent, keeping the labels and the server in step.
                val s1 = addZero(startHour) + ":" + addZero(startMinute)
                val s2 = addZero(endHour) + ":" + addZero(endMinute)
                tv_sleep_start_time.text = s1
                tv_sleep_end_time.text = s2

                val hashMap = HashMap<String, String>()
                hashMap.put("dormancyStartTime", s1)
                hashMap.put("dormancyEndTime", s2)
                updateDeviceInfo(hashMap)
            }

            private fun addZero(i: Int): String {
                // Pads single-digit values only: 9 becomes "09", 12 stays "12".
                if (i.toString().length < 2) {
                    return "0" + i.toString()
                }
                return i.toString()
            }
        })

    }

    /**
     * Wraps one key/value pair in a map so every toggle goes through the same update request.
     */
    private fun changedeviceSwitchs(key: String, value: String) {
        val map = HashMap<String, String>()
        map.put(key, value)
        updateDeviceInfo(map)
    }

    private fun editPhone() {
        val sos = et_phone_1.text.toString()
        val phone2 = et_phone_2.text.toString()
        val phone3 = et_phone_3.text.toString()

        val hashMap = HashMap<String, String>()

        // Each of the three numbers is optional. An empty field is left out of the request. A
        // non-empty field must be exactly 11 characters long, otherwise a toast is shown and
        // nothing is sent, even if the other fields are valid.
        if (sos.length > 0) {
            if (sos.length != 11) {
                showToast(R.string.pls_enter_right_phone)
                return
            }
            hashMap.put("sosMobile", sos)
        }

        if (phone2.length > 0) {
            if (phone2.length != 11) {
                showToast(R.string.pls_enter_right_phone)
                return
            }
            hashMap.put("monitorMobile1", phone2)
        }

        if (phone3.length > 0) {
            if (phone3.length != 11) {
                showToast(R.string.pls_enter_right_phone)
                return
            }
            hashMap.put("monitorMobile2", phone3)
        }

        // If all three fields are empty, the request still goes out, carrying only the IMEI.
        updateDeviceInfo(hashMap)
    }

    private fun updateDeviceInfo(hashMap: HashMap<String, String>) {
        // Changes the caller's map in place. Every setting change ends here, so the server always
        // receives the IMEI with the changed keys.
        hashMap.put("imei", imei)
        RetrofitHelper.create()
            .updateDeviceInfo(Cons.token, ApiHelper.request(hashMap))
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer {
                // A server-side rejection shows the returned message in a dialog. Transport errors
                // go to netError instead.
                if (it.isSuccess) {
                    showToast(R.string.eidit_success)
                } else {
                    showHintDialog(it.msg)
                }

            }, Consumer {
                netError(it)
            })
    }

    private fun setPowerSave(v: View) {
        // Checks only the clicked button by comparing view ids, so exactly one interval button
        // ends up checked, whatever their layout grouping.
        rb_10s.isChecked = rb_10s.id == v.id
        rb_1m.isChecked = rb_1m.id == v.id
        rb_5m.isChecked = rb_5m.id == v.id
        rb_10m.isChecked = rb_10m.id == v.id
        rb_60m.isChecked = rb_60m.id == v.id
        rb_120m.isChecked = rb_120m.id == v.id

        val hashMap = HashMap<String, String>()
        // The tag is the interval in seconds set in initPowerSaveTag. Tapping the 5-minute button
        // sends refreshTime "300".
        hashMap.put("refreshTime", (v.tag as Int).toString())
        updateDeviceInfo(hashMap)
    }

    private fun getDeviceInfo() {
        RetrofitHelper.create()
            .getDeviceInfo(Cons.token, ApiHelper.request(ReqImei(imei)))
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer {
                if (it.isSuccess) {
                    // Only a successful response fills the form. On failure the views keep their
                    // layout defaults.
                    setDeviceInfo(it)
                } else {
                    showHintDialog(it.msg)
                }

            }, Consumer {
                netError(it)
            })
    }

    private fun restart() {
        RetrofitHelper.create()
            .deviceRestart(Cons.token, ApiHelper.request(ReqImei(imei)))
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer {
                if (it.isSuccess) {
                    showToast(R.string.operation_success)
                } else {
                    showHintDialog(it.msg)
                }

            }, Consumer {
                netError(it)
            })
    }

    /**
     * Setting isChecked here does not fire the click listeners above, so loading the form sends no
     * update requests.
     */
    private fun setDeviceInfo(it: DeviceInfoBean) {
        et_phone_1.setText(it.data.sosMobile)
        et_phone_2.setText(it.data.monitorMobile1)
        et_phone_3.setText(it.data.monitorMobile2)

        //--------------------终端管理-------------------------
        sw_device_lamp.isChecked = it.data.isLedOn
        sw_gps.isChecked = it.data.isGpsOn
        sw_wifi.isChecked = it.data.isWifiOn
        sw_lbs.isChecked = it.data.isLbsOn
        sw_deep_sleep.isChecked = it.data.isPowerSaving
        sw_sound_record.isChecked = it.data.isVoiceControlAudio
        sw_sleep_time.isChecked = it.data.isDormancyOn
        sw_gpsybgb.isChecked = it.data.isNeverCloseGps
        sw_sbybxm.isChecked = it.data.isNeverSleep
        // Both switches read the same powerSaving value, and both write that key when clicked.
        sw_sdxm.isChecked = it.data.isPowerSaving
        sw_4mdw.isChecked = it.data.refreshTime == 4
        sw_search_device.isChecked = it.data.isPushSwitch
        //--------------------省电模式-------------------------
        initPowerSave(it.data.refreshTime)
        // A missing time keeps the label's current text, so showTimePicker still has hour:minute
        // text to parse.
        if (it.data.dormancyStartTime != null) {
            tv_sleep_start_time.text = it.data.dormancyStartTime
        }
        if (it.data.dormancyEndTime != null) {
            tv_sleep_end_time.text = it.data.dormancyEndTime
        }
        //--------------------提醒设置-------------------------
        cb_shock_app.isChecked = it.data.isTremorAppNotice
        cb_shock_sms.isChecked = it.data.isTremorSmsNotice
        cb_move_app.isChecked = it.data.isDisplacementAppNotice
        cb_move_sms.isChecked = it.data.isDisplacementSmsNotice
        cb_low_power_app.isChecked = it.data.isElectricityAppNotice
        cb_low_power_sms.isChecked = it.data.isElectricitySmsNotice
        cb_fence_app.isChecked = it.data.isFenceAppNotice
        cb_fence_sms.isChecked = it.data.isFenceSmsNotice

        //--------------------设备信息-------------------------
        tv_imei.text = it.data.imei
        tv_iccid.text = it.data.iccid
        tv_rom.text = it.data.version
    }

    private fun initPowerSave(refTime: Int) {
        // Only checks the matching button and never unchecks the others. A value outside the six
        // listed ones, such as 4 from the four-minute switch, leaves every interval button as it
        // was.
        when (refTime) {
            10 -> rb_10s.isChecked = true
            60 -> rb_1m.isChecked = true
            600 -> rb_10m.isChecked = true
            3600 -> rb_60m.isChecked = true
            300 -> rb_5m.isChecked = true
            7200 -> rb_120m.isChecked = true
        }
    }


}
