/*
 * Shows PainLevelModel entries in item_pain_level rows, each as an icon from a drawable resource
 * id with a title and a content line. setData replaces the whole list and redraws it. Rows are
 * separated by a divider view, which onBindViewHolder hides on the last row.
 */
package com.landelia.android.activity.cyclopedia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.model.PainLevelModel

import java.util.ArrayList

class PainLevelAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    var mLayoutManager: LinearLayoutManager? = null
    var list = ArrayList<PainLevelModel>()

    fun setData(list: List<PainLevelModel>) {
        this.list.clear()
        this.list.addAll(list)

        notifyDataSetChanged()
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.img)
        val titleText: TextView = itemView.findViewById(R.id.titleText)
        val contentText: TextView = itemView.findViewById(R.id.contentText)
        val lineView: View = itemView.findViewById(R.id.lineView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_pain_level, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder

        val model = list[position]
        // resourceId is passed straight to setImageResource, so the model holds a resource id
        // rather than a loaded image.
        myViewHolder.img.setImageResource(model.resourceId)
        myViewHolder.titleText.text = model.title
        myViewHolder.contentText.text = model.content

        // The divider shows under every row except the last: with 3 items, positions 0 and 1 get
        // VISIBLE and position 2 gets GONE, and a single item never shows it. Visibility is set in
        // both branches because recycled holders keep their previous value.
        if(position < list.size - 1){
            myViewHolder.lineView.visibility = View.VISIBLE
        }else{
            myViewHolder.lineView.visibility = View.GONE
        }

    }
}
