/*
 * Collects a legal consultation request (name, consultation type, city address, description and up
 * to nine images or videos) and submits it to the server as a serialized protobuf body. The
 * consultation types are fetched again every time the bottom list dialog opens. The chosen address
 * arrives later through a "SelectLocationForUserAddress" MessageEvent from SelectAddressActivity.
 * The price passed to Start controls the button label and is sent as payPrice. The server's
 * needPay flag then decides between the prepayment screen and the ticket list, and a
 * "LawyerPaySuccess" event closes the form after a payment made elsewhere.
 */
package com.landelia.android.activity.lawyer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.address.SelectAddressActivity
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.activity.lawyer.adapter.LawyerSelectTypeAdapter
import com.landelia.android.activity.order.OrderPrePayActivity
import com.landelia.android.activity.setting.model.SelectFileModel
import com.landelia.android.activity.storeEvaluate.adapter.StoreWriteEvaluateSelectImgAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.dialog.BottomForListDialog
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.SelectImageAndVideoManager
import com.landelia.android.utils.ToastManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_lawyer_create_monad.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Common
import wellalia.Law

class LawyeCreateMonadActivity : BaseActivity() {

    var bottomForListDialog: BottomForListDialog? = null
    var lawyerSelectTypeAdapter: LawyerSelectTypeAdapter? = null
    /**
     * Read from the "priceInt" extra. It is shown through CommonUtils.changeF2Y and sent unchanged
     * as payPrice, and a value of zero or below hides the price row.
     */
    var priceInt = 0
    /**
     * Starts true, so the agreement counts as accepted until the user toggles it off. Submission
     * is refused while it is false.
     */
    private var isSelectAgree = true
    var storeWriteEvaluateSelectImgAdapter: StoreWriteEvaluateSelectImgAdapter? = null
    /**
     * The video allowance is counted inside maxSelectCount, not added to it.
     */
    var maxSelectVideoCount = 1
    var maxSelectCount = 9
    /**
     * -1 means no consultation type has been chosen yet. addlawserverbill blocks submission until
     * the type callback replaces it with a real key.
     */
    var selectTypeKey = -1
    /**
     * Stays null until the address event arrives. At submission its cityCode falls back to 0 when
     * it is absent.
     */
    var selectLocationModel: SelectCityModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_lawyer_create_monad)
    }

    override fun initView() {
        // Attachment thumbnails are laid out in a four-column vertical grid with 8dp spacing
        // between items.
        val manager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = manager
        recyclerView.isFocusableInTouchMode = false
        val px = QMUIDisplayHelper.dp2px(activity, 8)
        val gridSpacingItemDecoration = GridSpacingItemDecoration(px, 4)
        recyclerView.addItemDecoration(gridSpacingItemDecoration)
        recyclerView.isFocusableInTouchMode = false
        storeWriteEvaluateSelectImgAdapter = StoreWriteEvaluateSelectImgAdapter(context)
        recyclerView?.adapter = storeWriteEvaluateSelectImgAdapter


        lawyerSelectTypeAdapter = LawyerSelectTypeAdapter(context)
        bottomForListDialog = BottomForListDialog(activity)
        bottomForListDialog?.init()

        // The dialog's adapter is attached once here. Its contents are filled later by
        // getlawyerType whenever the dialog is shown.
        bottomForListDialog?.setData("选择咨询类型", lawyerSelectTypeAdapter)
        bottomForListDialog?.setCallback(object : BottomForListDialog.BottomForListDialogCallback {
            override fun onShowCallback() {
                // Each time the dialog opens, the types are fetched again and the adapter's data
                // is replaced.
                getlawyerType()
            }
        })
    }

    override fun initData() {
        inputNameText.setText(UserMessageManager.getUserMessage(context)?.name?.toString())
        storeWriteEvaluateSelectImgAdapter?.initSelect()
        // A missing extra gives 0, which takes the "no price" branch below. For example, 0 hides
        // priceView and labels the button 立即创建, while 500 shows the formatted price and the label
        // 确认付款.
        priceInt = intent.getIntExtra("priceInt", 0)
        if (priceInt > 0) {
            priceView.visibility = View.VISIBLE
            priceText.text = CommonUtils.getPriceStyle4(CommonUtils.changeF2Y(priceInt))
            createBt.text = "确认付款"
        } else {
            priceView.visibility = View.GONE
            createBt.text = "立即创建"
        }
    }

    override fun initClick() {
        back.setOnClickListener { finish() }
        storeWriteEvaluateSelectImgAdapter?.storeWriteEvaluateSelectImgAdapterCallback = (object :
            StoreWriteEvaluateSelectImgAdapter.StoreWriteEvaluateSelectImgAdapterCallback {
            override fun onSelectImageCallback() {
                selectImageAndVideo()
            }

            override fun onClickCallback(model: SelectFileModel) {
            }
        })
        // Each tap flips isSelectAgree and swaps the icon. Only the flag matters to
        // addlawserverbill.
        agreeBt.setOnClickListener {
            if (isSelectAgree) {
                agreeImg.setImageResource(R.mipmap.xiaogou2_h)
                isSelectAgree = false
            } else {
                agreeImg.setImageResource(R.mipmap.xiaogou2)
                isSelectAgree = true
            }
        }
        lawyerMsgText.setOnClickListener {

        }
        selectAddressBt.setOnClickListener {
            SelectAddressActivity.StartForUserAddress(context)
        }
        selectTypeText.setOnClickListener {
            bottomForListDialog?.show()
        }
        createBt.setOnClickListener {
            addlawserverbill()
        }

        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // The counter shows the current length of inputText, read from the field itself rather
            // than from s.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = inputText.text
                val length = text.length
                indexText.text = length.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        lawyerSelectTypeAdapter?.callback = (object :
            LawyerSelectTypeAdapter.LawyerSelectTypeAdapterCallback {
            // The key is kept for submission, and the label text turns black2 to show that a
            // choice was made. Picking a type also closes the dialog.
            override fun onSelectCallback(model: Common.MapInt32StringValue) {
                selectTypeText.text = model.value
                selectTypeText.setTextColor(ContextCompat.getColor(context, R.color.black2))
                selectTypeKey = model.key
                bottomForListDialog?.dismiss()


            }
        })
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // The event code string selects the case, and any other code is ignored here.
        when (messageEvent?.code) {
            "SelectLocationForUserAddress" -> {
                // This cast assumes every event with this code carries a SelectCityModel.
                selectLocationModel = messageEvent.data as SelectCityModel
                selectAddressText.text = selectLocationModel?.cityName
                selectAddressText.setTextColor(ContextCompat.getColor(context, R.color.black2))
            }
            "LawyerPaySuccess" -> {
                // Payment finished on another screen, so the ticket list opens and this form
                // closes.
                LawyerServiceTicketActivity.Start(context)
                finish()
            }

        }
    }


    /**
     * Works out how many more items the picker may return. For example, with 2 images and 1 video
     * already chosen the total is 3, so up to 6 more items are allowed and the video allowance is
     * 1 - 1 = 0.
     */
    private fun selectImageAndVideo() {
        val selectImageCountTemp = storeWriteEvaluateSelectImgAdapter?.getImageSizeCount() ?: 0
        val selectVideoCountTemp = storeWriteEvaluateSelectImgAdapter?.getVideoSizeCount() ?: 0
        val selectCountTemp = selectImageCountTemp + selectVideoCountTemp

        // At nine or more selected items the picker is not opened at all.
        if (selectCountTemp >= maxSelectCount) {
            ToastManager.imageToastError("最多只能选9个")
            return
        }

        val maxVideoCountTemp = maxSelectVideoCount - selectVideoCountTemp

        SelectImageAndVideoManager().openSelectOfStoreEvaluateImage(activity, maxSelectCount - selectVideoCountTemp - selectImageCountTemp, maxVideoCountTemp, object :
            OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>?) {
                // A null result leaves the current selection unchanged.
                if (result == null) {
                    return
                }
                // New media is appended to the adapter. submit later reads the adapter's list
                // through getSelectList.
                storeWriteEvaluateSelectImgAdapter?.addData(result)
            }

            override fun onCancel() {}
        })

    }

    private fun getlawyerType() {
        // The request is a protobuf message serialized to bytes and sent as an
        // application/octet-stream body.
        val fileBody = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                Common.GetInitConfigMapReq
                        .newBuilder()
                        .setType(16)
                        .build()
                        .toByteArray()
        )

        // The call runs on the io scheduler and delivers results on the main thread, so adapter
        // updates happen on the UI thread.
        val request = HttpMethodManger.getInstances().apiService.getlawyerType(fileBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        val listener: ResultCallbackListener<Common.GetInitConfigMapResp> = object : ResultCallbackListener<Common.GetInitConfigMapResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(model: Common.GetInitConfigMapResp) {
                val errCode = model.base.errCode
                val errMsg = model.base.errMsg

                // When HttpResultCallback.onNext returns false, the adapter keeps its previous
                // data.
                if (!HttpResultCallback.onNext(errCode, errMsg)) return

                lawyerSelectTypeAdapter?.setData(model.dataList)
            }

            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {}
        }

        HttpMethodManger.getInstances()
                .start(request, listener)
    }





    /**
     * Checks run in a fixed order: agreement, name, type, address, then description. The first
     * failure shows a warning and returns before any request is built.
     */
    private fun addlawserverbill() {

        if (!isSelectAgree) {
            ToastManager.imageToastWarn("请阅读并同意《律师服务协议》")
            return
        }

        val input = inputNameText.text.toString()
        if (TextUtils.isEmpty(input)) {
            ToastManager.imageToastWarn("请输入姓名")
            return
        }
        if (selectTypeKey == -1) {
            ToastManager.imageToastWarn("请选择咨询类型")
            return
        }

        // The sent addr is whatever selectAddressText currently displays, while cityId comes
        // separately from selectLocationModel.
        val address = selectAddressText.text.toString()
        if (TextUtils.isEmpty(address)) {
            ToastManager.imageToastWarn("请选择地址")
            return
        }

        val input1 = inputText.text.toString()
        if (TextUtils.isEmpty(input1)) {
            ToastManager.imageToastWarn("请输入您的反馈详情")
            return
        }

        val listOfFileExt = ArrayList<Law.LawServerRecordFileExtInfo>()
        // Each selected file becomes a LawServerRecordFileExtInfo. Videos carry their preview URL
        // in ext and the format "mp4", images carry the format "jpg", and any other type is
        // skipped. A null adapter gives an empty list.
        for (model in storeWriteEvaluateSelectImgAdapter?.getSelectList() ?: ArrayList()) {
            // type 2: video, type 1: image
            if (model.type == 2) {
                listOfFileExt.add(
                        Law.LawServerRecordFileExtInfo
                                .newBuilder()
                                .setFilePath(model.uploadUrl)
                                .setExt(model.videoPreviewUrl)
                                .setFileFormat("mp4")
                                .build()
                )
            }
            if (model.type == 1) {
                listOfFileExt.add(
                        Law.LawServerRecordFileExtInfo
                                .newBuilder()
                                .setFilePath(model.uploadUrl)
                                .setFileFormat("jpg")
                                .build()
                )
            }
        }


        val request = HttpMethodManger.getInstances().apiService.addlawserverbill(
                RequestBody.create(
                        MediaType.parse("application/octet-stream"),
                        Law.AddLawServerBillReq.newBuilder()
                                .setName(input)
                                .setConsultType(selectTypeKey)
                                .setAddr(address)
                                .setContent(input1)
                                .setAddType(2)
                                .setPayPrice(priceInt)
                                .setCityId(selectLocationModel?.cityCode ?: 0)
                                .addAllFileExt(listOfFileExt)
                                .build()
                                .toByteArray()
                )
        )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        // The loading dialog is shown when the subscription starts and is dismissed on either
        // error or response.
        val listener: ResultCallbackListener<Law.AddLawServerBillResp> = object : ResultCallbackListener<Law.AddLawServerBillResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog.dismiss()
            }

            override fun onNext(model: Law.AddLawServerBillResp) {
                loadingDialog.dismiss()
                val errCode = model.base.errCode
                val errMsg = model.base.errMsg

                if (!HttpResultCallback.onNext(errCode, errMsg)) return

                // The full response is written to the error log under the tag "tttt".
                LogUtils.e("tttt", model.toString())

                // needPay == 1 opens the prepayment screen with the new orderId and keeps this
                // activity open until a later LawyerPaySuccess event finishes it. Any other value
                // goes straight to the ticket list and closes this form.
                if (model.needPay == 1) {
                    OrderPrePayActivity.startActivityForLawyer(context, model.orderId)
                } else {
                    LawyerServiceTicketActivity.Start(context)
                    finish()
                }
            }

            override fun onSubscribe(d: Disposable) {
                loadingDialog.show()
            }

            override fun onComplete() {}
        }

        HttpMethodManger.getInstances()
                .start(request, listener)
    }

    companion object {

        /**
         * A null context silently does nothing. The price travels as the "priceInt" extra that
         * initData reads back.
         */
        fun Start(activity: Context?, priceInt: Int) {
            if (activity == null) return
            val intent = Intent(activity, LawyeCreateMonadActivity::class.java)
            intent.putExtra("priceInt", priceInt)
            activity?.startActivity(intent)
        }
    }
}
