/*
 * Binds the shared part of a store review row from StoreEvaluateItemModel: project, hospital, star
 * rating, review text, and like and reply counts. The picture and video area is left to subclasses
 * through getContentView and initView, which run once, on the first bind. Clicks leave the holder
 * through two callbacks. StoreEvaluateViewBaseHolderCallback gets 6 for row or reply taps, and 5
 * after a like. The refresh callback gets the model after a like has changed it. Liking rebuilds
 * model.data locally, redraws the count and icon, and passes the new state to CommentLikeManager.
 * Subclasses call resourceItemClick from their media views to open a preview.
 */
package com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapterRefreshCountCallback
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.activity.storeEvaluate.manager.CommentLikeManager
import com.landelia.android.activity.storeEvaluate.model.CommentTextModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.StarBar
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 店铺评价item的公共部分(item_store_evaluate_item)
 * 子类提供图片/视频区域: getContentView 填充布局, initView 查找其中的控件
 *
 * 点击类型: 5 点赞, 6 评论/查看详情
 */
abstract class StoreEvaluateViewBaseHolder(itemView: View) : LinearHolder(itemView) {

    interface StoreEvaluateViewBaseHolderCallback {
        fun onItemClick(type: Int, model: StoreEvaluateItemModel)
    }

    /**
     * Built from the item's context, for subclasses to inflate their content view in
     * getContentView.
     */
    val layoutInflater: LayoutInflater = LayoutInflater.from(itemView.context)

    /**
     * 数据变化(点赞)后通知列表
     */
    var callback: StoreEvaluateItemAdapterRefreshCountCallback? = null
        /**
         * Renames the setter on the JVM so it does not clash with the explicit setCallback below,
         * which has the same parameter type.
         */
        @JvmName("setRefreshCountCallback") set

    /**
     * 0 默认, 1 医生主页, 2 医院主页(不显示医院名称)
     */
    var itemStyle = 0

    private var storeEvaluateViewBaseHolderCallback: StoreEvaluateViewBaseHolderCallback? = null

    /**
     * 点击item是否进入详情
     */
    private var needSkip = true

    /**
     * Stops the content view from being added a second time when a recycled holder is bound again.
     */
    private var isContentViewAdded = false

    private val projectView: LinearLayout = itemView.findViewById(R.id.projectView)
    private val projectImg: QMUIRadiusImageView = itemView.findViewById(R.id.projectImg)
    private val projectName: TextView = itemView.findViewById(R.id.projectName)
    private val hospitalName: TextView = itemView.findViewById(R.id.hospitalName)
    private val starBar: StarBar = itemView.findViewById(R.id.starBar)
    private val contentText: TextView = itemView.findViewById(R.id.contentText)
    private val contentLayout: LinearLayout = itemView.findViewById(R.id.contentLayout)
    private val likeCountText: TextView = itemView.findViewById(R.id.likeCountText)
    private val messageCountText: TextView = itemView.findViewById(R.id.messageCountText)

    /**
     * 图片/视频区域的布局, 没有时返回null
     */
    abstract fun getContentView(): View?

    /**
     * getContentView之后调用, 查找图片/视频区域的控件
     */
    abstract fun initView()

    fun setCallback(callback: StoreEvaluateItemAdapterRefreshCountCallback?) {
        this.callback = callback
    }

    fun setStoreEvaluateViewBaseHolderCallback(callback: StoreEvaluateViewBaseHolderCallback?) {
        this.storeEvaluateViewBaseHolderCallback = callback
    }

    fun setNeedSkip(needSkip: Boolean) {
        this.needSkip = needSkip
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        // Items of any other type are ignored, and the row keeps its previous contents.
        if (item is StoreEvaluateItemModel) {
            setData(item)
        }
    }

