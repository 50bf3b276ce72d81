/*
 * Extends ByRecyclerView with a record of the vertical speed of the last fling that started, so
 * that another list can take over that speed. fling sets velocityY, and both stopFling and the
 * start of a drag clear it.
 */
package com.landelia.android.view.recyclerview.stickyrv

import android.content.Context
import android.util.AttributeSet
import me.jingbin.library.ByRecyclerView

/**
 * ParentRecyclerView 与 ChildRecyclerView 的基类：记录最近一次惯性滑动的竖直速度，
 * 用于在父子列表之间传递惯性
 */
open class BaseRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ByRecyclerView(context, attrs, defStyleAttr) {

    /**
     * 最近一次 fling 的竖直速度，手指按下或停止时清零
     */
    var velocityY = 0

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        val fling = super.fling(velocityX, velocityY)
        // A fling the superclass does not start stores 0, so a later handover never reuses an old
        // speed.
        this.velocityY = if (fling) velocityY else 0
        return fling
    }

    /**
     * 停止惯性滑动
     */
    fun stopFling() {
        stopScroll()
        velocityY = 0
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        // A drag abandons any fling in progress, so its stored speed is dropped.
        if (state == SCROLL_STATE_DRAGGING) {
            velocityY = 0
        }
    }
}
