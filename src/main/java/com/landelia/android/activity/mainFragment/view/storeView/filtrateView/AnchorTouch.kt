package com.landelia.android.activity.mainFragment.view.storeView.filtrateView

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View

/**
 * An outside touch dismisses a filter popup before the touched view gets its click. True for an
 * outside touch off the anchor: the popup then forgets its anchor, so the next tap on it opens the
 * popup again. A touch on the anchor keeps it, so show() closes instead of reopening.
 */
fun isOutsideTouchOffAnchor(event: MotionEvent, anchor: View?): Boolean {
    val at = IntArray(2)
    anchor?.getLocationOnScreen(at)
    val rect = Rect(at[0], at[1], at[0] + (anchor?.width ?: 0), at[1] + (anchor?.height ?: 0))
    return event.action == MotionEvent.ACTION_OUTSIDE && !rect.contains(event.rawX.toInt(), event.rawY.toInt())
}
