/*
 * Draws a voice-message bubble: an arrow, a rounded bubble whose width grows with the message
 * length, a speaker icon of up to three arcs, the length in seconds and an optional red unread
 * dot. Setters store a value and call invalidate, and onDraw rebuilds every shape from the current
 * size. play() starts an RxJava interval that advances drawSoundController every 250 ms, so the
 * arcs cycle one, two, three until the final tick or cancel() disposes it. Drawing order matters:
 * drawTriangle sets triangleX2 for drawRect, and drawSound1 creates soundRectf for the later arcs
 * and the text.
 */
package net.norlavia.newgps.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import net.norlavia.newgps.R
import net.norlavia.newgps.net.RxSchedulers
import net.norlavia.newgps.utils.dp2px

class SoundView : View {

    private lateinit var paint: Paint
    private lateinit var soundPaint: Paint
    private lateinit var textPaint: Paint
    private lateinit var ovalPaint: Paint
    private var soundLength: Int = 0//语音长度
    private var soundGap = 0//话筒声波间距
    private var ovalR = 0f//未读标记圆形半径
    private lateinit var soundRectf: RectF

    /**
     * Both constructors build the same paints and dp-based sizes; a change to one belongs in the
     * other, since XML inflation uses the attrs constructor.
     */
    constructor(context: Context?) : super(context) {
        paint = Paint()
        paint.color = Color.WHITE
        paint.isAntiAlias = true

        soundPaint = Paint()
        soundPaint.color = Color.BLACK
        soundPaint.isAntiAlias = true
        soundPaint.strokeWidth = this.context.dp2px(2).toFloat()

        textPaint = Paint()
        textPaint.color = Color.BLACK
        textPaint.isAntiAlias = true
        textPaint.textSize = this.context.resources.getDimension(R.dimen.sp16)

        ovalPaint = Paint()
        ovalPaint.color = Color.RED
        ovalPaint.style = Paint.Style.FILL
        ovalPaint.isAntiAlias = true

        soundGap = this.context.dp2px(4)

        ovalR = this.context.dp2px(6).toFloat()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        paint = Paint()
        paint.color = Color.WHITE
        paint.isAntiAlias = true

        soundPaint = Paint()
        soundPaint.color = Color.BLACK
        soundPaint.isAntiAlias = true
        soundPaint.strokeWidth = this.context.dp2px(2).toFloat()

        textPaint = Paint()
        textPaint.color = Color.BLACK
        textPaint.isAntiAlias = true
        textPaint.textSize = this.context.resources.getDimension(R.dimen.sp16)

        ovalPaint = Paint()
        ovalPaint.color = Color.RED
        ovalPaint.style = Paint.Style.FILL
        ovalPaint.isAntiAlias = true

        soundGap = this.context.dp2px(4)

        ovalR = this.context.dp2px(6).toFloat()
    }


    /**
     * Arrow vertices, recomputed on each drawTriangle call; only triangleX2 is read elsewhere, as
     * the bubble's left edge.
     */
    private var triangleX1 = 0f//起点坐标点1
    private var triangleX2 = 0f
    private var triangleX3 = 0f
    private var triangleY1 = 0f
    private var triangleY2 = 0f
    private var triangleY3 = 0f

    private var startAngle: Float = -45f
    private var sweepAngle: Float = 90f
    /**
     * A soundLength equal to this value gives the widest bubble, filling the view; larger values
     * reach past the right edge.
     */
    private var soundMaxLength: Float = 30f
    private var isMarker: Boolean = true//是否未读
    private var isNoRead: Boolean = true//是否选中
    private var playTimer: Disposable? = null
    var isPlay = false
    /**
     * Last tick number from play(); onDraw takes it modulo 3 to choose how many arcs to show.
     */
    private var drawSoundController = 0

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        // Colours are reassigned on every draw, so isNoRead switches between a primary-colour
        // bubble with white content and a white bubble with black content.
        if (isNoRead) {
            paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
            textPaint.color = Color.WHITE
            soundPaint.color = Color.WHITE
        } else {
            soundPaint.color = Color.BLACK
            paint.color = Color.WHITE
            textPaint.color = Color.BLACK
        }

        drawTriangle(canvas)//绘制箭头
        drawRect(canvas)//绘制矩形
        if (!isPlay) {
            drawSound1(canvas)
            drawSound2(canvas)
            drawSound3(canvas)
        } else {//动态效果
            // Ticks 0, 1, 2, 3... give one, two, three, one... arcs; every branch calls
            // drawSound1, so soundRectf is set before drawText runs.
            when {
                drawSoundController % 3 == 2 -> {
                    drawSound1(canvas)
                    drawSound2(canvas)
                    drawSound3(canvas)
                }
                drawSoundController % 3 == 1 -> {
                    drawSound1(canvas)
                    drawSound2(canvas)
                }
                drawSoundController % 3 == 0 -> {
                    drawSound1(canvas)
                }
            }
        }

