/*
 * Shows a paged, searchable device list with tabs that filter rows by online status, and lets each
 * row open trajectory, tracking, settings, editing or unbinding. getAllDevice fetches one page at
 * a time into allDatas, clearing it first when page is 1. filterDevice then copies the rows that
 * match the selected tab into datas, which is the list the adapter draws. The refresh icon, the
 * pull-to-refresh gesture and each search edit reset page to 1 before fetching, while load-more
 * fetches whatever page number the previous success left behind. A row tap records clickPosition,
 * which the bottom dialog's edit and unbind actions read afterwards.
 */
package net.norlavia.newgps.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_device_manager.*
import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterDevice
import net.norlavia.newgps.bean.request.ReqDevicePage
import net.norlavia.newgps.bean.request.ReqImei
import net.norlavia.newgps.bean.response.DeviceListBean.DataBean.DataListBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.constant.NetReqType
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.loge
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast
import net.norlavia.newgps.view.MyDialog

class DeviceManagerActivity : BaseActivity(), TabLayout.OnTabSelectedListener {
    private lateinit var moreView: View
    private lateinit var bottomDialog: MyDialog
    /**
     * Index into datas, the filtered list, of the row whose child view was tapped last. The More
     * dialog's buttons read it after the dialog closes, so it must still point at that row when
     * they run.
     */
    var clickPosition = 0

    override fun setLayout() = R.layout.activity_device_manager
    /**
     * Plain tab labels, kept so that each response can rebuild the tab titles with counts
     * appended, for example the online label followed by "(3)".
     */
    private var all = ""
    private var online = ""
    private var offline = ""

    /**
     * Rows shown for the selected tab. The adapter is built on this same list instance, so the
     * list is always refilled in place and never reassigned.
     */
    private var datas = arrayListOf<DataListBean>()
    /**
     * Every row loaded so far across all fetched pages, whatever tab is selected. It is the source
     * that filterDevice draws from.
     */
    private var allDatas = arrayListOf<DataListBean>()

    override fun create(savedInstanceState: Bundle?) {
        // The More dialog's view is inflated once and reused for every row; its buttons are wired
        // in setListener.
        moreView = View.inflate(activity, R.layout.dialog_other, null)
        bottomDialog = MyDialog(activity, moreView)
        tv_title.setText(R.string.device_manager)
        iv_right.setImageResource(R.mipmap.ic_ref)
        setTabLayout()
        setRecycleViewData(rv_device, AdapterDevice(R.layout.item_device, datas))
        getAllDevice()
        // The spinner is shown for the first fetch. Because the refresh icon checks this flag,
        // tapping it before that fetch answers does not start a second request.
        sw.isRefreshing = true
    }

    private fun setTabLayout() {
        all = getString(R.string.all)
        online = getString(R.string.online)
        offline = getString(R.string.offline)
        // Tabs are added in the order all, online, offline. filterDevice and the title updates in
        // getAllDevice depend on positions 0, 1 and 2 matching that order.
        tabLayout.addTab(tabLayout.newTab().setText(all).setTag(0))
        tabLayout.addTab(tabLayout.newTab().setText(online).setTag(1))
        tabLayout.addTab(tabLayout.newTab().setText(offline).setTag(2))
    }

