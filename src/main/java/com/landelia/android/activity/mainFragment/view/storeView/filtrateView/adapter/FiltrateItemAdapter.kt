/*
 * Shows FiltrateModel items as chips that toggle on tap. The selected state lives in each model's
 * isSelect flag, not in the adapter. A tap flips the flag, redraws the list and hands the model to
 * the callback. getSelectArray collects the values of the selected models and restSelect clears
 * every flag. setData replaces the items, while addData appends them.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
import com.landelia.android.utils.NoMultipleClickListener

class FiltrateItemAdapter(var context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var filtrateItemAdapterCallback:FiltrateItemAdapterCallback?=null
    var layoutInflater: LayoutInflater?
    var list = ArrayList<FiltrateModel>()

    init {
        this.layoutInflater = LayoutInflater.from(context)
    }

    /**
     * The items are copied into this adapter's own list, but the model objects are still shared.
     * Because of that, the caller also sees the isSelect changes.
     */
    fun setData(list: List<FiltrateModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<FiltrateModel>){
        // An empty list is skipped, so it causes no redraw.
        if(list.isNotEmpty()){
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Clears the flag on every model and redraws, so all chips show unselected.
     */
    fun restSelect(){
        for(model in list){
            model.isSelect = false
        }
        notifyDataSetChanged()
    }

    /**
     * Values come back in list order, and duplicates are kept. For example, models with values 3,
     * 5 and 7 where 3 and 7 are selected give [3, 7].
     */
    fun getSelectArray():ArrayList<Int>{
        val temp = ArrayList<Int>()
        for(model in list){
            if(model.isSelect){
                temp.add(model.value)
            }
        }
        return temp
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.item_filtrate_view,null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).apply {
            val data = list[position]
            textBt.text = data.name
            // The chip style is taken from isSelect on every bind, so recycled views show the
            // right state.
            if(data.isSelect){
                textBt.setBackgroundResource(R.drawable.four_red_boder_60)
                textBt.setTextColor(ContextCompat.getColor(context, R.color.red1))
            }else{
                textBt.setBackgroundResource(R.drawable.four_gray1_60)
                textBt.setTextColor(ContextCompat.getColor(context, R.color.black2))
            }
            // A new listener is set on each bind. It captures the model at this position.
            itemView.setOnClickListener(object : NoMultipleClickListener() {
                override fun onNoMultipleClick(v: View?) {
                    // The flag is flipped before the callback runs, so the callback sees the new
                    // state.
                    data.isSelect = !data.isSelect
                    notifyDataSetChanged()
                    filtrateItemAdapterCallback?.onClickCallback(data)
                }
            })

        }

    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textBt: TextView = itemView.findViewById(R.id.textBt)
    }

    interface FiltrateItemAdapterCallback{
        fun onClickCallback(model: FiltrateModel)
    }


}
