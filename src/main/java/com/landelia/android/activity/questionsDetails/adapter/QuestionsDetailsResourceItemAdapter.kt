/*
 * Shows a list of images given as path strings, each loaded through GlideLoadUtils from
 * HttpMethodManger.fileUrl. setData replaces the paths and addData appends to them, and each
 * redraws every row. A tap reports the path and its position through
 * questionsDetailsResourceItemAdapterCallback.
 */
package com.landelia.android.activity.questionsDetails.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import java.util.ArrayList

class QuestionsDetailsResourceItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list = ArrayList<String>()

    fun setData(list: List<String>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<String>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_questions_details_resource_item, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder

        val model = list[position]

        // The URL is fileUrl, then a slash, then the stored string: for a stored "a.jpg" it
        // becomes fileUrl + "/a.jpg".
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model, viewHolder.img)

        // Passes the position as well as the path, so the receiver knows which image in the list
        // was tapped; nothing happens while the callback is null.
        viewHolder.itemView.setOnClickListener {
            questionsDetailsResourceItemAdapterCallback?.onClickCallback(model, position)
        }
    }

    var questionsDetailsResourceItemAdapterCallback: QuestionsDetailsResourceItemAdapterCallback? = null

    interface QuestionsDetailsResourceItemAdapterCallback {
        fun onClickCallback(model: String, p: Int)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img = itemView.findViewById<QMUIRadiusImageView>(R.id.img)
    }
}
