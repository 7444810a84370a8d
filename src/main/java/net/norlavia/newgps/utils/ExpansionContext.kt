/*
 * Context extensions for toasts, one shared hint dialog, SharedPreferences access, dp/px
 * conversion, Glide image loading and turning a Uri into a file path. Both dialog overloads share
 * the top-level alertDialog, so showing a new one dismisses the last. All preference helpers use
 * the single private file SpKey.SHARE_FILE_NAME, and the getters return fixed defaults for missing
 * keys.
 */
package net.norlavia.newgps.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import java.io.File

import net.norlavia.newgps.App
import net.norlavia.newgps.constant.SpKey

/**
 * 弹吐司
 */
fun Context.showToast(msg: String) {
    // An empty message shows nothing.
    if (msg.isNotEmpty()) {
        // The toast is built from App.getInstance(), not from the receiver.
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show()
    }
}

/**
 * 弹吐司
 */
fun Context.showToast(msg: Int) {
    // msg is a string resource id and isn't checked.
    Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show()
}

/**
 * Holds the last dialog from either showHintDialog overload, and with it the Context it was built
 * from, until the next dialog replaces it.
 */
var alertDialog: AlertDialog? = null

/**
 * 弹对话框
 */
fun Context.showHintDialog(msg: String?) {
    // A null or empty message leaves any open dialog as it is.
    if (!msg.isNullOrEmpty()) {
        alertDialog?.dismiss()
        alertDialog = AlertDialog.Builder(this).create()
        alertDialog!!.setMessage(msg)
        alertDialog!!.show()
    }
}

/**
 * 弹对话框
 */
fun Context.showHintDialog(msg: Int) {
    alertDialog?.dismiss()
    alertDialog = AlertDialog.Builder(this).create()
    alertDialog!!.setMessage(getString(msg))
    alertDialog!!.show()
}

/**
 * 存进SharedPreferences
 * @param key      存数据的键
 * @param value    数据
 */
fun Context.putStringToShared(key: String, value: String?) {
    val editor = getSharedPreferences(SpKey.SHARE_FILE_NAME, Context.MODE_PRIVATE).edit()
    // apply writes in the background, and a null value removes the key.
    editor.putString(key, value).apply()
}

/**
 * 从SharedPreferences中获取值
 * @param key 存数据的键
 * @return String
 */
fun Context.getStringByShared(key: String): String {
    val share = getSharedPreferences(SpKey.SHARE_FILE_NAME, Context.MODE_PRIVATE)
    // A missing key gives "", the same as a stored empty string. The !! relies on that non-null
    // default.
    return share.getString(key, "")!!
}

/**
 * 存进SharedPreferences
 * @param key      存数据的键
 * @param value    数据
 */
fun Context.putIntToShared(key: String, value: Int) {
    val editor = getSharedPreferences(SpKey.SHARE_FILE_NAME, Context.MODE_PRIVATE).edit()
    editor.putInt(key, value).apply()
}

/**
 * 从SharedPreferences中获取值
 * @param key 存数据的键
 * @return Int
 */
fun Context.getIntByShared(key: String): Int {
    val share = getSharedPreferences(SpKey.SHARE_FILE_NAME, Context.MODE_PRIVATE)
    // A missing key gives -1, which callers can't tell apart from a stored -1.
    return share.getInt(key, -1)
}

/**
 * 存进SharedPreferences
 * @param key      存数据的键
 * @param value    数据
 */
fun Context.putBooleanToShared(key: String, value: Boolean) {
    val editor = getSharedPreferences(SpKey.SHARE_FILE_NAME, Context.MODE_PRIVATE).edit()
    editor.putBoolean(key, value).apply()
}

/**
 * 从SharedPreferences中获取值
 * @param key 存数据的键
 * @return Boolean
 */
fun Context.getBooleanByShared(key: String): Boolean {
    val share = getSharedPreferences(SpKey.SHARE_FILE_NAME, Context.MODE_PRIVATE)
    // A missing key gives false.
    return share.getBoolean(key, false)
}

/**
 * 屏幕适配单位转换，dp转px
 * @param dp  传入需要转换的数值
 * @return Int
 */
fun Context.dp2px(dp: Int): Int {
    val displayDensity = resources.displayMetrics.density
    // The added 0.5 rounds half up before truncation. For example, 10dp at density 2.75 gives 27.5
    // + 0.5 = 28.0, so 28.
    return (dp * displayDensity + 0.5f).toInt()
}

/**
 * 屏幕适配单位转换，px转dp
 * @param px  传入需要转换的数值
 * @return Int
 */
fun Context.px2dp(px: Int): Int {
    val displayDensity = resources.displayMetrics.density
    // For example, 30px at density 2.75 gives 10.909 + 0.5 = 11.409, so 11.
    return (px / displayDensity + 0.5f).toInt()
}

/**
 * 使用Glide加载圆形图片
 * @param imgUrl  图片url
 * @param view    图片将要显示的imageview
 */
fun Context.loadCircleImg(view: ImageView, imgUrl: String?) {
    // With a null url no request is made, and the view keeps whatever it already shows.
    if (imgUrl != null) {
        Glide.with(this)
            .load(imgUrl)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(view)
    }
}

fun Context.loadCircleImg(view: ImageView, imgFile: File?) {
    if (imgFile != null) {
        Glide.with(this)
            .load(imgFile)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(view)
    }
}

/**
 * round is the corner radius in pixels, passed to RoundedCorners.
 */
fun Context.loadRoundImg(view: ImageView, imgUrl: String?, round: Int) {
    if (imgUrl != null) {
        Glide.with(this)
            .load(imgUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(round)))
            .into(view)
    }
}

/**
 * 将uri转换为String类型的路径
 * @param uri
 * @return String
 */
fun Context.uri2Path(uri: Uri?): String? {
    if (uri == null) return null
    val scheme = uri.scheme
    var data: String? = null
    // A Uri without a scheme is treated as a plain path.
    if (scheme == null)
        data = uri.path
    else if (ContentResolver.SCHEME_FILE == scheme) {
        data = uri.path
    } else if (ContentResolver.SCHEME_CONTENT == scheme) {
        // Reads the MediaStore DATA column. If the query returns null, has no row or lacks the
        // column, the result is null.
        val cursor = contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                val index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                // getColumnIndex returns -1 when the column is absent.
                if (index > -1) {
                    data = cursor.getString(index)
                }
            }
            cursor.close()
        }
    }
    return data
}
