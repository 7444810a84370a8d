/*
 * Binds each voice-message entry to a list row: its time and selection state, a SoundView showing
 * the mark, unread flag and length, and the device avatar.
 */
package net.norlavia.newgps.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.response.SoundBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.utils.loadCircleImg
import net.norlavia.newgps.view.SoundView

class AdapterSound(layoutResId: Int, data: MutableList<SoundBean.DataBean.DataListBean>?) :
    BaseQuickAdapter<SoundBean.DataBean.DataListBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: SoundBean.DataBean.DataListBean?) {
        // The top line shows on every row but the last, so with 5 items position 4 hides it. Taps
        // on the row and checkbox, and long presses on the row, go to the adapter's child
        // listeners.
        helper.setVisible(R.id.iv_line_top, data.size - 1 != helper.adapterPosition)
            .setText(R.id.tv_sound_time, item!!.createTimeStr)
            .setChecked(R.id.cb_is_sel, item.isSel)
            .addOnClickListener(R.id.item_sound_root)
            .addOnClickListener(R.id.cb_is_sel)
            .addOnLongClickListener(R.id.item_sound_root)
        helper.getView<SoundView>(R.id.soundView).apply {
            isMarker(item.isMark)
            isNoRead(!item.isRead)
            setSoundLength(item.duration)
        }

        // The avatar comes from the shared Cons.currentSelDevice, not the item, so every row shows
        // the same image.
        mContext.loadCircleImg(helper.getView(R.id.iv_device_head), Cons.currentSelDevice.babyAvatar)
    }
}
