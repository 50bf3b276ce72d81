/*
 * Lets the user write a reply to a service bill and attach images or videos, then submits it to
 * the server. Start passes the bill id as an intent extra, which initData reads back. The
 * adapter's add cell calls selectImageAndVideo, which opens a picker capped by how much is already
 * attached and appends the result to the adapter. The save button calls userreplyserverbill: it
 * checks the text, turns the adapter's items into file entries, posts a protobuf request, and on
 * success posts a "LawyerReplySuccess" event and closes the screen.
 */
package com.landelia.android.activity.lawyer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.setting.model.SelectFileModel
import com.landelia.android.activity.storeEvaluate.adapter.StoreWriteEvaluateSelectImgAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.SelectImageAndVideoManager
import com.landelia.android.utils.ToastManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Law

class LawyerServiceReplyActivity : BaseActivity() {
    /**
     * Bill this reply belongs to; it is set from the "serverBillId" extra in initData and stays 0
     * when the extra is missing.
     */
    var serverBillId: Int = 0
    /**
     * Video slots allowed; subtracting the videos already held by the adapter gives the picker's
     * video limit.
     */
    var maxSelectVideoCount = 1 //最多可选视频数量
    /**
     * Cap on images and videos combined; selectImageAndVideo refuses to open the picker once the
     * adapter holds this many.
     */
    var maxSelectCount: Int = 9 //最多可以选择9个
    /**
     * Holds the chosen media; created in initView and read by the picker callback and the submit
     * step, so safe calls made before initView find it null and do nothing.
     */
    var storeWriteEvaluateSelectImgAdapter: StoreWriteEvaluateSelectImgAdapter? =
        null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        //设置状态栏文字颜色及图标为深色
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_lawyer_reply)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "回复"

        // Four columns; the spacing decoration below is given the same count of 4 so its gaps line
        // up with the columns.
        val gridLayoutManager = StaggeredGridLayoutManager(4, RecyclerView.VERTICAL)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false

        val spacing = QMUIDisplayHelper.dp2px(activity, 8)
        val gridSpacingItemDecoration = GridSpacingItemDecoration(spacing, 4)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            gridSpacingItemDecoration
        )

        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false

        storeWriteEvaluateSelectImgAdapter = StoreWriteEvaluateSelectImgAdapter(context)
        findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
            storeWriteEvaluateSelectImgAdapter
    }

    override fun initData() {
        storeWriteEvaluateSelectImgAdapter?.initSelect()

        serverBillId = intent.getIntExtra("serverBillId", 0)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        // Only the adapter's add cell leads anywhere; taps on an existing item are ignored in this
        // screen.
        storeWriteEvaluateSelectImgAdapter?.storeWriteEvaluateSelectImgAdapterCallback = (object :
            StoreWriteEvaluateSelectImgAdapter.StoreWriteEvaluateSelectImgAdapterCallback {
            override fun onSelectImageCallback() {  //选择图片
                selectImageAndVideo()
            }

            override fun onClickCallback(model: SelectFileModel) {

            }
        })


        findViewById<EditText>(R.id.inputText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the field's full current length rather than the changed range, and shows
                // it in indexText as a live character count.
                val inputLen = findViewById<EditText>(R.id.inputText).text.length

                findViewById<TextView>(R.id.indexText).text = inputLen.toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        findViewById<TextView>(R.id.saveBt).setOnClickListener { //提交
            userreplyserverbill()
        }
    }

    private fun selectImageAndVideo() {
        // Both counts fall back to 0 when the adapter is missing, so the cap check still runs.
        val imgAdapterSelect = storeWriteEvaluateSelectImgAdapter?.getImageSizeCount() ?: 0
        val vidAdapterSelect = storeWriteEvaluateSelectImgAdapter?.getVideoSizeCount() ?: 0

        val total = imgAdapterSelect + vidAdapterSelect
        if (total >= maxSelectCount) {
            ToastManager.imageToastError("最多只能选9个")
            return
        }

        // With 3 images and 1 video attached, the total of 4 is under 9, so the picker gets 9 - 1
        // - 3 = 5 free slots and 1 - 1 = 0 more videos.
        val maxCanSelectVideo = maxSelectVideoCount - vidAdapterSelect
        SelectImageAndVideoManager()
            .openSelectOfStoreEvaluateImage(
                activity,
                maxSelectCount - vidAdapterSelect - imgAdapterSelect,
                maxCanSelectVideo,
                object : OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // A null result adds nothing; a non-null list is appended to what the
                        // adapter already holds.
                        if (result == null) return
                        storeWriteEvaluateSelectImgAdapter?.addData(result)
                    }

                    override fun onCancel() {

                    }
                })
    }

    private fun userreplyserverbill() {
        val inputTextStr: String = findViewById<EditText>(R.id.inputText).text.toString()
        // Only the text is required: a reply with no media is allowed, but empty text stops before
        // any request is made.
        if (TextUtils.isEmpty(inputTextStr)) {
            ToastManager.imageToastWarn("请输入内容")
            return
        }

        val fileList: MutableList<Law.LawServerRecordFileExtInfo> = arrayListOf()
        val selectImage = storeWriteEvaluateSelectImgAdapter?.getSelectList() ?: arrayListOf()
        // Items of type 2 are sent with format "mp4" and their videoPreviewUrl as ext, items of
        // type 1 with format "jpg"; any other type is left out of the request.
        selectImage.forEach {
            if (it.type == 2) {
                fileList.add(
                    Law.LawServerRecordFileExtInfo.newBuilder().setFilePath(it.uploadUrl)
                        .setExt(it.videoPreviewUrl).setFileFormat("mp4").build()
                )
            }

            if (it.type == 1) {
                fileList.add(
                    Law.LawServerRecordFileExtInfo.newBuilder().setFilePath(it.uploadUrl)
                        .setFileFormat("jpg").build()
                )
            }
        }

        // The protobuf request is serialized to bytes and sent as a raw octet-stream body.
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Law.UserReplyServerBillReq.newBuilder().addAllFileExt(fileList).setContent(inputTextStr)
                .setServerBillId(serverBillId)
                .build().toByteArray()
        )

        val observer = object :
            ResultCallbackListener<Law.UserReplyServerBillResp>(
            ) {
            // The dialog shown at subscribe time is dismissed on both the error and the result
            // path.
            override fun onSubscribe(d: Disposable) {
                loadingDialog.show()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog.dismiss()
            }

            override fun onNext(t: Law.UserReplyServerBillResp) {
                loadingDialog.dismiss()
                // When HttpResultCallback.onNext rejects the errCode, the screen stays open with
                // the text and media still in place.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                // The event is posted before finish so listeners learn of the new reply.
                sendEventMessage(MessageEvent("LawyerReplySuccess"))
                finish()
            }

            override fun onComplete() {}
        }

        // The request runs on the io scheduler and results arrive on the main thread, where the
        // observer touches the dialog and finishes the activity.
        val observable = HttpMethodManger.getInstances().apiService.userreplyserverbill(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(observable, observer)
    }

    companion object {
        fun Start(activity: Context?, serverBillId: Int) {
            // A null context returns without starting anything.
            val intent = Intent(activity ?: return, LawyerServiceReplyActivity::class.java)
            intent.putExtra("serverBillId", serverBillId)
            activity?.startActivity(intent)
        }
    }

}
