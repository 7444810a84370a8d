/*
 * Draws pulsing circles on an AMap, a Google map, or both, and animates them together. addRipple
 * puts one circle on each map that is set, wraps them in a Ripple, stores it and restarts one
 * shared ValueAnimator. Each frame grows every stored circle's radius from 0 toward the radius
 * field and fades its fill. The radius field is shared by all ripples, so the newest addRipple
 * call sets the pulse size for every ripple.
 */
package net.norlavia.newgps.utils

import android.animation.ValueAnimator
import android.graphics.Color

import com.amap.api.maps.AMap
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.google.android.libraries.maps.GoogleMap

import net.norlavia.newgps.bean.other.Ripple

class MapRipple {

    private var ripples = ArrayList<Ripple>()

    var aMap: AMap? = null
    var googleMap: GoogleMap? = null

    private var valueAnimator: ValueAnimator? = null

    /**
     * Last radius passed to addRipple; it is read only when a new animator is built.
     */
    private var radius = 30.0 //半径

    fun addRipple(lat: Double, lng: Double, color: Int, radius: Double): Ripple {
        this.radius = radius

        val aCircle = aMap?.addCircle(
            CircleOptions().fillColor(Color.argb(40, 255, 255, 255))
                .strokeWidth(1F)
                .strokeColor(Color.GRAY) //边框颜色
                .center(LatLng(lat, lng))
                .radius(radius).zIndex(99F)
        )

        val gCircle =
            googleMap?.addCircle(
                com.google.android.libraries.maps.model.CircleOptions()
                    .fillColor(Color.argb(40, 255, 255, 255))
                    .strokeColor(Color.GRAY)    //边框颜色
                    .strokeWidth(1F)    //边框宽度
                    .center(com.google.android.libraries.maps.model.LatLng(lat, lng))
                    .radius(radius).zIndex(99F)
            )

        // Either circle is null when its map is not set.
        val ripple = Ripple(aCircle, gCircle)

        ripples.add(ripple)

        // Restarting builds a new animator so the new radius applies to every ripple.
        restartAnim()

        return ripple
    }

    fun removeRipple(ripple: Ripple) {
        ripple.aCircle?.remove()
        ripple.gCircle?.remove()
        // The animator keeps running after the last ripple is removed; it just updates nothing.
        ripples.remove(ripple)
    }

    fun startAnim() {
        startValueAnimator()
    }

    fun restartAnim() {
        cancelAnim()
        // Nulling is required because startValueAnimator does nothing while an animator exists.
        valueAnimator = null
        startAnim()
    }

    fun cancelAnim() {
        valueAnimator?.cancel()
    }

    private fun startValueAnimator() {
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0F, radius.toFloat()).setDuration(2000)
            valueAnimator!!.addUpdateListener { animation ->
                val alpha = 255 - (255 * animation.animatedFraction).toInt()
                val animatedRadius = animation.animatedValue as Float
                ripples.forEach {
                    it.aCircle?.let { circle ->
                        circle.fillColor =
                            Color.argb(
                                alpha,
                                Color.red(circle.fillColor),
                                Color.green(circle.fillColor),
                                Color.blue(circle.fillColor)
                            )
                        circle.radius = animatedRadius.toDouble()
                    }

                    // Google circles skip frames at full alpha or with a radius up to 1, keeping
                    // their previous fill and size then.
                    it.gCircle?.let { circle ->
                        if (alpha < 255 && animatedRadius > 1) {
                            circle.fillColor =
                                Color.argb(
                                    alpha,
                                    Color.red(circle.fillColor),
                                    Color.green(circle.fillColor),
                                    Color.blue(circle.fillColor)
                                )
                            circle.radius = animatedRadius.toDouble()
                        }
                    }
                }
            }

            // Repeats forever, restarting at radius 0, until cancelAnim is called.
            valueAnimator!!.repeatCount = ValueAnimator.INFINITE
            valueAnimator!!.start()
        }
    }
}
