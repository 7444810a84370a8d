/*
 * Fills each trajectory row with one DataBean's address, type, latitude, longitude, altitude and
 * date as text.
 */
package net.norlavia.newgps.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.response.TrajectoryBean

/**
 * 轨迹
 */
class AdapterTrajectory(layoutResId: Int, data: List<TrajectoryBean.DataBean>?) :
    BaseQuickAdapter<TrajectoryBean.DataBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: TrajectoryBean.DataBean?) {
        // The !! makes a null item throw. Latitude, longitude and altitude are turned into text
        // with toString before they are set.
        helper.setText(R.id.tv_address, item!!.address)
            .setText(R.id.tv_type, item.type)
            .setText(R.id.tv_lat, item.lat.toString())
            .setText(R.id.tv_lng, item.lng.toString())
            .setText(R.id.tv_altitude, item.altitude.toString())
            .setText(R.id.tv_date, item.date)
    }
}
