/*
 * Plays back a recorded track on an AMap map, a Google map, or both, moving a device marker along
 * the points and growing a progress line behind it. setPoints must run first. It stores the
 * points, puts a node marker on each one, draws the whole track as a background line, places the
 * device marker on the first point and centres the camera there. start() animates one segment at a
 * time with a ValueAnimator. The animator's listener reads the shared moveStatus on every frame,
 * so pause, setSpeed, pre, next and stop work by changing that field rather than by holding the
 * animator. position and prePointD keep the playback place between animations, so a paused or
 * re-timed run carries on from mid-segment.
 */
package net.norlavia.newgps.utils

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.google.android.libraries.maps.MapView
import net.norlavia.newgps.App
import net.norlavia.newgps.R
import net.norlavia.newgps.bean.other.MyMarker
import net.norlavia.newgps.bean.other.PointD

/**
 * Either map may be null. Every map call is null-safe, so playback also works with only one
 * provider present.
 */
class MoveMarker(private val aMap: AMap?, private val gMap: com.google.android.libraries.maps.GoogleMap?, private val googleMapView: MapView?, private val activity: Activity) {
    /**
     * Multiplied by segment distance to get the animation duration, so a larger value plays back
     * more slowly. SPEED_1 is the fastest of the three.
     */
    private var speed = SPEED_3
    var onPositionChange: OnPositionChange? = null
    /**
     * The new and old progress polylines for each map. The new one is added before the old one is
     * removed, so the line is never missing between frames.
     */
    private var aNewPolyline: Polyline? = null
    private var aOldPolyline: Polyline? = null
    private var gNewPolyline: com.google.android.libraries.maps.model.Polyline? = null
    private var gOldPolyline: com.google.android.libraries.maps.model.Polyline? = null

    private lateinit var aPolylineOptions: PolylineOptions
    private lateinit var gPolylineOptions: com.google.android.libraries.maps.model.PolylineOptions
    /**
     * The point to resume from, saved when a pause or speed change interrupts a segment.
     * startcarAnimation uses it once and then clears it.
     */
    private var prePointD: PointD? = null
    private val points = arrayListOf<PointD>()
    /**
     * The index of the point where the current segment starts. Read by start(), pre(), next() and
     * initPolyline().
     */
    private var position = 0 //当前移动的坐标
    private var moveStatus = MoveStatus.STOP
    private var myMarker: MyMarker? = null
    /**
     * Background full-track lines from addPolylines, kept so that clearPolylines can remove them.
     */
    private val aPolylines = arrayListOf<Polyline>()
    private val gPolylines = arrayListOf<com.google.android.libraries.maps.model.Polyline>()
    private val myMarkers = arrayListOf<MyMarker>()
    private var noMove = false

    init {
        // Both lateinit option builders must exist before addLine or clearLine touches them.
        initPolylineOptions(activity)
    }

    private fun initPolylineOptions(activity: Activity) {
        aPolylineOptions = PolylineOptions()
            .width(20f)
            .color(Color.parseColor("#53b571"))

        gPolylineOptions = com.google.android.libraries.maps.model.PolylineOptions()
            .width(20f)
            .color(Color.parseColor("#53b571"))
    }

    /**
     * 设置新的轨迹数据
     */
    fun setPoints(points: List<PointD>) {
        this.points.clear()
        this.points.addAll(points)
        //画点
        this.points.forEach {
            val marker = addMarker(R.mipmap.ic_trajectory_node, it.lat, it.lng)
            myMarkers.add(marker)
        }
        //画线
        addPolylines(this.points)
        // Assumes the list is non-empty, because the device marker and the camera both use the
        // first point.
        myMarker = addMarkers(R.mipmap.ic_device_location_0, this.points[0].lat, this.points[0].lng, 99f)
        moveCamera(this.points[0].lat, this.points[0].lng)
    }

    fun start() {
        moveStatus = MoveStatus.START
        // Resumes at the stored position. After a pause, prePointD makes the segment start from
        // where the marker stopped.
        startcarAnimation(position)
    }

