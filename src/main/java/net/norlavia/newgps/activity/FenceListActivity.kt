/*
 * Lists the user's safe fences and lets them open, add or delete one. The list is fetched again
 * from the server in every onResume, so fences saved in AddFenceActivity show up when the user
 * comes back. Tapping a row opens AddFenceActivity with that fence's radius, centre, id and name
 * as extras. The title-bar button starts the same activity without extras. Deleting asks for
 * confirmation and then removes the row only after the server call succeeds.
 */
package net.norlavia.newgps.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterFence
import net.norlavia.newgps.bean.response.FenceBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.showHintDialog

class FenceListActivity : BaseActivity() {
    private var datas: ArrayList<FenceBean.DataBean> = ArrayList()
    private lateinit var adapterFence: AdapterFence
    override fun create(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).setText(R.string.safe_fence)
        // The adapter is given this same datas instance, so later code edits the list in place and
        // calls notifyDataSetChanged to refresh the rows.
        adapterFence = AdapterFence(R.layout.item_fence, datas)
        findViewById<RecyclerView>(R.id.rv_fence).layoutManager = LinearLayoutManager(activity)
        findViewById<RecyclerView>(R.id.rv_fence).adapter = adapterFence
        findViewById<TextView>(R.id.tv_right).setText(R.string.add_fence)
    }

    override fun onResume() {
        super.onResume()
        // Runs on first display and on each return to this screen.
        getFenceList()
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            startActivity(AddFenceActivity::class.java)
        }
        adapterFence.setOnItemClickListener { _, _, position ->
            var intent = Intent(activity, AddFenceActivity::class.java)
            var dataBean = datas.get(position)
            // The radius is passed through toInt before being put as an Int extra.
            intent.putExtra(IntentKey.RADIUS, dataBean.radius.toInt())
            intent.putExtra(IntentKey.LAT, dataBean.centerLat)
            intent.putExtra(IntentKey.LNG, dataBean.centerLng)
            intent.putExtra(IntentKey.FENCE_ID, dataBean.id.toString())
            intent.putExtra(IntentKey.FENCE_NAME, dataBean.name.toString())
            startActivity(intent)
        }
        adapterFence.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete_fence -> {
                    AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.delete_fence))
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.confirm) { _, _ ->
                                deleteFence(position)
                            }.show()
                }
            }
        }
    }

    /**
     * position is the index captured when the delete dialog was shown; the fence's id is read from
     * it at once. The local row is removed only after the server reports success; otherwise its
     * message is shown.
     */
    fun deleteFence(position: Int) {
        var map = HashMap<String, String>()
        val id = datas[position].id
        // The server expects the fence id under the key "ID", wrapped by ApiHelper.request
        // together with the token.
        map.put("ID", id.toString())
        RetrofitHelper.create().deleteFence(Cons.token, ApiHelper.request(map))
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    if (it.isSuccess) {
                        // Removed by id: a reload on resume may have refilled the list meanwhile.
                        datas.removeAll { it.id == id }
                        adapterFence.notifyDataSetChanged()
                    } else {
                        showHintDialog(it.msg)
                    }
                }, { throwable ->
                    netError(throwable)
                })
    }

    private fun getFenceList() {
        RetrofitHelper.create().getFenceList(Cons.token)
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    // On a failed response the rows already shown stay as they are and no message
                    // appears; only a transport error reaches netError.
                    if (it.isSuccess) {
                        // Clearing and then adding replaces the contents without swapping the list
                        // object the adapter holds.
                        datas.clear()
                        datas.addAll(it.data)
                        adapterFence.notifyDataSetChanged()
                    }
                }, { throwable ->
                    netError(throwable)
                })
    }

    override fun setLayout(): Int {
        return R.layout.activity_fence_list
    }

}
