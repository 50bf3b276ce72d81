package com.landelia.android.view.nested

/**
 * 嵌套竖滑 父容器
 */
interface NestedParent {


    /**
     * 实现 View 的 canScrollVertical方法
     */
     fun canScrollVertically(direction: Int): Boolean


    /**
     * 启用或禁用 ViewPager 的左右滑动
     */

    fun enablePager(enablePage:Boolean)

    /**
     * 放行 fling事件 成惯性滑动
     */
    fun fling()

    /**
     * Same signature as View.scrollBy, so a View subclass can meet it directly.
     */
    fun scrollBy(x: Int,y:Int)
}
