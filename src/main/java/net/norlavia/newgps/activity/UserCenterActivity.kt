/*
 * Shows the user center: the user's name, the currently selected device's name and avatar, and a
 * fixed menu. The device header is refreshed in onResume from Cons.currentSelDevice and whenever a
 * Device is posted on the default EventBus. The activity registers with EventBus in create and
 * unregisters in onDestroy. Menu clicks are routed by comparing the clicked row's label with
 * localized strings, so the labels set in setMenu must match the branches in setListener. Logging
 * out clears the shared session fields in Cons and blanks the stored login values.
 */
package net.norlavia.newgps.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterUserCenterMenu
import net.norlavia.newgps.bean.other.Device
import net.norlavia.newgps.bean.other.UserCenterMenuBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.utils.ActivityStack
import net.norlavia.newgps.utils.loadCircleImg
import net.norlavia.newgps.utils.putStringToShared
import net.norlavia.newgps.utils.showToast
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UserCenterActivity : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_user_center
    }

    /**
     * Same list handed to the adapter. Click positions index into it directly.
     */
    private lateinit var datas: ArrayList<UserCenterMenuBean>
    override fun create(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        findViewById<TextView>(R.id.tv_title).setText(R.string.user_center)
        findViewById<TextView>(R.id.tv_user_name).text = Cons.userName
        setMenu()
    }

    override fun onResume() {
        super.onResume()
        updateCurrentDevice(Cons.currentSelDevice)
    }


    /**
     * Also called directly from onResume, so the header reflects a device chosen on another screen
     * even without an event. A null or empty imei counts as no device and resets the name and
     * avatar to defaults.
     */
    @Subscribe
    fun updateCurrentDevice(device: Device) {
        if (device.imei.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_device_name).text = ""
            findViewById<ImageView>(R.id.iv_device_head).setImageResource(R.mipmap.ic_def_head)
        } else {
            findViewById<TextView>(R.id.tv_device_name).text = device.babyName
            loadCircleImg(
                findViewById(R.id.iv_device_head),
                device.babyAvatar
            )

        }
    }

    private fun setMenu() {
        // The version name becomes the third field of the last menu row; every other row passes
        // null there.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // Row order here is the order in which items appear on screen.
        datas = arrayListOf(
            UserCenterMenuBean(
                R.mipmap.ic_device_manager,
                getString(R.string.device_manager),
                null
            ),
            UserCenterMenuBean(R.mipmap.ic_wallet, getString(R.string.device_renew), null),
            UserCenterMenuBean(R.mipmap.ic_fence, getString(R.string.safe_fence), null),
            UserCenterMenuBean(R.mipmap.ic_problem_black, getString(R.string.problem), null),
            UserCenterMenuBean(R.mipmap.ic_clean, getString(R.string.clean), null),
            UserCenterMenuBean(R.mipmap.ic_system_push, getString(R.string.system_push), null),
            UserCenterMenuBean(
                R.mipmap.ic_update,
                getString(R.string.current_version),
                versionName
            )
        )
        setRecycleViewData(
            findViewById<RecyclerView>(R.id.rv_menu),
            AdapterUserCenterMenu(R.layout.item_user_center_menu, datas)
        )
    }

    override fun setListener() {
        // The avatar opens the edit screen only when a device is selected, and passes that
        // device's imei.
        findViewById<ImageView>(R.id.iv_device_head).setOnClickListener {
            if (isNotHaveCurrentDevice()) {
                showToast(R.string.current_no_sel_device)
                return@setOnClickListener
            }
            val intent = Intent(activity, EditDeviceInfoActivity::class.java).putExtra(
                IntentKey.IMEI, Cons.currentSelDevice.imei
            )
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.iv_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_loginout).setOnClickListener {
            AlertDialog.Builder(activity).setMessage(getString(R.string.logout_))
                .setNegativeButton(R.string.cancel, null).setPositiveButton(
                    R.string.confirm
                ) { _, _ ->
                    startActivity(LoginAccountActivity::class.java)
                    // The login screen is started first, then ActivityStack.finishOther is called
                    // with its class.
                    ActivityStack.finishOther(LoginAccountActivity::class.java)
                    // deletePush runs before userId is reset to 0, so it still receives the
                    // logged-in user's id.
                    Cons.deletePush(activity, Cons.userId)
                    Cons.userId = 0
                    Cons.token = ""
                    Cons.userAccount = ""
                    Cons.userName = ""
                    Cons.currentSelDevice = Device()
                    // The stored values are overwritten with empty strings rather than removed.
                    // USER_ID is stored as a string, even though Cons.userId is numeric.
                    putStringToShared(SpKey.TOKEN, "")
                    putStringToShared(SpKey.USER_ACCOUN, "")
                    putStringToShared(SpKey.USER_NAME, "")
                    putStringToShared(SpKey.USER_ID, "")
                }.show()
        }
        findViewById<ImageView>(R.id.iv_my_qr_code).setOnClickListener {
            if (isNotHaveCurrentDevice()) {
                showToast(R.string.current_no_sel_device)
                return@setOnClickListener
            }
            startActivity(DeviceQrCodeActivity::class.java)
        }
        // Routing matches datas[position].menu against getString results. Renaming a label string
        // therefore changes which branch a row takes.
        adapter.setOnItemClickListener { adapter, view, position ->
            when (datas[position].menu) {
                "VIP" -> {
                    startActivity(VipActivity::class.java)
                }

                getString(R.string.device_manager) -> {
                    startActivity(
                        DeviceManagerActivity::class.java,
                    )
                }

                getString(R.string.device_renew) -> {
                    // The renew entry checks the imei directly instead of calling
                    // isNotHaveCurrentDevice, with the same toast on failure.
                    if (Cons.currentSelDevice.imei.isNullOrEmpty()) {
                        showToast(R.string.current_no_sel_device)
                    } else {
                        startActivity(RechargeActivity::class.java)
                    }

                }

                getString(R.string.safe_fence) -> {
                    startActivity(FenceListActivity::class.java)
                }

                getString(R.string.problem) -> {
                    startActivity(
                        ProblemActivity::class.java
                    )
                }

                getString(R.string.current_version) -> {
                    startActivity(
                        VersionActivity::class.java
                    )
                }

                getString(R.string.clean) -> {
                    startActivity(
                        CleanActivity::class.java
                    )
                }

                getString(R.string.system_push) -> {
                    startActivity(
                        SystemPushActivity::class.java
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in create, so the bus does not keep a finished activity
        // subscribed.
        EventBus.getDefault().unregister(this)
    }
}
