/*
 * Sizes a video view to the video's aspect ratio. A TextureView is centred inside this
 * FrameLayout, and a cover ImageView is stacked above it at full size. Callers draw into
 * textureView(), set an image on cover(), and report the video size through onSizeChanged, which
 * stores the size and requests a layout so onMeasure can refit the TextureView.
 */
package com.landelia.android.player.render

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * 视频画面：TextureView 按视频比例居中显示，上面盖一层封面图
 */
class CJRender @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val mTextureView = TextureView(context)
    private val mCover = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    /**
     * Both values stay zero until onSizeChanged supplies a size; until then onMeasure leaves the
     * TextureView filling the whole frame.
     */
    private var mVideoWidth = 0
    private var mVideoHeight = 0

    init {
        addView(mTextureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(mCover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun textureView(): TextureView = mTextureView

    fun cover(): ImageView = mCover

    /**
     * 视频尺寸变化时调整画面大小，保持比例完整显示
     */
    fun onSizeChanged(width: Int, height: Int) {
        mVideoWidth = width
        mVideoHeight = height
        requestLayout()
    }

    /**
     * super.onMeasure makes both children fill the frame, then only the TextureView is measured
     * again at an exact fitted size, which Gravity.CENTER centres. Example: a 1080x600 frame and a
     * 1080x1920 video first give h = 1920, which is too tall, so h = 600 and w = 600*1080/1920 =
     * 337.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || measuredWidth == 0 || measuredHeight == 0) {
            return
        }
        var w = measuredWidth
        var h = w * mVideoHeight / mVideoWidth
        if (h > measuredHeight) {
            h = measuredHeight
            w = h * mVideoWidth / mVideoHeight
        }
        mTextureView.measure(
            MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
        )
    }
}
