/*
 * Lists second-level categories (Itemkind.NewItemKind). Each row has a title and a LabelsView
 * holding that category's children as third-level labels. The single selection is stored as a
 * string key in currentSelectId, and each bind uses it to highlight the matching label again. A
 * title tap reports only the second-level item and clears the key. A label tap sets the key and
 * reports both levels.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.donkingliang.labels.LabelsView

import wellalia.Itemkind

class RightRecyclerViewAdapter(var context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The key is firstId, the row's kindId and the child's kindId joined as text. For example, 1,
     * 23 and 4 give "1234". An empty key means no label is selected.
     */
    @JvmField var currentSelectId = ""
    fun setCurrentSelectId(currentSelectId: String) { this.currentSelectId = currentSelectId }
    /**
     * The first-level id passed in through setData. It is used only to build keys.
     */
    var firstId = 0

    @JvmField var rightRecyclerViewAdapterCallback: RightRecyclerViewAdapterCallback? = null
    fun setRightRecyclerViewAdapterCallback(rightRecyclerViewAdapterCallback: RightRecyclerViewAdapterCallback?) { this.rightRecyclerViewAdapterCallback = rightRecyclerViewAdapterCallback }
    var layoutInflater: LayoutInflater? = LayoutInflater.from(context)
    var list = ArrayList<Itemkind.NewItemKind>()

    /**
     * currentSelectId is not reset here. A label stays highlighted only if its key, rebuilt with
     * the new firstId, still matches.
     */
    fun setData(firstId: Int,list: List<Itemkind.NewItemKind>) {
        this.firstId = firstId
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.item_right_recycler_view, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).apply {
            val data = list[position]
            titleText?.text = data.kindName
            titleText?.setOnClickListener {
                rightRecyclerViewAdapterCallback?.onClickCallback(data)
                // Clearing the key means no label matches on the next bind.
                currentSelectId = ""
                notifyDataSetChanged()
            }
            // The labels are rebuilt from childrenList on every bind.
            setLabelsTimeData(labelsView,data.childrenList)
            // Only a clicked item of type NewItemKind is handled. Any other data is ignored.
            labelsView.setOnLabelClickListener { label, level3, position ->
                if(level3 != null && level3 is Itemkind.NewItemKind) {
                    //设置id
                    currentSelectId = "${firstId}${data.kindId}${level3.kindId}"
                    // The redraw comes before the callback, so the new key is already stored when
                    // the caller is told.
                    notifyDataSetChanged()
                    rightRecyclerViewAdapterCallback?.onClickCallback(data,level3)
                }
            }

            // Only the first child whose key matches is selected. If none match, setSelects is not
            // called.
            val size = data.childrenList.size
            if(size > 0){
                for(i in 0 until size){
                    val child = data.childrenList[i]
                    if("${firstId}${data.kindId}${child.kindId}" == currentSelectId){
                        labelsView.setSelects(i)
                        break
                    }
                }
            }

        }
    }

    private fun setLabelsTimeData(labelsView: LabelsView, list: List<Itemkind.NewItemKind>) {
        // If an item is null, null.toString() gives the text "null".
        labelsView.setLabels(list,
            LabelsView.LabelTextProvider<Itemkind.NewItemKind> { label, position, data1 -> data1?.kindName.toString() })
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView? = itemView.findViewById(R.id.titleText)
        val labelsView:LabelsView = itemView.findViewById(R.id.labelsView)
    }

    /**
     * Two overloads: a title tap passes only the second-level item, and a label tap also passes
     * the third-level child.
     */
    interface RightRecyclerViewAdapterCallback{
        fun onClickCallback(level2: Itemkind.NewItemKind)
        fun onClickCallback(level2: Itemkind.NewItemKind,level3: Itemkind.NewItemKind)
    }

}
