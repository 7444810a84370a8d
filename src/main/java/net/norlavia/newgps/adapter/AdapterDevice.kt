/*
 * Binds one row of the device list: name, battery level as text and in a BatteryView, last
 * location address and time, avatar, and online or offline status. Four child views are registered
 * for clicks. BaseQuickAdapter reports these to the host through its item-child click listener, so
 * the host tells them apart by view id.
 */
package net.norlavia.newgps.adapter

import android.graphics.Color
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.App
import net.norlavia.newgps.R
import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.utils.loadCircleImg
import net.norlavia.newgps.view.BatteryView

class AdapterDevice(layoutResId: Int, data: List<DeviceListBean.DataBean.DataListBean>) :
    BaseQuickAdapter<DeviceListBean.DataBean.DataListBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: DeviceListBean.DataBean.DataListBean?) {
        // item!! throws if the adapter is handed a null row. An electricity of 85 shows as "85%".
        helper.setText(R.id.tv_device_name, item!!.babyName)
            .setText(R.id.tv_device_power, item.electricity.toString() + "%")
            .setText(R.id.tv_device_location, item.location.address)
            .setText(R.id.tv_device_update_time, item.location.date)
            .addOnClickListener(R.id.ll_device_setting)
            .addOnClickListener(R.id.ll_more)
            .addOnClickListener(R.id.tv_locate)
            .addOnClickListener(R.id.ll_trajectory)
        val ivDevice = helper.getView<ImageView>(R.id.iv_device_head)
        App.getInstance().loadCircleImg(ivDevice, item.babyAvatar)
        val bvElectricity = helper.getView<BatteryView>(R.id.bv_electricity)
        bvElectricity.setPower(item.electricity)
        // Both branches set the colour, the text and the dot image, so a recycled holder never
        // keeps the previous row's status.
        if (item.isOnline) {
            helper.setTextColor(R.id.tv_line_status, Color.GREEN)
                .setText(R.id.tv_line_status, R.string.online)
                .setImageResource(R.id.iv_line_status, R.drawable.shape_online)
        } else {
            helper.setTextColor(R.id.tv_line_status, Color.GRAY)
                .setText(R.id.tv_line_status, R.string.offline)
                .setImageResource(R.id.iv_line_status, R.drawable.shape_offline)
        }
    }
}
