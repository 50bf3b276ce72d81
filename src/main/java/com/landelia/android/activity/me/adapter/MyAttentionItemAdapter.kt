/*
 * Shows a list of Attention.AttentionInfo rows, each with a head image and a name, and passes a
 * tapped row to messageItemAdapterCallback. The adapter holds its own list. setData replaces it,
 * addData appends to it, and delData removes one row. Each change is followed by a RecyclerView
 * notify call, so getItemCount and onBindViewHolder read the updated list. Callers set the
 * callback field, and while it is null, taps do nothing.
 */
package com.landelia.android.activity.me.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Attention

class MyAttentionItemAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context = context
    var layoutInflater = LayoutInflater.from(context)
    /**
     * Backing list read by getItemCount and onBindViewHolder; change it through the methods below
     * so a notify call follows.
     */
    var list = arrayListOf<Attention.AttentionInfo>()

    fun setData(list: MutableList<Attention.AttentionInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: MutableList<Attention.AttentionInfo>) {
        // An empty page is skipped without a notify call; a non-empty one rebinds every row, not
        // only the new ones.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    fun delData(position: Int) {
        // position must be in 0 until list.size or removeAt throws. notifyItemRemoved animates
        // only that row, and the rows below keep their old bindings. That still reports the right
        // item, because each click listener holds its model, not a position.
        list.removeAt(position)
        notifyItemRemoved(position)
    }

    // onCreateViewHolder(加载视图)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = layoutInflater.inflate(R.layout.item_my_attention_item, null)
        return MyViewHolder(view)
    }

    //返回数据长度
    override fun getItemCount(): Int {
        return list.size
    }

    // onBindViewHolder(绑定数据)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        //viewHolder为实体类
        val viewHolder: MyViewHolder = holder as MyViewHolder
        val model = list[position]
        //获取模型数据
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl.toString() + "/" + model.headImg, viewHolder.img)
        viewHolder.titleText.text = model.name
        viewHolder.itemView.setOnClickListener( object:NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View) {
                //defense 防御
                messageItemAdapterCallback?.onClickCallback(model)
            }
        } )

    }
    //点击事件实现
    var messageItemAdapterCallback: MessageItemAdapterCallback? = null
    //声明接口
    interface MessageItemAdapterCallback {
        fun onClickCallback(model: Attention.AttentionInfo)
    }
    //实体类
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val img: QMUIRadiusImageView
        val titleText: TextView

        init {
            img = this.itemView.findViewById(R.id.img)
            titleText = this.itemView.findViewById(R.id.titleText)
        }

    }
}
