package com.landelia.android.view.recyclerview.manager

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * 竖直方向的 GridLayoutManager，spanCount 为列数
 */
class GridManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount)
