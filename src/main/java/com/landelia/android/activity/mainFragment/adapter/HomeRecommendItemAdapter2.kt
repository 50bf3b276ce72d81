/*
 * Adapter for a mixed recommendation feed of question rows, real-case rows with before and after
 * pictures, and video rows. getItemViewType turns each item's type, and for questions the subtype
 * from QuestionsBaseViewHolder.getType, into a view type from 0 to 5. onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills the holder by checking its class. setData
 * replaces the adapter's list and addData appends to it, and both redraw every row with
 * notifyDataSetChanged. Video rows hand their container to an optional player helper given through
 * setHelper, and row clicks go to an optional callback.
 */
package com.landelia.android.activity.mainFragment.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsBaseViewHolder
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder1
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder2
import com.landelia.android.activity.mainFragment.adapter.viewHolder.QuestionsViewHolder3
import com.landelia.android.activity.organizationCase.OrganizationCaseDetailActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.player.utils.CJPlayerRecyclerViewHelper
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.ViewAttr
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import wellalia.Community.RecommendationInfo

/**
 * The context is used both to inflate rows and to start the doctor and case-detail pages from
 * click handlers.
 */
class HomeRecommendItemAdapter2(var context: Context, var tag: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setHelper is called. While it is null, video rows skip player binding and
     * fillPlayer, but they still show their cover image and report clicks.
     */
    private var mPlayerHelper: CJPlayerRecyclerViewHelper? = null
    var layoutInflater = LayoutInflater.from(context)
    /**
     * This is the adapter's own list. setData and addData copy the given entries into it, so a
     * caller who later changes its own list does not change this one.
     */
    var list = ArrayList<RecommendationInfo>()
    var playIndex = -1
    @JvmField var homeRecommendItemAdapterCallback: HomeRecommendItemAdapterCallback? = null
    fun setHomeRecommendItemAdapterCallback(homeRecommendItemAdapterCallback: HomeRecommendItemAdapterCallback?) { this.homeRecommendItemAdapterCallback = homeRecommendItemAdapterCallback }
    fun setHelper(playerHelpler: CJPlayerRecyclerViewHelper) {
        this.mPlayerHelper = playerHelpler
    }

    /**
     * Clears the list before adding, so passing an empty list empties the feed.
     */
    fun setData(list: List<RecommendationInfo>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * An empty input returns without a refresh. A non-empty one rebinds every row, not only the
     * appended range.
     */
    fun addData(list: List<RecommendationInfo>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * View types 1 to 5 come from getItemViewType. Type 0, or any other value, falls back to the
     * first question layout, so an item of unknown type still gets a holder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View
        var holder: RecyclerView.ViewHolder
        when (viewType) {
            5 -> {
                view = layoutInflater.inflate(R.layout.item_home_recommend_item2, null)
                holder = MyViewHolder5(view)
            }

            4 -> {
                view = layoutInflater.inflate(R.layout.item_home_recommend_item4_2, null)
                holder = MyViewHolder4(view)
            }

            3 -> {
                view = layoutInflater.inflate(QuestionsViewHolder3.viewId, null)
                holder = QuestionsViewHolder3(view)
            }

            2 -> {
                view = layoutInflater.inflate(QuestionsViewHolder2.viewId, null)
                holder = QuestionsViewHolder2(view)
            }

            1 -> {
                view = layoutInflater.inflate(QuestionsViewHolder1.viewId, null)
                holder = QuestionsViewHolder1(view)
            }

            else -> {
                view = layoutInflater.inflate(QuestionsViewHolder1.viewId, null)
                holder = QuestionsViewHolder1(view)
            }
        }
        return holder
    }

    /**
     * For example, an item with type 1 whose question subtype is 2 gives view type 2 and a
     * QuestionsViewHolder2. Subtypes 0, 1 and any unknown subtype share view type 1. Type 2 items
     * map to the video row (4), type 3 items to the real-case row (5), and anything else to 0.
     */
    override fun getItemViewType(position: Int): Int {
        val info = list[position]
        return when (info.type) {
            1 -> {
                when (QuestionsBaseViewHolder.getType(info.question)) {
                    0 -> {
                        1
                    }

                    1 -> {
                        1
                    }

                    2 -> {
                        2
                    }

                    3 -> {
                        3
                    }

                    else -> {
                        1
                    }
                }
            }

            2 -> {
                4
            }

            3 -> {
                5
            }

            else -> {
                0
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The holder's class, not the item type, decides which fields are bound, so this method must
     * stay in step with the mapping in onCreateViewHolder.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val model = list[position]
        // A new listener is set on every bind, so a recycled holder reports its current item.
        // Real-case and video rows replace this listener further down, so their clicks never reach
        // onClickCallback.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                if (homeRecommendItemAdapterCallback != null) {
                    homeRecommendItemAdapterCallback!!.onClickCallback(model)
                }
            }
        })

        // All three question holders read the same question field. Only the layout differs between
        // them.
        if (holder is QuestionsViewHolder1) {
            holder.setData(model.question)
        }
        if (holder is QuestionsViewHolder2) {
            holder.setData(model.question)
        }
        if (holder is QuestionsViewHolder3) {
            holder.setData(model.question)
        }
        // Every view in this holder is nullable, so each one is checked before it is set.
        if (holder is MyViewHolder5) {
            val realCase = model.realCase
            if (holder.titleText != null) {
                holder.titleText!!.text = realCase.getRealCaseName()
            }
            if (holder.contentText != null) {
                holder.contentText!!.text = realCase.getText()
            }
            if (holder.typeText != null) {
                holder.typeText!!.text = realCase.getClassName()
            }
            if (holder.doctorName != null) {
                holder.doctorName!!.text = realCase.getDoctorName()
            }
            if (holder.doctorPhoto != null) {
                holder.doctorPhoto!!.setOnClickListener {
                    DoctorMainActivity.Start(context, realCase.getDoctorId().toInt())
                }
            }
            // A tap on the doctor's name replays the photo's click, so both open the same doctor
            // page. If the photo view is missing, the tap does nothing.
            if (holder.doctorName != null) {
                holder.doctorName!!.setOnClickListener {
                    if (holder.doctorPhoto != null) {
                        holder.doctorPhoto!!.performClick()
                    }
                }
            }
            // This replaces the guarded listener set above, so this row opens the case detail page
            // directly.
            holder.itemView.setOnClickListener {
                OrganizationCaseDetailActivity.Start(context, model.realCase.getRealCaseId())
            }
            // Each image URL is the file server base, then "/", then the relative path stored on
            // the item.
            GlideLoadUtils.loadImage(
                HttpMethodManger.getFileUrl() + "/" + realCase.getDoctorAvatar(),
                holder.doctorPhoto
            )
            GlideLoadUtils.loadImage(
                HttpMethodManger.getFileUrl() + "/" + realCase.getPreoperativePic(),
                holder.recommendItemImage1
            )
            GlideLoadUtils.loadImage(
                HttpMethodManger.getFileUrl() + "/" + realCase.getPostoperativePic(),
                holder.recommendItemImage2
            )
        }
        if (holder is MyViewHolder4) {
            val video = model.video
            holder.titleText.text = video.title
            holder.doctorName.text = video.relevantPersonName
            // An empty avatar clears the image so that a recycled row does not keep the avatar of
            // an earlier item.
            if (!TextUtils.isEmpty(video.relevantPersonAvatar)) {
                GlideLoadUtils.loadImage(
                    HttpMethodManger.getFileUrl() + "/" + video.relevantPersonAvatar,
                    holder.doctorPhoto
                )
            } else {
                holder.doctorPhoto.setImageDrawable(null)
            }
            // The container is handed to the helper on every bind, so the helper sees the
            // container of whichever item the holder now shows.
            if (mPlayerHelper != null) {
                mPlayerHelper!!.onBindViewHolder(holder.container)
            }
            LogUtils.e("url", HttpMethodManger.getFileUrl() + "/" + video.url)
            // R.mipmap.video_p_m_s is passed with the cover image and shown in its place.
            GlideLoadUtils.loadImage(
                HttpMethodManger.getFileUrl() + "/" + video.cover,
                holder.container_image,
                R.mipmap.video_p_m_s
            )
            // The player is filled at the holder's current adapter position, but the callback gets
            // the position captured at bind time.
            holder.itemView.setOnClickListener {
                if (mPlayerHelper != null) {
                    mPlayerHelper!!.fillPlayer(holder.getAbsoluteAdapterPosition(), holder.container!!)
                }
                // Report the video container's on-screen bounds to the callback
                val attr = ViewAttr()
                val location = IntArray(2)
                // getLocationInWindow gives window coordinates. For example, a container at (0,
                // 300) measured 1080 by 608 reports x 0, y 300, width 1080 and height 608.
                holder.container!!.getLocationInWindow(location)
                attr.setX(location[0])
                attr.setY(location[1])
                attr.setWidth(holder.container!!.measuredWidth)
                attr.setHeight(holder.container!!.measuredHeight)
                if (homeRecommendItemAdapterCallback != null) {
                    homeRecommendItemAdapterCallback!!.videoClick(attr, position, model)
                }
            }
        }
    }

    /**
     * findViewById returns null when an id is absent from the inflated layout, so these fields are
     * nullable and the bind code checks each one.
     */
    class MyViewHolder5(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleText: TextView? = itemView.findViewById(R.id.titleText)
        var doctorView: LinearLayout? = itemView.findViewById(R.id.doctorView)
        var doctorPhoto: QMUIRadiusImageView? = itemView.findViewById(R.id.image)
        var doctorName: TextView? = itemView.findViewById(R.id.doctorName)
        var contentText: TextView? = itemView.findViewById(R.id.contentText)
        var typeText: TextView? = itemView.findViewById(R.id.typeText)
        var projectView1: RelativeLayout? = itemView.findViewById(R.id.projectView1)
        var projectView2: RelativeLayout? = itemView.findViewById(R.id.projectView2)
        var recommendItemImage1: QMUIRadiusImageView? =
            itemView.findViewById(R.id.recommendItemImage1)
        var recommendItemImage2: QMUIRadiusImageView? =
            itemView.findViewById(R.id.recommendItemImage2)

        /**
         * mutate() keeps the alpha change from reaching other views that share the same background
         * drawable state. An alpha of 125 out of 255 is about half opacity.
         */
        init {
            projectView1?.background?.mutate()?.alpha = 125
            projectView2?.background?.mutate()?.alpha = 125
        }
    }

    /**
     * These fields take Java platform types from findViewById, so onBindViewHolder uses them as
     * non-null without checks. A missing id would fail only when the row is bound.
     */
    class MyViewHolder4(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleText = itemView.findViewById<TextView>(R.id.titleText)
        var doctorView = itemView.findViewById<LinearLayout>(R.id.doctorView)
        var doctorPhoto = itemView.findViewById<QMUIRadiusImageView>(R.id.image)
        var doctorName = itemView.findViewById<TextView>(R.id.doctorName)
        var recommendItemImage1 =
            itemView.findViewById<QMUIRadiusImageView>(R.id.recommendItemImage1)
        var container = itemView.findViewById<FrameLayout>(R.id.surface_container)
        var container_image = itemView.findViewById<ImageView>(R.id.iv_surface_container)
        var clickView = itemView.findViewById<RelativeLayout>(R.id.clickView)
    }

    /**
     * videoClick receives the video container's window bounds, the bind position and the item.
     * onClickCallback is reached only from rows that keep the general listener, which are the
     * question rows.
     */
    interface HomeRecommendItemAdapterCallback {
        fun videoClick(viewAttr: ViewAttr?, position: Int, model: RecommendationInfo)
        fun onClickCallback(model: RecommendationInfo)
    }
}
