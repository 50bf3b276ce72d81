/*
 * Shows item kinds in a RecyclerView, each row with its name and an icon loaded from the file
 * server, and reports row taps through a callback. Callers fill the adapter with setData or
 * addData and set allCategoriesHotItemAdapterCallback to receive the tapped NewItemKind.
 */
package com.landelia.android.activity.store.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener

import wellalia.Itemkind

class AllCategoriesHotItemAdapter(var context: Context) : RecyclerView.Adapter<ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<Itemkind.NewItemKind> = ArrayList()
    var allCategoriesHotItemAdapterCallback: AllCategoriesHotItemAdapterCallback? = null


    /**
     * Replaces the contents by copying the given items into the adapter's own list, so later
     * changes to the caller's list do not change the rows; an empty argument clears every row.
     */
    fun setData(list: List<Itemkind.NewItemKind>) {
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    /**
     * Appends to the end of the current rows; an empty list returns at once without a refresh.
     */
    fun addData(list: List<Itemkind.NewItemKind>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            this.notifyDataSetChanged()
        }
    }

    interface AllCategoriesHotItemAdapterCallback {
        fun onClickCallback(model: Itemkind.NewItemKind)
    }

    class MyViewHolder(itemView: View) : ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.img)
        val title: TextView = itemView.findViewById(R.id.title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val contentView = layoutInflater.inflate(R.layout.item_all_categories_hot, null)
        return MyViewHolder(contentView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder as MyViewHolder
        val model = list[position]
        holder.title.text = model.kindName
        // The icon URL joins the file base URL and kindIcon with a single slash.
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.kindIcon, holder.img)
        // The listener captures this row's model, so a tap reports the item bound here; if no
        // callback is set the tap does nothing.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                allCategoriesHotItemAdapterCallback?.onClickCallback(model)
            }

        })
    }

}
