/*
 * Shows one device's recorded track for a chosen day on a map and plays it back with a moving
 * marker. Tapping the title opens a dialog with a date picker, an hour range seek bar,
 * location-type checkboxes and a correction switch. A query either fetches the whole day from the
 * server or reads the cache file for that device and day. Server results with at least two points
 * are written to that file and then read back. Reading the file filters points by the chosen hours
 * and types, and draw hands the result to MoveMarker. MoveMarker reports the current index through
 * onPosition, which fills the address and time labels from trajectoryBeans. The file property
 * depends on imei and dateStr, so dateStr is set before the file is used.
 */
package net.norlavia.newgps.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.google.android.libraries.maps.GoogleMap
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar

import io.reactivex.Observable

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.net.SocketTimeoutException

import kotlinx.android.synthetic.main.activitu_trajectory.*
import kotlinx.android.synthetic.main.dialog_sel_time.view.*

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.other.GetTrajectory
import net.norlavia.newgps.bean.other.PointD
import net.norlavia.newgps.bean.response.TrajectoryBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.FileUtils
import net.norlavia.newgps.utils.MoveMarker
import net.norlavia.newgps.utils.createFile
import net.norlavia.newgps.utils.getDateString
import net.norlavia.newgps.utils.loge
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast
import net.norlavia.newgps.utils.toDate
import net.norlavia.newgps.view.MyDialog

class TrajectoryActivity : BaseMapActivity(), MoveMarker.OnPositionChange {
    /**
     * Lowercase location types picked in the dialog, matched against each cached point's
     * lowercased type.
     */
    private var mode = ArrayList<String>()
    private var imei = ""
    private lateinit var selTimeView: View
    /**
     * Points currently drawn, in the order given to MoveMarker, so a playback index maps straight
     * to an entry here.
     */
    private var trajectoryBeans = ArrayList<TrajectoryBean.DataBean>()
    /**
     * yyyy-MM-dd string that names the cache file and fills the title; getTrajectory rebuilds it
     * from the date picker.
     */
    private var dateStr = getDateString()
    /**
     * HH:mm:ss bounds from the seek bar, used only when filtering cached lines.
     */
    private var startTime = ""
    private var endTime = ""
    private lateinit var myDialog: MyDialog
    private var moveMarker: MoveMarker? = null
    private lateinit var alertDialog: AlertDialog
    /**
     * Writer and reader are kept as fields so the Rx callbacks can close them and reset them to
     * null, letting the next call open a fresh one.
     */
    private var bw: BufferedWriter? = null
    private var br: BufferedReader? = null

    override fun create(savedInstanceState: Bundle?) {
        super.create(savedInstanceState)
        // Progress dialog shown by getTrajectory and dismissed in draw or in the empty-result and
        // error branches.
        alertDialog = AlertDialog.Builder(activity)
                .setView(ProgressBar(activity))
                .setCancelable(true)
                .create()
        // This screen shows no own-location marker or ripple, so both are turned off before any
        // track is drawn.
        move2MyLocation(false)
        isAddMyLocation = false
        myLocationRipple?.let {
            removeRipple(it)
        }
        imei = intent.getStringExtra(IntentKey.IMEI)
        tv_title.text = dateStr
        selTimeView = View.inflate(activity, R.layout.dialog_sel_time, null)
        myDialog = MyDialog(activity, selTimeView, Gravity.CENTER)
        // The range starts as the full day, 0 to 24 hours.
        selTimeView.seekBar.setProgress(0f, 24f)

    }

    override fun onMapLoadOk(aMap: AMap?, gMap: GoogleMap?) {
        super.onMapLoadOk(aMap, gMap)
        aMap?.isMyLocationEnabled = false
        gMap?.isMyLocationEnabled = false
    }

