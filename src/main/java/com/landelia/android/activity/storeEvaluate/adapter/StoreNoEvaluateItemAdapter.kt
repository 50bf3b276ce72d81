/*
 * A RecyclerView adapter that lists commented items in two layouts. Rows whose id is 0 are still
 * waiting for an evaluation, and all other rows show an existing one. setData replaces the backing
 * list and addData appends to it, and both redraw every row. Binding fills in the hospital name, a
 * product name with a prefix and the first image for either row kind. Waiting rows open the
 * writing screen. Evaluated rows show stars, parsed text and a reply count, and open a details
 * screen whose callback writes an updated reply count back into the list.
 */
package com.landelia.android.activity.storeEvaluate.adapter

import android.annotation.SuppressLint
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
import com.landelia.android.activity.storeEvaluate.StoreWriteEvaluateActivity
import com.landelia.android.activity.storeEvaluate.model.CommentTextModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.StarBar
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Comment

/**
 * context and layoutInflater have no initializers; the init block near the end assigns them when
 * the adapter is constructed, before any holder is created.
 */
class StoreNoEvaluateItemAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    var layoutInflater: LayoutInflater
    /**
     * The single backing list read by getItemViewType, onBindViewHolder and the details callback,
     * so positions in all three refer to the same entries.
     */
    var list = ArrayList<Comment.ItemCommentInfo>()

    /**
     * Clears and then copies, so the adapter keeps no reference to the caller's list; passing an
     * empty list empties the view.
     */
    fun setData(list: List<Comment.ItemCommentInfo>) {
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    /**
     * Empty input is ignored, so no redraw happens when a page brings nothing new.
     */
    fun addData(list: List<Comment.ItemCommentInfo>) {
        if (!list.isEmpty()) {
            this.list.addAll(list)
            this.notifyDataSetChanged()
        }
    }

    // Items without an id have not been evaluated yet
    override fun getItemViewType(position: Int): Int {
        // Type 1 becomes MyViewHolder1 and type 2 becomes MyViewHolder2 in onCreateViewHolder,
        // which checks only for 1 and treats any other value as 2.
        return if (list[position].id == 0L) {
            1
        } else {
            2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val view = layoutInflater.inflate(R.layout.item_store_no_evaluate, null)
            return MyViewHolder1(view)
        }
        val view = layoutInflater.inflate(R.layout.item_store_have_evaluate, null)
        return MyViewHolder2(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        if (holder is MyViewHolder1) {
            holder.hospitalName.text = model.hospitalName
            holder.hospitalName.setOnClickListener { HospitalMainActivity.Start(context, model.hospitalId) }
            // Types 1 and 2 both prefix the kind name in brackets, and type 3 uses a fixed prefix;
            // any other type sets no name here.
            when (model.type) {
                1 -> {
                    // For example, kindName "A" and itemName "B" give "【A】B".
                    val itemName = "【" + model.kindName + "】" + model.itemName
                    CommonUtils.showProductName(holder.nameText, itemName)
                }
                2 -> {
                    val itemName = "【" + model.kindName + "】" + model.itemName
                    CommonUtils.showProductName(holder.nameText, itemName)
                }
                3 -> {
                    val itemName = "【套餐】" + model.itemName
                    CommonUtils.showProductName(holder.nameText, itemName)
                }
            }
            if (!TextUtils.isEmpty(model.itemImg)) {
                // itemImg may hold several comma-separated names, and only the first is used;
                // "a.jpg,b.jpg" becomes fileUrl + "/a.jpg".
                val img = model.itemImg!!.split(",").toTypedArray()
                val imgUrl = HttpMethodManger.fileUrl + "/" + img[0]
                GlideLoadUtils.loadImage(imgUrl, holder.img)
            } else holder.img.setImageResource(R.mipmap.order_product_default)
            holder.itemView.setOnClickListener { StoreDetailsMainActivity.Start(context, model.itemId, model.type) }
            // The whole row model is handed to the writing screen, which needs the item details to
            // evaluate.
            holder.bt1.setOnClickListener(object : NoMultipleClickListener() {
                override fun onNoMultipleClick(v: View) {
                    StoreWriteEvaluateActivity.Start(context, model)
                }
            })
        }
        if (holder is MyViewHolder2) {
            holder.hospitalName.text = model.hospitalName
            holder.hospitalName.setOnClickListener { HospitalMainActivity.Start(context, model.hospitalId) }
            when (model.type) {
                1 -> {
                    val itemName = "【" + model.kindName + "】" + model.itemName
                    CommonUtils.showProductName(holder.nameText, itemName)
                }
                2 -> {
                    val itemName = "【" + model.kindName + "】" + model.itemName
                    CommonUtils.showProductName(holder.nameText, itemName)
                }
                3 -> {
                    val itemName = "【套餐】" + model.itemName
                    CommonUtils.showProductName(holder.nameText, itemName)
                }
            }
            holder.starBar.setStarMark(model.grade.toFloat())
            try {
                // content is expected to be a JSON array of name/content pairs, joined with ":"
                // and no separator between entries. For example, [{A,x},{B,y}] gives "A:xB:y". A
                // null parse result leaves the text untouched, and a parse failure shows the raw
                // content instead.
                val textModels = HttpMethodManger.gson.fromJson<ArrayList<CommentTextModel>>(model.content,
                        object : TypeToken<ArrayList<CommentTextModel>?>() {}.type)
                if (textModels != null) {
                    var content = ""
                    for (m in textModels) {
                        content += "${m.name}:${m.content}"
                    }
                    holder.contentText.text = content
                }
            } catch (e: Exception) {
                e.printStackTrace()
                holder.contentText.text = model.content
            }
            holder.countBt.text = model.replyCount.toString()
            //以后如果多张照片提取index=0的
            if (!TextUtils.isEmpty(model.itemImg)) {
                val img = model.itemImg!!.split(",").toTypedArray()
                val imgUrl = HttpMethodManger.fileUrl + "/" + img[0]
                GlideLoadUtils.loadImage(imgUrl, holder.img)
            } else holder.img.setImageResource(R.mipmap.order_product_default)
            holder.itemViews2.setOnClickListener { StoreDetailsMainActivity.Start(context, model.itemId, model.type) }
            // Forwards to contentText's click, so the count button and the text open the same
            // details screen.
            holder.countBt.setOnClickListener {
                holder.contentText.performClick()
            }
            holder.contentText.setOnClickListener {
                // The details screen reports back through this callback, so reply counts changed
                // there show up here without reloading.
                StoreEvaluateDetailsActivity.Start(context, model.id, object : StoreEvaluateItemAdapterRefreshCountCallback {
                    override fun onRefreshData(m: StoreEvaluateItemModel?) {
                        var index = -1
                        // This local model shadows the bound row's model; it holds the rebuilt
                        // entry, if one is found.
                        var model: Comment.ItemCommentInfo? = null
                        if (list.size > 0) {
                            for (i in 0 until list.size) {
                                // If m or its data is null, the comparison is against null and no
                                // row matches, so nothing changes.
                                if (list[i].id == m?.data?.id) {
                                    index = i
                                    // Builds a copy via toBuilder with the new reply count, using
                                    // 0 when the details carry none; the other fields are kept.
                                    model = list[i].toBuilder().setReplyCount(m.data?.replyCount ?: 0).build()
                                }
                            }
                        }
                        if (index != -1 && model != null) {
                            list[index] = model
                            // Redraws the whole list rather than the single changed position.
                            notifyDataSetChanged()
                        }
                    }
                })
            }
        }
    }

    interface StoreNoEvaluateItemAdapterCallback {
        fun onClickCallback(model: Comment.ItemCommentInfo)
    }

    init {
        this.context = context
        layoutInflater = LayoutInflater.from(context)
    }

    /**
     * Holder for rows still waiting for an evaluation; bt1 starts the writing screen.
     */
    class MyViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val hospitalName: TextView = itemView.findViewById(R.id.hospitalName)
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
        val nameText: TextView = itemView.findViewById(R.id.nameText)
        val bt1: TextView = itemView.findViewById(R.id.bt1)
    }

    /**
     * Holder for evaluated rows; itemViews2 opens the item details, while contentText and countBt
     * open the evaluation details.
     */
    class MyViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val hospitalName: TextView = itemView.findViewById(R.id.hospitalName)
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
        val nameText: TextView = itemView.findViewById(R.id.nameText)
        val starBar: StarBar = itemView.findViewById(R.id.starBar)
        val contentText: TextView = itemView.findViewById(R.id.contentText)
        var countBt: TextView = itemView.findViewById(R.id.countBt)
        val itemViews2: LinearLayout = itemView.findViewById(R.id.itemViews2)
    }
}