    fun pause() {
        moveStatus = MoveStatus.PAUSE
    }

    fun stop() {
        moveStatus = MoveStatus.STOP
        //清除地图数据
        clearAll()
        // Reset after clearAll, so the next start() begins at the first segment.
        position = 0
    }

    fun noMove(noMove: Boolean) {
        this.noMove = noMove
    }

    private fun addLine(point: PointD) {
        // Each call appends one point, and it is called once per animation frame. The progress
        // line therefore grows with every frame, not just with every track point.
        aPolylineOptions.add(LatLng(point.lat, point.lng))
        // The AMap builder is rebuilt from a copy of its point list before each addPolyline. The
        // Google builder is reused as it is.
        aPolylineOptions = PolylineOptions()
            .width(20f)
            .color(Color.parseColor("#53b571"))
            .addAll(aPolylineOptions.points)

        aNewPolyline = aMap?.addPolyline(aPolylineOptions)
        aOldPolyline?.remove()
        aOldPolyline = aNewPolyline

        gPolylineOptions.add(com.google.android.libraries.maps.model.LatLng(point.lat, point.lng))
        gNewPolyline = gMap?.addPolyline(gPolylineOptions)
        gOldPolyline?.remove()
        gOldPolyline = gNewPolyline
    }

    private fun clearLine() {
        aNewPolyline?.remove()
        aOldPolyline?.remove()
        gNewPolyline?.remove()
        gOldPolyline?.remove()
        aPolylineOptions.points.clear()
        gPolylineOptions.points.clear()
        // New builders replace the cleared ones, so later addLine calls start an empty line.
        initPolylineOptions(activity)
    }

    private fun clearAll() {
        aNewPolyline?.remove()
        aOldPolyline?.remove()
        gNewPolyline?.remove()
        gOldPolyline?.remove()
        myMarker?.aMarker?.remove()
        myMarker?.gMarker?.remove()
        clearMarker()
        clearPolylines()
        clearLine()
        // Forgets any half-finished segment, so the next start() does not resume from a stale
        // point.
        prePointD = null
    }

    private fun startcarAnimation(index: Int) {
        // The last segment starts at size-2. For example, with 5 points, indices 0 to 3 animate
        // and index 4 ends playback.
        if (index > points.size - 2) return
        onPositionChange?.onPosition(index)
        position = index
        var startPoint = points[index]
        // The override applies only to the first animation after an interruption. Distance is then
        // measured from the resume point, so the duration covers only the remaining part of the
        // segment.
        if (null != prePointD) {
            startPoint = prePointD!!
            prePointD = null
        }
        val endPoint = points[index + 1]
        val distance = MapUtils.getDistance(
            startPoint.lat
            , startPoint.lng,
            endPoint.lat,
            endPoint.lng
        )
        // For example, a distance of 100 at SPEED_3 gives a duration of 1500.
        val time = distance * speed
        val anim = ValueAnimator.ofFloat(0f, 1.0f)
        anim.addUpdateListener { animator ->
            if (moveStatus == MoveStatus.PRE || moveStatus == MoveStatus.NEXT || moveStatus == MoveStatus.STOP) {
                stopAnima(animator)
                return@addUpdateListener
            }
            val fraction = animator.animatedFraction
            val middlePoint = interpolate(fraction.toDouble(), startPoint, endPoint)
            moveMarker(middlePoint)
            if (moveStatus != MoveStatus.PAUSE) {
                if (moveStatus == MoveStatus.SPEED) {
                    // On a speed change, the segment restarts from the marker's current point and
                    // duration is recalculated with the new speed.
                    prePointD = middlePoint
                    stopAnima(animator)
                    moveStatus = MoveStatus.START
                    startcarAnimation(index)
                    return@addUpdateListener
                }
                addLine(middlePoint)
                if (fraction == 1.0f) {
                    // At the end of a segment, the frame-by-frame line is replaced by one built
                    // from the track points 0..index only.
                    initPolyline()
                    animator.removeAllUpdateListeners()
                    animator.cancel()
                    // Chains the next segment directly from the final frame. This repeats until
                    // the guard at the start of the method returns.
                    startcarAnimation(index + 1)
                }
            } else {
                // A pause keeps the marker where it is and saves the point, so start() can resume
                // from it.
                prePointD = middlePoint
                stopAnima(animator)
            }
        }
        //获取时间
        anim.interpolator = LinearInterpolator()
        // The duration has a floor of 16, so a zero-length segment still produces at least one
        // frame.
        anim.duration = if (time < 16) 16 else time.toLong()
        anim.start()
    }

