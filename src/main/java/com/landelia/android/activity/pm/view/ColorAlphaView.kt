/*
 * Draws a full-width bar as tall as the status bar plus 45 dp, with a white background that grows
 * more opaque as the caller reports scroll movement through set. onMeasure and onAttachedToWindow
 * both take the height from measureH. set keeps a running scroll total in mDistance and maps it
 * against mCount to an alpha value.
 */
package com.landelia.android.activity.pm.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

//透明度view
class ColorAlphaView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attr: AttributeSet) : super(context, attr)
    constructor(context: Context, attr: AttributeSet, defStyleAttr: Int) : super(
        context,
        attr,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The super call runs first so children are measured, and the result is then replaced; the
        // height spec from the parent is ignored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measureW(widthMeasureSpec)
        val h = measureH()
        setMeasuredDimension(w, h)
    }

    override fun onAttachedToWindow() {
        // The fixed height is also written into the layout params so the parent lays the view out
        // at that size; this needs layoutParams to be set before attach.
        super.onAttachedToWindow()
        val params = layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = measureH()
        layoutParams = params
    }

    private fun measureW(measureSpec: Int): Int {
        return MeasureSpec.getSize(measureSpec)
    }

    private fun measureH(): Int {
        return QMUIStatusBarHelper.getStatusbarHeight(context) + QMUIDisplayHelper.dpToPx(45)
    }

    private var mCount = 0
    private var mDistance = 0
    /**
     * dy is a delta added to a running total, so every scroll step must be passed in order; a
     * total of zero or less gives a fully transparent background.
     */
    fun set(dy: Int) {
        if (mCount == 0) mCount =
            QMUIStatusBarHelper.getStatusbarHeight(context) + QMUIDisplayHelper.dpToPx(185)
        mDistance += dy
        if (mDistance > 0) {
            // Example: with mCount at 600 px and a total of 300, alpha is 300/600*255*0.8 = 102;
            // it is capped at 255 once the total reaches 750.
            var a = mDistance.toFloat() / mCount * 255f * 0.8f
            if (a > 255) a = 255f
            setBackgroundColor(Color.argb(a.toInt(), 255, 255, 255))
        } else {
            setBackgroundColor(Color.argb(0, 255, 255, 255))
        }
    }

}
