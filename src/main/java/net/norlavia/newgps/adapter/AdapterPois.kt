/*
 * Binds one nearby place row: name, address and the distance followed by a capital M, so a
 * distance of 120 shows as "120M".
 */
package net.norlavia.newgps.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.other.Pois

class AdapterPois(layoutResId: Int, data: List<Pois>) : BaseQuickAdapter<Pois, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: Pois?) {
        helper.setText(R.id.tv_address_name, item!!.addressName)
            .setText(R.id.tv_device_location, item.address)
            .setText(R.id.tv_distance, item.distance.toString() + "M")
    }
}
