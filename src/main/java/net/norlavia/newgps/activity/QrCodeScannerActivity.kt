/*
 * Scans QR codes live from the camera and can also decode one from a picture picked in the
 * gallery, with the scanner view reporting results back to this activity as its delegate. Gallery
 * picks go through a TakePhoto instance wrapped in a permission-checking proxy. When a permission
 * request has to be awaited, the listener stores the pending call, and onRequestPermissionsResult
 * resumes it. getTakePhoto must run in create, because openGallery does nothing while takePhoto is
 * null.
 */
package net.norlavia.newgps.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment

import cn.bingoogolapple.qrcode.core.QRCodeView

import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler

import java.io.File

import kotlinx.android.synthetic.main.activity_qrcode_scanner.*

import net.norlavia.newgps.R
import net.norlavia.newgps.constant.IntentKey

class QrCodeScannerActivity : BaseActivity(), QRCodeView.Delegate {
    override fun setLayout(): Int {
        return R.layout.activity_qrcode_scanner
    }
    private var takePhoto: TakePhoto? = null
    private var invokeParam: InvokeParam? = null

    override fun create(savedInstanceState: Bundle?) {
        tv_title.setText(R.string.scanner)
        // 右上角文本
        tv_right.setText(R.string.gallery)

        // Camera and spotting are started in this order here and stopped in reverse order in
        // onDestroy.
        zxingView.startCamera()
        zxingView.startSpot()
        //二维码结果回调
        zxingView.setDelegate(this)
        //takePhoto
        getTakePhoto()
    }

    override fun setListener() {
        iv_left.setOnClickListener { finish() }
        tv_right.setOnClickListener { openGallery() }
        tv_manual_add.setOnClickListener {
            startActivity(AddDeviceActivity::class.java)
            // Finishing here means pressing back from the manual screen does not return to the
            // scanner.
            finish()
        }
    }

    private fun openGallery() {
        takePhoto?.onPickFromGallery()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // Null results and results shorter than 15 characters are ignored, so the scanner stays
        // open.
        if (result == null || result.length < 15) {
            return
        }
        val intent = Intent(activity, AddDeviceActivity::class.java)
        // Keeps the final 15 characters. For example, a 20-character result gives indices 5
        // through 19.
        intent.putExtra(IntentKey.IMEI, result.substring(result.length - 15, result.length))
        startActivity(intent)
        finish()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    override fun onDestroy() {
        super.onDestroy()
        zxingView.stopSpot()
        zxingView.stopCamera()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Turns the grant results into a permission type. handlePermissionsResult then uses the
        // invokeParam saved by invokeListener to continue the pending gallery call.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, takeResultListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Hands the gallery result to TakePhoto, which reports back through takeResultListener.
        takePhoto!!.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * 获取TakePhoto实例
     */
    private fun getTakePhoto() {
        if (takePhoto == null) {
            // The proxy runs invokeListener's permission check before each TakePhoto call. The
            // null check keeps a single instance.
            takePhoto = TakePhotoInvocationHandler.of(invokeListener).bind(TakePhotoImpl(activity, takeResultListener)) as TakePhoto
        }
    }

    /**
     * 拍照后的图片存放位置
     */
    private val imgUrl: Uri
        get() {
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "acmeapp")
            if (!file.exists()) {
                file.mkdirs()
            }
            return Uri.fromFile(File(file.toString() + File.separator +
                    "IMG_" + System.currentTimeMillis().toString() + ".jpg"))
        }

    /**
     * TakePhoto拍照、选照的回调方法
     */
    private val takeResultListener = object : TakePhoto.TakeResultListener {
        /**
         * 获取图片成功
         */
        override fun takeSuccess(result: TResult?) {
            // Decodes the picked image from its file path. If result or its image is null, a null
            // path is passed.
            zxingView.decodeQRCode(result?.image?.originalPath)
        }

        /**
         * 用户取消拍照、录像、录音、裁剪
         */
        override fun takeCancel() {

        }

        /**
         * @param msg 失败原因
         * 获取图片失败
         */
        override fun takeFail(result: TResult?, msg: String?) {

        }
    }

    /**
     * TakePhoto权限检测的回调方法
     */
    private val invokeListener = object : InvokeListener {
        override fun invoke(param: InvokeParam?): PermissionManager.TPermissionType {
            // WAIT means a permission request is still pending, so the call is kept in invokeParam
            // to be replayed once the user answers.
            val type = PermissionManager.checkPermission(TContextWrap.of(activity), param!!.method)
            if (PermissionManager.TPermissionType.WAIT == type) {
                invokeParam = param
            }
            return type
        }
    }

}
