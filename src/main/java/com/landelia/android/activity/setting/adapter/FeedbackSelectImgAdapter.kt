/*
 * Backs a grid of feedback image slots where each SelectFileModel's type picks how it is drawn.
 * Type 1 shows the stored image with a remove button, and type 0 shows an "add image" icon without
 * one. The screen owning the adapter fills the list through setData or addData and sets
 * feedbackSelectImgAdapterCallback. Taps on items are routed back through that callback, while
 * removals edit the list directly.
 */
package com.landelia.android.activity.setting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.activity.setting.model.SelectFileModel
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class FeedbackSelectImgAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list = ArrayList<SelectFileModel>()
    var feedbackSelectImgAdapterCallback: FeedbackSelectImgAdapterCallback? = null
    /**
     * Reports taps to the owner: onSelectImageCallback for a type 0 slot, onClickCallback with the
     * model for a type 1 image.
     */
    interface FeedbackSelectImgAdapterCallback {
        fun onSelectImageCallback()
        fun onClickCallback(model: SelectFileModel?)
    }

    /**
     * Replaces the whole list with a copy of the given items, so later changes to the caller's
     * list do not affect the adapter.
     */
    fun setData(list: List<SelectFileModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * An empty list is ignored, which skips a needless full refresh.
     */
    fun addData(list: List<SelectFileModel>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(layoutInflater.inflate(R.layout.item_feedback_select_img, null))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).apply {
            val model = list[position]

            if (model.type == 1) {
                Glide
                    .with(context)
                    .load(model.path)
                    .into(img)
                closeBt.visibility = View.VISIBLE
            }

            if (model.type == 0) {
                img.setImageResource(R.mipmap.select_img_icon)
                closeBt.visibility = View.GONE
            }

            // The position is the one captured at bind time. notifyDataSetChanged rebinds every
            // row, so the indices are recaptured after each removal. Example: in [A, B, add],
            // closing B removes index 1, leaving [A, add] rebound at positions 0 and 1.
            closeBt.setOnClickListener {
                list.removeAt(position)
                notifyDataSetChanged()
            }

            // Any type other than 0 or 1 gets no image change here and does nothing when clicked.
            this.itemView.setOnClickListener(object : NoMultipleClickListener() {
                override fun onNoMultipleClick(v: View?) {
                    if (model.type == 1) {
                        feedbackSelectImgAdapterCallback?.onClickCallback(model)
                    }
                    if (model.type == 0) {
                        feedbackSelectImgAdapterCallback?.onSelectImageCallback()
                    }
                }
            })

        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
        val closeBt: ImageView = itemView.findViewById(R.id.closeBt)
    }
}
