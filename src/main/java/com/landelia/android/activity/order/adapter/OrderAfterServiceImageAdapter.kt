/*
 * Holds the grid of media picked for an after-service request. Each SelectFileModel.type picks how
 * a cell behaves: 0 is the add tile, 1 is an image and 2 is a video. initSelectItem puts the add
 * tile in place, and tapping it fires OrderAfterServiceImageAdapterCallback.onSelectImageCallback
 * so the host can open a picker. The picker's LocalMedia results come back through addData. Every
 * cell except the add tile shows a close button that removes that entry. Each change triggers
 * notifyDataSetChanged.
 */
package com.landelia.android.activity.order.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.activity.setting.model.SelectFileModel
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.qmuiteam.qmui.widget.QMUILoadingView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class OrderAfterServiceImageAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Called only when the add tile (type 0) is tapped; left null, the tap does nothing.
     */
    var orderAfterServiceImageAdapterCallback:OrderAfterServiceImageAdapterCallback?=null
    var layoutInflater: LayoutInflater? = null
    var list = ArrayList<SelectFileModel>()

    init {
        layoutInflater = LayoutInflater.from(context)
    }

    /**
     * Appends the add tile. Call this before addData, because videos are inserted at index 1 and
     * add(1, …) throws on an empty list.
     */
    fun initSelectItem(){
        val model = SelectFileModel()
        model.type = 0
        list.add(model)
        notifyDataSetChanged()
    }

    /**
     * Replaces everything, including any add tile, so the caller's list must contain one if it is
     * still wanted.
     */
    fun setData(list: List<SelectFileModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(result: List<LocalMedia>) {
        for (media in result) {
            val model = SelectFileModel()
            // Each new video goes to index 1, right after whatever is at index 0 (the add tile
            // when initSelectItem ran first). The newest video therefore comes first among videos.
            if (PictureMimeType.isHasVideo(media.mimeType)) {
                model.type = 2
                model.path = media.path
                list.add(1, model)
            }

            if (PictureMimeType.isHasImage(media.mimeType)) {
                model.type = 1
                // Prefers the compressed file when one exists; otherwise uses the original path.
                if (!TextUtils.isEmpty(media.compressPath)) {
                    model.path = media.compressPath
                } else {
                    model.path = media.originalPath
                }
                // Images are appended at the end, after all videos.
                list.add(model)

            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate: View = layoutInflater!!.inflate(R.layout.item_order_select_image_and_video_for_tk, null)
        return MyViewHolder(inflate)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val model = list[position]
        when (model.type) {
            // The add tile shows a fixed icon and hides both the close button and the loading
            // overlay.
            0 -> {
                myViewHolder.img.setImageResource(R.mipmap.select_img_icon)
                myViewHolder.closeBt.visibility = View.GONE
                myViewHolder.loadingBg.visibility = View.GONE
            }
            1 -> {
                Glide.with(context)
                        .load(model.path)
                        .into(myViewHolder.img)
                myViewHolder.closeBt.visibility = View.VISIBLE
            }
            2 -> {
                Glide.with(context)
                        .load(model.path)
                        .into(myViewHolder.img)
                myViewHolder.closeBt.visibility = View.VISIBLE
            }
        }

        // Removes the entry at the position captured when this cell was bound. The full refresh
        // then rebinds every cell, so each listener gets its current position again.
        myViewHolder.closeBt.setOnClickListener {
            list.removeAt(position)
            notifyDataSetChanged()
        }


        myViewHolder.itemView.setOnClickListener {
            // Taps on image or video cells are ignored; only the add tile reaches the callback.
            if (model.type == 0) {
                if (orderAfterServiceImageAdapterCallback!=null){
                    orderAfterServiceImageAdapterCallback!!.onSelectImageCallback()
                }
            }
        }

    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
        val closeBt: ImageView = itemView.findViewById(R.id.closeBt)
        val loadingBg: RelativeLayout = itemView.findViewById(R.id.loadingBg)
        val qMUILoadingView: QMUILoadingView = itemView.findViewById(R.id.qMUILoadingView)
        val uploadStateText: TextView = itemView.findViewById(R.id.uploadStateText)

        init {
            // mutate() gives this view its own drawable state, so the alpha of 120 (out of 255)
            // does not change other views that share the same background resource.
            loadingBg.background.mutate().alpha = 120
        }
    }

    interface OrderAfterServiceImageAdapterCallback{
        fun onSelectImageCallback()
    }
}
