/*
 * Binds one fence row: name, a radius line built from two string resources around the radius,
 * address, switch state from isOn, a clickable delete icon, and a cover image loaded by Glide.
 */
package net.norlavia.newgps.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.response.FenceBean

class AdapterFence(layoutResId: Int, data: List<FenceBean.DataBean>) :
    BaseQuickAdapter<FenceBean.DataBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: FenceBean.DataBean?) {
        // If radius is fractional, toInt drops the fraction, so 200.9 shows as 200 between the two
        // strings.
        helper.setText(R.id.tv_device_name, item!!.name)
            .setText(R.id.tv_area, mContext.getString(R.string.nearby) + item.radius.toInt() + mContext.getString(R.string.m))
            .setText(R.id.tv_device_location, item.address)
            .setChecked(R.id.sw_fence, item.isOn)
            .addOnClickListener(R.id.iv_delete_fence)
        Glide.with(mContext).load(item.coverUrl).into(helper.getView<ImageView>(R.id.iv_fence))
    }
}
