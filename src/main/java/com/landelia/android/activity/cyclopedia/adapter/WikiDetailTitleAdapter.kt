/*
 * Draws a list of string titles, one item_wiki_detail_title row each, and spaces them with side
 * margins that depend on position. The entry at selectIndex is bold red1 and the rest are normal
 * black2. The selection moves in three ways: by index through setSelectIndexs, by matching text
 * through setSelect, or by a tap. A tap also reports the index and title to callback after the
 * redraw.
 */
package com.landelia.android.activity.cyclopedia.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import java.util.ArrayList

class WikiDetailTitleAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    var mLayoutManager: LinearLayoutManager? = null
    var list = ArrayList<String>()
    var callback: WikiDetailTitleAdapterCallback? = null
    var selectIndex: Int = 0

    fun setData(list: List<String>) {
        this.list.clear()
        this.list.addAll(list)

        notifyDataSetChanged()
    }

    fun setSelectIndexs(index: Int) {
        selectIndex = index
        notifyDataSetChanged()
    }

    /**
     * Scans the whole list without stopping, so when the text appears more than once the last
     * match becomes selected, and it redraws once per match. With no match, or an empty list,
     * selectIndex and the view stay unchanged.
     */
    fun setSelect(str: String) {
        val size = list.size
        if (size > 0) {
            for (i in 0 until size) {
                if (str == list[i]) {
                    selectIndex = i
                    notifyDataSetChanged()
                }
            }
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.titleText)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_wiki_detail_title, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder

        val model = list[position]
        myViewHolder.titleText.text = model

        // The cast requires the parent of titleText in item_wiki_detail_title to be a
        // RelativeLayout. Margins in dp are left 16 and right 12 for the first row, 12 and 12 for
        // middle rows, and 12 and 24 for the last row; with 4 titles, positions 1 and 2 are middle
        // rows. A single title takes only the first branch, and with 2 titles position 1 takes the
        // last.
        val lp = myViewHolder.titleText.layoutParams as RelativeLayout.LayoutParams
        if (position == 0) {
            lp.setMargins(QMUIDisplayHelper.dpToPx(16), 0, QMUIDisplayHelper.dpToPx(12), 0)
        } else if (position > 0 && position < list.size -1 ){
            lp.setMargins(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(12), 0)
        } else {
            lp.setMargins(QMUIDisplayHelper.dpToPx(12), 0, QMUIDisplayHelper.dpToPx(24), 0)
        }
        myViewHolder.titleText.layoutParams = lp

        if(selectIndex == position){
            myViewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.red1))
            myViewHolder.titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        }else{
            myViewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.black2))
            myViewHolder.titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        }

        // The highlight is moved and redrawn before callback runs, so a listener that reads
        // selectIndex sees the tapped position.
        myViewHolder.itemView.setOnClickListener {
            selectIndex = position
            notifyDataSetChanged()
            callback?.onItemClick(position, model)
        }

    }

    interface WikiDetailTitleAdapterCallback {
        fun onItemClick(index: Int, str: String)
    }

}
