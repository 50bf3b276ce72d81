/*
 * Draws a battery icon: a stroked head on the left, a stroked body, a filled charge bar sized by
 * electric as a percentage, and that percentage as text. Geometry comes from measureWidth and
 * measureHeight, which the constructors set to 80 by 40. onMeasure takes exact sizes, forces the
 * height to half the width and calls reset to rebuild every rectangle. Callers change the public
 * colours or electric and then call request, which applies them to the paints, recomputes the
 * fill's left edge and redraws. The fill stays anchored at the right and grows toward the head as
 * electric rises.
 */
package com.landelia.android.player.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

/**
 * Battery View
 */
class BatteryView : View {
    /**
     * reset stores the fill's bottom edge here, but the text paint only picks the value up when
     * request runs, so before that the paint keeps the size it was given in the constructor.
     */
    var mTextSize: Float = 0.toFloat()
    private val mPaintBattery = Paint()
    private val mPaintElectric = Paint()
    /**
     * Stroke Width
     */
    private val mStrokeWidth = 4f
    /**
     * Centre alignment makes the x passed to drawText in onDraw the middle of the number.
     */
    private val mPaintElectricText = Paint()
    /**
     * text width
     */
    private val mStrokeTextWidth = 1f
    /**
     * battery color
     */
    var batteryColor = Color.WHITE
    /**
     * electric color
     */
    var electricColor = Color.GREEN
    /**
     * electric text color
     */
    var electricTextColor = Color.WHITE
    /**
     * electric
     */
    var electric = 10f
    /**
     * measure width
     */
    private var measureWidth = 0f
    /**
     * measure height
     */
    private var measureHeight = 0f
    /**
     * battery head
     */
    private var mHeadLeft: Int = 0
    private var mHeadTop: Int = 0
    private var mHeadRight: Int = 0
    private var mHeadBottom: Int = 0
    /**
     * Every constructor and every reset call replaces this with a new Rect; the int edges are kept
     * so request can rebuild only the fill.
     */
    private var mHeadRect: Rect
    /**
     * battery body
     */
    private var mBodyLeft: Int = 0
    private var mBodyTop: Int = 0
    private var mBodyRight: Int = 0
    private var mBodyBottom: Int = 0
    private var mBodyRect: Rect
    /**
     * electric
     */
    private var mElectricLeft: Int = 0
    private var mElectricTop: Int = 0
    private var mElectricRight: Int = 0
    private var mElectricBottom: Int = 0
    private var mElectricRect: Rect

    /**
     * With the 80 by 40 default, the head is (0, 10, 6, 30) because 80 / 12 truncates to 6, and
     * the body is (6, 0, 80, 40). The fill is inset by mHeadRight on its top, right and bottom.
     * Here it uses a fixed 0.9 per percent, not the body-relative scale used by request and reset.
     */
    constructor(context: Context) : super(context) {
        mPaintBattery.color = batteryColor
        mPaintBattery.strokeWidth = mStrokeWidth
        mPaintBattery.style = Paint.Style.STROKE
        mPaintBattery.isAntiAlias = true
        mPaintElectric.color = electricColor
        mPaintElectric.strokeWidth = mStrokeWidth
        mPaintElectric.isAntiAlias = true
        mPaintElectricText.color = electricTextColor
        mPaintElectricText.strokeWidth = mStrokeTextWidth
        mPaintElectricText.textSize = mTextSize
        mPaintElectricText.isAntiAlias = true
        mPaintElectricText.textAlign = Paint.Align.CENTER

        val tmpMeasureWidth = 80f
        val tmpMeasureHeight = 40f
        measureWidth = tmpMeasureWidth
        measureHeight = tmpMeasureHeight

        mHeadLeft = 0
        mHeadTop = (tmpMeasureHeight / 4).toInt()
        mHeadRight = (tmpMeasureWidth / 12).toInt()
        mHeadBottom = (tmpMeasureHeight - tmpMeasureHeight / 4).toInt()
        mHeadRect = Rect(mHeadLeft, mHeadTop, mHeadRight, mHeadBottom)

        mBodyLeft = mHeadRight
        mBodyTop = 0
        mBodyRight = tmpMeasureWidth.toInt()
        mBodyBottom = tmpMeasureHeight.toInt()
        mBodyRect = Rect(mBodyLeft, mBodyTop, mBodyRight, mBodyBottom)

        mElectricLeft = mBodyLeft + mHeadRight + ((100 - electric) * 0.9f).toInt()
        mElectricTop = mBodyTop + mHeadRight
        mElectricRight = mBodyRight - mHeadRight
        mElectricBottom = mBodyBottom - mHeadRight
        mElectricRect = Rect(mElectricLeft, mElectricTop, mElectricRight, mElectricBottom)
    }

