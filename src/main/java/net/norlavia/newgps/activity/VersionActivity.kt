/*
 * Shows the installed app's version name on a page with a back button. One row opens a fixed web
 * address in whatever app handles ACTION_VIEW, and the version row only shows a toast saying the
 * version is already current.
 */
package net.norlavia.newgps.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import net.norlavia.newgps.R
import net.norlavia.newgps.utils.showToast

class VersionActivity : BaseActivity() {
    override fun setLayout(): Int = R.layout.activity_version

    override fun create(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).setText(R.string.current_version)
        val tvVersion = findViewById<TextView>(R.id.tv_version)
        // Flags 0 asks for no extra package data, because only versionName is read, looked up
        // under this app's own package name.
        tvVersion.text = packageManager.getPackageInfo(packageName, 0).versionName
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.ll_official_website).setOnClickListener {
            val uri = Uri.parse("https://www.baidu.com")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
        findViewById<LinearLayout>(R.id.ll_version).setOnClickListener {
            showToast(R.string.already_new_version)
        }
    }
}
