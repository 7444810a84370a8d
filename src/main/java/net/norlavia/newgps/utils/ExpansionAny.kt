package net.norlavia.newgps.utils

import android.graphics.Bitmap
import android.os.Environment

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 获取今天日期   年-月-日
 */
fun Any.getDateString(): String {
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    return sdf.format(Date())
}

/**
 * 保存文件
 * @param ios 文件输入流
 * @param file 要保存到的文件
 */
fun Any.saveFile(ios: InputStream, file: File): Boolean {
    file.outputStream().use { ios.copyTo(it) }
    return true
}

/**
 * 保存bitmap图片到文件
 * @param bitmap 源bitmap
 * @param file 保存到的文件
 */
fun Any.saveFile(bitmap: Bitmap, file: File): Boolean {
    val fos = FileOutputStream(file)
    // PNG is lossless, so the quality value 100 has no effect.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
    fos.close()
    // The bitmap is recycled after saving, so callers must not draw or reuse it afterwards.
    bitmap.recycle()
    return true
}

/**
 * 删除文件或文件夹
 * @param file 文件路径
 */
fun Any.deleteFiles(file: File) {
    if (file.isFile) {
        file.delete()
        return
    }

    if (file.isDirectory) {
        val childFile = file.listFiles()

        // Children are deleted first because File.delete only removes empty directories.
        for (f in childFile) {
            this.deleteFiles(f)
        }
        file.delete()
    }
}

/**
 * 创建文件
 * */
fun Any.createFile(fileSubDir: String, fileName: String): File {
    // The path is external storage/norlaviaCache/fileSubDir. Missing folders are created, but the
    // file itself is not.
    val basePath =
        File(Environment.getExternalStorageDirectory(), FileUtils.BASE_DIR_NAME + "/" + fileSubDir)
    if (!basePath.exists()) {
        basePath.mkdirs()
    }
    return File(basePath, fileName)
}

/**
 * 根据文件子目录名获取文件目录对象
 * */
fun getBaseDir(fileSubDir: String): File {
    // This builds the same path as createFile but creates nothing on disk.
    return File(
        Environment.getExternalStorageDirectory(),
        FileUtils.BASE_DIR_NAME + "/" + fileSubDir
    )
}

/**
 * @return true Any为空  false Any不为空
 */
fun Any?.isNull(): Boolean {
    return this == null
}

/**
 * @param msg 错误信息
 */
fun Any.loge(msg: String) {
}

/**
 * @param msg 错误信息
 */
fun Any.loge(vararg msg: Any) {
}
