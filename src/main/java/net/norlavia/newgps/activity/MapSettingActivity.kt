/*
 * Shows the map settings as switches. Each switch starts from a boolean in shared preferences and
 * writes its new state back on every click. One row opens the map SDK's offline-map screen. The
 * screen-on switch also calls applyScreenOnSetting after saving.
 */
package net.norlavia.newgps.activity

import android.os.Bundle
import com.amap.api.maps.offlinemap.OfflineMapActivity
import kotlinx.android.synthetic.main.activity_map_setting.*
import net.norlavia.newgps.R
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.utils.getBooleanByShared
import net.norlavia.newgps.utils.putBooleanToShared

class MapSettingActivity : BaseActivity() {
    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.map_setting)
        sw_sd2d.isChecked = getBooleanByShared(SpKey.SD_2D)
        sw_cl.isChecked = getBooleanByShared(SpKey.SCREEN_ON)
        sw_down_offline_map.isChecked = getBooleanByShared(SpKey.AUTO_DOWN_OFFLINE_MAP)
        sw_bb.isChecked = getBooleanByShared(SpKey.BB)
        sw_slms.isChecked = getBooleanByShared(SpKey.SLMS)
    }

    override fun setListener() {
        iv_left.setOnClickListener { finish() }
        ll_lixianditu.setOnClickListener { startActivity(OfflineMapActivity::class.java) }
        // A Switch toggles before its click listener runs, so isChecked already holds the new
        // state here.
        sw_sd2d.setOnClickListener { putBooleanToShared(SpKey.SD_2D, sw_sd2d.isChecked) }
        // The new value is stored first, and only then is applyScreenOnSetting called.
        sw_cl.setOnClickListener { putBooleanToShared(SpKey.SCREEN_ON, sw_cl.isChecked);applyScreenOnSetting() }
        sw_down_offline_map.setOnClickListener { putBooleanToShared(SpKey.AUTO_DOWN_OFFLINE_MAP, sw_down_offline_map.isChecked) }
        sw_bb.setOnClickListener { putBooleanToShared(SpKey.BB, sw_bb.isChecked) }
        sw_slms.setOnClickListener { putBooleanToShared(SpKey.SLMS, sw_slms.isChecked) }
    }

    override fun setLayout(): Int = R.layout.activity_map_setting
}
