/*
 * Binds each VIP menu entry to a row by setting its icon resource and its label text.
 */
package net.norlavia.newgps.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.other.VipMenuBean

class AdapterVipMenu(layoutResId: Int, data: MutableList<VipMenuBean>?) :
    BaseQuickAdapter<VipMenuBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: VipMenuBean?) {
        // The !! makes a null item throw instead of binding a blank row.
        helper.setImageResource(R.id.iv_vip_menu, item!!.icon)
            .setText(R.id.tv_vip_menu, item.menu)
    }
}
