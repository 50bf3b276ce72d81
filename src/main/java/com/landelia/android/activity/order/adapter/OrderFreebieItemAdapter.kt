/*
 * Shows an order's giveaway items as rows with a name and a count, and each count is multiplied by
 * a shared quantity. Callers fill the list with setData or addData, and may set size and the click
 * callback. Binding reads both each time a row is shown, and a row click hands that row's item to
 * the callback.
 */
package com.landelia.android.activity.order.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

import wellalia.Project

class OrderFreebieItemAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var context: Context = context
    var layoutInflater = LayoutInflater.from(context)
    var list = ArrayList<Project.GetHospitalProjectSkuGiveawayProjectDetails>()
    @JvmField var size: Int = 1
    fun setSize(size: Int) { this.size = size }
    var orderFreebieItemAdapterCallback: OrderFreebieItemAdapterCallback? = null

    interface OrderFreebieItemAdapterCallback {
        fun onClickCallback(model: Project.GetHospitalProjectSkuGiveawayProjectDetails)
    }

    fun setData(list: List<Project.GetHospitalProjectSkuGiveawayProjectDetails>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * An empty list is ignored and triggers no refresh.
     */
    fun addData(list: List<Project.GetHospitalProjectSkuGiveawayProjectDetails>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = layoutInflater.inflate(R.layout.item_order_freebie_view, null)

        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder

        val model = list[position]
        viewHolder.nameText.text = model.name
        // For example, giveawayAmount 2 with size 3 shows "x6".
        viewHolder.countText.text = "x" + model.giveawayAmount * size
        // The click passes on the model captured at bind time. If no callback is set, the click
        // does nothing.
        viewHolder.itemView.setOnClickListener(object :NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View) {
                orderFreebieItemAdapterCallback?.onClickCallback(model)

            }
        })
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.tv_text)
        val countText: TextView = itemView.findViewById(R.id.tv_count)

    }

}
