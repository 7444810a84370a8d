/*
 * Lists the user's devices page by page so one can be picked as the current device. The datas list
 * given to the adapter is the same list each page is appended to, so notifying the adapter shows
 * the new rows. Loading starts in create and continues through the adapter's load-more callback,
 * which calls getAllDevice again with the advanced page.
 */
package net.norlavia.newgps.activity

import android.os.Bundle

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activty_sel_device.*

import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterSelDevice
import net.norlavia.newgps.bean.request.ReqDevicePage
import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.NetReqType
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.showToast

class SelDeviceActivity : BaseActivity() {


    private var datas = ArrayList<DeviceListBean.DataBean.DataListBean>()

    override fun setLayout(): Int {
        return R.layout.activty_sel_device
    }

    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.sel_device)
        setRecycleViewData(rv_sel_device, AdapterSelDevice(R.layout.item_sel_device, datas))
        getAllDevice()
    }

    override fun setListener() {
        iv_left.setOnClickListener { finish() }
        // Picking a row passes that device to changeCurrentDevice and closes the picker.
        adapter.setOnItemClickListener { adapter, view, position ->
            changeCurrentDevice(datas[position])
            finish()
        }
        adapter.setOnLoadMoreListener({ getAllDevice() }, rv_sel_device)
    }

    private fun getAllDevice() {
        RetrofitHelper.create().getDevicePage(
            Cons.token,
            ApiHelper.request(ReqDevicePage(NetReqType.TYPE_ALL_DEVICE_LINE_STATUS, NetReqType.PATE_SIZE, page, keyword))
        )
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer {
                // A successful reply with an empty list is treated like an error, so load-more
                // shows its failed state rather than ending.
                if (it.isSuccess && it.data.dataList.size > 0) {
                    totalItem = it.data.allTotal
                    datas.addAll(it.data.dataList)
                    adapter.notifyDataSetChanged()
                    // allTotal is the server's total count, and load-more stops once the rows held
                    // reach it. For example, with 25 in total and pages of 20, the first reply
                    // only advances page, and the second brings datas to 25 and ends paging.
                    if (datas.size >= totalItem) {
                        adapter.loadMoreEnd()
                    } else {
                        page += 1
                        adapter.loadMoreComplete()
                    }
                } else {
                    adapter.loadMoreFail()
                }
            }, Consumer {
                adapter.loadMoreFail()
                it.printStackTrace()
                showToast(getString(R.string.get_device_error))
            })
    }
}
