/*
 * String keys for intent extras carrying fence, coordinate, trajectory, notification and device
 * values.
 */
package net.norlavia.newgps.constant

object IntentKey {
    val FENCE_NAME = "FENCE_NAME"
    val FENCE_ID = "FENCE_ID"
    val RADIUS = "RADIUS"
    val LAT = "LAT"
    val LNG = "LNG"
    val IMEI = "IMEI"
    val TRAJECTORY_LIST = "TRAJECTORY_LIST"
    val IS_NOTIFY_OPEN_MSG = "IS_NOTIFY_OPEN_MSG"
    val DEVICE = "DEVICE"
    val IMEIS = "IMEIS"
}
