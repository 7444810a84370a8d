/*
 * Binds a device row for picking a device: baby name, IMEI, and a round avatar loaded through the
 * App instance rather than the adapter's context.
 */
package net.norlavia.newgps.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.App
import net.norlavia.newgps.R
import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.utils.loadCircleImg

class AdapterSelDevice(layoutResId: Int, data: List<DeviceListBean.DataBean.DataListBean>) :
    BaseQuickAdapter<DeviceListBean.DataBean.DataListBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: DeviceListBean.DataBean.DataListBean?) {
        // item!! throws if a null row is bound, before any view is touched.
        helper.setText(R.id.tv_device_name, item!!.babyName).setText(R.id.tv_imei, item.imei)
        App.getInstance().loadCircleImg(helper.getView<ImageView>(R.id.iv_device_head), item.babyAvatar)
    }
}
