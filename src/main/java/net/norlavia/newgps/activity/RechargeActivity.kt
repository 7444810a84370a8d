/*
 * Shows renewal packages for the currently selected device and starts payment for the one the user
 * picks. Two tabs switch between goods of type 1 and type 2. Each resume reloads the device info
 * and the full package list. filterDevice then copies the subset for the current tab into
 * datasFilter, which is the list the RecyclerView shows. The selected row is remembered separately
 * per tab. The pay button sends that package's id with the device IMEI to get an order for
 * WxPayUtils.pay. The payment result arrives later as a BaseResp over EventBus, so the activity
 * registers in create and unregisters in onDestroy.
 */
package net.norlavia.newgps.activity

import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.tencent.mm.opensdk.modelbase.BaseResp

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_recharge.*

import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterRecharge
import net.norlavia.newgps.bean.response.DeviceInfoBean
import net.norlavia.newgps.bean.request.ReqImei
import net.norlavia.newgps.bean.request.ReqRecharge
import net.norlavia.newgps.bean.response.RechargeBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.dp2px
import net.norlavia.newgps.utils.isNull
import net.norlavia.newgps.utils.loadRoundImg
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast
import net.norlavia.newgps.utils.WxPayUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RechargeActivity : BaseActivity(), TabLayout.OnTabSelectedListener {

    /**
     * Index of the selected tab: 0 shows type-1 packages with the expiry date, and 1 shows type-2
     * packages with the remaining SMS count.
     */
    private var type: Int = 0

    /**
     * Full list from the last successful getRecharge. datasFilter is rebuilt from it and is the
     * instance handed to the adapter, so it is only cleared and refilled, never reassigned.
     */
    private var datas = ArrayList<RechargeBean.DataBean>()
    private var datasFilter = ArrayList<RechargeBean.DataBean>()
    private var deviceInfoBean: DeviceInfoBean? = null
    /**
     * -1111 means nothing is selected. Each tab keeps its own index into datasFilter as filtered
     * for that tab.
     */
    private var type1SelPosition = -1111
    private var type2SelPosition = -1111
    override fun setLayout() = R.layout.activity_recharge

    override fun create(savedInstanceState: Bundle?) {

        EventBus.getDefault().register(this)
        tv_title.setText(R.string.renew)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.device_renew))
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sms_recharge))
        setRecycleViewData(rv_recharge_meal, AdapterRecharge(R.layout.item_recharge, datasFilter), RecyclerView.HORIZONTAL)

    }

    /**
     * Both requests run on every resume, so coming back from SelDeviceActivity fetches info for
     * whatever Cons.currentSelDevice then holds.
     */
    override fun onResume() {
        super.onResume()

        getDeviceInfo()
        getRecharge()

    }

    override fun setListener() {

        tabLayout.addOnTabSelectedListener(this)

        iv_left.setOnClickListener {
            finish()
        }

        ll_wxpay.setOnClickListener {
            cb_wxpay.isChecked = !cb_wxpay.isChecked
        }

        adapter.setOnItemClickListener { adapter, view, position ->

            val rechargeBean = datasFilter[position]
            // Clicking the already marked row does nothing. Otherwise every visible flag is
            // cleared first, so only the clicked row stays marked.
            if (!rechargeBean.isSel()) {

                for (r in datasFilter) {//将所有的都设置成未选中
                    r.setSel(false)
                }
                rechargeBean.setSel(true)
                adapter.notifyDataSetChanged()

                // The position goes into the current tab's slot. For example, picking row 2 on tab
                // 1 sets type2SelPosition = 2 and leaves tab 0's choice as it was.
                if (type == 0) {
                    type1SelPosition = position
                } else {
                    type2SelPosition = position
                }
            }
        }

        tv_pay.setOnClickListener {

            // The pay method is checked before the package, so with neither chosen only the
            // pay-type hint appears.
            if (!cb_wxpay.isChecked) {
                showToast(getString(R.string.pls_sel_pay_type))
                return@setOnClickListener
            }

            val typeSelPosition = if (type == 0) type1SelPosition else type2SelPosition
            if (typeSelPosition == -1111) {
                showToast(getString(R.string.sel_goods))
                return@setOnClickListener
            }

            // typeSelPosition indexes datasFilter as it is filtered now, and the id of that entry
            // is sent to the server.
            getWxOrder(datasFilter[typeSelPosition].getId())

        }

        ll_sel_device.setOnClickListener { startActivity(SelDeviceActivity::class.java) }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Switching tabs makes no request: it refilters the already loaded datas and relabels the
        // device line from the stored deviceInfoBean.
        type = tab!!.position
        filterDevice()
        setDeviceInfo()
    }

    private fun getWxOrder(id: Int) {

        val observable = RetrofitHelper.create()
                .getWxOrder(Cons.token, ApiHelper.request(ReqRecharge(id, Cons.currentSelDevice.getImei())))
                .compose(RxSchedulers.ioToMain())

        // A response that is not a success is dropped without a message; only errors on the stream
        // reach netError.
        observable.subscribe(Consumer {
            if (it.isSuccess()) {
                WxPayUtils.pay(activity, it)
            }
        }, Consumer { netError(it) })
    }


    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    private fun getRecharge() {
        val observable = RetrofitHelper.create().getRecharge(Cons.token)
                .compose(RxSchedulers.ioToMain())

        observable.subscribe(Consumer {
            if (it.isSuccess()) {
                datas.clear()
                datas.addAll(it.getData())
                // The list is filtered for whichever tab is selected when the response arrives.
                filterDevice()
            }
        }, Consumer { netError(it) })
    }

    private fun getDeviceInfo() {
        val observable = RetrofitHelper.create()
                .getDeviceInfo(Cons.token, ApiHelper.request(ReqImei(Cons.currentSelDevice!!.getImei())))
                .compose(RxSchedulers.ioToMain())

        observable.subscribe(Consumer {
            if (it.isSuccess()) {

                // Kept so that tab switches can redraw the device line without fetching again.
                deviceInfoBean = it
                setDeviceInfo()
            } else {
                showHintDialog(it.getMsg())
            }
        }, Consumer { netError(it) })
    }

    private fun filterDevice() {

        datasFilter.clear()
        // A type other than 0 or 1 leaves datasFilter empty.
        when (type) {
            0 -> {
                datasFilter.addAll(datas.filter { it.getType() == 1 })//type=1时是年费
            }
            1 -> {
                datasFilter.addAll(datas.filter { it.getType() == 2 })//type=2时是短信
            }
        }
        adapter.notifyDataSetChanged()
    }

    private fun setDeviceInfo() {

        // Nothing is drawn until getDeviceInfo has succeeded at least once.
        if (deviceInfoBean.isNull()) return

        // For example, babyName "Tom" on tab 1 with smsAmount 12 gives "Tom (" + the sms_surplus
        // text + "12)", and tab 0 puts the expiration_date text and date in the brackets instead.
        if (type == 0) {
            tv_device_name_and_expiry_time.text = StringBuilder()
                    .append(deviceInfoBean!!.getData().getBabyName())
                    .append(" (")
                    .append(getString(R.string.expiration_date))
                    .append(deviceInfoBean!!.getData().getEffectiveTimeStr())
                    .append(')')
                    .toString()

        } else {
            tv_device_name_and_expiry_time.text = StringBuilder()
                    .append(deviceInfoBean!!.getData().getBabyName())
                    .append(" (")
                    .append(getString(R.string.sms_surplus))
                    .append(deviceInfoBean!!.getData().getSmsAmount())
                    .append(')')
                    .toString()
        }

        tv_device_imei.text = StringBuilder().append("IMEI: ").append(deviceInfoBean!!.getData().getImei()).toString()
        loadRoundImg(iv_device_head, deviceInfoBean!!.getData().getBabyAvatar(), dp2px(5))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with addOnTabSelectedListener in setListener and with the EventBus registration in
        // create.
        tabLayout.removeOnTabSelectedListener(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * errCode 0 counts as success. The shown message appends the raw code, so a code of -2 shows
     * the pay_error text followed by "-2".
     */
    @Subscribe
    fun payReq(resq: BaseResp) {
        val result = if (resq.errCode == 0) {
            getString(R.string.pay_success)
        } else {
            getString(R.string.pay_error)
        }
        val builder: AlertDialog = AlertDialog.Builder(this).setMessage(result + resq.errCode).create()
        builder.show()
    }
}
