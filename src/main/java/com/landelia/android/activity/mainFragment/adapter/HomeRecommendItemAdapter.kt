/*
 * Feeds a RecyclerView of home recommendation rows from an internal list, picking one of five row
 * layouts from each model's itemViewType. setData replaces the list and addData appends to it;
 * both redraw the whole list with notifyDataSetChanged. Each bound row forwards a tap on its model
 * to the callback's onClickCallback. For type-4 rows that listener is then replaced: a tap moves
 * the shared player helper's player into the row's container and reports the container's window
 * bounds through videoClick. setHelper should run before type-4 rows bind, because a null helper
 * makes those rows skip the player calls while bounds are still reported.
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

import com.bumptech.glide.Glide
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.RecommendItemModel
import com.landelia.android.player.utils.CJPlayerRecyclerViewHelper
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.ViewAttr
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class HomeRecommendItemAdapter(context: Context, tag: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var context: Context
    var layoutInflater = LayoutInflater.from(context)
    /**
     * This is the only backing list: getItemCount, getItemViewType and onBindViewHolder all read
     * it, and setData and addData change it in place rather than swapping the reference.
     */
    var list = ArrayList<RecommendItemModel>()
    var tag: String
    private var mPlayerHelper: CJPlayerRecyclerViewHelper? = null

    var playIndex = -1

    /**
     * Java callers can assign this field directly or go through the setter; while it is null, row
     * taps and video taps do nothing.
     */
    @JvmField var homeRecommendItemAdapterCallback:HomeRecommendItemAdapterCallback? = null
    fun setHomeRecommendItemAdapterCallback(homeRecommendItemAdapterCallback: HomeRecommendItemAdapterCallback?) { this.homeRecommendItemAdapterCallback = homeRecommendItemAdapterCallback }

    init{
        this.context = context
        this.tag = tag
    }

    fun setHelper(playerHelpler: CJPlayerRecyclerViewHelper) {
        mPlayerHelper = playerHelpler
    }

    /**
     * The incoming elements are copied into the owned list, so later changes to the caller's list
     * are not seen here; an empty argument clears every row.
     */
    fun setData(list: List<RecommendItemModel>) {
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    /**
     * An empty argument returns without a redraw; otherwise the whole list is invalidated rather
     * than only the appended range.
     */
    fun addData(list: List<RecommendItemModel>) {
        if (list.isNotEmpty()) {
            this.list.addAll(list)
            this.notifyDataSetChanged()
        }
    }
    /**
     * Holders 0 to 3 share the same title, doctor, content and count views and add one more image
     * view at each step: 0, 1, 2 and then 3 images, matching layouts item0 to item3.
     */
    class MyViewHolder0(itemView: View) :  RecyclerView.ViewHolder(itemView) {
        var titleText = itemView.findViewById<TextView>(R.id.titleText)
        var doctorView = itemView.findViewById<LinearLayout>(R.id.doctorView)
        var doctorPhoto = itemView.findViewById<QMUIRadiusImageView>(R.id.doctorPhoto)
        var doctorName = itemView.findViewById<TextView>(R.id.doctorName)
        var contentText = itemView.findViewById<TextView>(R.id.contentText)
        var questionCountText = itemView.findViewById<TextView>(R.id.questionCountText)
    }
    class MyViewHolder1(itemView: View) :  RecyclerView.ViewHolder(itemView) {
        var titleText = itemView.findViewById<TextView>(R.id.titleText)
        var doctorView = itemView.findViewById<LinearLayout>(R.id.doctorView)
        var doctorPhoto = itemView.findViewById<QMUIRadiusImageView>(R.id.doctorPhoto)
        var doctorName = itemView.findViewById<TextView>(R.id.doctorName)
        var contentText = itemView.findViewById<TextView>(R.id.contentText)
        var questionCountText = itemView.findViewById<TextView>(R.id.questionCountText)
        var recommendItemImage1 = itemView.findViewById<QMUIRadiusImageView>(R.id.recommendItemImage1)
    }
    class MyViewHolder2(itemView: View) :  RecyclerView.ViewHolder(itemView) {
        var titleText = itemView.findViewById<TextView>(R.id.titleText)
        var doctorView = itemView.findViewById<LinearLayout>(R.id.doctorView)
        var doctorPhoto = itemView.findViewById<QMUIRadiusImageView>(R.id.doctorPhoto)
        var doctorName = itemView.findViewById<TextView>(R.id.doctorName)
        var contentText = itemView.findViewById<TextView>(R.id.contentText)
        var questionCountText = itemView.findViewById<TextView>(R.id.questionCountText)
        var recommendItemImage1 = itemView.findViewById<QMUIRadiusImageView>(R.id.recommendItemImage1)
        var recommendItemImage2 = itemView.findViewById<QMUIRadiusImageView>(R.id.recommendItemImage2)

    }
    class MyViewHolder3(itemView: View) :  RecyclerView.ViewHolder(itemView) {
        var titleText = itemView.findViewById<TextView>(R.id.titleText)
        var doctorView = itemView.findViewById<LinearLayout>(R.id.doctorView)
        var doctorPhoto = itemView.findViewById<QMUIRadiusImageView>(R.id.doctorPhoto)
        var doctorName = itemView.findViewById<TextView>(R.id.doctorName)
        var contentText = itemView.findViewById<TextView>(R.id.contentText)
        var questionCountText = itemView.findViewById<TextView>(R.id.questionCountText)
        var recommendItemImage1 = itemView.findViewById<QMUIRadiusImageView>(R.id.recommendItemImage1)
        var recommendItemImage2 = itemView.findViewById<QMUIRadiusImageView>(R.id.recommendItemImage2)
        var recommendItemImage3 = itemView.findViewById<QMUIRadiusImageView>(R.id.recommendItemImage3)
    }
    /**
     * container is the FrameLayout that the player helper binds and fills, and container_image is
     * the cover image loaded into the same row.
     */
    class MyViewHolder4(itemView: View) :  RecyclerView.ViewHolder(itemView) {
        var caseIcon = itemView.findViewById<TextView>(R.id.caseIcon)
        var titleText = itemView.findViewById<TextView>(R.id.titleText)
        var doctorView = itemView.findViewById<LinearLayout>(R.id.doctorView)
        var doctorPhoto = itemView.findViewById<QMUIRadiusImageView>(R.id.doctorPhoto)
        var doctorName = itemView.findViewById<TextView>(R.id.doctorName)
        var recommendItemImage1 = itemView.findViewById<QMUIRadiusImageView>(R.id.recommendItemImage1)
        var container = itemView.findViewById<FrameLayout>(R.id.surface_container)
        var container_image = itemView.findViewById<ImageView>(R.id.iv_surface_container)
        var clickView = itemView.findViewById<RelativeLayout>(R.id.clickView)
    }


    /**
     * A viewType outside 0 to 4 matches no branch and leaves holder null, so the final holder!!
     * throws a NullPointerException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null

        when(viewType){
            0->{
                holder = MyViewHolder0(layoutInflater.inflate(R.layout.item_home_recommend_item0,null))
            }
            1->{
                holder = MyViewHolder1(layoutInflater.inflate(R.layout.item_home_recommend_item1,null))
            }
            2->{
                holder = MyViewHolder2(layoutInflater.inflate(R.layout.item_home_recommend_item2,null))
            }
            3->{
                holder = MyViewHolder3(layoutInflater.inflate(R.layout.item_home_recommend_item3,null))
            }
            4->{
                // Type 4 inflates the item4_2 layout rather than a layout named item4.
                holder = MyViewHolder4(layoutInflater.inflate(R.layout.item_home_recommend_item4_2,null))
            }
        }
        return holder!!
    }

    /**
     * The type is read straight from the model, so every model must carry a value from 0 to 4 or
     * onCreateViewHolder fails.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].itemViewType
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val model = list[position]
        // The listener captures the model for this position when the row is bound, so a recycled
        // row is given a new listener with its new model on every bind.
        holder.itemView.setOnClickListener(object : NoMultipleClickListener(){
            override fun onNoMultipleClick(v: View?) {
                homeRecommendItemAdapterCallback?.onClickCallback(model)
            }
        })
        when(holder){
            is MyViewHolder0->{

            }
            is MyViewHolder1->{

            }
            is MyViewHolder2->{

            }
            is MyViewHolder3->{

            }
            is MyViewHolder4->{
                // The container is handed to the helper on every bind, including when a row is
                // recycled to show another item.
                mPlayerHelper?.onBindViewHolder(holder.container)
                Glide.with(context).load("https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=3701939234,1397291659&fm=26&gp=0.jpg").centerCrop().into(holder.container_image)

                // Moves the player into this item's container and reports the container's on-screen bounds
                holder.itemView.setOnClickListener {

                    // The index comes from bindingAdapterPosition, read at tap time, while
                    // videoClick below receives the position captured at bind time.
                    mPlayerHelper?.fillPlayer(holder.bindingAdapterPosition,holder.container)

                    val attr = ViewAttr()
                    // getLocationInWindow fills index 0 with x and index 1 with y, relative to the
                    // window. For example, a container at window point (0, 320) measured at 1080
                    // by 608 gives x=0, y=320, width=1080 and height=608.
                    val location = IntArray(2)
                    holder.container.getLocationInWindow(location)
                    attr.x = location[0]
                    attr.y = location[1]
                    // The measured sizes come from the last measure pass, so they describe the
                    // container as it is currently laid out on screen.
                    attr.width = holder.container.measuredWidth
                    attr.height = holder.container.measuredHeight
                    homeRecommendItemAdapterCallback?.videoClick(attr,position)

                }
            }
        }

    }
    /**
     * The host implements onClickCallback for ordinary row taps and videoClick for type-4 taps.
     * videoClick receives the container's window bounds and the bound position.
     */
    interface HomeRecommendItemAdapterCallback{
        fun onClickCallback(model:RecommendItemModel)
        fun videoClick(viewAttr: ViewAttr?, position: Int)
    }
}
