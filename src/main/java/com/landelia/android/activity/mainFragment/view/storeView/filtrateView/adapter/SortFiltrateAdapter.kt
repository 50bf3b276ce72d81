/*
 * Shows a list of FiltrateModel entries as sort options in a RecyclerView. The row at selectIndex
 * gets red1 text and a visible icon, and every other row gets black2 text with the icon gone.
 * setData replaces the adapter's own list and addData appends to it, each followed by a full
 * refresh. A tap goes through NoMultipleClickListener, moves selectIndex to that row, redraws all
 * rows so the old highlight clears, and then hands the tapped model to the registered callback, if
 * there is one.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
import com.landelia.android.utils.NoMultipleClickListener

class SortFiltrateAdapter internal constructor(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    //自定义接口，用于回调按钮点击事件
    interface FiltrateItemAdapterCallback {
        fun onClickCallback(model: FiltrateModel)
    }

    /**
     * Holds the highlighted position, starting at 0 so the first row is marked before any tap.
     * setData and addData leave it unchanged, so after a shorter list is loaded it can point past
     * the end and no row is highlighted.
     */
    var selectIndex = 0
    var layoutInflater: LayoutInflater
    @JvmField var filtrateItemAdapterCallback: FiltrateItemAdapterCallback? = null
    fun setFiltrateItemAdapterCallback(filtrateItemAdapterCallback: FiltrateItemAdapterCallback?) { this.filtrateItemAdapterCallback = filtrateItemAdapterCallback }
    var list: ArrayList<FiltrateModel> = ArrayList()
    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list show
     * only after another setData or addData call.
     */
    fun setData(list: List<FiltrateModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<FiltrateModel>) {
        // Empty input is skipped so that no needless full refresh happens.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * The item view must not be null, and its layout must hold bt1, text1 and img1 of the cast
     * types, or construction throws.
     */
    internal class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var bt1: RelativeLayout
        var text1: TextView
        var img1: ImageView

        init {
            bt1 = itemView!!.findViewById<View>(R.id.bt1) as RelativeLayout
            text1 = itemView!!.findViewById<View>(R.id.text1) as TextView
            img1 = itemView!!.findViewById<View>(R.id.img1) as ImageView
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = layoutInflater.inflate(R.layout.item_sort_filtrate_view, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder
        val model: FiltrateModel = list.get(position)
        viewHolder.text1.text = model.name
        if (position != selectIndex) {
            viewHolder.text1.setTextColor(ContextCompat.getColor(context, R.color.black2))
            viewHolder.img1.visibility = View.GONE
        } else {
            viewHolder.text1.setTextColor(ContextCompat.getColor(context, R.color.red1))
            viewHolder.img1.visibility = View.VISIBLE
        }
        // The listener captures this bind's position and model. Because every tap rebinds all
        // rows, the captured values stay current. Example: with selectIndex 0, tapping row 2 sets
        // selectIndex to 2, row 0 turns black2 and hides its icon, row 2 turns red1 and shows its
        // icon, and the callback then gets list[2].
        viewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                selectIndex = position
                notifyDataSetChanged()
                if (filtrateItemAdapterCallback != null) {
                    filtrateItemAdapterCallback!!.onClickCallback(model)
                }
            }
        })
    }

    init {
        // Built once from the constructor's context and reused for every row.
        layoutInflater = LayoutInflater.from(context)
    }
}
