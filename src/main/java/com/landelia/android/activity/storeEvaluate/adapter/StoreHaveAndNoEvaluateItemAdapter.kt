/*
 * Binds StoreEvaluateModel items, choosing each row's layout from the model's type and sending a
 * tap on a row to the registered callback. getItemViewType returns the type directly, so
 * onCreateViewHolder receives it as viewType. Binding fills no views; it only sets the row's click
 * listener.
 */
package com.landelia.android.activity.storeEvaluate.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.storeEvaluate.model.StoreEvaluateModel

/**
 * Review rows of both kinds: type 1 uses the to-review layout, any other type the reviewed one.
 */
class StoreHaveAndNoEvaluateItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater: LayoutInflater = LayoutInflater.from(context)
    var list = ArrayList<StoreEvaluateModel>()
    private var storeEvaluateItemAdapterCallback: StoreEvaluateItemAdapterCallback? = null

    interface StoreEvaluateItemAdapterCallback {
        fun onClickCallback(model: StoreEvaluateModel)
    }

    fun setStoreEvaluateItemAdapterCallback(callback: StoreEvaluateItemAdapterCallback?) {
        this.storeEvaluateItemAdapterCallback = callback
    }

    fun setData(list: List<StoreEvaluateModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Different type values are different view types to RecyclerView, so rows of type 0 and
        // type 2 never share recycled holders, even though both use the same layout.
        return list[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the exact value 1 selects the no-evaluate layout; 0, 2 or any other value falls
        // through to the have-evaluate layout.
        if (viewType == 1) {
            return MyViewHolder(layoutInflater.inflate(R.layout.item_store_no_evaluate, null))
        }
        return MyViewHolder(layoutInflater.inflate(R.layout.item_store_have_evaluate, null))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        // Set again on each bind, so a recycled row reports the model it currently shows.
        holder.itemView.setOnClickListener {
            storeEvaluateItemAdapterCallback?.onClickCallback(model)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
