/*
 * Banner image loader that shows each path through Glide, centered and unscaled. A null context or
 * imageView throws.
 */
package net.norlavia.newgps.utils

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

/**
 *Glide加载图片工具类
 */
class GlideImgLoad : ImageLoader() {
    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        imageView!!.scaleType = ImageView.ScaleType.CENTER
        Glide.with(context!!).load(path).into(imageView)
    }

}
