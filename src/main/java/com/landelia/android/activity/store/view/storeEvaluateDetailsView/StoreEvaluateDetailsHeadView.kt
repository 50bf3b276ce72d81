/*
 * Builds the header of an evaluation details screen by showing one evaluation item inside
 * contentView. setData() picks a StoreEvaluateView0Holder to StoreEvaluateView6Holder class from
 * the model's itemViewType, inflates a fresh item layout for it and swaps it into contentView. It
 * then wires the holder's callback so that type 5 clicks (like) and type 6 clicks (comment) reach
 * storeEvaluateDetailsHeadViewCallback. setLikeCount() and setMessageCount() update whichever
 * holder setData() last kept, and do nothing before the first setData().
 */
package com.landelia.android.activity.store.view.storeEvaluateDetailsView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView0Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView1Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView2Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView3Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView4Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView5Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView6Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateViewBaseHolder

class StoreEvaluateDetailsHeadView(val context: Context)  {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val view: View = layoutInflater.inflate(R.layout.layout_store_evaluate_details_head_view,null)
    val contentView = view.findViewById<RelativeLayout>(R.id.contentView)


    var storeEvaluateDetailsHeadViewCallback:StoreEvaluateDetailsHeadViewCallback?=null

    /**
     * The holder currently displayed; setData() replaces it only when itemViewType is 0 to 6.
     */
    var viewHolder: StoreEvaluateViewBaseHolder? = null

    interface StoreEvaluateDetailsHeadViewCallback{
        fun onHeadItemLikeClickCallback(model: StoreEvaluateItemModel)
        fun onGotoCommentView()

    }

    fun init(){
        initView()
        initData()
        initClick()
    }

    private fun initView() {
        view.tag = "Head"
    }

    private fun initClick() {

    }

    private fun initData() {

    }
    /**
     * Has no effect until setData() has created a holder.
     */
    fun setLikeCount(isLike:Boolean,count:Int){
        viewHolder?.setPraiseStyle(isLike,count)
    }
    fun setMessageCount(count:Int){
        viewHolder?.setMessageCount(count)
    }
    /**
     * A null model or an itemViewType outside 0 to 6 matches no branch, so viewHolder keeps its
     * previous holder. For example, with holder type 2 showing and a new model of type 9, the old
     * item view is removed, added back, given a new callback and then filled with the type 9
     * model. The freshly inflated layout is then unused.
     */
    fun setData(models: StoreEvaluateItemModel?){
        val view = layoutInflater.inflate(R.layout.item_store_evaluate_item,null)
        when(models?.itemViewType){
            0->{
                viewHolder = StoreEvaluateView0Holder(view)
            }
            1->{
                viewHolder = StoreEvaluateView1Holder(view)
            }
            2->{
                viewHolder = StoreEvaluateView2Holder(view)
            }
            3->{
                viewHolder = StoreEvaluateView3Holder(view)
            }
            4->{
                viewHolder = StoreEvaluateView4Holder(view)
            }
            5->{
                viewHolder = StoreEvaluateView5Holder(view)
            }
            6->{
                viewHolder = StoreEvaluateView6Holder(view)
            }
        }
        // Clears the previous item so only one item view is in the header at a time.
        contentView.removeAllViews()
        viewHolder?.itemView?.let { contentView.addView(it) }
        viewHolder?.setNeedSkip(false)
        // A new callback object is set on every setData() call. Click types other than 5 and 6 are
        // ignored here.
        viewHolder?.setStoreEvaluateViewBaseHolderCallback(object :StoreEvaluateViewBaseHolder.StoreEvaluateViewBaseHolderCallback{
            override fun onItemClick(type: Int, model: StoreEvaluateItemModel) {
                // 5: like clicked, 6: comment clicked
                when(type){
                    5->{
                        storeEvaluateDetailsHeadViewCallback?.onHeadItemLikeClickCallback(model)
                    }
                    6->{
                        storeEvaluateDetailsHeadViewCallback?.onGotoCommentView()
                    }
                }
            }

        })
        // Data is bound last, after the callback is set. With a null model the holder keeps its
        // old content.
        models?.let { viewHolder?.setData(it) }
    }
}
