/*
 * Extensions that read or switch a View's visibility and animate its rotation.
 */
package net.norlavia.newgps.utils

import android.view.View

/**
 * @return false View状态为GONE  true View状态为VISIBLE
 */
fun View.isVisible(): Boolean {
    return this.visibility == View.VISIBLE
}

/**
 * 设置View为gone
 */
fun View.toGone() {
    this.visibility = View.GONE
}
/**
 * 设置View为visible
 */
fun View.toVisible() {
    this.visibility = View.VISIBLE
}

/**
 * gone与visible之间切换
 */
fun View.toGoneOrToVisible() {
    // Anything other than GONE, INVISIBLE included, becomes GONE.
    if (this.visibility == View.GONE) {
        this.visibility = View.VISIBLE
    } else {
        this.visibility = View.GONE
    }
}

/**
 * 对View进行顺时针旋转
 * @param angle 旋转的角度
 */
fun View.animRotation(angle: Float) {
    // angle is an absolute rotation target, not an increment.
    this.animate()
        .rotation(angle)
        .start()
}
