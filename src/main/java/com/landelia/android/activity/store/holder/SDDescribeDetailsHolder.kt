/*
 * Shows a product's HTML description: each bind casts the item to DescribeDetailsModel and passes
 * its outline, with null as the third argument, to CommonUtils.setHtml on the htmlValue view.
 */
package com.landelia.android.activity.store.holder

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.CommonUtils
import com.landelia.android.view.recyclerview.holder.LinearHolder

import kotlinx.android.synthetic.main.item_sd_describe_details.view.*

class SDDescribeDetailsHolder(var context: Context) : LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_sd_describe_details, null)) {

    init {
        itemView.setTag("MatchParent")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // A wrong item type throws ClassCastException.
        val itemModel = item as DescribeDetailsModel
        CommonUtils.setHtml(itemView.htmlValue, itemModel.outline, null)
    }

    companion object {
        fun getHolder(context: Context): SDDescribeDetailsHolder {
            return SDDescribeDetailsHolder(context)
        }
    }

    class DescribeDetailsModel {
        /**
         * Must be assigned before binding, or reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var outline: String
    }
}