    override fun setListener() {
        iv_right.setOnClickListener {
            // A new fetch starts only when none is already showing the spinner. The spin animation
            // plays on every tap either way.
            if (!sw.isRefreshing) {
                sw.isRefreshing = true
                page = 1
                getAllDevice()
            }
            iv_right.rotation = 0f
            iv_right.animate().rotation(360f).setDuration(1000).start()
        }
        sw.setOnRefreshListener {
            page = 1
            getAllDevice()
        }
        iv_left.setOnClickListener { finish() }
        iv_clear_edit.setOnClickListener { et_search.text.clear() }
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each change to the text starts a fresh search from page 1, using the whole field
            // contents as the keyword.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                page = 1
                keyword = s.toString()
                getAllDevice()
            }

        })
        tabLayout.addOnTabSelectedListener(this)
        // The position given here indexes datas, so it refers to a row of the current tab, not of
        // allDatas.
        adapter.setOnItemChildClickListener { _, view, position ->
            clickPosition = position
            when (view.id) {
                R.id.ll_trajectory -> {
                    val intent = Intent(activity, TrajectoryActivity::class.java)
                    intent.putExtra(IntentKey.IMEI, datas[position].imei)
                    startActivity(intent)
                }
                R.id.ll_track, R.id.tv_locate -> {
                    val intent = Intent(activity, TrackActivity::class.java)
                    intent.putExtra(IntentKey.IMEI, datas[position].imei)
                    startActivity(intent)
                }
                R.id.ll_device_setting -> {
                    val intent = Intent(activity, DeviceSettingActivity::class.java)
                    intent.putExtra(IntentKey.IMEI, datas[clickPosition].imei)
                    startActivity(intent)
                }
                R.id.ll_more -> {
                    bottomDialog.show()
                }
            }
        }
        // Edit and unbind act on datas[clickPosition], which was set by the row tap that opened
        // this dialog.
        moreView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { bottomDialog.dismiss() }
        moreView.findViewById<TextView>(R.id.tv_eidt).setOnClickListener {
            bottomDialog.dismiss()
            val intent = Intent(activity, EditDeviceInfoActivity::class.java)
            intent.putExtra(IntentKey.IMEI, datas[clickPosition].imei)
            startActivity(intent)
        }
        moreView.findViewById<TextView>(R.id.tv_unbind).setOnClickListener {
            bottomDialog.dismiss()
            unBind(datas[clickPosition].imei)

        }
        // Load-more reuses getAllDevice without resetting page, so it requests the page number
        // stored after the last successful response.
        adapter.setOnLoadMoreListener({ getAllDevice() }, rv_device)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * Switching tabs re-filters only the rows already loaded and sends no request. The counts in
     * the tab titles stay as the server last reported them.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        filterDevice()
    }

    /**
     * Asks for confirmation first. Only the positive button sends the unbind request, with the
     * device's IMEI wrapped by ApiHelper.request.
     */
    private fun unBind(imei: String) {
        AlertDialog.Builder(activity)
                .setMessage(getString(R.string.confirm_unbind))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.unbind) { _, _ ->
                    RetrofitHelper.create().unbindDevice(
                            token = Cons.token,
                            requestBody = ApiHelper.request(ReqImei(imei))
                    ).compose(RxSchedulers.ioToMain())
                            .subscribe({
                                if (it.isSuccess) {
                                    showToast(R.string.unbind_success)
                                    // The row is removed from the shown list and from the loaded
                                    // pages; clickPosition still refers to the row whose dialog
                                    // started the unbind.
                                    val bean = datas.removeAt(clickPosition)
                                    allDatas.remove(bean)
                                    adapter.notifyDataSetChanged()
                                    // If the unbound device was the globally selected one, the
                                    // selection moves to the first row of the current tab. When
                                    // that tab is now empty, the selection becomes a blank
                                    // DataListBean.
                                    if (Cons.currentSelDevice.imei == bean.imei) {
                                        if (datas.size > 0) {
                                            Cons.setCurrentDevice(datas[0])
                                        } else {
                                            Cons.setCurrentDevice(DataListBean())
                                        }
                                    }
                                } else {
                                    showHintDialog(it.msg)
                                }
                            }, {
                                // A network error leaves both lists unchanged and hands the
                                // throwable to netError.
                                netError(it)
                            })

                }.show()
    }

    /**
     * Requests one page of devices of every line status, PATE_SIZE rows long, using the current
     * page and keyword fields.
     */
    private fun getAllDevice() {
        loge(this, keyword)
        RetrofitHelper.create()
                .getDevicePage(
                        token = Cons.token,
                        requestBody = ApiHelper.request(ReqDevicePage(
                                NetReqType.TYPE_ALL_DEVICE_LINE_STATUS,
                                NetReqType.PATE_SIZE,
                                page,
                                keyword
                        ))
                )
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    // A page with no rows takes the failure branch and marks load-more failed; both
                    // lists keep their contents, unless it is page 1 (a keyword that matches
                    // nothing), which empties them.
                    if (it.isSuccess && it.data.dataList.size > 0) {
                        sw.isRefreshing = false
                        totalItem = it.data.allTotal
                        if (page == 1) allDatas.clear()
                        allDatas.addAll(it.data.dataList)
                        filterDevice()
                        // The tab titles come from the server's totals, not from the loaded rows.
                        // For example, allTotal 10 and onlineTotal 4 give titles with (10), (4)
                        // and (6).
                        tabLayout.getTabAt(0)!!.text = "${all}(${it.data.allTotal})"
                        tabLayout.getTabAt(1)!!.text = "${online}(${it.data.onlineTotal})"
                        tabLayout.getTabAt(2)!!.text = "${offline}(${it.data.allTotal - it.data.onlineTotal})"
                        adapter.notifyDataSetChanged()
                        // Load-more stops once the loaded pages hold the server's total;
                        // otherwise the next page number is kept for the following request.
                        if (allDatas.size >= totalItem) {
                            adapter.loadMoreEnd()
                        } else {
                            // After a success the page number advances, so the next load-more asks
                            // for the following page.
                            page++
                            adapter.loadMoreComplete()
                        }
                    } else {
                        sw.isRefreshing = false
                        if (it.isSuccess && page == 1) {
                            allDatas.clear()
                            filterDevice()
                        }
                        adapter.loadMoreFail()
                    }
                }, {
                    // On a transport failure, page is not advanced, so the next load-more retries
                    // the same page; both lists keep their rows.
                    sw.isRefreshing = false
                    adapter.loadMoreFail()
                    it.printStackTrace()
                    showToast(getString(R.string.get_device_error))
                })
    }

    /**
     * Rebuilds datas from allDatas for the selected tab: position 1 keeps the online rows, 2 keeps
     * the offline rows and 0 keeps them all. It then redraws the list.
     */
    private fun filterDevice() {
        datas.clear()
        when (tabLayout.selectedTabPosition) {
            1 -> {
                datas.addAll(allDatas.filter { it.isOnline })
            }
            2 -> {
                datas.addAll(allDatas.filter { !it.isOnline })
            }
            0 -> {
                datas.addAll(allDatas)
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches this activity from the tab layout, which registered it as a listener in
        // setListener.
        tabLayout.removeOnTabSelectedListener(this)
    }

}
