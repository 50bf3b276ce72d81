package com.landelia.android.activity.order.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.view.popupwindow.MPopWindow
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.LinearManager

/**
 * Popup listing the given strings under a fixed title. Tapping a row reports it through the
 * callback and then closes the popup. It acts as its own binder, so every row uses one item
 * layout.
 */
class SortPopup(context: Context) : LinearLayoutBinder {
    private val mResource = R.layout.popup_sort
    private val mPopWindow = MPopWindow.Builder().with(context).layout(mResource).build()

    private val mTitle = "筛选"
    private val mList: ArrayList<String> = ArrayList()
    private val mItemResource = R.layout.item_popup_text_list

    interface SortPickerCall {
        fun call(o: String, v: TextView, p: Int)
    }

    private var mCall: SortPickerCall? = null
    private fun setCall(call: SortPickerCall) {
        mCall = call
    }

    private var mSelected: Int = -1

    companion object {
        fun show(
            parent: View,
            list: Array<String>,
            listener: SortPickerCall
        ): SortPopup {
            val window = SortPopup(parent.context)
            // The callback is set before the rows are built and the popup is shown, so no row can
            // be tapped before a listener exists.
            window.setCall(listener)
            window.doIt(parent, list)
            return window
        }
    }

    private fun doIt(parent: View, list: Array<String>) {
        // The list is refilled from the array passed in. An empty array shows the popup with no
        // rows.
        mList.clear()
        mList.addAll(list)

        mPopWindow.view.apply {
            findViewById<TextView>(R.id.tv_title).text = mTitle

            findViewById<ImageView>(R.id.iv_right)
                .setOnClickListener {
                    mPopWindow.sundown()
                }


            findViewById<View>(R.id.v_outside)
                .setOnClickListener {
                    mPopWindow.sundown()
                }

            // Consume clicks on the content so they don't close the popup
            findViewById<LinearLayout>(R.id.ll_content)
                .setOnClickListener {

                }


            findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearManager(context)
            findViewById<RecyclerView>(R.id.rv_content).adapter =
                AdapterFactory.adapterLinear(context, mList, this@SortPopup)
        }
        mPopWindow.sunup(parent)
    }

    override fun layout(position: Int): Int {
        return mItemResource
    }

    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        // The row text uses the holder's current adapter position rather than a stored index.
        val position = holder.bindingAdapterPosition
        view.findViewById<TextView>(R.id.tv_content).text = mList[position]

        view.setOnClickListener {
            // The position is read again at tap time, so the reported string and index match what
            // the row shows then. If no callback is set, the tap only closes the popup.
            mCall?.call(
                mList[holder.bindingAdapterPosition],
                view.findViewById<TextView>(R.id.tv_content),
                holder.bindingAdapterPosition
            )
            // The callback runs before the closing animation starts, while the tapped row's
            // TextView is still on screen.
            mPopWindow.sundown()
        }
    }

}
