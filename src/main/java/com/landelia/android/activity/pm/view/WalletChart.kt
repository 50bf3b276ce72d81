/*
 * Draws a line chart of amounts per day on a Canvas and lets a tap pick one day. Callers set three
 * parallel arrays (labels, amounts, counts) and then call notifyDataChanged, which clears the
 * selection and redraws. onDraw finds the largest amount, chooses a rounded grid step so that four
 * rows reach it, and draws the grid, the line, the points, a thinned set of date labels and, for
 * the selected day, a marker with a tip. onTouchEvent sets the selection to the point nearest the
 * finger on release. Every position comes from the same chart bounds, which are padding plus fixed
 * dp margins.
 */
package com.landelia.android.activity.pm.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.landelia.android.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

/**
 * 钱包折线图：每天一个点，X 为日期标签，Y 为金额；点按某一天显示当天的金额和单数。
 * 三组数据按下标对应，设置后调用 notifyDataChanged 重绘
 */
class WalletChart : View {
    /**
     * All three constructors only pass through to View; the paints below are set up the same way
     * for each.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)
    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    )

    /**
     * Only the first count() entries are drawn; mOtherData may be shorter, and a day without an
     * entry shows no order count.
     */
    private var mXData: Array<out String?> = arrayOf()
    private var mYData: Array<out Any?> = arrayOf()
    private var mOtherData: Array<out Any?> = arrayOf()

    /**
     * 点选的下标，-1 表示没有
     */
    private var mSelect = -1

    /**
     * One colour is shared by the line, the points and the tip background.
     */
    private val mMainColor = ContextCompat.getColor(context, R.color.green3)

