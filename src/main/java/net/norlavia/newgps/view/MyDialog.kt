/*
 * Wraps any view in a dialog with no title that spans the full screen width, sits at the given
 * gravity and shows only the view's own background.
 */
package net.norlavia.newgps.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * 显示 view 的对话框，默认贴在底部
 */
class MyDialog(context: Context, view: View, gravity: Int = Gravity.BOTTOM) : Dialog(context) {
    init {
        // This must come before setContentView, because requesting a window feature after content
        // has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(gravity)
    }
}