        drawText(canvas)//绘制文字
    }

    /**
     * 绘制箭头
     */
    private fun drawTriangle(canvas: Canvas) {
        triangleX1 = 0f
        triangleY1 = height / 2f

        triangleX2 = triangleX1 + context.dp2px(10)
        triangleY2 = triangleY1 - context.dp2px(10)
        triangleX3 = triangleX2
        triangleY3 = triangleY1 + context.dp2px(10)
        val path = Path()
        path.moveTo(triangleX1, triangleY1)
        path.lineTo(triangleX2, triangleY2)
        path.lineTo(triangleX3, triangleY3)
        canvas.drawPath(path, paint)
    }

    private fun drawRect(canvas: Canvas) {
        // The bubble's right edge is one third of the width plus up to two thirds scaled by
        // soundLength/30; with width 300 and soundLength 15, the length is 200/30*15 = 100 and
        // right is 200.
        val maxWidth = width / 3f * 2
        val mLength: Float = maxWidth / soundMaxLength * soundLength
        // Top and bottom are inset by ovalR, so the unread dot, centred on the top-right corner,
        // stays inside the view.
        val rectF = RectF(triangleX2, ovalR, width / 3f + mLength, height - ovalR)
        canvas.drawRoundRect(rectF, 5f, 5f, paint)
        //绘制未读标记
        if (isMarker) drawNoReadOval(canvas, rectF.right)
    }

    /**
     * 绘制声音符号 从小到大
     */
    private fun drawSound1(canvas: Canvas) {
        soundPaint.style = Paint.Style.FILL
        // A new RectF replaces soundRectf on each call; drawSound2, drawSound3 and drawText take
        // their positions from it.
        soundRectf = RectF()
        soundRectf.left = context.dp2px(20).toFloat()
        soundRectf.right = soundRectf.left + context.dp2px(10)
        soundRectf.top = height / 2f - context.dp2px(5)
        soundRectf.bottom = height / 2f + context.dp2px(5)

        canvas.drawArc(soundRectf, startAngle, sweepAngle, true, soundPaint)
    }

    private fun drawSound2(canvas: Canvas) {
        soundPaint.style = Paint.Style.STROKE
        val soundRectf2 = RectF()
        soundRectf2.left = soundRectf.left
        // Grown by soundGap on the right, top and bottom with the left edge fixed, so this stroked
        // arc lies outside the filled first one.
        soundRectf2.right = soundRectf.right + soundGap
        soundRectf2.top = soundRectf.top - soundGap
        soundRectf2.bottom = soundRectf.bottom + soundGap

        canvas.drawArc(soundRectf2, startAngle, sweepAngle, false, soundPaint)
    }

    private fun drawSound3(canvas: Canvas) {
        soundPaint.style = Paint.Style.STROKE
        val soundRectf2 = RectF()
        soundRectf2.left = soundRectf.left
        // The 2.1 factor places the third arc a little more than two gaps out, beyond the second.
        soundRectf2.right = soundRectf.right + soundGap * 2.1f
        soundRectf2.top = soundRectf.top - soundGap * 2.1f
        soundRectf2.bottom = soundRectf.bottom + soundGap * 2.1f

        canvas.drawArc(soundRectf2, startAngle, sweepAngle, false, soundPaint)
    }

    /**
     * 绘制文字
     */
    private fun drawText(canvas: Canvas) {
        val fontMetrics: Paint.FontMetrics = textPaint.fontMetrics
        val text = "$soundLength\""
        // Text starts four gaps right of the first arc; adding a quarter of the font's bottom-top
        // span to the centre line lowers the baseline to roughly centre the digits.
        canvas.drawText(text, soundRectf.right + soundGap * 4, height / 2f + (fontMetrics.bottom - fontMetrics.top) / 4, textPaint)
    }

    /**
     * 绘制未读标记
     */
    private fun drawNoReadOval(canvas: Canvas, popRight: Float) {
        canvas.drawOval(RectF(popRight - ovalR, 0f, popRight + ovalR, ovalR * 2), ovalPaint)
    }

    fun setSoundLength(soundLength: Int) {
        this.soundLength = soundLength
        invalidate()
    }

    fun isMarker(isMarker: Boolean) {
        this.isMarker = isMarker
        invalidate()
    }

    fun isNoRead(isNoRead: Boolean) {
        this.isNoRead = isNoRead
        invalidate()
    }

    /**
     * 播放动画
     */
    fun play() {
        // A play before the last one ended replaces its ticks.
        playTimer?.dispose()
        isMarker = false
        // First tick comes at 0 ms, then one every 250 ms, giving four ticks per second of
        // soundLength.
        playTimer = Observable.interval(0, 250, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.ioToMain())
                .take(Long.MAX_VALUE)
                .subscribe(object : Consumer<Long> {
                    override fun accept(t: Long?) {
                        // The tick equal to soundLength*4-1 ends playback: for soundLength 3 that
                        // is tick 11, 2.75 s after start. With soundLength 0 the target is -1,
                        // which no tick reaches.
                        if (t != soundLength * 4 - 1L) {//播放动画
                            isPlay = true
                            drawSoundController = t!!.toInt()
                            invalidate()
                        } else {
                            // The sound has ended: no further ticks.
                            playTimer?.dispose()
                            isPlay = false
                            invalidate()
                        }

                    }
                })
    }

    fun cancel() {
        playTimer?.dispose()
        isPlay = false
        invalidate()
    }

}
