/*
 * Draws a speech-bubble shape: a rounded rectangle with a small upward-pointing triangle above its
 * top edge, both filled with one fixed color. onDraw sizes the triangle from the view's measured
 * size, lowers the rectangle by that height and puts the triangle in the gap above it.
 */
package com.landelia.android.view.popupwindow

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.max

class PopupDownDrawable : View {
    private val mPaint = Paint()
    private val mPath = Path()

    private val mColor: Int = -430352039

    private var mTriangleDiff = 10f

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    )

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // One twentieth of the larger side: a 400x200 view gives 20, so the rectangle spans y from
        // 20 to 200.
        mTriangleDiff = max(this.measuredWidth, this.measuredHeight) / 20f
        mPaint.setAntiAlias(true)
        mPaint.setColor(mColor)
        canvas.drawRoundRect(
            RectF(
                0f, mTriangleDiff,
                this.measuredWidth.toFloat(), this.measuredHeight.toFloat()
            ), 25f, 25f, mPaint
        )

        mPaint.setAntiAlias(true)
        mPaint.setColor(mColor)
        mPath.reset()
        // The triangle's base starts at 70% of the width; for a view 400 wide with a height of 20,
        // the points are (280,20), (300,0) and (320,20).
        mPath.moveTo(this.measuredWidth / 5f * 3.5f, mTriangleDiff)
        mPath.lineTo(this.measuredWidth / 5f * 3.5f + mTriangleDiff, 0f)
        mPath.lineTo(this.measuredWidth / 5f * 3.5f + 2 * mTriangleDiff, mTriangleDiff)
        mPath.close()
        canvas.drawPath(mPath, mPaint)
    }
}
