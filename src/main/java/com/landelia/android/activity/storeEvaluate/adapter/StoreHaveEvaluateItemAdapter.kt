/*
 * Shows a list of item comments in a RecyclerView, one row per Comment.ItemCommentInfo kept in the
 * shared list field. setData replaces that list and addData appends to it, and both redraw every
 * row. onBindViewHolder fills each row with the item's first image, its name, the hospital, the
 * star grade, the reply count and the comment text. Taps open the hospital, item or
 * comment-details screens. The details screen is handed a callback that writes a new reply count
 * back into the matching list entry, and then the list is redrawn.
 */
package com.landelia.android.activity.storeEvaluate.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapterRefreshCountCallback
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.activity.storeEvaluate.StoreEvaluateDetailsActivity
import com.landelia.android.activity.storeEvaluate.model.CommentTextModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.StarBar
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import wellalia.Comment

class StoreHaveEvaluateItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<Comment.ItemCommentInfo> = ArrayList()

    /**
     * The list is cleared before copying, so rows from earlier loads do not remain, and an empty
     * argument leaves the adapter with no rows.
     */
    fun setData(list: List<Comment.ItemCommentInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * An empty page is ignored, so there is no needless full redraw.
     */
    fun addData(list: List<Comment.ItemCommentInfo>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The row is inflated without a parent, so the layout attributes on the XML root are not
        // turned into layout params for the RecyclerView.
        return MyViewHolder(layoutInflater.inflate(R.layout.item_store_have_evaluate, null))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val item = list[position]
        // Only the first entry of the comma-separated paths is shown; for example, "a.jpg,b.jpg"
        // loads fileUrl + "/a.jpg". The else branch clears the image so a recycled row does not
        // keep the previous picture.
        if (!TextUtils.isEmpty(item.itemImg)) {
            val images = item.itemImg.split(",")
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl.toString() + "/" + images[0], viewHolder.img)
        } else {
            viewHolder.img.setImageDrawable(null)
        }
        // Types 1 and 2 put the kind name in brackets, and type 3 uses a fixed label; other types
        // leave the name view as it was.
        when (item.type) {
            1 -> CommonUtils.showProductName(viewHolder.nameText, "【" + item.kindName + "】" + item.itemName)
            2 -> CommonUtils.showProductName(viewHolder.nameText, "【" + item.kindName + "】" + item.itemName)
            3 -> CommonUtils.showProductName(viewHolder.nameText, "【套餐】" + item.itemName)
        }
        viewHolder.hospitalName.text = item.hospitalName
        viewHolder.hospitalName.setOnClickListener {
            HospitalMainActivity.Start(context, item.hospitalId)
        }
        viewHolder.starBar.starMark = item.grade.toFloat()
        viewHolder.countBt.text = CommonUtils.getCountStyle1(item.replyCount)
        // Content is normally a JSON list of name/content pairs; fall back to the raw text if parsing fails
        try {
            val textModels: ArrayList<CommentTextModel>? =
                HttpMethodManger.gson.fromJson(item.content, object : TypeToken<ArrayList<CommentTextModel>>() {}.type)
            // The pairs are joined with no separator, so
            // [{name:"A",content:"x"},{name:"B",content:"y"}] shows "A:xB:y". A null parse result
            // leaves the text view unchanged.
            if (textModels != null) {
                var str = ""
                for (textModel in textModels) {
                    str += textModel.name + ":" + textModel.content
                }
                viewHolder.contentText.text = str
            }
        } catch (e: Exception) {
            e.printStackTrace()
            viewHolder.contentText.text = item.content
        }
        viewHolder.itemViews2.setOnClickListener {
            StoreDetailsMainActivity.Start(context, item.itemId, item.type)
        }
        // This forwards the tap to contentText, so the reply count and the text open the same
        // details screen.
        viewHolder.countBt.setOnClickListener {
            viewHolder.contentText.performClick()
        }
        viewHolder.contentText.setOnClickListener {
            StoreEvaluateDetailsActivity.Start(context, item.id, object : StoreEvaluateItemAdapterRefreshCountCallback {
                override fun onRefreshData(item: StoreEvaluateItemModel?) {
                    if (list.size > 0) {
                        var index = -1
                        var bean: Comment.ItemCommentInfo? = null
                        var i = 0
                        val length = list.size
                        // Every entry is scanned, so if ids repeat, the last match wins; a missing
                        // reply count in the returned data becomes 0.
                        while (i < length) {
                            if (list[i].id == item?.data?.id) {
                                // A rebuilt copy with the new reply count replaces the entry
                                // instead of changing the old object.
                                bean = list[i].toBuilder().setReplyCount(item?.data?.replyCount ?: 0).build()
                                index = i
                            }
                            i++
                        }
                        // Nothing changes when no entry matches the returned id.
                        if (index != -1 && bean != null) {
                            list[index] = bean
                            notifyDataSetChanged()
                        }
                    }
                }
            })
        }
    }

    /**
     * The child views are looked up once when the holder is created, so binding does not search
     * the view tree again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
        val nameText: TextView = itemView.findViewById(R.id.nameText)
        val starBar: StarBar = itemView.findViewById(R.id.starBar)
        val contentText: TextView = itemView.findViewById(R.id.contentText)
        var countBt: TextView = itemView.findViewById(R.id.countBt)
        val hospitalName: TextView = itemView.findViewById(R.id.hospitalName)
        val itemViews2: LinearLayout = itemView.findViewById(R.id.itemViews2)
    }
}
