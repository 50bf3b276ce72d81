/*
 * Shows system notifications in a RecyclerView, one row type per notification with time, title and
 * either an image or text content. convert wraps each Message.QueryMessageNotify in a
 * SystematicModel, whose data the bind step reads and whose isUnfold flag remembers whether long
 * text was expanded. setData replaces the list and addData appends to it, each redrawing all rows.
 * A row with a jump value shows bt2, which passes that value to UriSchemeManager.checkUrl.
 */
package com.landelia.android.activity.message.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.message.model.SystematicModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.UriSchemeManager
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Message

class NewsItemAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var layoutInflater = LayoutInflater.from(context)
    var list = ArrayList<SystematicModel>()

    fun setData(list: List<SystematicModel>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<SystematicModel>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_systematic1, null)
        return MyViewHolder1(view)
    }

    class MyViewHolder1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val time = itemView.findViewById<TextView>(R.id.time)
        val title = itemView.findViewById<TextView>(R.id.title)
        val view1 = itemView.findViewById<LinearLayout>(R.id.title_layout)
        val content1 = itemView.findViewById<TextView>(R.id.content1)
        val img = itemView.findViewById<QMUIRadiusImageView>(R.id.image)
        val bt1 = itemView.findViewById<LinearLayout>(R.id.bt1)
        val bt2 = itemView.findViewById<LinearLayout>(R.id.bt2)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val thisModel = list[position]
        if (holder is MyViewHolder1) {
            // A model without data ends binding here, leaving the holder's views as a previous
            // bind set them.
            val modelData = thisModel.data ?: return
            holder.title.setText(modelData.title)
            val timeStr = TimeUtil.getTimeShowString(modelData.notifyTime)
            holder.time.setText(timeStr)
            // TextUtils.isEmpty treats null and empty alike, so either one hides bt2.
            if (TextUtils.isEmpty(modelData.jump)) {
                holder.bt2.visibility = View.GONE
            } else {
                holder.bt2.visibility = View.VISIBLE
                holder.bt2.setOnClickListener {
                    UriSchemeManager.checkUrl(this.context, modelData.jump)
                }
            }
            // A non-empty image replaces the title layout with the picture; the text branch below
            // shows the title layout and hides the image instead.
            if (!TextUtils.isEmpty(modelData.image)) {
                holder.view1.visibility = View.GONE
                holder.img.visibility = View.VISIBLE
                // Values of 4 characters or fewer are not loaded; a value starting with http is
                // used as is, and any other, such as a/b.png, becomes fileUrl + "/a/b.png".
                if (modelData.image.length > 4) {
                    val preU = modelData.image.substring(0, 4)
                    if (preU == "http") {
                        GlideLoadUtils.loadImage(modelData.image, holder.img)
                    } else {
                        val fileUrl = HttpMethodManger.fileUrl + "/" + modelData.image
                        GlideLoadUtils.loadImage(fileUrl, holder.img)
                    }
                }
            } else {
                holder.view1.visibility = View.VISIBLE
                holder.img.visibility = View.GONE
                // isUnfold, set by a bt1 tap, lives in the model, so an expanded row stays
                // expanded when it is rebound.
                if (thisModel.isUnfold) {
                    holder.bt1.visibility = View.GONE
                    holder.content1.setText(modelData.content)
                } else {
                    var content = modelData.content
                    // Text over 50 characters is cut: a 120-character content shows its first 50
                    // characters plus "..." and a bt1 that reveals the full text in place.
                    if (content.length > 50) {
                        content = content.substring(0, 50) + "..."
                        holder.bt1.visibility = View.VISIBLE
                        holder.bt1.setOnClickListener {
                            thisModel.isUnfold = true
                            holder.content1.setText(modelData.content)
                            holder.bt1.visibility = View.GONE
                        }

                    } else {
                        holder.bt1.visibility = View.GONE
                    }
                    holder.content1.setText(content)
                }
            }
        }
    }

    companion object {
        /**
         * Builds one SystematicModel per notification in input order; an empty input yields an
         * empty list.
         */
        fun convert(listTemp: List<Message.QueryMessageNotify>): ArrayList<SystematicModel> {
            val list = ArrayList<SystematicModel>()
            for (data in listTemp) {
                val model = SystematicModel()
                model.data = data
                list.add(model)
            }
            return list
        }
    }
}
