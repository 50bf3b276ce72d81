/*
 * Supplies ViewPager pages for a list of preview files. setData replaces the list and notifies the
 * pager, which then asks instantiateItem for each visible position. Each page is a freshly
 * inflated zoom layout whose pinch-zoom view is filled by Glide from the model's path. A rotating
 * spinner view on the page stays visible until Glide reports success or failure. The page view
 * itself is returned as the page key, so isViewFromObject and destroyItem work on that same view
 * object.
 */
package com.landelia.android.activity.preview.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.landelia.android.R
import com.landelia.android.activity.preview.model.PreviewFileModel
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

class PreviewViewPagerAdapter(val context: Context) : PagerAdapter() {
    val list = ArrayList<PreviewFileModel>()
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Loaded once and started on the spinner of every page this adapter builds.
     */
    val animation = AnimationUtils.loadAnimation(context, R.anim.rotate)

    /**
     * Copies the given items rather than keeping the caller's list, so later changes to listTemp
     * do not reach the pager until setData is called again.
     */
    fun setData(listTemp: ArrayList<PreviewFileModel>) {
        list.clear()
        list.addAll(listTemp)
        notifyDataSetChanged()
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(any as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fileModel = list[position]
        var contentView: View? = null
        // Types 0 and 1 both build the same zoomable image page; no other type adds a view to the
        // container.
        when (fileModel.type) {
            0 -> {
                contentView = returnImageView(fileModel)
                container.addView(contentView)
            }
            1 -> {
                contentView = returnImageView(fileModel)
                container.addView(contentView)
            }
        }
        return contentView!!
    }

    private fun returnImageView(fileModel: PreviewFileModel): View {
        // Inflated without a parent; instantiateItem adds it to the pager container afterwards.
        val contentView = layoutInflater.inflate(R.layout.zoom_image_layout, null)
        val imageView: ImageViewTouch = contentView.findViewById(R.id.zoom_image_view)
        val ivMain: ImageView = contentView.findViewById(R.id.iv_main)
        ivMain.startAnimation(animation)
        ivMain.visibility = View.VISIBLE
        imageView.doubleTapEnabled = false
        imageView.displayType = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN
        val requestOptions = RequestOptions()
            .priority(Priority.HIGH)
            .centerInside()
        Glide.with(context).load(fileModel.path)
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Both outcomes stop and hide the spinner; returning false lets Glide still
                    // set the drawable or error on the target itself.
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
        return contentView
    }
}
