/*
 * Lists wiki material and instrument search results, one row per
 * Appsearch.SearchListWikiMateAndIns. A row shows the name, the description, the characteristic,
 * the price, a formatted related-item count and the first picture fetched from the file server.
 * Empty text fields fall back to a placeholder string. setData replaces the list, while addData
 * appends a further page and ignores empty pages. A tap hands the row's whole model to the
 * optional callback.
 */
package com.landelia.android.activity.search.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Appsearch

class SearchCyclopediaMaterialsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    val context: Context
    var layoutInflater: LayoutInflater?
    var list: ArrayList<Appsearch.SearchListWikiMateAndIns> = ArrayList()

    /**
     * Receives the tapped row's model; while it is null, taps are ignored.
     */
    var callback: SearchCMAndCICallback? = null

    constructor(context: Context) {
        this.context = context
        this.layoutInflater = LayoutInflater.from(context)
    }

    /**
     * Replaces all rows. The entries are copied into the adapter's own list, so the caller may
     * reuse its list afterwards.
     */
    fun setData(list: List<Appsearch.SearchListWikiMateAndIns>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends without clearing, for paged loading. An empty page returns early, so no needless
     * full refresh happens. Example: 20 rows plus a page of 10 gives 30; adding an empty page
     * leaves 20 and does not notify.
     */
    fun addData(list: List<Appsearch.SearchListWikiMateAndIns>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view: View = layoutInflater!!.inflate(R.layout.item_home_cyclopedia_materials, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model = list[position]

        viewHolder.titleText.text = model.instrumentName
        // TextUtils.isEmpty treats null and "" alike, so a missing description shows the
        // placeholder instead of a blank line. The price on the next lines follows the same rule.
        viewHolder.contentText.text = if (TextUtils.isEmpty(model.instrumentDesc)) "暂无" else model.instrumentDesc
        viewHolder.text1.text = model.characteristic
        viewHolder.text2.text = if (TextUtils.isEmpty(model.proposedPrice)) "暂无" else model.proposedPrice
        // The count is formatted by CommonUtils.getCountStyle1, and the fixed counting suffix is
        // appended to the result.
        viewHolder.text3.text = CommonUtils.getCountStyle1(model.relatedItemNumber) + "个"
        // Null or empty pics skips the image load and clears the image.
        if (!TextUtils.isEmpty(model.pics)) {
            // Several pictures are comma-separated; only the first one is shown
            if (model.pics.contains(",")) {
                // Example: pics "a.jpg,b.jpg" splits into ["a.jpg", "b.jpg"], so the path becomes
                // the file URL followed by "/a.jpg".
                val path = HttpMethodManger.getFileUrl().toString() + "/" + model.pics.split(",")[0]
                GlideLoadUtils.loadImage(path, viewHolder.img)
            } else {
                // A single name without a comma is used whole after the file URL and a slash.
                val path = HttpMethodManger.getFileUrl().toString() + "/" + model.pics
                GlideLoadUtils.loadImage(path, viewHolder.img)
            }
        } else {
            // Holders are recycled, so without this clear a row with no pictures would keep
            // showing the previous row's image.
            viewHolder.img.setImageDrawable(null)
        }

        // The lambda captures this position's model; rebinding replaces the listener with one for
        // the new model.
        holder.itemView.setOnClickListener { callback?.onCallback(model) }

    }

    /**
     * All six views are looked up once when the holder is created, so binding only assigns values.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val titleText: TextView = itemView!!.findViewById(R.id.titleText)
        val contentText: TextView = itemView!!.findViewById(R.id.contentText)

        val text1: TextView = itemView!!.findViewById(R.id.text1)
        val text2: TextView = itemView!!.findViewById(R.id.text2)
        val text3: TextView = itemView!!.findViewById(R.id.text3)

        val img: QMUIRadiusImageView = itemView!!.findViewById(R.id.imgView)

    }

    interface SearchCMAndCICallback {
        fun onCallback(model: Appsearch.SearchListWikiMateAndIns)
    }
}
