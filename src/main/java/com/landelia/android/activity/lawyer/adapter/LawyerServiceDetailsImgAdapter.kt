/*
 * Shows a list of image paths as rounded thumbnails loaded from the file server. A tap opens a
 * preview of the whole list starting at the tapped image. Paths arrive through setData or addData
 * and are joined with the server base address when each row is bound. A private helper holds a
 * separate Glide loader that fetches a bitmap, scales it to the screen width less a margin, caps
 * its height, and sizes the image view to match before showing it.
 */
package com.landelia.android.activity.lawyer.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.landelia.android.R
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LogUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import java.util.ArrayList

class LawyerServiceDetailsImgAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var layoutInflater = LayoutInflater.from(context)

    /**
     * Relative paths, not full URLs; the base address from HttpMethodManger.getFileUrl() and a
     * slash are put in front at bind time.
     */
    var list: ArrayList<String> = arrayListOf()

    fun setData(list: List<String>){
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<String>){
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_lawyer_service_details_img, null);
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val path = list.get(position)
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl()+"/"+path, myViewHolder.imageView)

        myViewHolder.itemView.setOnClickListener {
            // Passes the whole list with the bound position, so the preview can page across all
            // images from the tapped one.
            PreviewMainActivity.StartForAllImage(context, position, list)
        }

    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: QMUIRadiusImageView = itemView.findViewById(R.id.img)
    }

    /**
     * Loads the bitmap itself instead of through GlideLoadUtils, so that the view's size can be
     * set from the bitmap's real dimensions once it arrives.
     */
    private fun loadImage(context: Context, path: String, imageView: QMUIRadiusImageView) {
        // Height limit in pixels, converted from 1500 dp.
        val maxHeight = QMUIDisplayHelper.dpToPx(1500);
        Glide.with(context)
            .asBitmap()
            .load(path)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    /* 这里是成功加载图片以后的处理 */
                    // 1.设置图片显示的尺寸, RelativeLayout.LayoutParams类型的
                    val screenWidth = (QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(
                        32
                    ))
                    val w1 = resource.width
                    val h1 = resource.height
                    LogUtils.e("he2,wh2", "$w1,$h1")
                    // The scale makes the bitmap as wide as the available width, which is the
                    // screen width less 32 dp. For example, 984 px available and a bitmap 492 px
                    // wide give 2.0, so 492x800 becomes 984x1600 before the cap. Float division
                    // keeps fractional scales.
                    val widthScale = screenWidth / w1.toFloat()

                    val newWidth = (w1 * widthScale).toInt()
                    var newHeight = (h1 * widthScale).toInt()

                    // Only the height is capped and the width stays at full width, so a very tall
                    // image gets a box shorter than its proportions. The bitmap's own height is
                    // also set to the capped value through Bitmap.setHeight.
                    if (newHeight > maxHeight) {
                        newHeight = maxHeight;
                        resource.setHeight(newHeight)
                    }

                    // The cast needs the image view's parent to be a RelativeLayout; with any
                    // other parent it throws ClassCastException.
                    val relativeLayoutParams: RelativeLayout.LayoutParams =
                        imageView.getLayoutParams() as RelativeLayout.LayoutParams
                    // Leaves a 16 dp gap below each image.
                    relativeLayoutParams.setMargins(0, 0, 0, QMUIDisplayHelper.dpToPx(16))



                    relativeLayoutParams.width = newWidth
                    relativeLayoutParams.height = newHeight
                    imageView.setLayoutParams(relativeLayoutParams)
                    // 2.将Bitmap类型的resource设置到ImageView上
                    imageView.setImageBitmap(resource)
                }

                // Nothing to release here, because the bitmap went straight to the view and this
                // target keeps no reference to it.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

}
