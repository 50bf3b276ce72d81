package com.landelia.android.view.skeleton

import android.content.Context
import com.landelia.android.R

/**
 * 项目详情加载中的骨架屏
 */
class StoreDetailsSkeleton(context: Context?) : BaseSkeleton(context, R.layout.skeleton_store_details)
