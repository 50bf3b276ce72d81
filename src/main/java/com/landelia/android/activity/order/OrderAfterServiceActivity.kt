/*
 * Shows an after-sale application form for one order item and posts it to the server. A caller
 * opens it through a companion method, which packs an OrderAfterServiceActivityStartModel into the
 * intent; the screen reads it lazily to fill the product header. The user picks a reason from a
 * popup, types an optional note and adds images through the grid adapter. On submit, the reason,
 * note and comma-joined image URLs are sent as a protobuf request. On success, the screen
 * broadcasts a refresh event and closes.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.LeadingMarginSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.request.RequestOptions
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.activity.order.popup.SortPopup
import com.landelia.android.activity.setting.model.SelectFileModel
import com.landelia.android.activity.storeEvaluate.adapter.StoreWriteEvaluateSelectImgAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.SelectImageAndVideoManager
import com.landelia.android.utils.ToastManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_order_after_service.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

class OrderAfterServiceActivity : BaseActivity() {

    private var mAdapter: StoreWriteEvaluateSelectImgAdapter? = null
    /**
     * Read once on first access; if the "model" extra is missing or of another type, the cast
     * throws, so this screen must be opened through Start or startActivity, which both put it.
     */
    private val mData: OrderAfterServiceActivityStartModel by lazy {
        intent.getSerializableExtra("model") as OrderAfterServiceActivityStartModel
    }

    /**
     * Serializable so it can travel as the "model" intent extra; Start passes it as given, while
     * startActivity builds it from an OrderAfterSaleListInfo.
     */
    class OrderAfterServiceActivityStartModel : Serializable {
        var id = 0L//初次申请为orderDetailId，再次申请为id（id为0则为初次申请）
        var itemType = 0//商品类型，3为套餐
        var nameStr = ""//商品名称
        var imgPath = ""//商品图片地址
        var applyType = 0//1 初次申请 2 再次申请 3 面诊
        var count = 0//数量
    }

    /**
     * Reason text picked in the popup, sent as applyForMsg; it stays empty until a reason is
     * chosen.
     */
    var mMsg = ""
    private var mNote = ""
    /**
     * Comma-joined upload URLs of the selected images, rebuilt on every submit tap.
     */
    private var mImg = ""
    private var maxSelectCount = 9 //最多照片

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_order_after_service)
    }

    override fun initView() {
        titleText.text = "申请售后"
        back.setOnClickListener {
            finish()
        }

        // Picking a reason is what unlocks submission: the callback restyles the submit button and
        // makes it clickable.
        rl_reason.setOnClickListener {
            SortPopup.show(
                it,
                arrayOf("强制消费", "医院服务不好", "医院承诺未做到", "手术失败", "其他"),
                object : SortPopup.SortPickerCall {
                    override fun call(text: String, v: TextView, p: Int) {
                        // Only the picked entry's TextView is recoloured; this code does not reset
                        // earlier picks.
                        v.setTextColor(Color.parseColor("#FC5A4F"))
                        mMsg = text
                        tv_iv_reason.text = mMsg

                        tv_button_refund_apply.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.white
                            )
                        )
                        tv_button_refund_apply.background =
                            ContextCompat.getDrawable(context, R.drawable.four_red1_60)
                        tv_button_refund_apply.isClickable = true
                    }
                })
        }
        tv_button_refund_apply.setOnClickListener {
            // With no adapter there is nothing to read, so the tap sends nothing.
            val list = mAdapter?.getSelectList() ?: return@setOnClickListener
            var imgPaths = ""
            list.forEach {
                // Joins the URLs without a leading comma: "a" then "b" gives "a,b", and an empty
                // selection gives "".
                imgPaths += if (imgPaths.isEmpty()) {
                    it.uploadUrl
                } else {
                    ",${it.uploadUrl}"
                }
            }

            mImg = imgPaths

            requestOrderAfterApply()
        }
        // Must come after setOnClickListener, because setting a click listener makes a view
        // clickable; this keeps submit disabled until a reason is picked.
        tv_button_refund_apply.isClickable = false

        // Type 3 shows the package tag and indents the title's first line; any other type hides
        // the tag but keeps its space (INVISIBLE, not GONE).
        if(mData.itemType==3){
            tv_product_type.text="套餐"
            tv_product_type.visibility=View.VISIBLE
            //设置文本居左缩进
            tv_product_title.text = getSpannableString(mData.nameStr)
        }else{
            tv_product_title.text = ""
            tv_product_type.visibility=View.INVISIBLE
            tv_product_title.text = mData.nameStr
        }
        // The image path from the model is appended to the file server base URL with a "/"
        // separator.
        GlideLoadUtils.loadImage(
            HttpMethodManger.fileUrl+"/"+mData.imgPath,
            iv_product_image,
            RequestOptions().centerCrop()
        )
        tv_product_num.text="数量：x${mData.count}"


        et_reason.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // mNote follows the field on every edit; the counter shows the current length against
            // 500.
            override fun afterTextChanged(s: Editable?) {
                mNote= et_reason.text.toString()
                tv_et_num.text = "${et_reason.length()}/500"
            }
        })
        // Four columns with 8dp spacing between image cells.
        rv_content.layoutManager = GridLayoutManager(context, 4)
        rv_content.addItemDecoration(
            GridSpacingItemDecoration(
                QMUIDisplayHelper.dpToPx(
                    8
                ), 4
            )
        )

        mAdapter = StoreWriteEvaluateSelectImgAdapter(context)
        rv_content.adapter = mAdapter
        mAdapter!!.initSelect()
        mAdapter!!.storeWriteEvaluateSelectImgAdapterCallback = object :
            StoreWriteEvaluateSelectImgAdapter.StoreWriteEvaluateSelectImgAdapterCallback {
            override fun onClickCallback(model: SelectFileModel) {
            }

            // The adapter asks the activity to open the picker; results come back through
            // selectImageAndVideo.
            override fun onSelectImageCallback() {
                selectImageAndVideo()
            }


        }
    }

    override fun initClick() {
    }

    override fun initData() {
    }

    private fun requestOrderAfterApply() {//售后申请
        // The request is a protobuf message serialized to bytes and sent as an octet-stream body.
        // id and type come from the start model, and the other fields come from the form state.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Order.ApplyForAfterSaleReq.newBuilder().setId(
                mData.id
            ).setType(mData.applyType).setApplyForMsg(mMsg)
                .setNote(mNote)
                .setImg(mImg)
                .build().toByteArray()
        )
        CClient<Order.ApplyForAfterSaleResp>().observable(
            HttpMethodManger.getInstances().getApiService().orderAfterApply(
                body
            )
        ).call(object :
            CClient.Call<Order.ApplyForAfterSaleResp>() {
            override fun onNext(t: Order.ApplyForAfterSaleResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                // When the shared handler rejects the error code, the screen stays open and no
                // event is sent.
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    return
                }
                // Lets listening screens reload the order detail before this one finishes.
                sendEventMessage(
                    MessageEvent("OrderDetailRefresh")
                )
                ToastManager.imageToastWarn("已申请")
                finish()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {}
        })
    }

    /**
     * The picker is opened only with the room left under maxSelectCount. For example, 2 images and
     * 1 video allow 9 - 2 - 1 = 6 more.
     */
    private fun selectImageAndVideo() {
        //选照片
        val imageSizeCount: Int=mAdapter?.let { it.getImageSizeCount() } ?: 0
        val videoSizeCount=mAdapter?.let { it.getVideoSizeCount() } ?: 0
        // Stops with a toast once selected images plus videos reach MyApplication.pageSize.
        if ((imageSizeCount + videoSizeCount) >= MyApplication.pageSize) {
            ToastManager.imageToastError("最多只能选$maxSelectCount" + "个")
            return
        }
        val count = maxSelectCount - videoSizeCount - imageSizeCount
        val managerLib = SelectImageAndVideoManager()
        managerLib.openSelectImage(activity, count, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: List<LocalMedia>?) {
                result?.let {
                    // Picked media are appended to the adapter, and a cancelled pick changes
                    // nothing.
                    mAdapter?.addData(it)
                }
             }

            override fun onCancel() {

            }
        })

    }
    /**
     * Indents only the first line by 44dp, with wrapped lines at zero. It is used only when the
     * package tag is shown.
     */
    private fun getSpannableString(content:String):SpannableString {
        //设置文本居左缩进
        val spannableString=SpannableString(content)
        val leadingMarginSpan = LeadingMarginSpan.Standard(QMUIDisplayHelper.dpToPx(44), 0)
        spannableString.setSpan(
            leadingMarginSpan,
            0,
            content.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    companion object {
        /**
         * Picks the id and apply type from the list item. If data.id is 0 and orderDetailId is 57,
         * id becomes 57 with applyType 1. If data.id is 12, id stays 12 with applyType 2. A type
         * of 3 overrides applyType to 3 in either case.
         */
        fun startActivity(context: Context, type: Int, data: Order.OrderAfterSaleListInfo) {
            val intent = Intent(context, OrderAfterServiceActivity::class.java)
            var id = data.id
            if(id==0) {
                id= data.orderDetailId
            }
            var applyType = if(data.id==0) 1 else 2//1 初次申请 2 再次申请
            if(type==3){
                //3 面诊
                applyType=type
            }
            intent.putExtra("id", id); intent.putExtra("type", type); intent.putExtra("aType", applyType)
            // itemType is left at 0 here, so the screen shows the title without the package tag.
            val model = OrderAfterServiceActivityStartModel()
            model.id = id.toLong()
            model.applyType = applyType
            model.nameStr = data.itemName
            model.imgPath = data.itemImg
            model.count = data.buyCount
            intent.putExtra("model", model)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
        /**
         * Opens the screen with a model built by the caller. A null context starts nothing.
         */
        fun Start(context: Context?, model: OrderAfterServiceActivityStartModel) {
            val intent = Intent(context, OrderAfterServiceActivity::class.java)
            intent.putExtra("model", model)
            context?.startActivity(intent)
        }
    }
}
