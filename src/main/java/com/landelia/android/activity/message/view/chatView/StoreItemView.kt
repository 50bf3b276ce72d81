package com.landelia.android.activity.message.view.chatView

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landelia.android.R
import com.landelia.android.activity.message.model.MessageOfProjectModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

/**
 * 聊天页顶部的项目卡片：从项目页发起咨询时展示，可发送给对方或关闭
 * init() must run before view is read or setData is called.
 */
class StoreItemView(val context: Context) {

    interface StoreItemViewCallback {
        fun onDelete()
        fun onSend()
    }

    var storeItemViewCallback: StoreItemViewCallback? = null

    lateinit var view: View
    private lateinit var projectImage: QMUIRadiusImageView
    private lateinit var productName: TextView
    private lateinit var hospitalName: TextView
    private lateinit var priceText1: TextView

    fun init() {
        view = LayoutInflater.from(context).inflate(R.layout.view_chat_store_item, null)
        projectImage = view.findViewById(R.id.projectImage)
        productName = view.findViewById(R.id.productName)
        hospitalName = view.findViewById(R.id.hospitalName)
        priceText1 = view.findViewById(R.id.priceText1)
        view.findViewById<View>(R.id.deleteBt).setOnClickListener {
            storeItemViewCallback?.onDelete()
        }
        view.findViewById<View>(R.id.sendBt).setOnClickListener {
            storeItemViewCallback?.onSend()
        }
    }

    /**
     * Shows the card the same way the project message rows do: the first picture, the name with
     * its kind, the hospital, and the price for a project or the order number for an order.
     */
    fun setData(model: MessageOfProjectModel) {
        if (!TextUtils.isEmpty(model.itemPicturePath)) {
            val url = model.itemPicturePath.split(",")[0]
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + url, projectImage)
        } else {
            projectImage.setImageResource(R.mipmap.lins_tem_img_1)
        }
        val name = if (model.itemType == 2) "【套餐】" + model.itemName else "【" + model.kindName + "】" + model.itemName
        CommonUtils.showProductName(productName, name)
        hospitalName.text = model.hospitalName
        if (model.type == 2) {
            priceText1.text = "订单号：" + model.orderNo
        } else {
            priceText1.text = CommonUtils.getPriceStyle1(model.price)
        }
    }
}
