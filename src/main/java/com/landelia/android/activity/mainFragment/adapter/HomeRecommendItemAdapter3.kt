/*
 * Feeds a RecyclerView with a mixed list of Community.RecommendationInfo items: questions, videos
 * and real cases. getItemViewType maps each item's type (and, for questions,
 * QuestionsBaseViewHolder.getType of its question) to a view type from 0 to 5. onCreateViewHolder
 * builds the matching holder, and onBindViewHolder fills it from the item at that position. The
 * list is replaced by setData or extended by addData, and both redraw the whole list. A row tap
 * goes to the optional callback, except on real-case rows, where it opens the case detail screen
 * instead.
 */
package com.landelia.android.activity.mainFragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsBaseViewHolder
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder1
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder2
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder3
import com.landelia.android.activity.organizationCase.OrganizationCaseDetailActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.ViewAttr
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community

import xyz.doikki.videocontroller.component.PrepareView

class HomeRecommendItemAdapter3(context: Context, tag: String) : RecyclerView.Adapter<ViewHolder>() {

    var context: Context
    /**
     * Backing data that positions index into directly. setData and addData follow every change
     * with notifyDataSetChanged, so edits made any other way need their own notification.
     */
    var list = ArrayList<Community.RecommendationInfo>()
    var layoutInflater = LayoutInflater.from(context)
    var tag: String
    /**
     * Null is allowed; row taps then do nothing, because the call below is made with a safe call.
     */
    @JvmField var homeRecommendItemAdapterCallback: HomeRecommendItemAdapterCallback? = null
    fun setHomeRecommendItemAdapterCallback(homeRecommendItemAdapterCallback: HomeRecommendItemAdapterCallback?) { this.homeRecommendItemAdapterCallback = homeRecommendItemAdapterCallback }
    var playIndex = -1

    init {
        this.context = context
        this.tag = tag
    }

