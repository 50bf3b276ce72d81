/*
 * Shows a row of selectable scheme tabs, keeps track of which one is selected and reports taps to
 * an optional callback. Each SchemeModel's type sets the label: a numbered scheme with its minimum
 * price, a kind name in brackets, or a padded numbered label. selectIndex starts at 0 and is the
 * only state shared between binding and clicks. A tap stores the new index and redraws every row,
 * so the old tab loses its highlight before the callback runs.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.store.model.SchemeModel
import com.landelia.android.utils.CommonUtils

class SchemeItemAdapter(var context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @JvmField
    var schemeItemAdapterCallback: SchemeItemAdapterCallback? = null
    fun setSchemeItemAdapterCallback(schemeItemAdapterCallback: SchemeItemAdapterCallback?) { this.schemeItemAdapterCallback = schemeItemAdapterCallback }

    /**
     * Position of the highlighted tab; setData does not change it.
     */
    var selectIndex = 0

    var layoutInflater = LayoutInflater.from(context)

    var list = arrayListOf<SchemeModel>()

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list:List<SchemeModel>){
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.layout_store_select_view1_scheme,null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as MyViewHolder
        val data = list[position]

        if (data.type == 1){
            val model = data.data1
            val s1 =  CommonUtils.getPriceStyle3(model?.minPrice)
            val builder = SpannableStringBuilder()
            // Labels are numbered from one, so position 0 reads "方案1 | " followed by the formatted
            // minPrice.
            builder.append("方案${position+1}").append(" | ")
            builder.append(s1)
            vh.nameText.text = builder
        }

        if (data.type == 2){
            vh.nameText.text = "【"+data.data2?.kindName+"】"
        }

        if (data.type == 3){
            vh.nameText.text = "    方案${position+1}    "
        }


        // The selected tab gets red text, a bordered background and a raised elevation; every
        // other tab goes back to gray text with no background and no elevation.
        if (position == selectIndex){
            vh.nameText.setTextColor(ContextCompat.getColor(context,R.color.red1))

            vh.bg.setBackgroundResource(R.drawable.four_white_boder_4)
            vh.bg.elevation = 3f
        }else{
            vh.bg.setBackgroundResource(0)
            vh.bg.elevation = 0f
            vh.nameText.setTextColor(ContextCompat.getColor(context,R.color.gray2))
        }

        vh.itemView.setOnClickListener {
            selectIndex = position
            // Redraws all rows rather than only the two that changed, so the old and new selection
            // are both restyled.
            notifyDataSetChanged()
            schemeItemAdapterCallback?.onClickCallback(position,data)
        }
    }


    class MyViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val bg = itemView.findViewById<LinearLayout>(R.id.bg)
        val nameText = itemView.findViewById<TextView>(R.id.nameText)
    }

    interface SchemeItemAdapterCallback{
        fun onClickCallback(index: Int, model: SchemeModel)
    }

}