    private val mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = mMainColor
        style = Paint.Style.STROKE
        strokeWidth = QMUIDisplayHelper.dpToPx(2).toFloat()
    }
    private val mPointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = mMainColor
        style = Paint.Style.FILL
    }
    private val mGridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(238, 238, 238)
        strokeWidth = 1f
    }
    private val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.gray2)
        textSize = QMUIDisplayHelper.sp2px(context, 10).toFloat()
    }
    private val mTipTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = QMUIDisplayHelper.sp2px(context, 11).toFloat()
    }

    /**
     * The setters only store the array; nothing is redrawn until notifyDataChanged.
     */
    fun setXData(data: Array<out String?>) {
        mXData = data
    }

    fun setYData(data: Array<out Any?>) {
        mYData = data
    }

    fun setOtherData(data: Array<out Any?>) {
        mOtherData = data
    }

    /**
     * The old selection is cleared because its index may not fit the new data.
     */
    fun notifyDataChanged() {
        mSelect = -1
        invalidate()
    }

    private fun count(): Int = min(mXData.size, mYData.size)

    /**
     * A Number is used as is, a string such as "12.5" is parsed, and null or unparsable values
     * count as 0.
     */
    private fun valueAt(index: Int): Float {
        val value = mYData[index]
        return (value as? Number)?.toFloat() ?: value?.toString()?.toFloatOrNull() ?: 0f
    }

    // 网格值取整：把 raw 向上取到 1、2、5 乘以 10 的幂
    private fun niceStep(raw: Float): Float {
        // For raw 37.5: exp 1, base 10, fraction 3.75, which becomes 5, so the step is 50. For raw
        // 0.3: base 0.1, fraction 3, step 0.5. raw must be above 0, which onDraw ensures.
        val exp = floor(log10(raw.toDouble()))
        val base = 10.0.pow(exp)
        val fraction = raw / base
        val nice = when {
            fraction <= 1 -> 1.0
            fraction <= 2 -> 2.0
            fraction <= 5 -> 5.0
            else -> 10.0
        }
        return (nice * base).toFloat()
    }

    /**
     * 50.0 becomes "50", and 12.5 becomes "12.50".
     */
    private fun format(value: Float): String {
        return if (value == floor(value)) value.toLong().toString() else "%.2f".format(value)
    }

    /**
     * Leaves room for a grid label as wide as "00000.00" plus a 4dp gap; labels are right-aligned
     * to that gap.
     */
    private val chartLeft: Float
        get() = paddingLeft + mTextPaint.measureText("00000.00") + QMUIDisplayHelper.dpToPx(4)
    private val chartRight: Float
        get() = (width - paddingRight - QMUIDisplayHelper.dpToPx(12)).toFloat()
    /**
     * The 32dp above the top grid line gives the tip room.
     */
    private val chartTop: Float
        get() = (paddingTop + QMUIDisplayHelper.dpToPx(32)).toFloat()
    /**
     * The 20dp below the bottom line holds the date labels.
     */
    private val chartBottom: Float
        get() = (height - paddingBottom - QMUIDisplayHelper.dpToPx(20)).toFloat()

    /**
     * Points spread evenly across the chart: with 5 points between x 100 and 500, index 2 sits at
     * 300; a single point is centred.
     */
    private fun xAt(index: Int, count: Int): Float {
        if (count <= 1) return (chartLeft + chartRight) / 2
        return chartLeft + (chartRight - chartLeft) * index / (count - 1)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = count()
        // Starting at 0 means negative amounts never set the scale.
        var maxValue = 0f
        for (i in 0 until count) {
            maxValue = max(maxValue, valueAt(i))
        }
        // 四格网格，最高一格不小于最大值
        val step = niceStep(if (maxValue > 0) maxValue / 4 else 1f)
        // Largest amount 150 gives raw 37.5, step 50 and top 200, so the grid reads 0, 50, 100,
        // 150 and 200.
        val top = step * 4
        val textHeight = mTextPaint.fontMetrics.let { it.descent - it.ascent }
        for (i in 0..4) {
            val y = chartBottom - (chartBottom - chartTop) * i / 4
            canvas.drawLine(chartLeft, y, chartRight, y, mGridPaint)
            val label = format(step * i)
            // Adding a third of the text height roughly centres each label on its grid line.
            canvas.drawText(
                label,
                chartLeft - QMUIDisplayHelper.dpToPx(4) - mTextPaint.measureText(label),
                y + textHeight / 3,
                mTextPaint
            )
        }
        // Without data only the grid is drawn, labelled 0 to 4 because the step falls back to 1.
        if (count == 0) return

        val path = Path()
        for (i in 0 until count) {
            val x = xAt(i, count)
            // Amount 100 with top 200 lands halfway up; negative amounts fall below the bottom
            // line.
            val y = chartBottom - (chartBottom - chartTop) * valueAt(i) / top
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        canvas.drawPath(path, mLinePaint)

        // 日期标签最多约 6 个，其余隔开不画
        val stride = ceil(count / 6.0).toInt().coerceAtLeast(1)
        val radius = QMUIDisplayHelper.dpToPx(2).toFloat()
        for (i in 0 until count) {
            val x = xAt(i, count)
            val y = chartBottom - (chartBottom - chartTop) * valueAt(i) / top
            canvas.drawCircle(x, y, radius, mPointPaint)
            // 30 days give stride 5, so labels sit at 0, 5 … 25; 31 days give stride 6 and labels
            // at 0, 6 … 30; six labels either way.
            if (i % stride == 0) {
                val label = mXData[i] ?: ""
                canvas.drawText(
                    label,
                    x - mTextPaint.measureText(label) / 2,
                    chartBottom + QMUIDisplayHelper.dpToPx(4) + textHeight,
                    mTextPaint
                )
            }
        }

        val select = mSelect
        if (select in 0 until count) {
            val x = xAt(select, count)
            val y = chartBottom - (chartBottom - chartTop) * valueAt(select) / top
            // mLinePaint is shared with the line, so its alpha is restored right after drawing the
            // faint marker.
            mLinePaint.alpha = 80
            canvas.drawLine(x, chartTop, x, chartBottom, mLinePaint)
            mLinePaint.alpha = 255
            canvas.drawCircle(x, y, radius * 2, mPointPaint)

            // The tip reads like "05-01 ¥128.50 3单"; the count part is left out when there is no
            // entry.
            val other = if (select < mOtherData.size) mOtherData[select] else null
            var tip = "${mXData[select] ?: ""} ¥${format(valueAt(select))}"
            if (other != null) tip += " ${other}单"
            val padding = QMUIDisplayHelper.dpToPx(6).toFloat()
            val tipHeight = mTipTextPaint.fontMetrics.let { it.descent - it.ascent }
            val tipWidth = mTipTextPaint.measureText(tip) + padding * 2
            // The tip is kept inside the view's width; a tip wider than the view starts at 0.
            val tipLeft = (x - tipWidth / 2).coerceIn(0f, max(0f, width - tipWidth))
            // The tip sits three paddings above the point and is pushed down to 0 near the top
            // edge.
            val tipTop = max(0f, y - tipHeight - padding * 3)
            val rect = RectF(tipLeft, tipTop, tipLeft + tipWidth, tipTop + tipHeight + padding * 2)
            canvas.drawRoundRect(rect, padding, padding, mPointPaint)
            canvas.drawText(
                tip,
                rect.left + padding,
                rect.top + padding - mTipTextPaint.fontMetrics.ascent,
                mTipTextPaint
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val count = count()
        // With no data, touches get default handling and nothing can be selected.
        if (count == 0) return super.onTouchEvent(event)
        when (event.action) {
            // Taking the down event is what lets the view receive the up event.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                // 选中离手指最近的一天
                var nearest = 0
                for (i in 1 until count) {
                    // Only the horizontal distance counts; on a tie the strict comparison keeps
                    // the lower index.
                    if (Math.abs(xAt(i, count) - event.x) < Math.abs(xAt(nearest, count) - event.x)) {
                        nearest = i
                    }
                }
                mSelect = nearest
                invalidate()
                // Lets click listeners and accessibility services see the tap.
                performClick()
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
