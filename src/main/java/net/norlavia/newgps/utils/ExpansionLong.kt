package net.norlavia.newgps.utils

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 时间戳转字符串
 * @return String
 */
fun Long.toDateStr(): String {
    val date = Date(this)
    // hh is the hour from 1 to 12, with no AM/PM marker. The default time zone is used.
    val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
    return sdf.format(date)
}