    /**
     * Clears and refills the adapter's own list, so it does not keep the caller's list. An empty
     * argument empties the feed.
     */
    fun setData(list: List<Community.RecommendationInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * An empty batch returns without a refresh. Items are appended as given, with no check for
     * duplicates.
     */
    fun addData(list: List<Community.RecommendationInfo>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * View types 1 to 3 and 5 are inflated without a parent, so their root layout params are
     * dropped. Type 4 is inflated against the parent with attach set to false. Any other type,
     * including 0, falls back to the first question layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when(viewType) {
            1 -> QuestionsViewHolder1(layoutInflater.inflate(QuestionsViewHolder1.viewId, null))
            2 -> QuestionsViewHolder2(layoutInflater.inflate(QuestionsViewHolder2.viewId, null))
            3 -> QuestionsViewHolder3(layoutInflater.inflate(QuestionsViewHolder3.viewId, null))
            4 -> VideoHolder(layoutInflater.inflate(R.layout.item_video, parent, false))
            5 -> MyViewHolder5(layoutInflater.inflate(R.layout.item_home_recommend_item2, null))
            else -> QuestionsViewHolder1(layoutInflater.inflate(QuestionsViewHolder1.viewId, null))
        }
    }

    /**
     * Examples: type 1 with a question whose getType is 3 gives 3; type 1 with getType 7 gives 1;
     * type 2 gives 4; type 3 gives 5; any other type gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item = list[position]
        if (item.type == 1) {
            return when(QuestionsBaseViewHolder.getType(item.question)) {
                2 -> 2
                3 -> 3
                else -> 1
            }
        } else if (item.type == 2) {
            return 4
        } else if (item.type == 3) {
            return 5
        }
        return 0
    }

    /**
     * 获取数据列表的长度
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * 将数据绑定到每个item
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = list[position]

        // Set on every bind because holders are recycled. This way a reused view reports the item
        // now at its position, not the one it first showed.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                homeRecommendItemAdapterCallback?.onClickCallback(model)
            }
        })

        // Question holders receive only the question object, not the whole recommendation.
        if (holder is QuestionsViewHolder1) {
            holder.setData(model.question)
        }
        if (holder is QuestionsViewHolder2) {
            holder.setData(model.question)
        }
        if (holder is QuestionsViewHolder3) {
            holder.setData(model.question)
        }
        // Real-case rows read every field from model.realCase.
        if (holder is MyViewHolder5) {
            val realCase = model.realCase
            holder.titleText?.text = realCase.realCaseName
            holder.contentText?.text = realCase.text
            holder.typeText?.text = realCase.className
            holder.doctorName?.text = realCase.doctorName
            holder.doctorPhoto?.setOnClickListener {
                // Opens the doctor page for this case's doctor id, converted to Int.
                DoctorMainActivity.Start(context, realCase.doctorId.toInt())
            }
            holder.doctorName?.setOnClickListener {
                // Tapping the name forwards to the photo's click, so both open the same doctor
                // page. If the photo view is absent, the safe call makes the name tap do nothing.
                holder.doctorPhoto?.performClick()
            }
            // Replaces the listener set above, so onClickCallback is not reached for real-case
            // rows.
            holder.itemView.setOnClickListener {
                OrganizationCaseDetailActivity.Start(context, model.realCase.realCaseId)
            }

            // Each image URL is the file base URL, a slash and the stored path. For example, base
            // "B" and path "a.jpg" give "B/a.jpg".
            GlideLoadUtils.loadImage(
                HttpMethodManger.fileUrl + "/" + realCase.doctorAvatar,
                holder.doctorPhoto
            )
            GlideLoadUtils.loadImage(
                HttpMethodManger.fileUrl + "/" + realCase.preoperativePic,
                holder.recommendItemImage1
            )
            GlideLoadUtils.loadImage(
                HttpMethodManger.fileUrl + "/" + realCase.postoperativePic,
                holder.recommendItemImage2
            )
        }
        if (holder is VideoHolder) {
            // Stores the bind position on the holder. Only the cover thumbnail is loaded here; the
            // title view is not set.
            holder.mPosition = position
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.video.cover, holder.mThumb)
        }
    }

    /**
     * Looks up its views once per holder. Each field is nullable, so an id missing from the layout
     * leaves null, and the safe calls in binding skip it.
     */
    class MyViewHolder5(itemView: View) : ViewHolder(itemView) {

        var titleText: TextView? = null
        var doctorView: LinearLayout? = null
        var doctorPhoto: QMUIRadiusImageView? = null
        var doctorName: TextView? = null
        var contentText: TextView? = null
        var typeText: TextView? = null
        var projectView1: RelativeLayout? = null
        var projectView2: RelativeLayout? = null
        var recommendItemImage1: QMUIRadiusImageView? = null
        var recommendItemImage2: QMUIRadiusImageView? = null

        init {
            titleText = itemView.findViewById(R.id.titleText)
            doctorView = itemView.findViewById(R.id.doctorView)
            doctorPhoto = itemView.findViewById(R.id.doctorPhoto)
            doctorName = itemView.findViewById(R.id.doctorName)
            contentText = itemView.findViewById(R.id.contentText)
            typeText = itemView.findViewById(R.id.typeText)
            projectView1 = itemView.findViewById(R.id.projectView1)
            projectView2 = itemView.findViewById(R.id.projectView2)
            recommendItemImage1 = itemView.findViewById(R.id.recommendItemImage1)
            recommendItemImage2 = itemView.findViewById(R.id.recommendItemImage2)

            // mutate gives this view its own drawable state, so the alpha change does not spread
            // to other views sharing the same background. 125 out of 255 is roughly half
            // transparent.
            projectView1?.background?.mutate()?.alpha = 125
            projectView2?.background?.mutate()?.alpha = 125
        }
    }

    class MyViewHolder4(itemView: View) : ViewHolder(itemView) {

        var titleText: TextView? = null
        var doctorView: LinearLayout? = null
        var doctorPhoto: QMUIRadiusImageView? = null
        var doctorName: TextView? = null
        var recommendItemImage1: QMUIRadiusImageView? = null
        var container: FrameLayout? = null
        var container_image: ImageView? = null
        var clickView: RelativeLayout? = null

        init {
            titleText = itemView.findViewById(R.id.titleText)
            doctorView = itemView.findViewById(R.id.doctorView)
            doctorPhoto = itemView.findViewById(R.id.doctorPhoto)
            doctorName = itemView.findViewById(R.id.doctorName)
            recommendItemImage1 = itemView.findViewById(R.id.recommendItemImage1)
            container = itemView.findViewById(R.id.surface_container)
            container_image = itemView.findViewById(R.id.iv_surface_container)
            clickView = itemView.findViewById(R.id.clickView)
        }
    }

    /**
     * Holds the player container, title and prepare view of a video row. Its fields are non-null
     * and are filled once at construction.
     */
    class VideoHolder(itemView: View) : ViewHolder(itemView), View.OnClickListener {

        var mPosition = 0
        var mPlayerContainer: FrameLayout
        var mTitle: TextView
        var mPrepareView: PrepareView
        var mThumb: ImageView

        init {
            mPlayerContainer = itemView.findViewById(R.id.player_container)
            mTitle = itemView.findViewById(R.id.tv_title)
            mPrepareView = itemView.findViewById(R.id.prepare_view)
            // The thumbnail is looked up inside the PrepareView, not from the item root.
            mThumb = mPrepareView.findViewById(R.id.thumb)
            // Lets code that holds only the item view get this holder back through getTag.
            itemView.setTag(this) //把ViewHolder存到itemView中
        }

        override fun onClick(v: View) {
            val id = v.id
            when (id) {
                else -> {}
            }
        }
    }

    interface HomeRecommendItemAdapterCallback {
        /**
         * Receives the tapped recommendation for question and video rows.
         */
        fun onClickCallback(model: Community.RecommendationInfo)
        fun videoClick(viewAttr: ViewAttr?, position: Int, model: Community.RecommendationInfo)
    }
}
