/*
 * Shows a list of plain strings as RecyclerView rows with one text cell each, and reports a tapped
 * string through an optional callback. setData replaces the whole backing list and redraws every
 * row, so the adapter keeps no other state than the list and the callback.
 */
package com.landelia.android.activity.store.view.storeDetailsView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R

class SchemeServiceItemAdapter(var context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var layoutInflater = LayoutInflater.from(context)
    var list: ArrayList<String> = ArrayList()

    /**
     * The list is cleared before adding, so the passed list fully replaces the old contents; its
     * elements are copied into the adapter's own ArrayList.
     */
    fun setData(list: List<String>) {
        this.list!!.clear()
        this.list!!.addAll(list)
        notifyDataSetChanged()
    }

    var schemeDoctorItemAdapterCallback: SchemeDoctorItemAdapterCallback? = null

    interface SchemeDoctorItemAdapterCallback {
        fun onClickCallback(model: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = layoutInflater.inflate(
            R.layout.item_scheme_service_list_item_view,
            null
        )
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list!!.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val myViewHolder = holder as MyViewHolder

        val model = list!![position]

        myViewHolder.nameText.text = model


        myViewHolder.itemView.setOnClickListener {
            // The callback is optional; with none set, taps do nothing.
            schemeDoctorItemAdapterCallback?.onClickCallback(model)
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.nameText)
    }
}