    private fun stopAnima(animator: ValueAnimator) {
        // Listeners are removed before cancel, so no further frame can run the playback logic.
        animator.removeAllUpdateListeners()
        animator.cancel()
    }

    /**
     * Places a single-icon marker on each map at the same point. The result pairs the two, and
     * either half may be null.
     */
    fun addMarker(icon: Int, lat: Double, lng: Double, zIndex: Float = 1f): MyMarker {
        val aM = aMap?.addMarker(
            MarkerOptions()
                .icon(
                    BitmapDescriptorFactory.fromResource(icon)
                )
                .period(5)
                .anchor(0.5f, 0.5f)
                .zIndex(zIndex)
                .position(LatLng(lat, lng))
        )
        val gM = gMap?.addMarker(
            com.google.android.libraries.maps.model.MarkerOptions()
                .icon(
                    com.google.android.libraries.maps.model.BitmapDescriptorFactory.fromResource(
                        icon
                    )
                )
                .anchor(0.5f, 0.5f)
                .zIndex(zIndex)
                .position(com.google.android.libraries.maps.model.LatLng(lat, lng))
        )
        return MyMarker(aM, gM)
    }

    fun addMarkers(icon: Int, lat: Double, lng: Double, zIndex: Float = 1f): MyMarker {
        val iconList = arrayListOf<BitmapDescriptor>()
        // Loads frames ic_device_location_0 to ic_device_location_44 by name. Only the AMap marker
        // cycles through them. The Google marker gets the single icon argument.
        for (i in 0..44) {
            val resID = App.getInstance().resources
                .getIdentifier("ic_device_location_" + i, "mipmap", App.getInstance().packageName)
            iconList.add(BitmapDescriptorFactory.fromResource(resID))
        }
        val aM =
            aMap?.addMarker(
                MarkerOptions()
                    .icons(iconList)
                    .period(5)
                    .anchor(0.5f, 0.5f)
                    .zIndex(zIndex)
                    .position(LatLng(lat, lng))
            )
        val gM = gMap?.addMarker(
            com.google.android.libraries.maps.model.MarkerOptions()
                .icon(
                    com.google.android.libraries.maps.model.BitmapDescriptorFactory.fromResource(
                        icon
                    )
                )
                .anchor(0.5f, 0.5f)
                .zIndex(zIndex)
                .position(com.google.android.libraries.maps.model.LatLng(lat, lng))
        )
        return MyMarker(aM, gM)
    }

    private fun moveMarker(newPos: PointD) {
        myMarker?.aMarker?.setPosition(LatLng(newPos.lat, newPos.lng))
        myMarker?.gMarker?.setPosition(
            com.google.android.libraries.maps.model.LatLng(
                newPos.lat,
                newPos.lng
            )
        )
        // The camera follows the marker unless noMove is set.
        moveCamera(newPos.lat, newPos.lng)
    }

    fun moveCamera(lat: Double, lng: Double) {
        // Set through noMove(). Stops every camera update, including the centring done in
        // setPoints.
        if (noMove) return
        aMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
        gMap?.moveCamera(
            com.google.android.libraries.maps.CameraUpdateFactory.newLatLng(
                com.google.android.libraries.maps.model.LatLng(
                    lat,
                    lng
                )
            )
        )
    }

