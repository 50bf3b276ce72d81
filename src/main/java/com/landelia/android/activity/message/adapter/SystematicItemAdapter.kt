/*
 * Displays a list of system notification messages in a RecyclerView. The companion's convert wraps
 * each Message.QueryMessageNotify in a SystematicModel, and setData or addData then loads those
 * models into the adapter's own list. Binding copies the title, the formatted notify time and the
 * content into a cached holder. Tapping a row passes its jump string to UriSchemeManager.checkUrl.
 */
package com.landelia.android.activity.message.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.message.model.SystematicModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.utils.UriSchemeManager

import wellalia.Message

class SystematicItemAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var context: Context
    var layoutInflater: LayoutInflater?
    var list: ArrayList<SystematicModel> = ArrayList()
    var systematicItemAdapterCallback: SystematicItemAdapterCallback? = null

    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list are not
     * shown here.
     */
    fun setData(list: List<SystematicModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<SystematicModel>) {
        // An empty page adds nothing and skips the full refresh.
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = layoutInflater!!.inflate(R.layout.item_systematic2, null)
        return MyViewHolder2(inflate)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Every row uses MyViewHolder2, so the type check always matches holders made by
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        if (holder is MyViewHolder2) {
            // A model whose data is null returns before any view is set.
            val bean = model.data ?: return
            val viewHolder = holder
            viewHolder.title.text = bean.title
            viewHolder.time.text = TimeUtil.getTimeShowString(bean.notifyTime)
            viewHolder.content1.text = bean.content
            viewHolder.itemView.setOnClickListener {
                // A null or empty jump makes the tap do nothing, so only rows with a target route
                // anywhere.
                if (!TextUtils.isEmpty(bean.jump)) {
                    UriSchemeManager.checkUrl(context, bean.jump)
                }
            }
        }
    }

    /**
     * Looks up the three TextViews once per inflated row, so binding does not search the view tree
     * again.
     */
    class MyViewHolder2(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val time: TextView = itemView.findViewById(R.id.time)
        val title: TextView = itemView.findViewById(R.id.title)
        val content1: TextView = itemView.findViewById(R.id.content1)
    }

    /**
     * Context and layoutInflater have no initializers, so they are set here from the constructor
     * argument.
     */
    init {
        layoutInflater = LayoutInflater.from(context)
        this.context = context
    }

    interface SystematicItemAdapterCallback {
        fun onClickCallback(model: SystematicModel)
    }

    companion object {
        /**
         * Builds one model per message in input order. An empty input gives an empty list.
         */
        fun convert(listTemp: List<Message.QueryMessageNotify>): ArrayList<SystematicModel> {
            val list = ArrayList<SystematicModel>()
            for (itemTemp in listTemp) {
                val systematicModel = SystematicModel()
                systematicModel.data = itemTemp
                list.add(systematicModel)
            }
            return list
        }
    }
}
