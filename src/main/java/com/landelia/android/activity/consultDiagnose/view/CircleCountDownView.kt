/*
 * Draws a circular countdown: a gray full ring, a gradient arc that grows clockwise from the top,
 * a filled dot at the arc's tip, and the seconds left as centered text. start sets up the state
 * and posts a Handler runnable that fires once per second. Each tick advances the arc, lowers the
 * seconds and invalidates the view so onDraw repaints. stop and onDetachedFromWindow remove the
 * pending runnable, and onAttachedToWindow posts it again while counting is still true.
 */
package com.landelia.android.activity.consultDiagnose.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.landelia.android.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class CircleCountDownView : View {
    /**
     * Gets onComplete from the runnable once the full time has passed, and onCancel on every stop
     * call; while null, neither is reported.
     */
    var circleCountDownViewCallback: CircleCountDownViewCallback? = null

    interface CircleCountDownViewCallback {
        fun onComplete()
        fun onCancel()
    }

    /**
     * Seconds left, shown as the text; each tick sets it to maxTime minus the elapsed whole
     * seconds.
     */
    private var currentSecond = 0
    /**
     * Milliseconds counted so far, 1000 more per tick; the runnable compares it with maxTime to
     * decide when to finish.
     */
    private var currentTime = 0
    /**
     * Arc value added per tick: maxValue divided by the duration in seconds, so after maxTime/1000
     * ticks currentValue reaches maxValue.
     */
    private var interval = 0f
    private var circlePaint = Paint() // 灰色圆环、彩色圆环画笔
    /**
     * Starts at 100, so a view drawn before start shows a full ring; start resets it to 0.
     */
    private var currentValue = 100f // 当前值
    private var maxValue = 100 // 最大值
    private val colorArray = intArrayOf(Color.parseColor("#E8E8E8"), Color.parseColor("#41C8B7")) // 彩色圆环的颜色渐变数组
    private val smallCircleWidth = QMUIDisplayHelper.dpToPx(3).toFloat() // 尖端小圆宽度
    private val textPaint = Paint() // 刻度值画笔
    private val handle = Handler()
    private var maxTime = 30 * 1000
    private var circleWidth = QMUIDisplayHelper.dpToPx(2).toFloat() // dp转px
    /**
     * Stays true after detaching so onAttachedToWindow can resume the ticks; only stop and
     * completion clear it.
     */
    private var counting = false // 是否正在倒计时

    /**
     * All three constructors apply the same paint setup, so a change here must be repeated in the
     * other two.
     */
    constructor(context: Context) : super(context) {
        circlePaint.isAntiAlias = true
        circlePaint.isDither = true
        circlePaint.strokeWidth = circleWidth
        textPaint.isAntiAlias = true
        textPaint.isDither = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = Color.parseColor("#41C8B7") // 文字颜色
        textPaint.textSize = QMUIDisplayHelper.dpToPx(20).toFloat() // 文字大小
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        circlePaint.isAntiAlias = true
        circlePaint.isDither = true
        circlePaint.strokeWidth = circleWidth
        textPaint.isAntiAlias = true
        textPaint.isDither = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = Color.parseColor("#41C8B7") // 文字颜色
        textPaint.textSize = QMUIDisplayHelper.dpToPx(20).toFloat() // 文字大小
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        circlePaint.isAntiAlias = true
        circlePaint.isDither = true
        circlePaint.strokeWidth = circleWidth
        textPaint.isAntiAlias = true
        textPaint.isDither = true
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = Color.parseColor("#41C8B7") // 文字颜色
        textPaint.textSize = QMUIDisplayHelper.dpToPx(20).toFloat() // 文字大小
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Width alone gives both the x and the y center, so the circle is laid out as if the view
        // were square.
        val centerXY = (width / 2).toFloat()
        // The radius backs off half the stroke plus 20 px so the ring's stroke stays inside the
        // view.
        onDrawCircle(canvas, centerXY, centerXY - circleWidth / 2 - 20)
    }

    /**
     * 绘制
     */
    private fun onDrawCircle(canvas: Canvas?, centerXY: Float, radius: Float) {
        // Clears the gradient left from the last frame so the background ring is drawn in plain
        // gray5.
        circlePaint.shader = null
        circlePaint.color = ContextCompat.getColor(context, R.color.gray5)
        circlePaint.style = Paint.Style.STROKE
        canvas?.drawCircle(centerXY, centerXY, radius, circlePaint)
        circlePaint.shader = LinearGradient(circleWidth, circleWidth, (measuredWidth - circleWidth), (measuredHeight - circleWidth),
                colorArray, null, Shader.TileMode.MIRROR)
        circlePaint.strokeCap = Paint.Cap.ROUND
        circlePaint.color = ContextCompat.getColor(context, R.color.font_color1)
        // Fraction of a full turn: for example, currentValue 50 of maxValue 100 gives 180 degrees.
        val sweepAngle = 360f * currentValue / maxValue * 1.0f
        val rect = RectF(centerXY - radius, centerXY - radius, centerXY + radius, centerXY + radius)
        // A start of -90 puts the arc's start at the top, and a positive sweep runs clockwise.
        canvas?.drawArc(rect, -90f, sweepAngle, false, circlePaint)
        // Tip of the arc on the circle, measured from the top around the point (radius, radius);
        // at 90 degrees x is 2r and y is r, the right-hand side.
        val tipX = radius * sin(Math.abs((sweepAngle + 0.7) * Math.PI / 180)) + radius
        val tipY = radius - radius * cos(Math.abs((sweepAngle + 0.7) * Math.PI / 180))
        circlePaint.shader = null
        circlePaint.style = Paint.Style.FILL
        circlePaint.color = ContextCompat.getColor(context, R.color.font_color1)
        // Both tip coordinates are shifted by a fixed 23 px before the dot of radius
        // smallCircleWidth is drawn.
        canvas?.drawCircle(abs(tipX).toFloat() + 23, abs(tipY).toFloat() + 23, smallCircleWidth, circlePaint)
        // 开始绘制文字
        val currentValueText = "${currentSecond}S''"
        textPaint.measureText(currentValueText).toInt()
        // ascent is negative, so this mean is negative, and subtracting it lowers the baseline to
        // center the text on centerXY.
        val stringHeight = (textPaint.descent() + textPaint.ascent()) / 2
        canvas?.drawText(currentValueText, centerXY, (centerXY - stringHeight), textPaint)
    }

    /**
     * time is in ms. For example, 30000 gives currentSecond 30 and interval 100/30 ≈ 3.33. The
     * first tick comes after one second, the 30th tick shows 0 with a full arc, and the next run
     * calls onComplete.
     */
    fun start(time: Int) {
        this.maxTime = time
        currentTime = 0
        currentSecond = time / 1000
        currentValue = 0f
        interval = (maxValue / (time.toFloat() / 1000))
        // Removing any pending tick first keeps a restart from running two tick chains at once.
        handle.removeCallbacks(runnable)
        counting = true
        handle.postDelayed(runnable, 1000)
    }

    /**
     * Cancels without redrawing, so the ring keeps its last state; onCancel is reported even when
     * no countdown was running.
     */
    fun stop() {
        handle.removeCallbacks(runnable)
        counting = false
        circleCountDownViewCallback?.onCancel()
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posts the tick again because onDetachedFromWindow removed the pending one; counting
        // resumes from the stored currentTime.
        if (counting) {
            handle.removeCallbacks(runnable)
            handle.postDelayed(runnable, 1000)
        }
    }

    override fun onDetachedFromWindow() {
        handle.removeCallbacks(runnable)
        super.onDetachedFromWindow()
    }

    /**
     * Each run either advances one second and schedules itself again, or, once currentTime has
     * reached maxTime, stops and reports completion without rescheduling.
     */
    private val runnable = object : Runnable {
        override fun run() {
            if (currentTime < maxTime) {
                currentTime += (1000) // 每次增加1000ms
                currentValue += interval
                currentSecond = (maxTime / 1000) - (currentTime / 1000) // 磨盘数字要做减法
                invalidate()
                handle.postDelayed(this, 1000)
            } else {
                counting = false
                circleCountDownViewCallback?.onComplete()
            }
        }
    }
}
