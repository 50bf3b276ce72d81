/*
 * Renders the publish page's tool entries in a RecyclerView, each showing a name, an icon and an
 * optional tip image. The adapter keeps its own ArrayList of Data, which setData replaces and
 * addData extends, refreshing the whole view each time. Images are loaded with GlideLoadUtils from
 * paths joined onto HttpMethodManger.fileUrl. A tap on an item is forwarded to the registered
 * callback with that item's model.
 */
package com.landelia.android.activity.mainFragment.publish.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel.Data
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.NoMultipleClickListener

/****
 * 发布页工具项的数据视图
 */

class PublishToolsItemAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    @JvmField var publishToolsItemAdapterCallback: PublishToolsItemAdapterCallbackCallback? = null
    fun setPublishToolsItemAdapterCallback(publishToolsItemAdapterCallback: PublishToolsItemAdapterCallbackCallback?) { this.publishToolsItemAdapterCallback = publishToolsItemAdapterCallback }
    var layoutInflater: LayoutInflater
    var list = ArrayList<Data>()
    /**
     * Copies the given elements into the adapter's own list, so an empty argument clears the grid.
     */
    fun setData(list: List<Data>) {
        this.list.clear()
        list.let {
            this.list.addAll(it)
        }
        this.notifyDataSetChanged()
    }

    /**
     * Empty input is ignored, which skips a needless full refresh.
     */
    fun addData(list: List<Data>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            this.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = layoutInflater.inflate(R.layout.item_publish_tools_item, null)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Both visibility branches are set because holders are recycled, and TextUtils.isEmpty hides
     * the tip image for a null path as well as an empty one. A path such as img.png becomes
     * fileUrl + "/img.png". The click listener is replaced on every bind so it reports the current
     * model, and a click does nothing if no callback is set.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val model = list[position]
        myViewHolder.titleText.text = model.name
        if (TextUtils.isEmpty(model.subtitlePath)) {
            myViewHolder.tipsImg.visibility = View.GONE
        } else {
            LogUtils.e("model.subtitlePath", model.subtitlePath)
            myViewHolder.tipsImg.visibility = View.VISIBLE
            GlideLoadUtils.loadImage(
                HttpMethodManger.fileUrl + "/" + model.subtitlePath,
                myViewHolder.tipsImg
            )
        }
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.imgUrl, myViewHolder.img)
        myViewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                publishToolsItemAdapterCallback?.onClickCallback(model)
            }
        })
    }


    interface PublishToolsItemAdapterCallbackCallback {
        fun onClickCallback(model: Data)
    }

    class MyViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val img: ImageView
        val titleText: TextView
        val tipsImg: ImageView

        /**
         * Each holder looks its views up once, so binding avoids repeated findViewById calls.
         */
        init {
            img = itemView.findViewById(R.id.img)
            titleText = itemView.findViewById(R.id.titleText)
            tipsImg = itemView.findViewById(R.id.tipsImg)
        }
    }

    init {
        layoutInflater = LayoutInflater.from(context)
    }
}
