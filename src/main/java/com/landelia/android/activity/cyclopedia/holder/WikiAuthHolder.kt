/*
 * Binds an Auth item into a card with an optional title and a grid of images, one cell per string
 * in auths, each loaded through GlideLoadUtils. onBindViewHolder expects its item to be an Auth,
 * and getHolder only wraps the constructor.
 */
package com.landelia.android.activity.cyclopedia.holder

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.GridLayoutBinder
import com.landelia.android.view.recyclerview.decoration.GridDecoration
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.landelia.android.view.recyclerview.manager.GridManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class WikiAuthHolder(context: Context) : LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_wiki_detail_auth, null)) {

    private var mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // The cast throws ClassCastException if the bound item is any other type.
        item as Auth
        // isEmpty is true for both null and "", so the default title hides the header. VISIBLE is
        // set again in the other branch because a reused holder may have been hidden by an earlier
        // bind.
        if (!TextUtils.isEmpty(item.title)) {
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.title
            holder.itemView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }
        // The decoration is added only once instead of stacking spacing. Each bind builds
        // the adapter from the bound item's auths.
        run {
            // The layout manager is replaced on every bind, built with the value 4, while each
            // cell asks for a span size of 1.
            holder.itemView.findViewById<RecyclerView>(R.id.rv_content).layoutManager = GridManager(holder.itemView.context, 4)
            if (holder.itemView.findViewById<RecyclerView>(R.id.rv_content).itemDecorationCount == 0) holder.itemView.findViewById<RecyclerView>(R.id.rv_content).addItemDecoration(GridDecoration(QMUIDisplayHelper.dpToPx(8)))
            // mAdapter keeps only the latest adapter, and the lambda below captures this bind's
            // item, so images always come from the item just bound.
            mAdapter = AdapterFactory.adapterGrid(holder.itemView.context, item.auths, object : GridLayoutBinder {
                override fun layout(position: Int): Int {
                    return R.layout.item_wiki_detail_auth_img
                }

                override fun spanSize(position: Int): Int {
                    return 1
                }

                override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
                    // This holder is the inner grid cell, which shadows the outer one. Its
                    // bindingAdapterPosition indexes auths, so the third cell loads auths[2].
                    GlideLoadUtils.loadImage(item.auths[holder.bindingAdapterPosition], view.findViewById(R.id.iv_img))
                }
            })
        }
        holder.itemView.findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
        holder.itemView.findViewById<TextView>(R.id.tv_more).setOnClickListener {
        }
    }

    companion object {
        fun getHolder(context: Context): WikiAuthHolder {
            return WikiAuthHolder(context)
        }
    }

    /**
     * If title is left out, it defaults to "", which hides tv_title when bound.
     */
    class Auth(val title: String = "", val auths: List<String>)
}
