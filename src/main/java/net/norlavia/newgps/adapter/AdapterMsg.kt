/*
 * Binds one alert row: the avatar of the device the message belongs to, plus remark as the
 * content, eventName as the type and timeStr as the time.
 */
package net.norlavia.newgps.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.App
import net.norlavia.newgps.R
import net.norlavia.newgps.bean.response.MsgBean
import net.norlavia.newgps.utils.loadCircleImg

class AdapterMsg(layoutResId: Int, data: List<MsgBean.DataBean>) : BaseQuickAdapter<MsgBean.DataBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MsgBean.DataBean?) {
        // item!! throws on a null row before deviceInfo is read.
        App.getInstance().loadCircleImg(helper.getView<ImageView>(R.id.iv_device_head), item!!.deviceInfo.avatar)
        helper.setText(R.id.tv_alert_content, item.remark)
            .setText(R.id.tv_alert_type, item.eventName)
            .setText(R.id.tv_alert_time, item.timeStr)
    }
}