    open fun setData(model: StoreEvaluateItemModel) {
        // 子类的字段在构造完成后才初始化, 所以图片区域在第一次绑定时才添加
        if (!isContentViewAdded) {
            val contentView = getContentView()
            if (contentView != null) {
                contentLayout.addView(contentView)
                contentLayout.visibility = View.VISIBLE
            } else {
                contentLayout.visibility = View.GONE
            }
            initView()
            isContentViewAdded = true
        }
        // The content area is set up before this check, so a subclass's views exist even when the
        // first model has no data.
        val data = model.data ?: return

        //项目
        if (!TextUtils.isEmpty(data.itemImg)) {
            // Only the first of the comma-separated images is shown, prefixed with fileUrl and
            // "/".
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + data.itemImg.split(",")[0], projectImg)
        } else {
            // Holders are recycled, so the old project image is cleared when there is none.
            projectImg.setImageDrawable(null)
        }
        when (data.type) {
            // Type 3 is labelled as a package. Any other type uses its kindName, so kindName "K"
            // and itemName "N" give "【K】N".
            3 -> CommonUtils.showProductName(projectName, "【套餐】" + data.itemName)
            else -> CommonUtils.showProductName(projectName, "【" + data.kindName + "】" + data.itemName)
        }
        projectView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // Opens the project detail page with the itemId and type captured at this bind.
                StoreDetailsMainActivity.Start(itemView.context, data.itemId, data.type)
            }
        })

        //医院
        if (itemStyle == 2 || TextUtils.isEmpty(data.hospitalName)) {
            hospitalName.visibility = View.GONE
        } else {
            hospitalName.visibility = View.VISIBLE
            hospitalName.text = data.hospitalName
        }
        // The listener is set even when the name is hidden, but a GONE view gets no taps.
        hospitalName.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                HospitalMainActivity.Start(itemView.context, data.hospitalId)
            }
        })

        // StarBar takes a Float, so the grade is converted here.
        starBar.starMark = data.grade.toFloat()

        // 内容是 name/content 的json列表, 解析失败时显示原文
        try {
            val textModels: ArrayList<CommentTextModel>? =
                HttpMethodManger.gson.fromJson(data.content, object : TypeToken<ArrayList<CommentTextModel>>() {}.type)
            // Entries are joined with no separator, so
            // [{"name":"A","content":"b"},{"name":"C","content":"d"}] shows "A:bC:d". If parsing
            // yields null, the text is set to empty.
            var str = ""
            textModels?.forEach {
                str += it.name + ":" + it.content
            }
            contentText.text = str
        } catch (e: Exception) {
            // Content that is not valid JSON for this list throws, and it is shown unchanged.
            contentText.text = data.content
        }

        // Only isLike == 1 counts as liked. Any other value is shown as not liked.
        setPraiseStyle(data.isLike == 1, data.likeCount)
        setMessageCount(data.replyCount)

        // Listeners are set again on each bind, so they act on the model currently shown.
        initClick(model)
    }

    private fun initClick(model: StoreEvaluateItemModel) {
        itemView.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                if (needSkip) {
                    // The row tap asks the page to open the detail view only when needSkip is
                    // true.
                    storeEvaluateViewBaseHolderCallback?.onItemClick(6, model)
                }
            }
        })
        messageCountText.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // The reply count always sends 6, whatever needSkip is.
                storeEvaluateViewBaseHolderCallback?.onItemClick(6, model)
            }
        })
        likeCountText.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                like(model)
            }
        })
    }

    /**
     * 点赞/取消点赞, 更新model后回调 5
     */
    private fun like(model: StoreEvaluateItemModel) {
        val data = model.data ?: return
        // A logged-out user is sent to the login page, and nothing is changed or reported.
        if (!UserTokenManager.isLogin()) {
            LoginActivity.StartCanBack(itemView.context)
            return
        }
        val isLike = data.isLike == 1
        // The count is toggled and floored at 0. For example, liked with 3 becomes unliked with 2,
        // and unliked with 0 becomes liked with 1.
        val count = if (isLike) data.likeCount - 1 else data.likeCount + 1
        // The data object is rebuilt through toBuilder and replaced on the model, not changed in
        // place. The list therefore sees the new state the next time it binds this model.
        model.data = data.toBuilder().setIsLike(if (isLike) 0 else 1).setLikeCount(if (count < 0) 0 else count).build()
        // Sends the new state (!isLike) with the review id converted to Int. The views below are
        // updated as soon as this call returns.
        CommentLikeManager.addorcancellike(data.id.toInt(), !isLike)
        setPraiseStyle(!isLike, model.data?.likeCount ?: 0)
        // The refresh callback runs before the item-click callback with 5, and both receive the
        // updated model.
        callback?.onRefreshData(model)
        storeEvaluateViewBaseHolderCallback?.onItemClick(5, model)
    }

    fun setPraiseStyle(isLike: Boolean, count: Int) {
        val context = itemView.context
        likeCountText.text = CommonUtils.getCountStyle1(count)
        val icon = ContextCompat.getDrawable(context, if (isLike) R.mipmap.message_icon1ss else R.mipmap.message_icon1)
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to the icon's minimum size first.
        icon?.setBounds(0, 0, icon.minimumWidth, icon.minimumHeight)
        likeCountText.setCompoundDrawables(icon, null, null, null)
        // The like state drives three things together: the icon, the text colour and the count.
        likeCountText.setTextColor(ContextCompat.getColor(context, if (isLike) R.color.black2 else R.color.gray2))
    }

    fun setMessageCount(count: Int) {
        messageCountText.text = CommonUtils.getCountStyle1(count)
    }

    /**
     * 点击图片或视频封面: 视频封面(videoList[0])播放videoList[1], 图片从点击的那张开始预览
     */
    protected fun resourceItemClick(path: String, model: StoreEvaluateItemModel) {
        val context = itemView.context
        // Any path that fails this check, including a cover when fewer than two video entries
        // exist, falls through to the image preview.
        if (model.isHaveVideo && model.videoList.size > 1 && path == model.videoList[0]) {
            // videoList[1] is prefixed with fileUrl and "/" before playing.
            PreviewMainActivity.StartForOneVideo(context, HttpMethodManger.fileUrl + "/" + model.videoList[1])
            return
        }
        val index = model.imageList.indexOf(path)
        // A path that is not in imageList gives -1, so the preview starts at the first image.
        PreviewMainActivity.StartForAllImage(context, if (index < 0) 0 else index, model.imageList)
    }
}
