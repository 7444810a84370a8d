package net.norlavia.newgps.activity

import android.os.Bundle

import kotlinx.android.synthetic.main.activity_system_push.*

import net.norlavia.newgps.R
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.utils.getBooleanByShared
import net.norlavia.newgps.utils.putBooleanToShared
import net.norlavia.newgps.utils.showToast

class SystemPushActivity : BaseActivity() {


    override fun setLayout(): Int {
        return (R.layout.activity_system_push)
    }

    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.system_push)
        // The stored flag is true when push is turned off for this user
        sw_system_push.isChecked = !getBooleanByShared(Cons.userId.toString())
    }

    override fun setListener() {
        iv_left.setOnClickListener { finish() }

        sw_system_push.setOnClickListener {
            // The switch has already toggled when the click arrives, so isChecked is the new
            // state.
            if (!sw_system_push.isChecked) {
                // Turning push off removes it for this user. Turning it on sets it up again once
                // the flag below is stored.
                Cons.deletePush(activity, Cons.userId)
                showToast(getString(R.string.close_push_success))
            } else {
                showToast(getString(R.string.open_push_success))
            }
            // Stores the inverse of the switch, so true means push is off.
            putBooleanToShared(Cons.userId.toString(), !sw_system_push.isChecked)
            if (sw_system_push.isChecked) Cons.initPush(activity, Cons.userId)
        }

    }
}
