/*
 * A vertical LinearLayout that carries a viewHeight value for other code to read and change. It
 * does not apply this value to its own size.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.qmuiteam.qmui.util.QMUIDisplayHelper

/**
 * 嵌套列表底部的tab区域(NestedRecyclerAdapter 的最后一行)
 * viewHeight 是这一行在列表中占用的高度, 默认一屏高
 */
class BottomTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Read once at construction from QMUIDisplayHelper.getScreenHeight. Assigning it later does
     * not resize or relayout the view.
     */
    var viewHeight: Int = QMUIDisplayHelper.getScreenHeight(context)

    init {
        // This runs after the superclass has parsed attrs, so it overrides any orientation given
        // in XML.
        orientation = VERTICAL
    }
}
