/*
 * Shows a display-only list of server-hosted images. Each item's string form is used as a path
 * under HttpMethodManger.getFileUrl(). Every image is drawn as a square of mImageSize with its
 * delete icon hidden. setData replaces the contents and addData appends, and both send range
 * notifications instead of a full refresh.
 */
package com.landelia.android.activity.order.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger

class OrderAfterDetailImageAdapter(private val mContext: Context, private val mImageSize: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Items can be of any type, because only toString() is used, as a path relative to the file
     * URL.
     */
    private var mList = ArrayList<Any>()

    fun setData(list: List<Any>) {
        val lastSize = mList.size
        mList.clear()
        // Removal is announced while the list is empty and insertion after it is refilled, so each
        // notification matches the list size at that moment. For example, 3 old and 5 new items
        // give remove(0, 3) then insert(0, 5).
        notifyItemRangeRemoved(0, lastSize)
        mList.addAll(list)
        notifyItemRangeInserted(0, mList.size)
    }

    fun addData(list: List<Any>) {
        val lastSize = mList.size
        mList.addAll(list)
        // New items start at the old size. For example, 4 existing plus 2 added notifies insert(4,
        // 2).
        notifyItemRangeInserted(lastSize, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_order_after_service_image, null)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val ivImage = holder.itemView.findViewById<ImageView>(R.id.iv_image)
        val ivDel = holder.itemView.findViewById<ImageView>(R.id.iv_del)

        // Width and height are both set to mImageSize, so each cell is a square.
        val layoutParams = holder.itemView.findViewById<ImageView>(R.id.iv_image).layoutParams
        layoutParams.width = mImageSize
        layoutParams.height = mImageSize
        ivImage.layoutParams = layoutParams

        val model = mList[position].toString()
        // An item "a/b.jpg" loads getFileUrl() + "/a/b.jpg", centre-cropped to fill the square.
        Glide.with(ivImage).load(HttpMethodManger.getFileUrl() + "/" + model).centerCrop().into(ivImage)

        ivDel.bringToFront()
        // INVISIBLE hides the delete icon but keeps its layout space.
        ivDel.visibility = View.INVISIBLE
    }
}
