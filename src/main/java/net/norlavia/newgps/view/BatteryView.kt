/*
 * Custom view that draws a battery outline with a terminal nub and a fill proportional to a 0–100
 * charge: horizontal when orientation is 0, vertical otherwise. Colour, orientation and starting
 * charge come from the Battery styleable attributes, and setPower and setColor change them at
 * runtime, then call invalidate. onMeasure caches the measured size, and both draw methods scale
 * every line from that cached size.
 */
package net.norlavia.newgps.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import net.norlavia.newgps.R

class BatteryView : View {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val style = context.obtainStyledAttributes(attrs, R.styleable.Battery)
        mColor = style.getColor(R.styleable.Battery_batteryColor, Color.WHITE)
        orientation = style.getInt(R.styleable.Battery_batteryOrientation, 0)
        mPower = style.getInt(R.styleable.Battery_batteryPower, 100)
        // measuredWidth and measuredHeight are still 0 at construction; onMeasure stores the real
        // size before drawing.
        myWidth = measuredWidth
        myHeight = measuredHeight

        style.recycle()
    }

    private var mPower = 100 // 电量百分比
    private var mColor = 0 // 电池框颜色和电量颜色，默认白色
    private var orientation = 0 // 横竖放置 默认水平放置
    private var myWidth = 0
    private var myHeight = 0

    /**
     * Clamps to 0..100, so setPower(150) stores 100 and setPower(-5) stores 0.
     */
    fun setPower(power: Int) {
        this.mPower = power
        if (this.mPower < 0) {
            this.mPower = 0
        }
        if (this.mPower > 100) {
            this.mPower = 100
        }
        invalidate()
    }

    fun getPower(): Int {
        return mPower
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        myWidth = measuredWidth
        myHeight = measuredHeight
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (orientation == 0) {
            drawHorizontalBattery(canvas) // 水平电池
        } else {
            drawVerticalBattery(canvas) // 竖直电池
        }
    }

    private fun drawHorizontalBattery(canvas: Canvas) {
        val paint = Paint()
        paint.color = mColor
        paint.style = Paint.Style.STROKE

        // 画框
        val mStrokeWidth = myWidth / 20f
        val padding = mStrokeWidth / 2
        paint.strokeWidth = mStrokeWidth
        var mFramRectF = RectF(padding, padding, myWidth - mStrokeWidth - padding, myHeight - padding)
        paint.color = mColor
        canvas.drawRoundRect(mFramRectF, 2f, 2f, paint)

        // 画电量
        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL

        // Fill width scales the space inside both strokes by the charge: width 100 at power 50
        // gives right = 90*50/100 = 45, starting from x = 5.
        val powerRight = (myWidth - mStrokeWidth * 2) * mPower / 100f
        mFramRectF = RectF(mStrokeWidth, mStrokeWidth, powerRight, myHeight - mStrokeWidth)
        // Below 30 percent the fill is red; the vertical layout has no such check.
        if (mPower < 30) {
            paint.color = Color.RED
        }
        if (mPower >= 30) {
            paint.color = mColor
        }
        canvas.drawRect(mFramRectF, paint)

        // 画凸起
        mFramRectF = RectF(myWidth - mStrokeWidth, myHeight * 0.25f, myWidth.toFloat(), myHeight * 0.75f)
        paint.color = mColor
        canvas.drawRect(mFramRectF, paint)

    }

    private fun drawVerticalBattery(canvas: Canvas) {
        val paint = Paint()
        paint.color = mColor
        paint.style = Paint.Style.STROKE

        // 画框
        val mStrokeWidth = myHeight / 20f
        val padding = mStrokeWidth / 2
        paint.strokeWidth = mStrokeWidth

        // The top is pushed down by the stroke rounded to whole pixels, leaving room for the cap
        // above.
        val mFramRectF = RectF(padding, padding + (mStrokeWidth + 0.5f).toInt(), myWidth - padding, myHeight - padding)
        canvas.drawRect(mFramRectF, paint)

        // 画电量
        paint.strokeWidth = 0f

        // Empty space above the fill: height 200 gives stroke 10, so at power 50 the margin is
        // (200-10-10)*50/100 = 90, and the fill runs from y 110 to 190.
        val powerMargin = (myHeight - (mStrokeWidth + 0.5f).toInt() - mStrokeWidth) * (100 - mPower) / 100f
        val mPowerRectF = RectF(mStrokeWidth, (mStrokeWidth + 0.5f).toInt() + mStrokeWidth + powerMargin, myWidth - mStrokeWidth, myHeight - mStrokeWidth)
        paint.style = Paint.Style.FILL
        canvas.drawRect(mPowerRectF, paint)

        // 画凸起
        canvas.drawRect(RectF(myWidth / 4f, 0f, myWidth * 0.75f, (mStrokeWidth + 0.5f).toInt().toFloat()), paint)
    }

    /**
     * 设置电池颜色
     */
    fun setColor(color: Int) {
        this.mColor = color
        invalidate()
    }
}
