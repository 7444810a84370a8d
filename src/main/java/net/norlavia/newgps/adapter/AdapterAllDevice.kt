/*
 * Fills list rows with device entries: for each bound row, convert writes the entry's babyName and
 * IMEI into that row layout's two text views.
 */
package net.norlavia.newgps.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import net.norlavia.newgps.R
import net.norlavia.newgps.bean.response.DeviceListBean

class AdapterAllDevice(layoutResId: Int, data: MutableList<DeviceListBean.DataBean.DataListBean>?) :
    BaseQuickAdapter<DeviceListBean.DataBean.DataListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: DeviceListBean.DataBean.DataListBean?) {
        helper.apply {
            // A null entry throws here; after this assertion item is known non-null, so the IMEI
            // line needs no check.
            setText(R.id.tv_name, item!!.babyName)
            setText(R.id.tv_imei, item.imei)
        }
    }
}
