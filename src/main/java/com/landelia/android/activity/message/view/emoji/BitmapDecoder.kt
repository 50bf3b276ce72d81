package com.landelia.android.activity.message.view.emoji

import android.graphics.BitmapFactory
import java.io.File

/**
 * 图片解码
 */
object BitmapDecoder {

    /**
     * Reads only the size of an image file, without decoding its pixels.
     * Gives [width, height], or null when the file is missing or is not an image.
     */
    @JvmStatic
    fun decodeBound(file: File): IntArray? {
        if (!file.isFile) return null
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        return intArrayOf(options.outWidth, options.outHeight)
    }
}
