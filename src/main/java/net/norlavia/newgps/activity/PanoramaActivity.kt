/*
 * Shows a high-definition street panorama for the coordinates passed in the intent and forwards
 * the activity's resume, pause and destroy events to the panorama view.
 */
package net.norlavia.newgps.activity

import android.os.Bundle

import com.baidu.lbsapi.panoramaview.PanoramaView

import kotlinx.android.synthetic.main.activity_panorama.*

import net.norlavia.newgps.R
import net.norlavia.newgps.constant.IntentKey

class PanoramaActivity : BaseActivity() {

    override fun setLayout(): Int = R.layout.activity_panorama

    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.streetscape)
        val latitude = intent.getDoubleExtra(IntentKey.LAT, 0.00)
        // A missing extra falls back to 0.0, and the two values are passed longitude first.
        val longitude = intent.getDoubleExtra(IntentKey.LNG, 0.00)
        //设置可视化质量
        panorama.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionHigh)
        //按经纬度显示全景
        panorama.setPanorama(longitude, latitude)
    }

    override fun setListener() {
        iv_left.setOnClickListener { finish() }
    }

    /**
     * The panorama view follows the activity lifecycle and is released in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        panorama.onResume()
    }

    override fun onPause() {
        super.onPause()
        panorama.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        panorama.destroy()
    }
}