    /**
     * Draws the full track once in the trajectroy_bg colour, as one polyline per map, and keeps
     * the results so clearAll can remove them.
     */
    fun addPolylines(points: List<PointD>) {
        var aPolylineOptions: PolylineOptions? = PolylineOptions()
        aPolylineOptions?.color(
            ContextCompat.getColor(
                activity,
                R.color.trajectroy_bg
            )
        )?.width(20f)
        var gPolylineOptions: com.google.android.libraries.maps.model.PolylineOptions? = com.google.android.libraries.maps.model.PolylineOptions()
        gPolylineOptions?.color(
            ContextCompat.getColor(
                activity,
                R.color.trajectroy_bg
            )
        )?.width(20f)
        points.forEach {
            aPolylineOptions?.add(LatLng(it.lat, it.lng))
            gPolylineOptions?.add(com.google.android.libraries.maps.model.LatLng(it.lat, it.lng))
        }

        // A line is stored only when that map exists.
        aPolylineOptions?.let { ap -> aMap?.addPolyline(ap) }?.let { aPolylines.add(it) }
        gPolylineOptions?.let { gp -> gMap?.addPolyline(gp) }?.let { gPolylines.add(it) }
    }

    private fun clearPolylines() {
        aPolylines.forEach {
            it.remove()
        }
        gPolylines.forEach {
            it.remove()
        }
        aPolylines.clear()
        gPolylines.clear()
    }

    fun clearMarker() {
        myMarkers.forEach {
            it.aMarker?.remove()
            it.gMarker?.remove()
        }
        myMarkers.clear()
    }

    /**
     * 根据两点间相对运动距离，计算出中间点
     * @param fraction    fraction相对于进度条的进度，简单来说，如果已经运动到一半，fraction = 0.5
     */
    private fun interpolate(
        fraction: Double,
        startValue: PointD,
        endValue: PointD
    ): PointD {
        var fraction = fraction
        if (fraction > 1) fraction = 1.0

        // Linear blend of latitude and longitude. For example, fraction 0.25 from (0,0) to (4,8)
        // gives (1,2).
        val lat = startValue.lat * (1 - fraction) + endValue.lat * fraction
        val lng = startValue.lng * (1 - fraction) + endValue.lng * fraction
        return PointD(lat, lng, lat, lng)
    }

    /**
     * 上一个
     */
    fun pre() {
        // The index moves first and is then put back if it falls out of range, so calls at the
        // first point change nothing.
        position -= 1
        // Setting PRE halts any running segment on its next frame.
        moveStatus = MoveStatus.PRE
        prePointD = null
        if (0 > position) {
            position += 1
            return
        }
        onPositionChange?.onPosition(position)
        clearLine()
        // Redraws the progress line through the new position and places the marker exactly on that
        // point.
        for (i in 0..position) {
            val point = points[i]
            addLine(point)
            //刷新移动的位置
            if (i == position) moveMarker(point)
        }
    }

    /**
     * 下一个
     */
    fun next() {
        position += 1
        moveStatus = MoveStatus.NEXT
        prePointD = null
        // The highest index next() allows is size-1, one past the last segment start. start() from
        // there returns at once.
        if (position > points.size - 1) {
            position -= 1
            return
        }
        onPositionChange?.onPosition(position)
        clearLine()
        for (i in 0..position) {
            val point = points[i]
            addLine(point)
            //刷新移动的位置
            if (i == position) moveMarker(point)
        }
    }

    private fun initPolyline() {
        // Rebuilds the progress line from points 0..position, as long as position is inside the
        // list.
        if (position > points.size - 1) return
        clearLine()
        for (i in 0..position) {
            addLine(points[i])
        }
    }

    fun setSpeed(speed: Int) {
        // An unchanged speed returns early, so a running segment is not restarted for nothing.
        if (this.speed == speed) return
        this.speed = speed
        // A running animator sees SPEED on its next frame and restarts the segment at the new
        // rate.
        moveStatus = MoveStatus.SPEED
    }

    /**
     * Called with the segment index when each segment starts, and with the new position after
     * pre() or next().
     */
    interface OnPositionChange {
        fun onPosition(position: Int)
    }

    enum class MoveStatus {
        START, PAUSE, STOP, NEXT, PRE, SPEED
    }

    companion object {
        val SPEED_1 = 5
        val SPEED_2 = 10
        val SPEED_3 = 15
    }
}
