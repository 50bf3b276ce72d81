/*
 * Shows one preview image in a fragment, using the same zoom layout as the pager adapter.
 * onCreateView only inflates the layout. initView then starts a rotating spinner, configures the
 * pinch-zoom view and asks Glide to load the model's path into it. The Glide listener stops and
 * hides the spinner once the load succeeds or fails. model must be assigned before initView runs,
 * since the path is read there.
 */
package com.landelia.android.activity.preview.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.landelia.android.R
import com.landelia.android.activity.preview.model.PreviewFileModel
import com.landelia.android.base.BaseFragment
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

class PreviewImageFragment : BaseFragment() {
    var model: PreviewFileModel? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passing null as root means the layout's own root layout params are not applied here; the
        // result is also stored in view, which initView reads.
        view = layoutInflater.inflate(R.layout.zoom_image_layout, null)
        return view
    }

    override fun initData() {
    }

    override fun initClick() {
    }

    override fun initView() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.rotate)
        val imageView: ImageViewTouch = view.findViewById(R.id.zoom_image_view)
        val ivMain: ImageView = view.findViewById(R.id.iv_main)
        ivMain.startAnimation(animation)
        ivMain.visibility = View.VISIBLE
        imageView.doubleTapEnabled = false
        imageView.displayType = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN
        val requestOptions = RequestOptions()
            .priority(Priority.HIGH)
            .centerInside()
        // If model is null, toString() on the null path yields the text "null", which is what
        // Glide is then asked to load.
        val path = model?.path.toString()
        Glide.with(context).load(path)
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false from either callback leaves Glide to set the drawable or
                    // error on the target as usual.
                    ivMain.clearAnimation()
                    ivMain.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    ivMain.clearAnimation()
                    ivMain.visibility = View.GONE
                    return false
                }
            })
            .into(imageView)
    }

}