    override fun setListener() {
        iv_left.setOnClickListener {
            finish()
        }
        tv_title.setOnClickListener {
            myDialog.show()
        }
        selTimeView.tv_query.setOnClickListener {
            myDialog.dismiss()
            getTrajectory()
        }

        selTimeView.seekBar.setOnRangeChangedListener(object : OnRangeChangedListener {
            override fun onRangeChanged(view: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {
                // Labels show whole hours; the float values are truncated, for example 7.6 shows
                // as 7h.
                selTimeView.tv_start_time.text = "${leftValue.toInt()}h"
                selTimeView.tv_end_time.text = "${rightValue.toInt()}h"
            }

            override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {

            }

            override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {

            }

        })

        iv_play.setOnClickListener {
            // isSelected means playing, so a click while unselected starts playback and a click
            // while selected pauses it.
            if (!iv_play.isSelected) {
                moveMarker?.start()
            } else {
                moveMarker?.pause()
            }
            iv_play.isSelected = !iv_play.isSelected
        }
        iv_pre.setOnClickListener {
            // Stepping leaves the button in its not-playing state.
            moveMarker?.pre()
            iv_play.isSelected = false
        }
        iv_next.setOnClickListener {
            moveMarker?.next()
            iv_play.isSelected = false
        }
        tv_all_trajectory.setOnClickListener {
            if (trajectoryBeans.isEmpty()) {
                showHintDialog(getString(R.string.no_query_trajectory))
                return@setOnClickListener
            }
            val intent = Intent(activity, TrajectoryListActivity::class.java)
            intent.putExtra(IntentKey.TRAJECTORY_LIST, trajectoryBeans)
            startActivity(intent)
        }

        tv_speed.setOnClickListener {
            val ss = arrayOf("", "", "")
            ss[0] = getString(R.string.speed_fast)
            ss[1] = getString(R.string.speed_default)
            ss[2] = getString(R.string.speed_slow)
            AlertDialog.Builder(activity)
                    .setItems(ss) { _, i ->
                        tv_speed.text = ss[i]
                        // Indexes follow the order of ss: fast uses SPEED_1, default uses SPEED_2
                        // and slow uses SPEED_3.
                        when (i) {
                            0 -> moveMarker?.setSpeed(MoveMarker.SPEED_1)
                            1 -> moveMarker?.setSpeed(MoveMarker.SPEED_2)
                            2 -> moveMarker?.setSpeed(MoveMarker.SPEED_3)
                        }
                    }
                    .show()
        }
    }

    private fun getTrajectory() {
        val year = selTimeView.datePicker.year
        val month = selTimeView.datePicker.month + 1
        val day = selTimeView.datePicker.dayOfMonth
        // DatePicker months are zero-based, so index 2 with day 5 becomes "-03-05" after the year.
        dateStr = "$year-${"%02d".format(month)}-${"%02d".format(day)}"
        tv_title.text = dateStr
        val startTimeInt = selTimeView.seekBar.leftSeekBar.progress.toInt()
        val endTimeInt = selTimeView.seekBar.rightSeekBar.progress.toInt()
        // Single-digit hours get a leading zero: 7 gives "07:00:00" and 13 gives "13:00:00".
        startTime = (if (startTimeInt.toString().length < 2) "0$startTimeInt" else startTimeInt.toString()) + ":00:00"
        // Hour 24 is not a valid clock time, so it maps to the last second of the day; the
        // inclusive check while reading then keeps a point stamped 23:59:59.
        if (endTimeInt == 24) {
            endTime = "23:59:59"
        } else {
            endTime = (if (endTimeInt.toString().length < 2) "0$endTimeInt" else endTimeInt.toString()) + ":00:00"
        }
        // A new list is built on each query; with no box checked it stays empty, and the local
        // filter drops every point.
        mode = ArrayList()
        if (selTimeView.cb_gps.isChecked) {
            mode.add("gps")
        }
        if (selTimeView.cb_wifi.isChecked) {
            mode.add("wifi")
        }
        if (selTimeView.cb_lbs.isChecked) {
            mode.add("lbs")
        }

        val getTrajectory = GetTrajectory()

        getTrajectory.imei = imei
        // The request always asks for the whole day and all three data types; hour and type
        // filtering happen only when the cache is read.
        getTrajectory.startTime = "$dateStr 00:00:00"
        getTrajectory.endTime = "$dateStr 23:59:59"
        getTrajectory.dataTypeList = arrayListOf(1, 2, 3)
        getTrajectory.rectify = selTimeView.sw_ai_correction.isChecked
        alertDialog.show()
        // When the file's name equals getDateString(), the server is queried even if a file
        // exists. Other days reuse an existing file and fall back to the server only when it is
        // missing.
        if (getDateString() == file.name) {
            getRemoteTarjectory(getTrajectory)
        } else {
            if (file.exists()) {
                getLocalTrajectory()
            } else {
                getRemoteTarjectory(getTrajectory)
            }
        }
    }

    private fun getLocalTrajectory() {
        // Runs on the IO side of ioToMain; the reader is opened here only if none is left open.
        Observable.create<ArrayList<TrajectoryBean.DataBean>> {
            if (br == null) {
                br = BufferedReader(FileReader(file))
            }
            loge("开始获取本地数据")
            val trajects = ArrayList<TrajectoryBean.DataBean>()
            var line = br?.readLine()
            while (line != null) {
                val lineArr = line.split(",")
                val bean = TrajectoryBean.DataBean()
                // Lines with fewer than six comma-separated fields are skipped.
                if (lineArr.size >= 6) {
                    bean.imei = lineArr[0]
                    // A malformed number or date throws inside create, which reaches the error
                    // handler: it dismisses the progress dialog and closes the reader.
                    bean.lat = lineArr[1].toDouble()
                    bean.lng = lineArr[2].toDouble()
                    bean.date = lineArr[3]
                    bean.type = lineArr[4]
                    bean.address = lineArr[5]
                    // All three times are parsed with the same pattern, so the comparison is plain
                    // epoch milliseconds with both ends inclusive.
                    val date = bean.date.toDate("yyyy-MM-dd HH:mm:ss").time
                    val startDate = "$dateStr $startTime".toDate("yyyy-MM-dd HH:mm:ss").time
                    val endDate = "$dateStr $endTime".toDate("yyyy-MM-dd HH:mm:ss").time
                    if (startDate <= date &&
                            endDate >= date
                    ) {
                        // A point is kept only if its type is in mode.
                        if (mode.contains(bean.type.toLowerCase())) {
                            trajects.add(bean)
                        }
                    }
                }

                line = br?.readLine()
            }
            loge("本地数据获取完毕")

            it.onNext(trajects)
        }.compose(RxSchedulers.ioToMain())
                .subscribe({
                    br?.close()
                    br = null
                    // A track needs two points to draw; draw itself reads the first point without
                    // a size check.
                    if (it.size >= 2) {
                        draw(it)
                    } else {
                        alertDialog.dismiss()
                        showHintDialog(getString(R.string.no_query_trajectory))
                    }
                }, {
                    br?.close()
                    br = null
                    alertDialog.dismiss()
                    it.printStackTrace()
                })
    }

    private fun saveTrajectory(datas: List<TrajectoryBean.DataBean>) {
        // FileWriter opened this way replaces any existing content, so the file holds only the
        // latest server result for that day.
        if (bw == null) {
            bw = BufferedWriter(FileWriter(file))
        }

        Observable.create<Boolean> {
            loge("开始存储数据")

            datas.forEach {
                // Field order must match the indexes read in getLocalTrajectory: imei, lat, lng,
                // date, type, address.
                bw?.write(
                        "${it.imei},${it.lat},${it.lng},${it.date},${it.type},${it.address}"
                )
                bw?.newLine()

            }
            loge("数据存储完毕")
            it.onNext(true)
        }.compose(RxSchedulers.ioToMain())
                .subscribe({
                    bw?.close()
                    bw = null
                    // The saved file is read back so server data goes through the same hour and
                    // type filter as cached data.
                    getLocalTrajectory()
                }, {
                    it.printStackTrace()
                })
    }

    private fun getRemoteTarjectory(getTrajectory: GetTrajectory) {
        RetrofitHelper.create()
                .getTrajectory(
                        Cons.token,
                        ApiHelper.request(getTrajectory))
                .compose(RxSchedulers.ioToMain())
                .subscribe({
                    if (it.isSuccess) {
                        alertDialog.dismiss()
                        // Fewer than two points is treated as no trajectory, and nothing is saved.
                        if (it.data.size >= 2) {
                            saveTrajectory(it.data)
                        } else {
                            showHintDialog(getString(R.string.no_query_trajectory))
                        }
                    } else {
                        alertDialog.dismiss()
                        showToast(it.msg)
                    }
                }, {
                    // A timeout shows its own toast, and the general network message follows it.
                    if (it is SocketTimeoutException) {
                        showToast(getString(R.string.query_time_out))
                    }
                    showToast(R.string.net_error)
                    alertDialog.dismiss()
                })
    }

    /**
     * Replaces the shown track: stops any playback, resets the play button and shows the first
     * point's details before the new points are handed over.
     */
    private fun draw(points: List<TrajectoryBean.DataBean>) {
        alertDialog.dismiss()
        trajectoryBeans.clear()
        trajectoryBeans.addAll(points)
        moveMarker?.stop()
        iv_play.isSelected = false
        setInfo(0)

        val lls = ArrayList<PointD>()
        val lls2 = ArrayList<LatLng>()
        points.forEach {
            lls.add(PointD(it.lat, it.lng))
            lls2.add(LatLng(it.lat, it.lng))
        }
        // Fits the camera to every point with 50 px padding; only the AMap camera is moved here.
        val bounds = getLatLngBounds(LatLng(lls[0].lat, lls[0].lng), lls2)
        aMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50))
        // One MoveMarker is reused across queries, and its position listener is set only when it
        // is created.
        if (moveMarker != null) {
            moveMarker?.setPoints(lls)
        } else {
            moveMarker = MoveMarker(aMap, gMap, googleMapView, activity)
            moveMarker?.setPoints(lls)
            moveMarker!!.onPositionChange = this
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                //按下
                if (ev.y > toolbar.bottom && ev.y < ll_play.top) {
                    moveMarker?.noMove(true)
                }
            }
            MotionEvent.ACTION_UP -> {
                moveMarker?.noMove(false)

            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onPosition(position: Int) {
        setInfo(position)
    }

    private fun setInfo(position: Int) {
        // position must be a valid index into trajectoryBeans; MoveMarker indexes the same list
        // passed to setPoints.
        val dataBean = trajectoryBeans[position]
        tv_address.text = dataBean.address
        tv_time.text = dataBean.date
    }

    /**
     * Rebuilt on every access, so it always follows the current imei and dateStr.
     */
    private val file: File
        get() = createFile("${FileUtils.TRAJECTORY}/$imei", dateStr)

    override fun onDestroy() {
        super.onDestroy()
        // Stops playback when the screen is destroyed.
        moveMarker?.stop()
    }

    override fun setChildLayout(): Int {
        return R.layout.activitu_trajectory
    }
}
