/*
 * Binds each user-center menu entry to a row, setting its icon resource, title and hint text.
 */
package net.norlavia.newgps.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.other.UserCenterMenuBean

class AdapterUserCenterMenu(layoutResId: Int, data: MutableList<UserCenterMenuBean>?) :
    BaseQuickAdapter<UserCenterMenuBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: UserCenterMenuBean?) {
        // The hint is nullable in UserCenterMenuBean and is passed on as it is, while a null item
        // throws.
        helper.setImageResource(R.id.iv_menu, item!!.icon)
            .setText(R.id.tv_menu, item.menu)
            .setText(R.id.tv_hint, item.hint)
    }
}
