/*
 * Shows item kinds as a single-choice list. The row at selectIndex is drawn with a white
 * background and red text, and the others with gray and black. A tap moves selectIndex to that
 * row, redraws all rows so only it is highlighted, and passes the kind to
 * questionsDialogSelectLabelTypeAdapterCallback.
 */
package com.landelia.android.activity.questionsDetails.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.utils.NoMultipleClickListener

import java.util.ArrayList

import wellalia.Itemkind

class QuestionsDialogSelectLabelTypeAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list = ArrayList<Itemkind.NewItemKind>()

    fun setData(list: List<Itemkind.NewItemKind>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Unlike setData, an empty list here changes nothing and triggers no redraw.
     */
    fun addData(list: List<Itemkind.NewItemKind>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_questions_dialog_select_label_type, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Starts at 0, so the first kind is highlighted before any tap. setData does not reset it, so
     * the same position stays highlighted after the list is replaced.
     */
    var selectIndex = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as MyViewHolder

        val model = list[position]

        val name0 = model.kindName
        // Names longer than five characters are cut to their first five and given "....":
        // "Vegetables" becomes "Veget....", while "Fruit" is shown whole.
        val name = if (name0.length > 5) {
            name0.subSequence(0, 5).toString() + "...."
        } else {
            name0
        }

        viewHolder.titleText.text = name

        if (position == selectIndex) {
            viewHolder.bgView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            viewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.red1))
        } else {
            viewHolder.bgView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray4))
            viewHolder.titleText.setTextColor(ContextCompat.getColor(context, R.color.black2))
        }

        viewHolder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                selectIndex = position
                // Redraws every row rather than one, because both the previously selected row and
                // the new one must change colours.
                notifyDataSetChanged()
                questionsDialogSelectLabelTypeAdapterCallback?.onClickCallback(model)
            }
        })
    }

    var questionsDialogSelectLabelTypeAdapterCallback: QuestionsDialogSelectLabelTypeAdapterCallback? = null

    interface QuestionsDialogSelectLabelTypeAdapterCallback {
        fun onClickCallback(model: Itemkind.NewItemKind)
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText = itemView.findViewById<TextView>(R.id.titleText)
        val bgView = itemView.findViewById<RelativeLayout>(R.id.bgView)
    }
}
