package net.norlavia.newgps.utils

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 时间戳转字符串
 * @return String
 */
fun Long.toDateStr(): String {
    val date = Date(this)
    // HH is the hour from 0 to 23. The default time zone is used.
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    return sdf.format(date)
}
