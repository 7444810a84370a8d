/*
 * Binds each filter option to a single text view showing its msg. item!! throws if a null option
 * reaches the adapter.
 */
package net.norlavia.newgps.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.other.MsgFilterBean

class AdapterMsgFilter(layoutResId: Int, data: List<MsgFilterBean>) :
    BaseQuickAdapter<MsgFilterBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: MsgFilterBean?) {
        helper.setText(R.id.tv_msg_filter_menu, item!!.msg)
    }
}
