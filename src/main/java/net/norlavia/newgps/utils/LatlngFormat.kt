/*
 * Converts WGS-84 coordinates to GCJ-02 and then to BD-09. wgs2GCJ checks a longitude and latitude
 * box, computes offsets from transformLat and transformLng around the point 105°E, 35°N, and
 * scales them to degrees by latitude; wgs2BD09 calls wgs2GCJ first, then rotates and scales its
 * result in polar form and adds a fixed shift.
 */
package net.norlavia.newgps.utils

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 坐标转换：WGS-84 → GCJ-02 → BD-09。Results are [lat, lng]; points outside China are not offset.
 */
object LatlngFormat {

    /**
     * A and EE are used only in the step that turns the raw offsets into degrees.
     */
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323
    /**
     * PI scaled by 3000/180, used only in the BD-09 step.
     */
    private const val X_PI = PI * 3000.0 / 180.0

    @JvmStatic
    fun wgs2GCJ(lat: Double, lng: Double): DoubleArray {
        // Any point with lng outside 72.004 to 137.8347 or lat outside 0.8293 to 55.8271 is
        // returned unchanged, so (51.5, -0.1) comes back as is. NaN fails every comparison and
        // reaches the formulas, giving NaN.
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return doubleArrayOf(lat, lng)
        }
        // Both offsets use shifted coordinates, x as longitude minus 105 and y as latitude minus
        // 35, and both helpers take the longitude part first.
        var dLat = transformLat(lng - 105.0, lat - 35.0)
        var dLng = transformLng(lng - 105.0, lat - 35.0)
        // radLat feeds the latitude-dependent factor magic, so the same raw offset becomes a
        // different number of degrees at different latitudes.
        val radLat = lat / 180.0 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        val sqrtMagic = sqrt(magic)
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * PI)
        // Dividing by cos(radLat) makes a longitude offset larger in degrees at higher latitudes.
        dLng = dLng * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        return doubleArrayOf(lat + dLat, lng + dLng)
    }

    @JvmStatic
    fun wgs2BD09(lat: Double, lng: Double): DoubleArray {
        val gcj = wgs2GCJ(lat, lng)
        // x is the GCJ longitude and y the GCJ latitude, because wgs2GCJ returns [lat, lng].
        val x = gcj[1]
        val y = gcj[0]
        // z is the distance from (0, 0) and theta the angle, each nudged by a small sine or cosine
        // term before converting back.
        val z = sqrt(x * x + y * y) + 0.00002 * sin(y * X_PI)
        val theta = atan2(y, x) + 0.000003 * cos(x * X_PI)
        // Returns [lat, lng] again; the fixed 0.006 and 0.0065 shifts apply even to points outside
        // the box, which wgs2GCJ left unshifted.
        return doubleArrayOf(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
    }

    private fun transformLat(x: Double, y: Double): Double {
        // sqrt(abs(x)) keeps the square root defined for points west of 105°E, where x is
        // negative.
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
