package net.norlavia.newgps.utils

import java.text.SimpleDateFormat
import java.util.Date

/**
 *字符串 转 Date对象
 * @param format 时间的格式
 */
fun String.toDate(format:String): Date {
    // parse throws ParseException when the text does not match the format.
    return SimpleDateFormat(format).parse(this)
}

/**
 *字符串 转 Date对象
 *时间的格式为 "yyyy-MM-dd"
 */
fun String.toDate(): Date {
    return SimpleDateFormat("yyyy-MM-dd").parse(this)
}
