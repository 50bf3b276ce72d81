/*
 * Binds a chat row showing a project or order card, with the avatar always taken from the locally
 * stored user's headImg and not from the message item. bindData parses attachModelStr into a
 * MessageOfProjectModel and fills the thumbnail, hospital name and product name. It shows the
 * price or the order number by model.type, wires a click into the store or order detail screen,
 * and toggles the time header. Last, it maps the message's MsgStatusEnum onto the progress bar and
 * the failure icon. The card rules repeat those of MyViewHolderProjectLeft, so a change made in
 * only one holder makes the two render differently.
 */
package com.landelia.android.activity.message.adapter.viewHolder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.message.model.ChatMessageItemModel
import com.landelia.android.activity.message.model.MessageOfProjectModel
import com.landelia.android.activity.message.utils.TimeUtil
import com.landelia.android.activity.order.OrderDetailActivity
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class MyViewHolderProjectRight(itemView: View) : BaseChatItemViewHolder(itemView) {

    val projectViews: LinearLayout = itemView.findViewById(R.id.projectViews)
    val photoView: QMUIRadiusImageView = itemView.findViewById(R.id.photoView)
    /**
     * Shown only while the message status is sending.
     */
    val progressBar: ProgressBar = itemView.findViewById(R.id.progress_bar)
    /**
     * Shown only when the message status is fail.
     */
    val failedBt : ImageView = itemView.findViewById(R.id.failedBt)
    val titleText : TextView = itemView.findViewById(R.id.titleText)

    val projectImage : QMUIRadiusImageView = itemView.findViewById(R.id.projectImage)
    val productName : TextView = this.itemView.findViewById(R.id.productName)
    val hospitalName : TextView = this.itemView.findViewById(R.id.hospitalName)
    val priceText1 : TextView = this.itemView.findViewById(R.id.priceText1)

    val orderView : LinearLayout = this.itemView.findViewById(R.id.orderView)
    val orderNum : TextView = this.itemView.findViewById(R.id.orderNum)

    fun bindData(
        context: Context,
        messageItemModel: ChatMessageItemModel,
        showTime: Boolean
    ) {
        // Takes no arguments, so the message item's userPhoto and userPhotoId are ignored here.
        bindUserPhoto()
        val iMessage = messageItemModel.data

        val model =
            HttpMethodManger.gson.fromJson(messageItemModel.attachModelStr, MessageOfProjectModel::class.java)
        if (!TextUtils.isEmpty(model.itemPicturePath)){
            // Only the first comma-separated path is loaded: "a.jpg,b.jpg" becomes fileUrl +
            // "/a.jpg".
            val url = model.itemPicturePath.split(",")[0]
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + url, projectImage)
        }else{
            projectImage.setImageResource(R.mipmap.lins_tem_img_1)
        }


        hospitalName.text = model.hospitalName
        // Type 1 shows the price and hides the order row; type 2 shows the order number and hides
        // the price; other values change neither view.
        when(model.type){
            1 -> { //项目
                priceText1.text = CommonUtils.getPriceStyle1(model.price)
                priceText1.visibility = View.VISIBLE
                orderView.visibility = View.GONE
            }
            2 -> { //订单
                orderView.visibility = View.VISIBLE
                orderNum.text = model.orderNo
                priceText1.visibility = View.GONE
            }
        }
        // Item type 2 is labelled 【套餐】; every other value wraps kindName in brackets before
        // itemName, so kindName "A" with itemName "B" gives "【A】B".
        when(model.itemType){
            2 -> {
                val name = "【套餐】" + model.itemName
                CommonUtils.showProductName(productName, name)
            }
            else -> {
                val name = "【" + model.kindName + "】" + model.itemName
                CommonUtils.showProductName(productName, name)
            }
        }


        // Type 1 opens the store detail with itemId and itemType; type 2 opens the order detail
        // with orderId and the constant 1; other types do nothing.
        itemView.setOnClickListener {
            //1.项目 2.订单
            if (model.type == 1){
                //项目分类1：产品2：套餐
                StoreDetailsMainActivity.Start(context, model.itemId, model.itemType)
            }
            if (model.type == 2){
                //订单详情
                OrderDetailActivity.startActivity(context, model.orderId, 1)
            }
        }

        if (showTime) {
            titleText.visibility = View.VISIBLE
            // A null message passes 0 as the time.
            titleText.text = TimeUtil.getTimeShowString(iMessage?.time ?: 0, true)
        }else{
            titleText.visibility = View.GONE
        }

        // A null message or a status other than sending, success or fail leaves both indicators as
        // they were.
        when(iMessage?.status){
            MsgStatusEnum.sending -> {
                progressBar.visibility = View.VISIBLE
                failedBt.visibility = View.GONE
            }
            MsgStatusEnum.success -> {
                progressBar.visibility = View.GONE
                failedBt.visibility = View.GONE
            }
            MsgStatusEnum.fail -> {
                progressBar.visibility = View.GONE
                failedBt.visibility = View.VISIBLE
            }
            else -> { }
        }

    }

    private fun bindUserPhoto() {
        // A missing stored user gives a null photoId through the safe call and falls into the
        // empty-URL case below.
        val mUserInfo = UserMessageManager.getUserMessage(photoView.context)
        // Without a headImg the URL is empty.
        val photoId = mUserInfo?.headImg
        // For example, a headImg of "u1.png" loads fileUrl + "/u1.png".
        GlideLoadUtils.loadImage(if (photoId.isNullOrEmpty()) "" else HttpMethodManger.fileUrl + "/" + photoId, photoView)
    }

    companion object {
        /**
         * The layout must contain progress_bar and failedBt as well as the card ids, or the
         * lookups above fail.
         */
        val layout: Int
            get() = R.layout.item_chat_project_right
    }
}
