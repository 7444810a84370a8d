/*
 * Shows the user's alert messages fetched from the server, with a toolbar popup that filters them
 * by message type. The create step binds msgData to the list, loads every type, then builds the
 * filter popup, and setListener needs that popup and its adapter to exist already because both are
 * lateinit. Choosing a filter row calls getMsg again with that row's type. Each response replaces
 * the contents of msgData in place, so the list adapter keeps pointing at the same list.
 */
package net.norlavia.newgps.activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_msg.*
import kotlinx.android.synthetic.main.item_pop_msg_filter.view.*

import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterMsg
import net.norlavia.newgps.adapter.AdapterMsgFilter
import net.norlavia.newgps.bean.other.MsgFilterBean
import net.norlavia.newgps.bean.request.ReqMsg
import net.norlavia.newgps.bean.response.MsgBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast

class MsgActivity : BaseActivity() {
    /**
     * The list AdapterMsg draws from; getMsg clears and refills it rather than assigning a new
     * list, so the adapter sees the new rows after the notify call.
     */
    private var msgData = ArrayList<MsgBean.DataBean>()
    /**
     * These codes are sent as msgType in ReqMsg, one for each filter row.
     */
    private val SHOCK = 40 //震动
    private val LOW_POWER = 41 //低电
    private val MOVE = 42 //移位
    private val FENCE = 43 //围栏
    private lateinit var msgFilterMenus: ArrayList<MsgFilterBean>
    private lateinit var adapterMsgFilter: AdapterMsgFilter
    /**
     * 0 requests all types, and it is also the type of the first load in create.
     */
    private var ALL = 0 //全部
    private lateinit var popupWindow: PopupWindow

    override fun setLayout(): Int = R.layout.activity_msg

    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.msg)
        iv_right.setImageResource(R.mipmap.ic_filter)
        setRecycleViewData(rv_msg, AdapterMsg(R.layout.item_msg, msgData))
        // The request is asynchronous, so the popup is built before any result arrives.
        getMsg(ALL)
        setPop()
    }

    override fun setListener() {
        iv_left.setOnClickListener { finish() }
        iv_right.setOnClickListener {
            popupWindow.showAsDropDown(toolbar)
        }
        // The position indexes msgFilterMenus, the same list the popup adapter shows, so tapping
        // the third row, for example, sends MOVE (42).
        adapterMsgFilter.setOnItemClickListener { _, _, position ->
            getMsg(msgFilterMenus[position].msgType)
            popupWindow.dismiss()
        }
    }

    private fun setPop() {
        // The order of these entries sets the row order in the popup.
        msgFilterMenus = arrayListOf<MsgFilterBean>().apply {
            add(MsgFilterBean(getString(R.string.all), ALL))
            add(MsgFilterBean(getString(R.string.fence_alert), FENCE))
            add(MsgFilterBean(getString(R.string.move_alert), MOVE))
            add(MsgFilterBean(getString(R.string.low_power_alert), LOW_POWER))
            add(MsgFilterBean(getString(R.string.shock_alert), SHOCK))
        }
        adapterMsgFilter = AdapterMsgFilter(R.layout.item_msg_filter, msgFilterMenus)
        val popupView = View.inflate(activity, R.layout.item_pop_msg_filter, null).apply {
            rv_pop_filter.layoutManager = LinearLayoutManager(activity)
            rv_pop_filter.adapter = adapterMsgFilter
        }
        // The popup spans the full width, and its height wraps the filter rows.
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Being focusable lets the popup receive key events such as back while it is showing.
        popupWindow.isFocusable = true
    }

    private fun getMsg(msgType: Int) {
        // Sends the session token with the wrapped request; ioToMain delivers the result on the
        // main thread, where the adapter can be updated.
        RetrofitHelper.create().getMsg(Cons.token, ApiHelper.request(ReqMsg(msgType)))
                .compose(RxSchedulers.ioToMain())
                .subscribe(Consumer {
                    if (it.isSuccess) {
                        // An empty result still clears the old rows, so messages of the previous
                        // type do not stay on screen under the new filter.
                        if (it.data.size == 0) {
                            msgData.clear()
                            adapter.notifyDataSetChanged()
                            showToast(R.string.not_msg)
                        } else {
                            msgData.clear()
                            msgData.addAll(it.data)
                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        // On failure the server's message is shown, and the current list is left
                        // as it was.
                        showHintDialog(it.msg)
                    }
                }, this@MsgActivity::netError)
    }
}
