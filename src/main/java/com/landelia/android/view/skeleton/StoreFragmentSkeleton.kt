package com.landelia.android.view.skeleton

import android.content.Context
import com.landelia.android.R

/**
 * 商城首页加载中的骨架屏
 */
class StoreFragmentSkeleton(context: Context?) : BaseSkeleton(context, R.layout.skeleton_store_fragment)
