/*
 * Lists potence items, each with an icon and a name, and reports taps through an optional
 * callback. Items whose isUse is false are drawn at 40% opacity and ignore taps. Usable items pass
 * their position and model to the callback, and nothing happens when no callback is set.
 */
package com.landelia.android.activity.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.vip.model.PotenceModel

class VipPotenceItemAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var vipPotenceItemAdapterCallback: VipPotenceItemAdapterCallback? = null

    var layoutInflater = LayoutInflater.from(context)

    /**
     * setData replaces this list, and then the whole view is redrawn.
     */
    var list = ArrayList<PotenceModel>()

    fun setData(list: List<PotenceModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_vip_potencel, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyViewHolder
        val model = list[position]
        // The model's id is used directly as a drawable resource id.
        holder.img.setImageResource(model.id)
        holder.text.text = model.name
        // Both branches set alpha because recycled holders keep whatever value was set for their
        // last item.
        if (model.isUse) {
            holder.itemView.alpha = 1F
        } else {
            holder.itemView.alpha = 0.4F
        }
        holder.itemView.setOnClickListener {
            // The check uses the model captured at bind time, so dimmed items swallow the tap.
            if (model.isUse) {
                vipPotenceItemAdapterCallback?.onItemClick(position, model)
            }
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.img)
        val text: TextView = itemView.findViewById(cn.jzvd.R.id.text)
    }

    /**
     * Implemented by the host screen to react to taps on usable items.
     */
    interface VipPotenceItemAdapterCallback {
        fun onItemClick(position: Int, model: PotenceModel)
    }
}
