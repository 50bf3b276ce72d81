package com.landelia.android.base

/**
 * RecyclerView 的父 Fragment 的通用接口
 */
interface BaseFragmentOfRecyclerviewCallback {

    /**
     * 获取 RecyclerView 是否滑动到顶部
     */
    fun getRecyclerviewIsTop(top: Boolean)
}
