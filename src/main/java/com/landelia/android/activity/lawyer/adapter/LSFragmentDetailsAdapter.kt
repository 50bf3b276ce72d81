/*
 * Binds law service records as chat-style rows, each showing the handler's avatar, name, time and
 * text. The avatar and bubble sit on the right for handleType 1 and on the left for any other
 * value. setData replaces the shared list and addData appends to it, and both redraw every row.
 * Each row's attachments are split by format between two nested adapters. Every MyViewHolder
 * creates these adapters once, so binding only hands them new lists.
 */
package com.landelia.android.activity.lawyer.adapter

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.landelia.android.R
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import wellalia.Law.LawServerRecordFileExtInfo
import wellalia.Law.LawServerRecordInfo

class LSFragmentDetailsAdapter(val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater: LayoutInflater?
    var list = ArrayList<LawServerRecordInfo>()
    /**
     * Clears the list before copying the new items in, so earlier rows are dropped and then every
     * row is redrawn.
     */
    fun setData(list: List<LawServerRecordInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends with a full data-set notification rather than a range insert, so every visible row
     * is bound again, not only the new ones.
     */
    fun addData(list: List<LawServerRecordInfo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    init {
        layoutInflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater!!.inflate(R.layout.item_lawyer_service_details, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as MyViewHolder
        // The position comes straight from getItemCount, so the list must only change together
        // with a notify call, which setData and addData both make.
        val info = list[position]
        holder.contentText.text = info.content
        holder.userName.text = info.handleName
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + info.handleLogo, holder.imageView)
        holder.timeText.text = TimeUtil.getTimeShowString(info.createTime)
        // A handleType of 1 mirrors the row to the right side, and every other value, including 0,
        // uses the left layout in the else branch.
        if (info.handleType == 1) {

            var layoutParams = holder.imageView.layoutParams as RelativeLayout.LayoutParams
           val userViewParams = holder.userView.layoutParams as RelativeLayout.LayoutParams
            val triangleParams = holder.triangleView.layoutParams as LinearLayout.LayoutParams
            // Rows of both kinds share recycled holders, so each branch removes both alignment
            // rules before adding its own. Without this, a holder last bound to the other side
            // would keep conflicting rules.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Assigning the params back to the view makes it request a new layout with the changed
            // rules.
            holder.imageView.layoutParams = layoutParams
            userViewParams.removeRule(RelativeLayout.LEFT_OF)
            userViewParams.removeRule(RelativeLayout.RIGHT_OF);
            userViewParams.addRule(RelativeLayout.LEFT_OF, holder.imageView.id)
            // The 8dp margin goes on the side that faces the avatar. The triangle below gets a
            // 30dp inset from the same right edge.
            userViewParams.setMargins(0,0, QMUIDisplayHelper.dpToPx(8) ,0)
            holder.userView.layoutParams = userViewParams
            holder.userView.gravity = Gravity.RIGHT
            triangleParams.gravity = Gravity.RIGHT
            triangleParams.setMargins(0,0,QMUIDisplayHelper.dpToPx(30),0)
            holder.triangleView.layoutParams = triangleParams
        }else{
            // This mirrors the branch above: the avatar goes to the parent's left, the name block
            // sits to its right with an 8dp left margin, and the triangle is left-aligned with a
            // 30dp left inset.
            var layoutParams = holder.imageView.layoutParams as RelativeLayout.LayoutParams
            val userViewParams = holder.userView.layoutParams as RelativeLayout.LayoutParams
            val triangleParams = holder.triangleView.layoutParams as LinearLayout.LayoutParams
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.imageView.layoutParams = layoutParams
            userViewParams.removeRule(RelativeLayout.LEFT_OF)
            userViewParams.removeRule(RelativeLayout.RIGHT_OF);
            userViewParams.addRule(RelativeLayout.RIGHT_OF, holder.imageView.id)
            userViewParams.setMargins(QMUIDisplayHelper.dpToPx(8),0, 0 ,0)
            holder.userView.layoutParams = userViewParams
            holder.userView.gravity = Gravity.LEFT
            triangleParams.gravity = Gravity.LEFT
            triangleParams.setMargins(QMUIDisplayHelper.dpToPx(30),0,0,0)
            holder.triangleView.layoutParams = triangleParams
        }
        // mediaFiles collects images and mp4, and documentFiles collects office documents. The checks are exact
        // and case-sensitive, so "JPG" or an unknown format lands in neither list and is not
        // shown.
        var mediaFiles= ArrayList<LawServerRecordFileExtInfo>()
        var documentFiles= ArrayList<LawServerRecordFileExtInfo>()
        for (i in info.fileExtList){
            if (i.fileFormat=="jpg"||i.fileFormat=="jpeg"||i.fileFormat=="png"||i.fileFormat=="mp4" ){
                mediaFiles.add(i)
            }
            if (i.fileFormat=="doc"||i.fileFormat=="docx"||i.fileFormat=="xls"||i.fileFormat=="xlsx"||i.fileFormat=="ppt"||i.fileFormat=="pptx"){
                documentFiles.add(i)
            }
        }
        // mediaFiles feeds the image grid in recyclerView2, and documentFiles feeds the file list in
        // recyclerView1.
        holder.lSFragmentDetailsImgAdapter.setData(mediaFiles)
        holder.lsFragmentDetailsFileAdapter.setData(documentFiles)
        holder.itemView.setOnClickListener {

        }
    }

    /**
     * Looks up the row's views once and builds its two nested adapters and layout managers in
     * init. The holder keeps them across rebinds, and onBindViewHolder only swaps their data.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: QMUIRadiusImageView = itemView.findViewById(R.id.imageView)
        val userView: LinearLayout = itemView.findViewById(R.id.userView)
        val triangleView: View = itemView.findViewById(R.id.triangleView)
        val userName: TextView = itemView.findViewById(R.id.userName)
        val timeText: TextView = itemView.findViewById(R.id.timeText)
        val contentText: TextView = itemView.findViewById(R.id.contentText)
        val recyclerView1: RecyclerView = itemView.findViewById(R.id.recyclerView1)
        val recyclerView2: RecyclerView = itemView.findViewById(R.id.recyclerView2)
        val lsFragmentDetailsFileAdapter:LSFragmentDetailsFileAdapter
        val lSFragmentDetailsImgAdapter:LSFragmentDetailsImgAdapter
        init {
            lsFragmentDetailsFileAdapter = LSFragmentDetailsFileAdapter(itemView.context)
            lSFragmentDetailsImgAdapter = LSFragmentDetailsImgAdapter(itemView.context)
            // Document attachments list in a plain vertical column.
            recyclerView1.layoutManager=LinearLayoutManager(itemView.context)
            recyclerView1.adapter=lsFragmentDetailsFileAdapter
            // Image and video attachments show in a vertical staggered grid with four columns.
            recyclerView2.layoutManager = StaggeredGridLayoutManager(4, RecyclerView.VERTICAL)
            val spacing = QMUIDisplayHelper.dp2px(imageView.context, (8))
            // The decoration is added in the constructor rather than at bind time, so it is
            // attached once per holder and does not stack up as the holder is rebound. It uses 8dp
            // spacing for the same four columns.
            recyclerView2.addItemDecoration(GridSpacingItemDecoration(spacing,4))
            recyclerView2.adapter=lSFragmentDetailsImgAdapter
        }
    }

}
