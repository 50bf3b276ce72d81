package com.landelia.android.view.recyclerview.manager

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * 竖直方向的 LinearLayoutManager
 */
class LinearManager(context: Context?) : LinearLayoutManager(context)
