/*
 * Binds each device as a checkbox labelled with its name. The tick is redrawn from isSel on every
 * bind, so the host must update isSel on the reported checkbox click for the tick to survive
 * recycling.
 */
package net.norlavia.newgps.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.request.DeviceSimple

class AdapterFenceDevice(layoutResId: Int, data: List<DeviceSimple.DataBean>) :
    BaseQuickAdapter<DeviceSimple.DataBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: DeviceSimple.DataBean?) {
        helper.setText(R.id.cb_device, item!!.name).setChecked(R.id.cb_device, item.isSel).addOnClickListener(R.id.cb_device)
    }
}
