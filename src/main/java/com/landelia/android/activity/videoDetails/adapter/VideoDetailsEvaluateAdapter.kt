/*
 * Binds video comments to rows of item_store_details_evaluate, showing avatar, name and text, and,
 * only when built with type 1, a reply area that previews up to two sub-comments and offers a
 * button for the rest. Callers fill rows with setData, which replaces the list, or addData, which
 * appends; both redraw every row. Taps on a row or on the replies button go to the optional
 * callback. Avatar taps open MyCenterHomeActivity directly with the commentator id.
 */
package com.landelia.android.activity.videoDetails.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community

class VideoDetailsEvaluateAdapter(var context: Context, type: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Property initializers and init blocks run in declaration order, so this 0 is replaced by the
     * constructor argument in the init block at the end of the class.
     */
    var type = 0
    var list = ArrayList<Community.VideoCommentInfo>()
    var layoutInflater = LayoutInflater.from(context)
    var storeEvaluateDetailsAdapterCallback: StoreEvaluateDetailsAdapterCallback? = null
    fun setData(list: List<Community.VideoCommentInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<Community.VideoCommentInfo>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.item_store_details_evaluate, null)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val myViewHolder = holder as MyViewHolder
        val model = list[position]
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.commentatorAvatar, myViewHolder.userPhoto)
        myViewHolder.userName.setText(model.commentatorName)
        myViewHolder.contentText.setText(model.content)
        // Holders are recycled, so both preview lines are hidden on every bind; otherwise a row
        // with no replies could show another row's previews.
        myViewHolder.text1.setVisibility(View.GONE)
        myViewHolder.text2.setVisibility(View.GONE)
        // Any type other than 1 hides the whole reply area.
        if (type == 1) {
            if (model.subCommentsCount < 1) {
                myViewHolder.moreView.setVisibility(View.GONE)
            } else {
                myViewHolder.moreView.setVisibility(View.VISIBLE)
                // The label shows subCommentNum as the total, while subCommentsCount decides
                // whether the area appears and how many previews are shown.
                myViewHolder.moreBt.setText("共" + model.subCommentNum + "条回复>")
                // Preview of the first one or two replies
                try {
                    if (model.subCommentsCount == 1) {
                        // Name and content are HTML-escaped before being wrapped in font tags, so
                        // text from users is shown literally and only the two colours are parsed
                        // by Html.fromHtml.
                        val textStr1 = "<font color='#999999'>" + TextUtils.htmlEncode(model.subCommentsList[0].commentatorName) + "：</font><font color='#595959'>" + TextUtils.htmlEncode(model.subCommentsList[0].content) + "</font>"
                        myViewHolder.text1.setVisibility(View.VISIBLE)
                        myViewHolder.text1.setText(Html.fromHtml(textStr1))
                    }
                    // With a count of 3, for example, the first two replies are previewed here and
                    // the third is reached only through the button.
                    if (model.subCommentsCount >= 2) {
                        val textStr1 = "<font color='#999999'>" + TextUtils.htmlEncode(model.subCommentsList[0].commentatorName) + "：</font><font color='#595959'>" + TextUtils.htmlEncode(model.subCommentsList[0].content) + "</font>"
                        val textStr2 = "<font color='#999999'>" + TextUtils.htmlEncode(model.subCommentsList[1].commentatorName) + "：</font><font color='#595959'>" + TextUtils.htmlEncode(model.subCommentsList[1].content) + "</font>"
                        myViewHolder.text1.setVisibility(View.VISIBLE)
                        myViewHolder.text2.setVisibility(View.VISIBLE)
                        myViewHolder.text1.setText(Html.fromHtml(textStr1))
                        myViewHolder.text2.setText(Html.fromHtml(textStr2))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A new listener is set on every bind and replaces the one from the row's previous
                // item.
                myViewHolder.moreBt.setOnClickListener(View.OnClickListener {
                    if (storeEvaluateDetailsAdapterCallback != null) {
                        storeEvaluateDetailsAdapterCallback!!.onMoreEvaluateClickCallback(model)
                    }
                })
            }
        } else {
            myViewHolder.moreView.setVisibility(View.GONE)
        }
        myViewHolder.userPhoto.setOnClickListener(View.OnClickListener {
            MyCenterHomeActivity.Start(
                    context,
                    model.commentatorId
            )
        })
        myViewHolder.itemView.setOnClickListener(View.OnClickListener {
            if (storeEvaluateDetailsAdapterCallback != null) {
                // The position captured at bind time is reported to the callback.
                storeEvaluateDetailsAdapterCallback!!.onClickCallback(model, position)
            }
        })
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userPhoto: QMUIRadiusImageView
        val userName: TextView
        val contentText: TextView
        val moreView: LinearLayout
        val text1: TextView
        val text2: TextView
        val moreBt: TextView

        init {
            userPhoto = itemView.findViewById(R.id.userPhoto)
            userName = itemView.findViewById(R.id.userName)
            contentText = itemView.findViewById(R.id.contentText)
            moreView = itemView.findViewById(R.id.moreView)
            text1 = itemView.findViewById(R.id.text1)
            text2 = itemView.findViewById(R.id.text2)
            moreBt = itemView.findViewById(R.id.moreBt)
        }
    }

    /**
     * Implemented by the screen that owns the adapter; both methods receive the tapped comment.
     */
    interface StoreEvaluateDetailsAdapterCallback {
        fun onClickCallback(model: Community.VideoCommentInfo, p: Int)
        fun onMoreEvaluateClickCallback(model: Community.VideoCommentInfo)
    }

    init {
        this.type = type
    }
}
