/*
 * Draws a table cell: an AppCompatTextView with a fixed text style and padding that, after normal
 * text drawing, paints a straight line along each edge whose border flag is set. setBorder chooses
 * the edges and setColor the line colour. Both call invalidate so the next draw reflects the
 * change, and a new cell draws no lines until setBorder is called.
 */
package com.landelia.android.activity.order.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class TableTextView : AppCompatTextView {
    /**
     * A single paint serves all four edges; it is 1 dp wide and gray5 by default.
     */
    private var mPaint: Paint = Paint()
    private var mBorderLeft = false
    private var mBorderTop = false
    private var mBorderRight = false
    private var mBorderBottom = false

    /**
     * Every constructor repeats the same setup: gray5 1 dp stroke, vertically centred text, 14 sp
     * text size and 8 dp padding on each side.
     */
    constructor(context: Context) : super(context) {
        mPaint.color = ContextCompat.getColor(context, R.color.gray5)
        mPaint.strokeWidth = QMUIDisplayHelper.dpToPx(1).toFloat()
        gravity = Gravity.CENTER_VERTICAL
        textSize = 14f
        setPadding(
            QMUIDisplayHelper.dpToPx(8),
            QMUIDisplayHelper.dpToPx(8),
            QMUIDisplayHelper.dpToPx(8),
            QMUIDisplayHelper.dpToPx(8))
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mPaint.color = ContextCompat.getColor(context, R.color.gray5)
        mPaint.strokeWidth = QMUIDisplayHelper.dpToPx(1).toFloat()
        gravity = Gravity.CENTER_VERTICAL
        textSize = 14f
        setPadding(
            QMUIDisplayHelper.dpToPx(8),
            QMUIDisplayHelper.dpToPx(8),
            QMUIDisplayHelper.dpToPx(8),
            QMUIDisplayHelper.dpToPx(8))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mPaint.color = ContextCompat.getColor(context, R.color.gray5)
        mPaint.strokeWidth = QMUIDisplayHelper.dpToPx(1).toFloat()
        gravity = Gravity.CENTER_VERTICAL
        textSize = 14f
        setPadding(
            QMUIDisplayHelper.dpToPx(8),
            QMUIDisplayHelper.dpToPx(8),
            QMUIDisplayHelper.dpToPx(8),
            QMUIDisplayHelper.dpToPx(8))
    }

    /**
     * Takes a colour resource id and resolves it through ContextCompat, so a raw ARGB value passed
     * here would fail to resolve.
     */
    fun setColor(color: Int) {
        mPaint.color = ContextCompat.getColor(context, color)
        invalidate()
    }

    fun setBorder(left: Boolean, top: Boolean, right: Boolean, bottom: Boolean) {
        mBorderLeft = left
        mBorderTop = top
        mBorderRight = right
        mBorderBottom = bottom
        invalidate()
    }

    /**
     * Lines are drawn after super.onDraw so they sit over the text and background. Each line is
     * centred on its edge coordinate, so on a screen where 1 dp is 3 px, a line at x = width puts
     * about 1.5 px outside the view.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (mBorderLeft) {
            if (canvas != null) {
                canvas.drawLine(0f, 0f, 0f, height.toFloat(), mPaint)
            }
        }

        if (mBorderTop) {
            if (canvas != null) {
                canvas.drawLine(0f, 0f, width.toFloat(), 0f, mPaint)
            }
        }

        if (mBorderRight) {
            if (canvas != null) {
                canvas.drawLine(width.toFloat(), 0f, width.toFloat(), height.toFloat(), mPaint)
            }
        }

        if (mBorderBottom) {
            if (canvas != null) {
                canvas.drawLine(0f, height.toFloat(), width.toFloat(), height.toFloat(), mPaint)
            }
        }
    }
}
