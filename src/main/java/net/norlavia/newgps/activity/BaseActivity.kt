package net.norlavia.newgps.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.SpKey
import net.norlavia.newgps.utils.ActivityStack
import net.norlavia.newgps.utils.getBooleanByShared

import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {

    abstract fun setLayout(): Int

    abstract fun create(savedInstanceState: Bundle?)

    abstract fun setListener()

    lateinit var activity: AppCompatActivity

    lateinit var adapter: BaseQuickAdapter<out Any, out BaseViewHolder>

    var totalItem = 0
    /**
     * Page numbering starts at 1.
     */
    var page = 1
    var keyword = ""

    /**
     * Requests kept here end with the screen.
     */
    private val requestPool = CompositeDisposable()

    fun add2RequestPool(disposable: Disposable) {
        requestPool.add(disposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every subclass is locked to portrait and draws under a translucent status bar.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        activity = this

        // Order matters: the layout must be inflated before create() and setListener() reach their
        // views, and listeners are attached only after create() has filled them.
        setContentView(setLayout())

        create(savedInstanceState)

        setListener()

        // Registered only after setup finishes; onDestroy removes it again.
        ActivityStack.addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        requestPool.clear()

        ActivityStack.removeActivity(this)
    }

    fun startActivity(clazz: Class<out Activity>) {
        startActivity(Intent(activity, clazz))
    }

    /**
     * 设置RecycleView
     */
    fun setRecycleViewData(recyclerView: RecyclerView, baseQuickAdapter: BaseQuickAdapter<out Any, out BaseViewHolder>,
                           orientation: Int = RecyclerView.VERTICAL, reverse: Boolean = false) {
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.reverseLayout = reverse
        linearLayoutManager.orientation = orientation
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = baseQuickAdapter
        // Holds the most recently attached adapter; it is lateinit, so reading it before either
        // setter runs throws.
        adapter = baseQuickAdapter
        adapter.openLoadAnimation()
    }

    fun setGridRecycleViewData(recyclerView: RecyclerView, baseQuickAdapter: BaseQuickAdapter<out Any, out BaseViewHolder>, spanCount:Int) {
        recyclerView.layoutManager = GridLayoutManager(activity, spanCount)
        recyclerView.adapter = baseQuickAdapter
        adapter = baseQuickAdapter
        adapter.openLoadAnimation()
    }


    fun netError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    fun changeCurrentDevice(device: DeviceListBean.DataBean.DataListBean) {
        Cons.setCurrentDevice(device)
        // Sticky, so subscribers that register after this post still receive the current device.
        EventBus.getDefault().postSticky(Cons.currentSelDevice)
    }


    fun isNotHaveCurrentDevice(): Boolean {
        // A null or empty IMEI counts as no device selected.
        return Cons.currentSelDevice.imei.isNullOrEmpty()
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume so a changed screen-on setting applies when the user returns.
        applyScreenOnSetting()
    }

    fun applyScreenOnSetting() {
        if (getBooleanByShared(SpKey.SCREEN_ON)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
