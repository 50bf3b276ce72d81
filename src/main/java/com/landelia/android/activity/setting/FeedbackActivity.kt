/*
 * Runs a feedback form where the user enters text and an email address, attaches images and a
 * video through a picker-backed grid adapter, and submits it all as one serialized protobuf
 * request. The grid adapter held in storeWriteEvaluateSelectImgAdapter is shared state: the picker
 * adds media to it, it reports the current image and video counts used to cap new picks, and at
 * submit time its selection is flattened into comma-joined URL strings. The request goes through
 * CClient, whose callbacks show and hide loading and success dialogs and close the screen once the
 * user acknowledges success.
 */
package com.landelia.android.activity.setting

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
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.activity.setting.dialog.FeedbackSuccessDialog
import com.landelia.android.activity.setting.model.SelectFileModel
import com.landelia.android.activity.storeEvaluate.adapter.StoreWriteEvaluateSelectImgAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.SelectImageAndVideoManager
import com.landelia.android.utils.ToastManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_feedback.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Customer

class FeedbackActivity : BaseActivity() {
    companion object {
        /**
         * Does nothing when the context is null; otherwise starts the screen from whatever context
         * is passed.
         */
        fun Start(activity: Context?) {
            activity?.let {
                it.startActivity(Intent(activity, FeedbackActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_feedback)
    }

    override fun initView() {
        titleText.text = "意见反馈"
        // Four columns with 8dp gaps, converted to pixels for the decoration, which is also told
        // the column count of 4.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.isFocusableInTouchMode = false
        val spacing = QMUIDisplayHelper.dp2px(activity, 8)
        val spacingItemDecoration = GridSpacingItemDecoration(spacing, 4)
        recyclerView.addItemDecoration(spacingItemDecoration)
        recyclerView.isFocusableInTouchMode = false
        // Later uses of this adapter all go through the safe-call operator, so they are silently
        // skipped while the field is still null.
        storeWriteEvaluateSelectImgAdapter = StoreWriteEvaluateSelectImgAdapter(context)
        recyclerView?.adapter = storeWriteEvaluateSelectImgAdapter
    }

    override fun initData() {
        storeWriteEvaluateSelectImgAdapter?.initSelect()
    }

    /**
     * Only restyles the button and never disables it, so the submit listener still has to validate
     * the input itself.
     */
    private fun showButtonStyle(enabled: Boolean) {
        if (enabled) {
            submitBt.setBackgroundResource(R.drawable.buttom_style1_60)
            submitBt.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            submitBt.setBackgroundResource(R.drawable.buttom_style3_60)
            submitBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
        }
    }


    override fun initClick() {
        back.setOnClickListener {
            finish()
        }

        submitBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {

                // Both checks use trimmed length only: content of "  abc  " counts as 3 and is
                // rejected, and any email of two or more non-blank characters passes.
                if (inputText.text.trim().length < 10){
                    ToastManager.imageToastWarn( "不能少于10个字符")
                    return
                }
                if (inputTextMailbox.text.trim().length < 2){
                    ToastManager.imageToastWarn("请输入正确的邮箱地址")
                    return
                }
                addfeedback()

            }
        })

        // Tapping the add tile opens the picker; taps on existing items are deliberately given an
        // empty handler.
        storeWriteEvaluateSelectImgAdapter?.storeWriteEvaluateSelectImgAdapterCallback = (object : StoreWriteEvaluateSelectImgAdapter.StoreWriteEvaluateSelectImgAdapterCallback {
            override fun onSelectImageCallback() {
                selectImageAndVideo()
            }

            override fun onClickCallback(model: SelectFileModel) {
            }

        })

        inputText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // The counter and button style use the raw length including spaces, so ten spaces make
            // the button look active while the submit check still rejects them.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val length = inputText.text.length
                indexText.text = length.toString()
                if (length > 0) {
                    showButtonStyle(true)
                } else {
                    showButtonStyle(false)
                }
            }

        })

    }

    /**
     * Caps shared by the picker call: nine items in total, at most one of them a video.
     */
    var maxSelectVideoCount = 1
    var maxSelectCount = 9
    val list = ArrayList<SelectFileModel>()
    private fun selectImageAndVideo() {
        var videoSizeCount =0
        var imageSizeCount =0
        imageSizeCount = storeWriteEvaluateSelectImgAdapter?.getImageSizeCount() ?: 0
        videoSizeCount = storeWriteEvaluateSelectImgAdapter?.getVideoSizeCount() ?: 0
        // Example: 7 images and 1 video make 8, so the picker opens allowing 1 more item and 0
        // more videos; with 9 already chosen it shows an error toast and returns instead.
        if (videoSizeCount + imageSizeCount >= maxSelectCount) {
            ToastManager.imageToastError("最多只能选9个")
            return
        }
        SelectImageAndVideoManager().openSelectOfStoreEvaluateImage(activity, maxSelectCount -videoSizeCount - imageSizeCount, maxSelectVideoCount - videoSizeCount, object : OnResultCallbackListener<LocalMedia> {
            override fun onResult(result: MutableList<LocalMedia>?) {
                // A null result is ignored; otherwise the picked media are handed to the adapter,
                // which then holds them for counting and submission.
                if (result == null) return
                storeWriteEvaluateSelectImgAdapter?.addData(result)
            }
            override fun onCancel() {

            }
        })
    }

    var storeWriteEvaluateSelectImgAdapter: StoreWriteEvaluateSelectImgAdapter? = null

    // 提交反馈
    private fun addfeedback(){
        var pics = ""
        var mvs = ""
        var list = storeWriteEvaluateSelectImgAdapter?.getSelectList() ?: ArrayList()
        for (model in list) {
            // Type 2 is handled as a video and type 1 as an image; any other type is left out of
            // the request.
            if (model.type ==2){
                // 只保留最后一个视频：预览图地址,视频地址
                mvs = model.videoPreviewUrl + "," + model.uploadUrl
            }
            if (model.type ==1){
                // Each image URL gets a trailing comma, so images A and B build "A,B," here.
                pics+=model.uploadUrl+","
            }
        }
        // The guard keeps an empty string from reaching substring with an end index of -1;
        // otherwise the last comma is cut, turning "A,B," into "A,B".
        if (!TextUtils.isEmpty(pics)){
            pics = pics.substring(0, pics.length - 1)
        }
        val body = Customer.AddFeedBackReq.newBuilder()
            // 反馈内容
            .setContent(inputText.text.toString())
            // 邮箱地址
            .setEmail(inputTextMailbox.text.toString())
            // 多个图片反馈地址
            .setPics(pics)
            //视频
            .setMvs(mvs)
            .build()
        // The protobuf message is serialized to bytes and sent as an octet-stream body.
        val contentBody = RequestBody.create(MediaType.parse("application/octet-stream"), body.toByteArray())
        // onSubscribe shows the loading dialog when the request starts, and onComplete or onError
        // dismisses it when the request ends.
        CClient<Customer.AddFeedBackResp>().observable(HttpMethodManger.getInstances().apiService.addfeedback(contentBody)).call(object : CClient.Call<Customer.AddFeedBackResp>() {
            override fun onComplete() {
                super.onComplete()
                loadingDialog?.dismiss()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onNext(t: Customer.AddFeedBackResp) {
                // When HttpResultCallback.onNext returns false the success steps are skipped, and
                // hiding the loading dialog is then left to onComplete.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                loadingDialog?.dismiss()
                ToastManager.imageToastSuccess("提交成功")
                // The success dialog is built once and reused on later submissions; its button
                // callback closes this screen.
                if (feedbackSuccessDialog==null){
                    feedbackSuccessDialog = FeedbackSuccessDialog(activity)
                    feedbackSuccessDialog?.init()
                    feedbackSuccessDialog?.feedbackSuccessDialogCallback = (object : FeedbackSuccessDialog.FeedbackSuccessDialogCallback{
                        override fun onClickCallback() {
                            finish()
                        }
                    })
                }
                feedbackSuccessDialog?.show()
            }

            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                loadingDialog?.show()
            }
        })
    }

    /**
     * Stays null until the first successful submission creates the dialog.
     */
    var feedbackSuccessDialog: FeedbackSuccessDialog?=null

}
