/*
 * Shows a list of StoreWikiModel rows in a RecyclerView, each with a title, a value, an optional
 * hint icon and a bottom divider. setData swaps in a new backing list and redraws every row.
 * onBindViewHolder fills each recycled row from the list and forwards a tap on the row to the
 * optional callback with that row's model.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.store.model.StoreWikiModel

class ProjectRecordItemAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater: LayoutInflater?
    var list: ArrayList<StoreWikiModel>
    /**
     * Read when a row is tapped rather than when it is bound, so it can be assigned at any time;
     * while it is null, taps do nothing.
     */
    var schemeDoctorItemAdapterCallback: SchemeDoctorItemAdapterCallback? = null

    interface SchemeDoctorItemAdapterCallback {
        fun onClickCallback(model: StoreWikiModel)
    }

    init {
        layoutInflater = LayoutInflater.from(context)
        list = ArrayList<StoreWikiModel>()
    }

    /**
     * Clears and refills the adapter's own list, so later changes to the caller's list stay hidden
     * until setData is called again.
     */
    fun setData(list: List<StoreWikiModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):  RecyclerView.ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.item_project_record_view, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as MyViewHolder
        val model = list[position]
        holder.nameText.setText(model.title)
        holder.valueText.setText(model.value)
        // Checks the text actually set, so a null or empty value both end up showing "-".
        if (TextUtils.isEmpty(holder.valueText.getText().toString())) {
            holder.valueText.setText("-")
        }
        if (model.isShowHint) {
            holder.hintBt.visibility = View.VISIBLE
        } else {
            holder.hintBt.visibility = View.GONE
        }
        // Set again on every bind because views are recycled; the lambda captures this position's
        // model.
        holder.itemView.setOnClickListener {
            schemeDoctorItemAdapterCallback?.onClickCallback(model)
        }

        // The last row has no divider below it
        if (position == list.size - 1) {
            holder.bottomLineView.visibility = View.GONE
        } else {
            holder.bottomLineView.visibility = View.VISIBLE
        }
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree each time.
     */
    class MyViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val nameText: TextView
        val hintBt: ImageView
        val valueText: TextView
        val bottomLineView: View

        init {
            nameText = this.itemView.findViewById(R.id.chand)
            hintBt = this.itemView.findViewById(R.id.hintBt)
            valueText = this.itemView.findViewById(R.id.valueText)
            bottomLineView = this.itemView.findViewById(R.id.bottomLineView)
        }
    }
}
