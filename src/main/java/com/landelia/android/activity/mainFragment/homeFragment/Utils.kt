/*
 * Detaches a view from whatever ViewGroup holds it, so that the same view can be added under
 * another list item.
 */
package com.landelia.android.activity.mainFragment.homeFragment

import android.view.View
import android.view.ViewGroup

/**
 * 播放器在列表的item之间移动时使用
 */
object Utils {

    /**
     * 将View从它的父控件中移除, 没有父控件时不做处理
     */
    fun removeViewFormParent(v: View?) {
        val parent = v?.parent
        // A parent that is not a ViewGroup, including a null parent, is left alone. Only a
        // ViewGroup can remove a child.
        if (parent is ViewGroup) {
            parent.removeView(v)
        }
    }
}
