/*
 * Decides which screen opens when the user taps a JPush notification. A user with no stored token
 * is sent to login. A logged-in user whose MainActivity is already in the stack goes straight to
 * MsgActivity; otherwise MainActivity starts with a flag asking it to open messages. A null
 * context does nothing.
 */
package net.norlavia.newgps.receiver

import android.content.Context
import android.content.Intent
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import net.norlavia.newgps.activity.LoginAccountActivity
import net.norlavia.newgps.activity.MainActivity
import net.norlavia.newgps.activity.MsgActivity
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.utils.ActivityStack
import net.norlavia.newgps.utils.getStringByShared

class JpushReceiver : JPushMessageReceiver() {
    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageOpened(context, message)
        context?.run {
            // A non-empty saved token is taken to mean the user is logged in.
            if (getStringByShared(SpKey.TOKEN).isNotEmpty()) {
                val isMainExists = ActivityStack.isContains(MainActivity::class.java)
                if (isMainExists) {
                    val i = Intent(this, MsgActivity::class.java)
                    // FLAG_ACTIVITY_NEW_TASK is required because a receiver context is not an
                    // Activity, and starting one without the flag fails.
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(i)
                } else {
                    val i = Intent(this, MainActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    i.putExtra(IntentKey.IS_NOTIFY_OPEN_MSG, true)
                    startActivity(i)
                }
            } else{
                val i = Intent(this, LoginAccountActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(i)
            }

        }
    }
}
