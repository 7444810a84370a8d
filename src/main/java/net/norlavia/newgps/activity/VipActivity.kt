/*
 * Builds the VIP page: a grid of six fixed perks, a header for the current device, an auto-playing
 * banner of three local images, and a hint popup shown under the open-VIP button. The header is
 * first filled from Cons.currentSelDevice in create. After that, updateCurrentDevice refreshes it
 * whenever a Device is posted on the default EventBus, between registration in create and
 * unregistration in onDestroy.
 */
package net.norlavia.newgps.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.youth.banner.Banner

import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterVipMenu
import net.norlavia.newgps.bean.other.Device
import net.norlavia.newgps.bean.other.VipMenuBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.utils.GlideImgLoad
import net.norlavia.newgps.utils.loadCircleImg

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class VipActivity : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_vip
    }

    /**
     * setMenu runs first. popupWindow must be assigned here before the open-VIP click can fire,
     * because that lateinit field is only read when the click happens.
     */
    override fun create(savedInstanceState: Bundle?) {
        setMenu()
        findViewById<TextView>(R.id.tv_title).setText(R.string.vip)
        updateCurrentDevice(Cons.currentSelDevice)
        // Registration relies on updateCurrentDevice carrying @Subscribe, since EventBus rejects a
        // subscriber class with no such method.
        EventBus.getDefault().register(this)
        popupWindow = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val viewContent = View.inflate(activity, R.layout.pop_vip_hint, null)
        popupWindow.contentView = viewContent
        popupWindow.isOutsideTouchable = true
        findViewById<Banner>(R.id.banner).setImageLoader(GlideImgLoad())
        findViewById<Banner>(R.id.banner).setImages(arrayListOf(R.mipmap.banner1, R.mipmap.banner2, R.mipmap.banner3))
        findViewById<Banner>(R.id.banner).isAutoPlay(true)
        findViewById<Banner>(R.id.banner).setDelayTime(4000)
        // Loader, the three mipmap images, autoplay and a 4000 ms delay between slides are all set
        // before start() begins playback.
        findViewById<Banner>(R.id.banner).start()
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_open_vip).setOnClickListener { popupWindow.showAsDropDown(findViewById<TextView>(R.id.tv_open_vip)) }
    }

    @Subscribe
    fun updateCurrentDevice(device: Device) {
        if (device.imei.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_device_name).text = ""
            findViewById<ImageView>(R.id.iv_device_head).setImageResource(R.mipmap.ic_def_head)
        } else {
            findViewById<TextView>(R.id.tv_device_name).text = device.babyName
            loadCircleImg(findViewById<ImageView>(R.id.iv_device_head), device.babyAvatar)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private lateinit var datas: ArrayList<VipMenuBean>

    /**
     * Six fixed entries, each an icon resource and a label, are wrapped in an AdapterVipMenu and
     * passed with the value 3 to setGridRecycleViewData.
     */
    fun setMenu() {
        datas = arrayListOf(
            VipMenuBean(R.mipmap.ic_vip_microphone, "永久保存录音"),
            VipMenuBean(R.mipmap.ic_vip_trajectory, "永久保存轨迹"),
            VipMenuBean(R.mipmap.ic_vip_discount, "会员优惠"),
            VipMenuBean(R.mipmap.ic_vip_gift, "推荐有礼"),
            VipMenuBean(R.mipmap.ic_vip_sms, "生日短信祝福"),
            VipMenuBean(R.mipmap.ic_vip_phone_service, "专属客服")
        )
        setGridRecycleViewData(findViewById<RecyclerView>(R.id.rv_vip_menu), AdapterVipMenu(R.layout.item_vip_menu, datas), 3)
    }

    private lateinit var popupWindow: PopupWindow
}
