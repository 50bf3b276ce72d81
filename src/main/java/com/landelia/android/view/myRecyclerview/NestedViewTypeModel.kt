package com.landelia.android.view.myRecyclerview

import android.view.View

/**
 * NestedRecyclerAdapter 的一行：type 1 为头部，0 为底部标签页
 */
class NestedViewTypeModel {
    var type: Int = 0
    var view: View? = null
}