    /**
     * Same defaults as the single-argument constructor; the attribute set is only passed on to
     * View and nothing in it is read here.
     */
    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        mPaintBattery.color = batteryColor
        mPaintBattery.strokeWidth = mStrokeWidth
        mPaintBattery.style = Paint.Style.STROKE
        mPaintBattery.isAntiAlias = true

        mPaintElectric.color = electricColor
        mPaintElectric.strokeWidth = mStrokeWidth
        mPaintElectric.isAntiAlias = true

        mPaintElectricText.color = electricTextColor
        mPaintElectricText.strokeWidth = mStrokeTextWidth
        mPaintElectricText.textSize = mTextSize
        mPaintElectricText.isAntiAlias = true
        mPaintElectricText.textAlign = Paint.Align.CENTER

        val tmpMeasureWidth = 80f
        val tmpMeasureHeight = 40f
        measureWidth = tmpMeasureWidth
        measureHeight = tmpMeasureHeight

        mHeadLeft = 0
        mHeadTop = (tmpMeasureHeight / 4).toInt()
        mHeadRight = (tmpMeasureWidth / 12).toInt()
        mHeadBottom = (tmpMeasureHeight - tmpMeasureHeight / 4).toInt()
        mHeadRect = Rect(mHeadLeft, mHeadTop, mHeadRight, mHeadBottom)

        mBodyLeft = mHeadRight
        mBodyTop = 0
        mBodyRight = tmpMeasureWidth.toInt()
        mBodyBottom = tmpMeasureHeight.toInt()
        mBodyRect = Rect(mBodyLeft, mBodyTop, mBodyRight, mBodyBottom)

