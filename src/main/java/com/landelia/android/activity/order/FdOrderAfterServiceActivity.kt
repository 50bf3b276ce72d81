/*
 * Shows an after-sale application form for a diagnosis order passed in as a serialized
 * Order.DiagnoseOrderDetail extra by startActivity. initView fills the doctor's avatar, name,
 * title and paid amount, and sets up a character counter and a 4-column grid for picking images
 * and video. initClick keeps the submit button inert until a reason is chosen from the popup. The
 * chosen reason is stored in mMsg, then read when building the request. On submit, the note and
 * comma-joined upload URLs go into a protobuf request. On success it posts a refresh event and
 * closes.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.LeadingMarginSpan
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
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.SelectImageAndVideoManager
import com.landelia.android.utils.ToastManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import kotlinx.android.synthetic.main.activity_fd_order_after_service.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order

class FdOrderAfterServiceActivity : BaseActivity() {
    /**
     * Reason picked in the popup; submission cannot be reached with it still empty, because the
     * button only becomes clickable inside the popup callback.
     */
    var mMsg = ""
    private var mNote = ""
    private var mImg = ""
    /**
     * Upper bound for one picker session; the picker gets this minus what is already selected.
     */
    private var maxSelectCount = 9
    private var maxSelectVideoCount = 1
    private var mAdapter: StoreWriteEvaluateSelectImgAdapter? = null
    /**
     * Read lazily on first access in initView; the non-null cast throws if the extra is absent or
     * of another type.
     */
    private val mData by lazy {
        intent.getSerializableExtra("data") as Order.DiagnoseOrderDetail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_fd_order_after_service)
    }

    override fun initView() {
        titleText.text = "申请售后"

        et_reason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Counts characters only, e.g. 12 typed characters show "12/500".
                tv_et_num.text = "${et_reason.length()}/500"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // The column count here and the span count given to GridSpacingItemDecoration are both 4
        // and must agree for even 8dp gaps.
        rv_content.layoutManager = GridLayoutManager(context, 4)
        rv_content.addItemDecoration(
            GridSpacingItemDecoration(
                QMUIDisplayHelper.dpToPx(8),
                4
            )
        )
        mAdapter = StoreWriteEvaluateSelectImgAdapter(context)
        rv_content.adapter = mAdapter
        mAdapter?.initSelect()
        mAdapter?.storeWriteEvaluateSelectImgAdapterCallback = object :
            StoreWriteEvaluateSelectImgAdapter.StoreWriteEvaluateSelectImgAdapterCallback {
            override fun onSelectImageCallback() {
                // Tapping the add tile opens the picker, which appends results to this same
                // adapter.
                selectImageAndVideo()
            }

            override fun onClickCallback(model: SelectFileModel) {
            }

        }
        // The avatar URL is the file server base, a slash, then headImg, drawn circle-cropped.
        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + mData.info.headImg,
            iv_product_image,
            RequestOptions().circleCrop()
        )
        tv_name_doctor.text = mData.info.name
        // Only jobNum 1 to 4 set a title; any other value leaves the label as the layout defines
        // it.
        when (mData.info.jobNum) {
            1 -> {
                tv_title_doctor.text = "医师"
            }
            2 -> {
                tv_title_doctor.text = "主治医师"
            }
            3 -> {
                tv_title_doctor.text = "副主任医师"
            }
            4 -> {
                tv_title_doctor.text = "主任医师"
            }
        }
        // totalAmount is converted to Float before formatting for display.
        tv_money_pay.text= CommonUtils.getPriceStr(mData.totalAmount.toFloat())

    }

    override fun initData() {

    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }
        rl_reason.setOnClickListener { view ->
            SortPopup.show(
                view,
                arrayOf("系统崩溃", "掉线", "卡顿/画面不清晰", "医生突然挂断", "不是医生本人"),
                object : SortPopup.SortPickerCall {
                    override fun call(o: String, v: TextView, p: Int) {
                        // Recolors the tapped popup row to mark the selection.
                        v.setTextColor(-239025)
                        mMsg = o
                        tv_iv_reason.text = mMsg

                        // Restyling plus isClickable below turn the submit button on; this is the
                        // only place it is enabled.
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

        tv_button_refund_apply.setOnClickListener { view ->
            mNote = "${et_reason.text}"
            // Joins upload URLs with commas, e.g. "a" and "b" give "a,b"; an empty list gives "",
            // and a null list ends the click without sending.
            mAdapter?.getSelectList()?.let {
                var str = ""
                for (model in it) {
                    str += if (str.isEmpty()) {
                        "${model.uploadUrl}"
                    } else {
                        ",${model.uploadUrl}"
                    }
                }
                mImg = str
            } ?: return@setOnClickListener

            requestOrderAfterApply()
        }
        // Must follow setOnClickListener, which marks the view clickable, so the button starts
        // disabled.
        tv_button_refund_apply.isClickable = false
    }


    private fun requestOrderAfterApply() {
        // The body is the raw protobuf bytes of the request, sent as an octet stream.
        val mediaType = MediaType.parse("application/octet-stream")
        val req =
            RequestBody.create(
                mediaType,
                Order.ApplyForAfterSaleReq                   //wellalia 声明的class
                    .newBuilder()
                    .setId(mData.info.orderDetailDiagnoseId.toLong())
                    .setType(3)             // 3: 面诊
                    .setApplyForMsg(mMsg)
                    .setNote(mNote)
                    .setImg(mImg)
                    .build()                //类似于实例化对象
                    .toByteArray()
            )
        // The response arrives through the CClient.Call callbacks: errors go to onError, and the
        // parsed response goes to onNext.
        CClient<Order.ApplyForAfterSaleResp>()
            .observable(HttpMethodManger.instances.apiService.orderAfterApply(req))
            .call(object : CClient.Call<Order.ApplyForAfterSaleResp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onNext(t: Order.ApplyForAfterSaleResp) {
                    // A false result from the shared handler means the server reported an error,
                    // so the screen stays open.
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) {
                        return
                    }
                    // The event "OrderDetailRefresh" is posted before finishing so listeners can
                    // reload order data.
                    sendEventMessage(MessageEvent("OrderDetailRefresh"))
                    ToastManager.imageToastWarn("已申请")
                    finish()
                }

                override fun onComplete() {

                }

            })

    }

    private fun selectImageAndVideo() {
        val selectImgCount = mAdapter?.getImageSizeCount() ?: 0
        val selectVideoCount = mAdapter?.getVideoSizeCount() ?: 0
        // The limit check uses MyApplication.pageSize, while the remaining count below uses
        // maxSelectCount.
        if (selectImgCount + selectVideoCount >= MyApplication.pageSize) {
            ToastManager.imageToastError("最多只能选9个")
            return
        }
        // Example: 3 images and 1 video already chosen leave 9 − 1 − 3 = 5 for this session.
        val maxCount = maxSelectCount - selectVideoCount - selectImgCount
        SelectImageAndVideoManager().openSelectImage(
            activity,
            maxCount,
            object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>?) {
                    // A null result adds nothing; cancel also leaves the selection unchanged.
                    result?.let { list ->
                        mAdapter?.addData(list)
                    }
                }

                override fun onCancel() {

                }
            })
    }

    private fun getSpannableString(content: String): SpannableString {
        val spanStr = SpannableString(content)
        // Indents only the first line by 44dp; wrapped lines start at 0.
        val span = LeadingMarginSpan.Standard(QMUIDisplayHelper.dpToPx(44), 0)
        spanStr.setSpan(span, 0, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return spanStr
    }

    companion object {
        fun startActivity(context: Context, data: Order.DiagnoseOrderDetail) {
            val intent = Intent(context, FdOrderAfterServiceActivity::class.java)
            intent.putExtra("data", data)
            context.startActivity(intent)
        }
    }
}
