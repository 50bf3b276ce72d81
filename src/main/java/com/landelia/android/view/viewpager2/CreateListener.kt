package com.landelia.android.view.viewpager2

import androidx.fragment.app.Fragment

/**
 * 为 ViewPager2 的第 position 页创建 Fragment
 */
interface CreateListener {
    fun onCreate(position: Int): Fragment
}
