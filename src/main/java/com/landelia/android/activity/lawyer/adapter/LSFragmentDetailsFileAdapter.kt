/*
 * Shows a list of attached file records as rows with a file name, a readable size and a type icon,
 * and opens a file viewer screen when a row is tapped. Callers replace the rows with setData or
 * append to them with addData. Both change the one backing list and redraw every row, and binding
 * reads rows from that list by position. Each holder looks up its three child views once, so
 * binding only assigns values.
 */
package com.landelia.android.activity.lawyer.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.lawyer.LookFileActivity
import com.landelia.android.utils.CommonUtils

import java.util.ArrayList

import wellalia.Law

class LSFragmentDetailsFileAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var layoutInflater = LayoutInflater.from(context)

    /**
     * Backing rows that getItemCount and onBindViewHolder read directly, so changing this list
     * from outside without a notify call leaves the display out of step.
     */
    var list: ArrayList<Law.LawServerRecordFileExtInfo> = arrayListOf()

    /**
     * Clears before adding, so passing an empty list empties the display.
     */
    fun setData(list: List<Law.LawServerRecordFileExtInfo>){
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows with no duplicate check, so a record passed twice shows
     * twice.
     */
    fun addData(list: List<Law.LawServerRecordFileExtInfo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            layoutInflater.inflate(R.layout.item_lawyer_service_details_file, null);
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val info = list.get(position)
        myViewHolder.fileNameText.text = info.fileName
        // The record's raw size is turned into display text by CommonUtils.
        myViewHolder.fileSizeText.text = CommonUtils.getTotalFileSize(info.size)

        // Matching is exact and case-sensitive. Old and new Word, PowerPoint and Excel extensions
        // share one icon per family, and any other format, such as "PDF" or "DOCX", falls back to
        // a plain gray color resource.
        when (info.fileFormat) {
            "doc" -> myViewHolder.fileIcon.setImageResource(R.mipmap.file_s_1)
            "docx" -> myViewHolder.fileIcon.setImageResource(R.mipmap.file_s_1)
            "ppt" -> myViewHolder.fileIcon.setImageResource(R.mipmap.file_s_2)
            "pptx" -> myViewHolder.fileIcon.setImageResource(R.mipmap.file_s_2)
            "xls" -> myViewHolder.fileIcon.setImageResource(R.mipmap.file_s_3)
            "xlsx" -> myViewHolder.fileIcon.setImageResource(R.mipmap.file_s_3)
            else -> myViewHolder.fileIcon.setImageResource(R.color.gray2)
        }


        // The listener captures this row's record, and every bind sets a new one, so a recycled
        // holder always opens the record it currently shows.
        myViewHolder.itemView.setOnClickListener {
            LookFileActivity.Start(context, info)
        }

    }


    /**
     * Caches the name, size and icon views so that binding skips findViewById.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val fileNameText:TextView = itemView.findViewById(R.id.fileNameText)
        val fileSizeText:TextView = itemView.findViewById(R.id.fileSizeText)
        val fileIcon: ImageView = itemView.findViewById(R.id.fileIcon)
    }

}
