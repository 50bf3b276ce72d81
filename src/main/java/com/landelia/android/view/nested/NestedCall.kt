package com.landelia.android.view.nested

/**
 * 子RecyclerView 实现此接口可以注册自己 嵌套滑动
 */
interface NestedCall {
    /**
     * Returns the child the parent drives during nested vertical scrolling.
     */
    fun nested():NestedChild
}
