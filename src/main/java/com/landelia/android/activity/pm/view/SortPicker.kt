package com.landelia.android.activity.pm.view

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
 * Bottom-up popup list of strings. Each show builds a new picker and a new window.
 */
class SortPicker(context: Context) : LinearLayoutBinder {

    companion object {
        fun show(parent: View, list: Array<String>, listener: SortPickerCall) {
            var part = SortPicker(parent.context)
            part.setCall(listener)
            part.doIt(parent, list)
        }
    }

    private val mResource = R.layout.popup_sort_picker
    private val mPopWindow = MPopWindow.Builder()
        .with(context)
        .layout(mResource)
        .build()
    private var mCall: SortPickerCall? = null
    private val mTitle = "筛选"
    private val mList = ArrayList<Any>()

    private fun setCall(call: SortPickerCall) {
        mCall = call
    }

    /**
     * The list is copied into mList before the adapter is built, and rows read from mList. Changes
     * to the caller's array after this do not reach the list.
     */
    private fun doIt(parent: View, list: Array<String>, ) {
        mList.clear()
        mList.addAll(list)
        mPopWindow.view.apply {
            findViewById<TextView>(R.id.tv_title).text = mTitle
            findViewById<ImageView>(R.id.iv_right).setOnClickListener { mPopWindow.sundown() }
            findViewById<View>(R.id.v_outside).setOnClickListener { mPopWindow.sundown() }
            // An empty listener makes the panel clickable, so taps on it are used up and do not
            // fall through.
            findViewById<LinearLayout>(R.id.ll_content).setOnClickListener { }

            findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearManager(context)
            findViewById<RecyclerView>(R.id.rv_content).adapter =
                AdapterFactory.adapterLinear(context, mList, this@SortPicker)
        }
        mPopWindow.sunup(parent)
    }

    private val itemRes = R.layout.item_popup_text_list
    override fun layout(position: Int): Int {
        return itemRes
    }

    /**
     * The position is read again on click, because the holder may be bound to another row by then.
     * The callback runs before the close animation, and it gets both the item and its position.
     */
    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        view.findViewById<TextView>(R.id.tv_content)
            .text = mList[holder.bindingAdapterPosition].toString()
        view.setOnClickListener {
            mCall?.call(mList[holder.bindingAdapterPosition],holder.bindingAdapterPosition)
            mPopWindow.sundown()
        }
    }

    interface SortPickerCall {
        fun call(o: Any,p:Int)
    }
}
