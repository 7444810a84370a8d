/*
 * A screen for one device, identified by the IMEI passed in the intent. It loads the device's
 * details into the form, saves a new name, swaps the avatar for a cropped album or camera image,
 * and can unbind the device. Every server call sends Cons.token and is composed with
 * RxSchedulers.ioToMain(); failures go to netError and unsuccessful replies to showHintDialog. For
 * avatars, openGallery calls a TakePhoto proxy, whose invokeListener checks permissions first, and
 * takeResultListener passes the picked file to uploadImg. uploadImg then saves the returned URL
 * through updateDeviceInfo. Permission and activity results must be forwarded to that proxy for it
 * to finish.
 */
package net.norlavia.newgps.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler

import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_device_info.*

import net.norlavia.newgps.R
import net.norlavia.newgps.bean.request.ReqImei
import net.norlavia.newgps.bean.response.DeviceInfoBean
import net.norlavia.newgps.bean.response.DeviceListBean
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.constant.IntentKey
import net.norlavia.newgps.net.ApiHelper
import net.norlavia.newgps.net.RetrofitHelper
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.loadCircleImg
import net.norlavia.newgps.utils.showHintDialog
import net.norlavia.newgps.utils.showToast

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class EditDeviceInfoActivity : BaseActivity() {
    /**
     * Set once in create from the intent extra; unBind's listener and uploadImg use this value,
     * while the save handler reads the IMEI shown on screen instead.
     */
    private lateinit var imei: String

    override fun create(savedInstanceState: Bundle?) {
        imei = intent.getStringExtra(IntentKey.IMEI)
        findViewById<TextView>(R.id.tv_title).setText(R.string.edit_info)
        findViewById<TextView>(R.id.tv_right).setText(R.string.unbind)
        getDeviceInfo()
        // Builds the proxy here so takePhoto is non-null before any picker opens or
        // onActivityResult dereferences it with !!.
        getTakePhoto()
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // This local shadows the field and takes the text that setDeviceInfo copied from the
            // server reply, so the request carries exactly the IMEI the user sees.
            val imei = tv_imei.text.toString()
            val deviceName = et_device_name.text.toString()
            val hashMap = HashMap<String, String>()
            hashMap.put("imei", imei)
            hashMap.put("babyName", deviceName)
            updateDeviceInfo(hashMap)
        }

        iv_device_head.setOnClickListener { openGallery() }
        findViewById<TextView>(R.id.tv_right).setOnClickListener { unBind(imei) }
    }

    private fun unBind(imei: String) {
        AlertDialog.Builder(activity)
            .setMessage(getString(R.string.confirm_unbind))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.unbind) { dialog, which ->
                RetrofitHelper.create().unbindDevice(
                    Cons.token, ApiHelper.request(ReqImei(imei)))
                    .compose(RxSchedulers.ioToMain())
                    .subscribe(Consumer {
                        if (it.isSuccess) {
                            showToast(R.string.unbind_success)
                            finish()
                            // The dialog has confirmed and the server accepted, so a freshly
                            // constructed, empty DataListBean is handed to changeCurrentDevice in
                            // place of the unbound device.
                            changeCurrentDevice(DeviceListBean.DataBean.DataListBean())
                        } else {
                            showHintDialog(it.msg)
                        }
                    }, Consumer { netError(it) })
            }
            .show()
    }

    private fun getDeviceInfo() {
        RetrofitHelper.create().getDeviceInfo(Cons.token, ApiHelper.request(ReqImei(imei)))
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer {
                if (it.isSuccess) {
                    setDeviceInfo(it)
                } else {
                    showHintDialog(it.msg)
                }
            }, Consumer { netError(it) })
    }

    private fun setDeviceInfo(deviceInfoBean: DeviceInfoBean) {
        val data = deviceInfoBean.data

        // Each nullable field is applied only when present, so missing values leave the layout's
        // defaults. smsAmount is always written as text.
        data.babyAvatar?.let {
            loadCircleImg(findViewById(R.id.iv_device_head), it)
        }
        data.effectiveTimeStr?.let { findViewById<TextView>(R.id.tv_due_time).setText(it) }
        findViewById<TextView>(R.id.tv_sms_count).setText(data.smsAmount.toString())
        data.imei?.let { findViewById<TextView>(R.id.tv_imei).setText(it) }
        data.babyName?.let { findViewById<EditText>(R.id.et_device_name).setText(it) }
        data.babySex?.let { findViewById<EditText>(R.id.et_sex).setText(it) }
        data.iccid?.let { findViewById<TextView>(R.id.tv_iccid).setText(it) }
    }

    override fun setLayout() = R.layout.activity_edit_device_info


    private fun updateDeviceInfo(hashMap: HashMap<String, String>) {
        RetrofitHelper.create().updateDeviceInfo(Cons.token, ApiHelper.request(hashMap))
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer {
                if (it.isSuccess) {
                    showToast(R.string.save_success)
                    // Mirrors the saved values into the cached current device when it is the one
                    // edited. The name changes only when this update sent one, and the avatar only
                    // after an upload.
                    if (hashMap["imei"] == Cons.currentSelDevice.imei) Cons.currentSelDevice.apply {
                        hashMap["babyName"]?.let { babyName = it }
                        imgUrl?.let { babyAvatar = it }
                    }
                    // This runs after every successful save, even when the edited IMEI is not the
                    // current device's.
                    Cons.updateCurrentDevice()
                } else {
                    showHintDialog(it.msg)
                }
            }, Consumer { netError(it) })
    }

    /**
     * 打开图库或者相机
     *
     */
    private fun openGallery() {
        val items = arrayOf<CharSequence>(getString(R.string.album), getString(R.string.camera))
        AlertDialog.Builder(activity)
            .setItems(items) { dialogInterface, which ->
                val cropOptions = CropOptions.Builder()
                    .setAspectX(200).setAspectY(200)
                    .create()
                // Index 0 is the album entry because items lists album before camera; any other
                // choice opens the camera.
                if (which == 0) {
                    // Each pick gets a new timestamped target file from getImgUrl. The safe call
                    // does nothing if the proxy was never built.
                    takePhoto?.onPickFromGalleryWithCrop(getImgUrl(), cropOptions)
                } else {
                    takePhoto?.onPickFromCaptureWithCrop(getImgUrl(), cropOptions)
                }

            }.show()

    }

    private fun uploadImg(file: File) {
        val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
        // The image goes in a multipart part named "file", under the local file's own name.
        val part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        RetrofitHelper.create().uploadImg(Cons.token, part)
            .compose(RxSchedulers.ioToMain())
            .subscribe(Consumer { upLoadImg ->
                if (upLoadImg.isSuccess) {
                    showToast(R.string.operation_success)
                    // Shows the local file at once instead of waiting to download the uploaded
                    // copy.
                    loadCircleImg(iv_device_head, file)
                    val hashMap = HashMap<String, String>()
                    hashMap["imei"] = imei
                    hashMap["babyAvatar"] = upLoadImg.data
                    // Stored before updateDeviceInfo so its success handler can copy the URL into
                    // Cons.currentSelDevice. Because imgUrl persists, later name-only saves
                    // reapply it as well.
                    imgUrl = upLoadImg.data
                    updateDeviceInfo(hashMap)
                } else {
                    showHintDialog(upLoadImg.msg)
                }
            }, Consumer { netError(it) })
    }

    private var imgUrl: String? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Turns the grant results into a permission type and lets PermissionManager resume the
        // call saved in invokeParam, which reports through takeResultListener.
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, takeResultListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes camera and crop results to TakePhoto, which then calls takeResultListener.
        takePhoto!!.onActivityResult(requestCode, resultCode, data)
    }

    private val REQUEST_CODE_CHOOSE = 11
    private var invokeParam: InvokeParam? = null
    private var takePhoto: TakePhoto? = null
    private val takeResultListener = object : TakePhoto.TakeResultListener {
        override fun takeSuccess(result: TResult?) {
            // Uploads the file at the result's originalPath; the !! throws if the result, its
            // image or the path is null.
            uploadImg(File(result?.image?.originalPath!!))
        }

        override fun takeCancel() {

        }

        override fun takeFail(result: TResult?, msg: String?) {

        }
    }
    /**
     * Called by the proxy before each TakePhoto method runs. When the permission check returns
     * WAIT, the call is kept in invokeParam so onRequestPermissionsResult can replay it after the
     * user answers.
     */
    private val invokeListener = InvokeListener { invokeParam ->
        val wrap = TContextWrap.of(activity)
        val type = PermissionManager.checkPermission(wrap, invokeParam.method)
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return@InvokeListener type
    }

    private fun getTakePhoto() {
        if (takePhoto == null) {
            // Wraps TakePhotoImpl in a proxy so every call goes through invokeListener first. The
            // null check keeps the one instance for the activity's lifetime.
            takePhoto = TakePhotoInvocationHandler.of(invokeListener).bind(TakePhotoImpl(activity, takeResultListener)) as TakePhoto
        }
    }

    private fun getImgUrl(): Uri {
        // Targets a "norlavia" folder in the public Pictures directory and creates it when
        // missing; the result of mkdirs is not checked.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val file = File(dir, "norlavia")
        if (!file.exists()) {
            file.mkdirs()
        }
        // Names the file IMG_<current millis>.jpg, so repeated picks do not overwrite each other.
        return Uri.fromFile(File(file.toString() + File.separator + "IMG_" + System.currentTimeMillis().toString() + ".jpg"))
    }
}
