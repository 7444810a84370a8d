/*
 * Binds a device row with avatar, baby name and online status. Unlike AdapterDevice, it shows
 * offline in red and sets the status dot as a background rather than an image.
 */
package net.norlavia.newgps.adapter

import android.graphics.Color
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.utils.loadCircleImg

class AdapterMainDevice(layoutResId: Int, data: List<DeviceListBean.DataBean.DataListBean>) :
    BaseQuickAdapter<DeviceListBean.DataBean.DataListBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: DeviceListBean.DataBean.DataListBean?) {
        val ivDevice = helper.getView<ImageView>(R.id.iv_device_head)
        // item!! throws on a null row. The avatar loads through mContext, the adapter's own
        // context.
        mContext.loadCircleImg(ivDevice, item!!.babyAvatar)
        helper.setText(R.id.tv_device_name, item.babyName)
        // Each branch sets the text, the colour and the dot, so recycled rows are fully
        // overwritten.
        if (item.isOnline) {
            helper.setTextColor(R.id.tv_device_line_status, Color.GREEN)
                .setText(R.id.tv_device_line_status, mContext.getString(R.string.online))
                .setBackgroundRes(R.id.iv_device_line_status, R.drawable.shape_online)
        } else {
            helper.setTextColor(R.id.tv_device_line_status, Color.RED)
                .setText(R.id.tv_device_line_status, mContext.getString(R.string.offline))
                .setBackgroundRes(R.id.iv_device_line_status, R.drawable.shape_offline)
        }
    }
}
