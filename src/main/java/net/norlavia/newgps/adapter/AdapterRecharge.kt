/*
 * Binds one recharge option, showing its name and price label, and marks the chosen option through
 * the views' selected state.
 */
package net.norlavia.newgps.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.response.RechargeBean

class AdapterRecharge(layoutResId: Int, data: List<RechargeBean.DataBean>) :
    BaseQuickAdapter<RechargeBean.DataBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: RechargeBean.DataBean?) {
        helper.setText(R.id.tv_recharge_unit, item!!.name)
            .setText(R.id.tv_recharge_money, item.priceName)
        // The container and both texts take isSel together, so any state-based drawables or
        // colours on them switch as one. The host changes the choice by flipping isSel and
        // refreshing.
        helper.getView<View>(R.id.ll_recharge).isSelected = item.isSel
        helper.getView<View>(R.id.tv_recharge_unit).isSelected = item.isSel
        helper.getView<View>(R.id.tv_recharge_money).isSelected = item.isSel
    }

}
