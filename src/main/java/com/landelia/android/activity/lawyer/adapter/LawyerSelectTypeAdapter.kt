/*
 * Lists selectable options, each an int-to-string pair, as text rows with a divider between them,
 * and reports a tapped option to the listener in callback. setData or addData fill the backing
 * list, and binding shows each entry's value text. The divider is hidden only on the last row.
 */
package com.landelia.android.activity.lawyer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R

import java.util.ArrayList

import wellalia.Common

class LawyerSelectTypeAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var layoutInflater = LayoutInflater.from(context)

    var list: ArrayList<Common.MapInt32StringValue> = arrayListOf()

    /**
     * Optional listener that may stay null; the safe call below then ignores taps.
     */
    var callback: LawyerSelectTypeAdapterCallback? = null

    fun setData(list: List<Common.MapInt32StringValue>){
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Common.MapInt32StringValue>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_lawyer_select_type, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val model = list.get(position)

        myViewHolder.titleText.text = model.value

        // Visibility is set in both branches because holders are reused, and a holder last bound
        // as the bottom row would otherwise keep its divider hidden. With 3 items, positions 0 and
        // 1 show the line and position 2 hides it. After addData, notifyDataSetChanged rebinds
        // every row, so the old last row gets its line back.
        if (position == list.size-1){
            myViewHolder.lineView.visibility = View.GONE
        }else{
            myViewHolder.lineView.visibility = View.VISIBLE
        }

        myViewHolder.itemView.setOnClickListener {
            // Hands over the whole pair, key and value, not only the shown text.
            callback?.onSelectCallback(model);
        }

    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.titleText)
        val lineView: View = itemView.findViewById(R.id.lineView)
    }

    /**
     * Implemented by the host screen to receive the chosen option.
     */
    interface LawyerSelectTypeAdapterCallback{

        fun onSelectCallback(model: Common.MapInt32StringValue)

    }

}