        mElectricLeft = mBodyLeft + mHeadRight + ((100 - electric) * 0.9f).toInt()
        mElectricTop = mBodyTop + mHeadRight
        mElectricRight = mBodyRight - mHeadRight
        mElectricBottom = mBodyBottom - mHeadRight
        mElectricRect = Rect(mElectricLeft, mElectricTop, mElectricRight, mElectricBottom)
    }

    /**
     * Same defaults again; attr and def go to View only.
     */
    constructor(context: Context, attr: AttributeSet, def: Int) : super(context, attr, def) {
        mPaintBattery.color = batteryColor
        mPaintBattery.strokeWidth = mStrokeWidth
        mPaintBattery.style = Paint.Style.STROKE
        mPaintBattery.isAntiAlias = true
        mPaintElectric.color = electricColor
        mPaintElectric.strokeWidth = mStrokeWidth
        mPaintElectric.isAntiAlias = true
        mPaintElectricText.color = electricTextColor
        mPaintElectricText.strokeWidth = mStrokeTextWidth
        mPaintElectricText.textSize = mTextSize
        mPaintElectricText.isAntiAlias = true
        mPaintElectricText.textAlign = Paint.Align.CENTER

        val tmpMeasureWidth = 80f
        val tmpMeasureHeight = 40f
        measureWidth = tmpMeasureWidth
        measureHeight = tmpMeasureHeight

        mHeadLeft = 0
        mHeadTop = (tmpMeasureHeight / 4).toInt()
        mHeadRight = (tmpMeasureWidth / 12).toInt()
        mHeadBottom = (tmpMeasureHeight - tmpMeasureHeight / 4).toInt()
        mHeadRect = Rect(mHeadLeft, mHeadTop, mHeadRight, mHeadBottom)

        mBodyLeft = mHeadRight
        mBodyTop = 0
        mBodyRight = tmpMeasureWidth.toInt()
        mBodyBottom = tmpMeasureHeight.toInt()
        mBodyRect = Rect(mBodyLeft, mBodyTop, mBodyRight, mBodyBottom)

        mElectricLeft = mBodyLeft + mHeadRight + ((100 - electric) * 0.9f).toInt()
        mElectricTop = mBodyTop + mHeadRight
        mElectricRight = mBodyRight - mHeadRight
        mElectricBottom = mBodyBottom - mHeadRight
        mElectricRect = Rect(mElectricLeft, mElectricTop, mElectricRight, mElectricBottom)
    }

    /**
     * 应用生效
     */
    fun request() {
        // Reapplies colours and text size to the paints, recomputes the fill rectangle from the
        // current electric value, then redraws.
        mPaintBattery.color = batteryColor
        mPaintBattery.strokeWidth = mStrokeWidth
        mPaintBattery.style = Paint.Style.STROKE
        mPaintBattery.isAntiAlias = true

        mPaintElectric.color = electricColor
        mPaintElectric.strokeWidth = mStrokeWidth
        mPaintElectric.isAntiAlias = true

        mPaintElectricText.color = electricTextColor
        mPaintElectricText.strokeWidth = mStrokeTextWidth
        mPaintElectricText.textSize = mTextSize
        mPaintElectricText.isAntiAlias = true
        mPaintElectricText.textAlign = Paint.Align.CENTER

        // Only the left edge depends on electric; top, right and bottom are reused from the last
        // reset or constructor. After reset at 80 by 40, the span is 74 - 6 - 6 = 62, so electric
        // 10 gives a left edge of 6 + 6 + (0.9 × 62 → 55) = 67, and electric 100 gives 12.
        mElectricLeft = mBodyLeft + mHeadRight + ((100 - electric) / 100f * (mElectricRight - mBodyLeft - mHeadRight)).toInt()
        mElectricRect = Rect(mElectricLeft, mElectricTop, mElectricRight, mElectricBottom)

        // invalidate only schedules onDraw; no new measure or layout happens.
        invalidate()
    }

    /**
     * 重写测量大小
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measured size stays whatever View's default reports; the fields below only shape the
        // drawing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec)

        val widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec).toFloat()
        val heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec).toFloat()

        // AT_MOST and UNSPECIFIED keep the previous value, which starts at the 80 by 40 default.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            measureWidth = widthSpecSize
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {
            measureHeight = heightSpecSize
        }

        // The height is always derived from the width: an exact 200 by 60 becomes 200 by 100.
        if (measureWidth != measureHeight * 2) {
            measureHeight = measureWidth / 2
        }

        // All rectangles must be rebuilt from the new size before the next onDraw.
        reset()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Outlines are drawn first, then the fill, and the text last so it sits on top.
        canvas.drawRect(mHeadRect, mPaintBattery)
        canvas.drawRect(mBodyRect, mPaintBattery)
        canvas.drawRect(mElectricRect, mPaintElectric)
        // mHeadRight / 2 uses integer division. At width 80 this gives 3 + 40 - 1 = 42, close to
        // the body's centre at 43. The y value is the text baseline, one pixel above the fill's
        // bottom.
        canvas.drawText(electric.toInt().toString(), mHeadRight / 2 + mBodyRight / 2f - 1, mElectricBottom - 1f, mPaintElectricText)
    }

    private fun reset() {
        val tmpMeasureWidth = measureWidth
        val tmpMeasureHeight = measureHeight
        mHeadLeft = 0
        mHeadTop = (tmpMeasureHeight / 4).toInt()
        mHeadRight = (tmpMeasureWidth / 12).toInt()
        mHeadBottom = (tmpMeasureHeight - tmpMeasureHeight / 4).toInt()
        mHeadRect = Rect(mHeadLeft, mHeadTop, mHeadRight, mHeadBottom)

        mBodyLeft = mHeadRight
        mBodyTop = 0
        mBodyRight = tmpMeasureWidth.toInt()
        mBodyBottom = tmpMeasureHeight.toInt()
        mBodyRect = Rect(mBodyLeft, mBodyTop, mBodyRight, mBodyBottom)

        // The span is the body width minus an inset of mHeadRight on each side: 80 - 6 - 6 - 6 =
        // 62 at width 80, the same span request gets from mElectricRight - mBodyLeft - mHeadRight.
        mElectricLeft = mBodyLeft + mHeadRight + ((100 - electric) / 100f * (mBodyRight - mHeadRight - mBodyLeft - mHeadRight)).toInt()
        mElectricTop = mBodyTop + mHeadRight
        mElectricRight = mBodyRight - mHeadRight
        mElectricBottom = mBodyBottom - mHeadRight
        mElectricRect = Rect(mElectricLeft, mElectricTop, mElectricRight, mElectricBottom)
        // At height 40 the fill bottom is 34, so the number is sized to that height once request
        // copies it into the paint.
        mTextSize = mElectricBottom.toFloat()
    }
}
