/*
 * Fills a six-slot image grid for one store evaluation, branching on whether the model has exactly
 * five, exactly six or more than six images. getContentView inflates the layout and keeps it in
 * view, and initView looks up the image and label views in it, so initView depends on
 * getContentView having run first. setData first calls the base binding, then loads thumbnails and
 * sets visibility, and finally attaches per-image click handlers.
 */
package com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView

import android.view.View
import android.widget.TextView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class StoreEvaluateView6Holder(itemView: View) : StoreEvaluateViewBaseHolder(itemView) {

    /**
     * Root of the inflated style-6 layout, set by getContentView and read by initView; stays null
     * until getContentView runs.
     */
    var view: View? = null
    /**
     * Grid slots filled in list order, so img1 shows imageList[0] and img6 shows imageList[5].
     */
    var img1: QMUIRadiusImageView? = null
    var img2: QMUIRadiusImageView? = null
    var img3: QMUIRadiusImageView? = null
    var img4: QMUIRadiusImageView? = null
    var img5: QMUIRadiusImageView? = null
    var img6: QMUIRadiusImageView? = null
    /**
     * The overlay image and count label are shown only when the list has more than six entries.
     */
    var moreImage: QMUIRadiusImageView? = null
    var moreCountText: TextView? = null

    override fun getContentView(): View? {
        // Inflated without a parent, so the layout is built standalone and the holder keeps the
        // reference itself.
        view = layoutInflater.inflate(R.layout.item_store_evaluate_item_style6, null)
        return view
    }

    override fun initView() {
        // Each lookup is a safe call, so every field stays null if view is still null at this
        // point.
        img1 = view?.findViewById(R.id.img1)
        img2 = view?.findViewById(R.id.img2)
        img3 = view?.findViewById(R.id.img3)
        img4 = view?.findViewById(R.id.img4)
        img5 = view?.findViewById(R.id.img5)
        img6 = view?.findViewById(R.id.img6)
        moreImage = view?.findViewById(R.id.moreImage)
        moreCountText = view?.findViewById(R.id.moreCountText)
    }

    override fun setData(model: StoreEvaluateItemModel) {
        super.setData(model)
        // Each URL is HttpMethodManger.fileUrl, a slash, and the list entry, so an entry "a.jpg"
        // becomes fileUrl/a.jpg.
        if (model.imageList.size == 5) {
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[0]}",
                img1
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[1]}",
                img2
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[2]}",
                img3
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[3]}",
                img4
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[4]}",
                img5
            )
            // The sixth slot is hidden here, and the six-image and more-than-six branches make it
            // visible again when the same holder is bound to a longer list.
            img6?.visibility = View.GONE
            moreImage?.visibility = View.GONE
            moreCountText?.visibility = View.GONE
        }
        // The three size checks are mutually exclusive, so at most one branch loads images on a
        // given bind.
        if (model.imageList.size == 6) {
            img6?.visibility = View.VISIBLE
            moreImage?.visibility = View.GONE
            moreCountText?.visibility = View.GONE
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[0]}",
                img1
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[1]}",
                img2
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[2]}",
                img3
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[3]}",
                img4
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[4]}",
                img5
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[5]}",
                img6
            )
        }
        // Only the first six entries are loaded; any further images are represented by the overlay
        // and the count label.
        if (model.imageList.size > 6) {
            img6?.visibility = View.VISIBLE
            moreImage?.visibility = View.VISIBLE
            moreCountText?.visibility = View.VISIBLE
            // The label shows the full list size, not the number hidden, so a nine-image list
            // loads indices 0 to 5 and displays 9.
            moreCountText?.text = "共${model.imageList.size}张"
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[0]}",
                img1
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[1]}",
                img2
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[2]}",
                img3
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[3]}",
                img4
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[4]}",
                img5
            )
            GlideLoadUtils.loadImage(
                "${HttpMethodManger.fileUrl}/${model.imageList[5]}",
                img6
            )
        }
        // Listeners are attached on every bind and replace any set by an earlier bind, so each
        // slot refers to the current model.
        initClick(model)
    }

    /**
     * Each slot forwards the image entry at its own index, together with the whole model, to
     * resourceItemClick from the base holder.
     */
    private fun initClick(model: StoreEvaluateItemModel) {
        img1?.setOnClickListener {
            resourceItemClick(model.imageList[0], model)
        }
        img2?.setOnClickListener {
            resourceItemClick(model.imageList[1], model)
        }
        img3?.setOnClickListener {
            resourceItemClick(model.imageList[2], model)
        }
        img4?.setOnClickListener {
            resourceItemClick(model.imageList[3], model)
        }
        img5?.setOnClickListener {
            resourceItemClick(model.imageList[4], model)
        }
        img6?.setOnClickListener {
            resourceItemClick(model.imageList[5], model)
        }
    }
}
