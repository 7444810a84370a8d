/*
 * Shows the currently selected device's name, IMEI, avatar and a QR code that encodes its IMEI,
 * all read from Cons.currentSelDevice when the screen is created. The QR bitmap is built inside an
 * Observable that emits one bitmap on the io scheduler. The bitmap is then set on the image view
 * on the main thread, and an encoding error goes to netError.
 */
package net.norlavia.newgps.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.bumptech.glide.Glide

import io.reactivex.Observable

import net.norlavia.newgps.R
import net.norlavia.newgps.constant.Cons
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.dp2px
import net.norlavia.newgps.utils.loadRoundImg

class DeviceQrCodeActivity : BaseActivity() {
    override fun create(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).setText(R.string.qrcode)
        findViewById<TextView>(R.id.tv_device_name).text = Cons.currentSelDevice.babyName
        findViewById<TextView>(R.id.tv_device_imei).text = "IMIE:" + Cons.currentSelDevice.imei
        // The avatar's corners are rounded by 5dp converted to pixels.
        loadRoundImg(findViewById(R.id.iv_device_head), Cons.currentSelDevice.babyAvatar, dp2px(5))
        generateQrcode()
        Glide.with(activity)
    }

    private fun generateQrcode() {
        Observable.create<Bitmap> {
            // The bitmap side is 250dp in pixels, so the code's size follows screen density.
            it.onNext(QRCodeEncoder.syncEncodeQRCode(Cons.currentSelDevice.imei, dp2px(250)))
        }.compose(RxSchedulers.ioToMain()).subscribe({
            findViewById<ImageView>(R.id.iv_device_qr_code).setImageBitmap(it)
        }, { netError(it) })
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
    }

    override fun setLayout(): Int {
        return R.layout.activity_device_qrcode
    }
}
