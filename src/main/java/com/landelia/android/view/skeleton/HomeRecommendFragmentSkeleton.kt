package com.landelia.android.view.skeleton

import android.content.Context
import com.landelia.android.R

/**
 * 首页推荐加载中的骨架屏
 */
class HomeRecommendFragmentSkeleton(context: Context?) : BaseSkeleton(context, R.layout.skeleton_home_recommend)
