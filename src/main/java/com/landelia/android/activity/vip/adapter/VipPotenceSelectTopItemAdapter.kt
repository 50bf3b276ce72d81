/*
 * Shows PotenceModel items as a horizontal row of cards, each with an image, a name and a
 * highlight for one selected index. setData replaces the list and setSelect changes the
 * highlighted index, and each one redraws every card. Binding sizes each card from the screen
 * width and gives the first and last cards wide outer margins so that either end card can sit
 * centred on screen. A tap goes to the registered callback with the card's position and model.
 * Taps are dropped while no callback is set.
 */
package com.landelia.android.activity.vip.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.vip.model.PotenceModel
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class VipPotenceSelectTopItemAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list = arrayListOf<PotenceModel>()
    /**
     * -1 highlights no card until setSelect is called. An index outside the list also highlights
     * nothing.
     */
    var selectIndex = -1
    var vipPotenceSelectTopItemAdapterCallback: VipPotenceSelectTopItemAdapterCallback? = null

    fun setData(list: List<PotenceModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelect(index: Int) {
        selectIndex = index
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = layoutInflater.inflate(R.layout.item_vip_top_potencel, null)
        return MyViewHolder(inflate)
    }


    override fun getItemCount(): Int {
        return list.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val model = list[position]
        // model.id is used directly as a drawable resource id.
        myViewHolder.img.setImageResource(model.id)
        myViewHolder.text.text = model.name
        // An unusable item dims the whole card. This compounds with the selection alpha below, so
        // an unusable, unselected card draws at about 0.4 × 0.4.
        if (model.isUse) {
            myViewHolder.itemView.alpha = 1.0f
        } else {
            myViewHolder.itemView.alpha = 0.4f
        }
        // The item layout must put linearLayout inside a RelativeLayout, or this cast throws.
        val params =
            myViewHolder.linearLayout.layoutParams as RelativeLayout.LayoutParams


        // Integer math. For a 1080 px screen at density 3, the result is (1080 − 36 + 120) / 5 =
        // 232 px per card.
        val width = (QMUIDisplayHelper.getScreenWidth(context)- QMUIDisplayHelper.dpToPx(12)+ QMUIDisplayHelper.dpToPx(40))/5

        params.width = width
        params.height =  QMUIDisplayHelper.dpToPx(84)


        // With the numbers above, the margin is 540 − 116 = 424 px, which is exactly the space
        // needed to centre an end card.
        var point = QMUIDisplayHelper.getScreenWidth(context)/2-width/2

        // 首尾两项加大外边距，使其能滚动到屏幕中间
        if(position==0){
            params.setMargins(point,0,QMUIDisplayHelper.dpToPx(6),0)
        }else if(position==list.size-1){
            params.setMargins(QMUIDisplayHelper.dpToPx(6),0,point,0)
        }else{
            params.setMargins(QMUIDisplayHelper.dpToPx(6),0,QMUIDisplayHelper.dpToPx(6),0)
        }

        if (position == selectIndex) {
            myViewHolder.linearLayout.setBackgroundResource(R.drawable.four_gray6_8)
            myViewHolder.linearLayout.alpha = 1.0f
        } else {
            myViewHolder.linearLayout.setBackgroundResource(R.drawable.four_gray5_8)
            myViewHolder.linearLayout.alpha = 0.4f
        }
        // Assigning the params back is what makes the new size and margins take effect.
        myViewHolder.linearLayout.layoutParams = params
        // The listener captures this bind's position. Every data or selection change rebinds all
        // cards, so that position stays current.
        myViewHolder.itemView.setOnClickListener {
            if (vipPotenceSelectTopItemAdapterCallback != null) {
                vipPotenceSelectTopItemAdapterCallback!!.onItemClick(position, model)
            }

        }
    }


    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.img)
        val text: TextView = itemView.findViewById(R.id.text)
        val linearLayout: LinearLayout = itemView.findViewById(R.id.linearLayout)
    }


    interface VipPotenceSelectTopItemAdapterCallback {
        fun onItemClick(position: Int, model: PotenceModel)
    }
}
