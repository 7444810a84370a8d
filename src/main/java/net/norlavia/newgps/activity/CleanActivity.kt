/*
 * Lets the user tick which stored data to remove, then deletes the matching directories after a
 * confirmation dialog. Each row in the layout toggles its own checkbox. The clean button does
 * nothing but show a toast while no box is ticked; otherwise it opens a dialog whose confirm
 * button calls clean() and then closes the screen. clean() reads the checkbox states at the moment
 * it runs, so the boxes ticked when confirm is pressed decide which directories from getBaseDir
 * are passed to deleteFiles.
 */
package net.norlavia.newgps.activity

import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import net.norlavia.newgps.R
import net.norlavia.newgps.utils.FileUtils
import net.norlavia.newgps.utils.deleteFiles
import net.norlavia.newgps.utils.getBaseDir
import net.norlavia.newgps.utils.showToast

class CleanActivity : BaseActivity() {
    override fun create(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).setText(R.string.clean)
    }

    override fun setLayout(): Int {
        return R.layout.activity_clean
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
        // Tapping anywhere on a row flips its checkbox, so the whole row acts as the toggle; the
        // same pattern repeats for the next rows.
        findViewById<LinearLayout>(R.id.ll_head).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_head).isChecked = !findViewById<CheckBox>(R.id.cb_head).isChecked
        }
        findViewById<LinearLayout>(R.id.ll_lishiguiji).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_lishiguiji).isChecked = !findViewById<CheckBox>(R.id.cb_lishiguiji).isChecked
        }
        findViewById<LinearLayout>(R.id.ll_tonghualuyin).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_tonghualuyin).isChecked = !findViewById<CheckBox>(R.id.cb_tonghualuyin).isChecked
        }
        findViewById<LinearLayout>(R.id.ll_lixianditu).setOnClickListener {
            findViewById<CheckBox>(R.id.cb_lixianditu).isChecked = !findViewById<CheckBox>(R.id.cb_lixianditu).isChecked
        }
        findViewById<TextView>(R.id.tv_clean).setOnClickListener {
            // With all four boxes unticked, only a hint toast appears and no dialog is opened.
            if (!findViewById<CheckBox>(R.id.cb_head).isChecked && !findViewById<CheckBox>(R.id.cb_lishiguiji).isChecked && !findViewById<CheckBox>(R.id.cb_tonghualuyin).isChecked && !findViewById<CheckBox>(R.id.cb_lixianditu).isChecked) {
                showToast(getString(R.string.pls_sel_clear_options))
                return@setOnClickListener
            }
            // Cancel passes a null listener, so it just dismisses the dialog and nothing is
            // deleted.
            AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.is_clear_cache))
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.confirm) { _, _ ->
                        showToast(getString(R.string.clear_cache_success))
                        clean()
                        finish()

                    }.show()
        }
    }

    /**
     * The boxes are checked one by one, so several groups can be cleared in one call. The
     * cb_lixianditu box clears two map cache directories, cb_tonghualuyin clears the sound cache
     * and cb_lishiguiji clears the trajectory directory.
     */
    fun clean() {
        if (findViewById<CheckBox>(R.id.cb_lixianditu).isChecked) {
            deleteFiles(getBaseDir(FileUtils.GOOGLE_SATELLITE_MAP_CACHE))
            deleteFiles(getBaseDir(FileUtils.GAODE_MAP_CACHE))
        }
        if (findViewById<CheckBox>(R.id.cb_tonghualuyin).isChecked) {
            deleteFiles(getBaseDir(FileUtils.SOUND_CACHE))
        }
        if (findViewById<CheckBox>(R.id.cb_lishiguiji).isChecked) {
            deleteFiles(getBaseDir(FileUtils.TRAJECTORY))
        }
    }

}
