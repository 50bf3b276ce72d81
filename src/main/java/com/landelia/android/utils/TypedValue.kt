/*
 * Converts a number from sp or dp to pixels with the system display metrics, truncating toward
 * zero.
 */
package com.landelia.android.utils

import android.content.res.Resources
import android.util.TypedValue

/**
 * 用来动态设置view的尺寸
 */

val Number.sp: Int get() =

    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        this.toFloat(),
        Resources.getSystem().displayMetrics).toInt()

/**
 * At density 2.75, 10.dp is 27.5, returned as 27.
 */
val Number.dp: Int get() =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics).toInt()
