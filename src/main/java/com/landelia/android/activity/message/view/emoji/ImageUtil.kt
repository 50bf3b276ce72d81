package com.landelia.android.activity.message.view.emoji

/**
 * 聊天图片缩略图尺寸
 */
object ImageUtil {

    class ImageSize(val width: Int, val height: Int)

    /**
     * The size a picture of srcWidth x srcHeight is shown at in a chat row: the longer edge at most
     * maxEdge, the shorter edge at least minEdge where the longer one allows it, keeping the
     * picture's proportions otherwise. An unknown size gives a minEdge square.
     */
    @JvmStatic
    fun getThumbnailDisplaySize(srcWidth: Float, srcHeight: Float, maxEdge: Float, minEdge: Float): ImageSize {
        if (srcWidth <= 0f || srcHeight <= 0f) {
            return ImageSize(minEdge.toInt(), minEdge.toInt())
        }
        // Shrink so the longer edge fits.
        val shrink = Math.min(1f, maxEdge / Math.max(srcWidth, srcHeight))
        var width = srcWidth * shrink
        var height = srcHeight * shrink
        // Grow a thin picture so its shorter edge is readable, then cap both edges.
        val shortEdge = Math.min(width, height)
        if (shortEdge < minEdge) {
            val grow = minEdge / shortEdge
            width = Math.min(width * grow, maxEdge)
            height = Math.min(height * grow, maxEdge)
        }
        return ImageSize(width.toInt(), height.toInt())
    }
}
