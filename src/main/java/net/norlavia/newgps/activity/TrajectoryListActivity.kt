/*
 * Shows a list of trajectory points passed in through the intent and lets the user hide points by
 * location type. The full list is kept in trajectoryBeans, and the adapter is built over datas,
 * which is only cleared and refilled in place. A filter dialog with GPS, Wi-Fi and LBS switches is
 * built once in create. Confirming it rebuilds datas from the full list and notifies the adapter.
 * view and alertDialog are lateinit, so code that uses them must run after create has set them.
 */
package net.norlavia.newgps.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import net.norlavia.newgps.R
import net.norlavia.newgps.adapter.AdapterTrajectory
import net.norlavia.newgps.bean.response.TrajectoryBean
import net.norlavia.newgps.constant.IntentKey

class TrajectoryListActivity : BaseActivity() {
    /**
     * Unfiltered source list; every filter pass starts from it, so types hidden earlier can be
     * shown again.
     */
    private var trajectoryBeans: ArrayList<TrajectoryBean.DataBean>? = null
    /**
     * Backing list for the adapter. It is never reassigned, so the adapter keeps seeing the same
     * object.
     */
    private var datas: ArrayList<TrajectoryBean.DataBean> = ArrayList()
    private lateinit var alertDialog: AlertDialog
    private lateinit var view: View
    override fun setLayout(): Int {
        return R.layout.activity_trajectory_list
    }

    override fun create(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).setText(R.string.trajectory_list)
        findViewById<ImageView>(R.id.iv_right).setImageResource(R.mipmap.ic_filter)
        view =
            View.inflate(activity, R.layout.dialog_filter_trajectory, null)
        alertDialog = AlertDialog.Builder(activity).setView(view)
            .setNegativeButton(R.string.cancel, null).setPositiveButton(
                R.string.confirm
            ) { dialog, which ->
                // keep only the items whose location type is switched on
                trajectoryBeans?.filter {
                    // For example, with GPS off and Wi-Fi on, an item of type "Gps" fails here. An
                    // item of type "wifi" passes this pass and the Wi-Fi pass.
                    view.findViewById<Switch>(R.id.sw_gps).isChecked ||
                            it.type.toLowerCase() != "gps"
                }?.filter {
                    view.findViewById<Switch>(R.id.sw_wifi).isChecked ||
                            it.type.toLowerCase() != "wifi"
                }?.filter {
                    view.findViewById<Switch>(R.id.sw_lbs).isChecked ||
                            it.type.toLowerCase() != "lbs"
                }?.let {
                    // The list is cleared before refilling, so repeated confirms do not stack
                    // duplicates. Any type outside gps, wifi and lbs always survives the filter.
                    datas.clear()
                    datas.addAll(it)
                    adapter.notifyDataSetChanged()
                }
            }.create()

        // The extra is read after the dialog is built but before the adapter is attached, so the
        // first render shows the whole list.
        trajectoryBeans =
            intent.getSerializableExtra(IntentKey.TRAJECTORY_LIST) as ArrayList<TrajectoryBean.DataBean>
        trajectoryBeans?.let { datas.addAll(it) }

        setRecycleViewData(
            findViewById<RecyclerView>(R.id.rv_trajectory),
            AdapterTrajectory(R.layout.item_trajectory, datas)
        )
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            alertDialog.show()
        }
        view.findViewById<Switch>(R.id.sw_gps).setOnCheckedChangeListener { _, _ ->
        }
        view.findViewById<Switch>(R.id.sw_wifi).setOnCheckedChangeListener { _, _ ->

        }
        view.findViewById<Switch>(R.id.sw_lbs).setOnCheckedChangeListener { _, _ ->

        }
    }
}
