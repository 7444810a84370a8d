/*
 * Shows the feedback screen: setLayout supplies its layout, create puts the title text in the
 * header, and setListener makes the left icon finish the activity.
 */
package net.norlavia.newgps.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import net.norlavia.newgps.R

/**
 * 意见反馈
 */
class FeedBackActivity : BaseActivity() {
    override fun setLayout(): Int = R.layout.activity_feed_back

    override fun create(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "意见反馈"
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener { finish() }
    }
}
