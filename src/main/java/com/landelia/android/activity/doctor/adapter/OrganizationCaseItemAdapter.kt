/*
 * Feeds a RecyclerView with case entries. setData replaces the backing list and addData appends to
 * it, and each is followed by a full notifyDataSetChanged. Each row inflates
 * item_organization_case and loads the postoperative picture from fileUrl joined to the picture
 * path. It shows the case name and class name, and a tap opens OrganizationCaseDetailActivity with
 * the case id. The inflater is created once in init from the constructor context and reused for
 * every row.
 */
package com.landelia.android.activity.doctor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.organizationCase.OrganizationCaseDetailActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community

class OrganizationCaseItemAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater: LayoutInflater?
    var list = ArrayList<Community.RealCaseInfo>()
    var mLayoutManager: LinearLayoutManager? = null
    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not seen here.
     */
    fun setData(list: MutableList<Community.RealCaseInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Used for later pages; appending still redraws every row rather than only the new range.
     */
    fun addData(list: MutableList<Community.RealCaseInfo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflating with a null parent means the root's layout params from the XML are not applied
        // to the row.
        val view = layoutInflater!!.inflate(R.layout.item_organization_case, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Any failure while binding, such as the cast below, is only printed and the row keeps
        // whatever it showed before.
        try {
            val myViewHolder = holder as MyViewHolder
            val data = list[position]
            GlideLoadUtils.loadImage(
                HttpMethodManger.fileUrl + "/" + data.postoperativePic,
                myViewHolder.img
            )
            myViewHolder.nameText.text = data.realCaseName
            myViewHolder.projectTitle.text = data.className
            myViewHolder.itemView.setOnClickListener {


                // The listener captures this position's data, so each row opens its own case id.
                OrganizationCaseDetailActivity.Start(
                    context, data.realCaseId
                )


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: QMUIRadiusImageView = itemView.findViewById(R.id.img)
         val nameText: TextView= itemView.findViewById(R.id.nameText)
         val projectView: RelativeLayout= itemView.findViewById(R.id.projectView)
        val projectTitle: TextView= itemView.findViewById(R.id.projectTitle)
        init {
            // mutate gives this row its own drawable state, so setting alpha to 100 of 255 does
            // not also change other views sharing the same background.
            projectView.background.mutate().alpha = 100
        }
    }

    init {
        layoutInflater = LayoutInflater.from(context)
    }
}
