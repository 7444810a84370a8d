/*
 * Holds map helpers: a great-circle distance between two points and a launcher that opens a chosen
 * map app at a point.
 */
package net.norlavia.newgps.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object MapUtils {

    /**
     * 两点间距离，单位米（haversine）
     */
    fun getDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val h = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        // Uses a sphere of radius 6371000 m, so two points one degree of latitude apart come out
        // at about 111195 m.
        return 2 * 6371000.0 * asin(sqrt(h))
    }

    /**
     * 打开导航地图；packageName 指定地图应用，未安装时只提示
     */
    fun openMapNav(activity: Activity, lat: Double, lng: Double, name: String, packageName: String) {
        try {
            // Only checks that the package is installed; the returned info itself is not used.
            activity.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            activity.showToast("未安装该地图应用")
            return
        }
        // The point appears twice in the geo URI: once as the position and once in the query,
        // labelled with name.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$lat,$lng?q=$lat,$lng($name)"))
        // Restricting the intent to packageName means no other app is offered and no chooser is
        // shown.
        intent.setPackage(packageName)
        activity.startActivity(intent)
    }
}
