package com.landelia.android.view.skeleton

import android.content.Context
import com.landelia.android.R

/**
 * 商城二级分类加载中的骨架屏
 */
class StoreSecondLevelSkeleton(context: Context?) : BaseSkeleton(context, R.layout.skeleton_store_second_level)
