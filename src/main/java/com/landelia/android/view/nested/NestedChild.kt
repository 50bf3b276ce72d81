/*
 * Lets a parent attach itself, stop the inner list, check whether it is being touched, and pass it
 * a fling velocity.
 */
package com.landelia.android.view.nested

/**
 * 这里对应的是内部嵌套的RecycleView
 */
interface NestedChild {
    fun setParent(nestedParent: NestedParent?)
    /**
     * 停止滑动
     */
    fun stop()
    fun touching():Boolean
    /**
     * 进入惯性滑动
     */
    fun fling(velocityY:Float)
}
