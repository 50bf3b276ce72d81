/*
 * Edits and publishes an answer to one question. The adapter holds the answer as a list of items:
 * text has type 1, images type 2 and videos type 3. The activity opens pickers to insert media and
 * enables publishing once the text reaches 10 characters. Publishing sends a protobuf
 * AddAnswerReq. A draft is stored as HTML under the questionId through UserMessageManager:
 * initData restores it, leaving the screen offers to save it, and publishing or leaving an empty
 * answer clears a restored draft. initData and initClick use the nullable adapter reference, so
 * initView must create the adapter before they run.
 */
package com.landelia.android.activity.questionsDetails

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.questionsDetails.adapter.QuestionAnswerItemInputAdapter
import com.landelia.android.activity.questionsDetails.manager.AnswerConvertHtmlManager
import com.landelia.android.activity.questionsDetails.model.AnswerItemModel
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.SelectImageAndVideoManager
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_questions_answer.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Community

/**
 * 回答界面
 *
 */
class QuestionsAnswerActivity : BaseActivity() {

    companion object {

        /**
         * Cap on images across the whole answer; selectImage subtracts the images already in the
         * adapter before opening the picker.
         */
        val maxImageCount = 20 //图片最大选择数
        val maxVideoCount = 3 //视频最大选择数
        /**
         * Passed to the adapter as textMaxCount in initView.
         */
        val maxTextCount = 1500 //文字最大字数

        /**
         * 打开回答界面，未登录时跳转登录
         */
        fun Start(context: Context?, questionId: String) {
            // Returns before building the intent, so a logged-out user is sent to login and the
            // answer screen is not opened.
            if (!UserTokenManager.isLogin()) {
                ToastManager.imageToastWarn("请登录")
                LoginActivity.StartCanBack(context)
                return
            }

            val intent = Intent(context, QuestionsAnswerActivity::class.java)
            intent.putExtra("questionId", questionId)
            // With a null context nothing is started.
            context?.startActivity(intent)
        }
    }

    //问题Id
    var questionId = ""

    //文本框长度
    var inputTextWidth = 0

    //选择添加的位置
    var insertIndex = 0

    //是否有历史数据
    var isHaveHistory = false
    /**
     * Created in initView; every later use goes through safe calls, so nothing happens if it is
     * still null.
     */
    var questionAnswerItemInputAdapter: QuestionAnswerItemInputAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_questions_answer)
    }

    override fun initView() {
        //问题Id
        questionId = intent.getStringExtra("questionId").toString()

        questionAnswerItemInputAdapter = QuestionAnswerItemInputAdapter(activity)
        questionAnswerItemInputAdapter?.textMaxCount = maxTextCount
        recyclerView.layoutManager = LinearManager(activity)
        recyclerView.adapter = questionAnswerItemInputAdapter
        // Starts the adapter from an empty string; a stored draft, if any, is added afterwards by
        // initData.
        questionAnswerItemInputAdapter?.initData("")
    }

    override fun initData() {
        //数据回流
        val s = UserMessageManager.getQuestionAnswerData(context, questionId)
        // TextUtils.isEmpty treats both null and "" as no draft, which leaves isHaveHistory false.
        if (TextUtils.isEmpty(s)) {
            isHaveHistory = false
        } else {
            isHaveHistory = true
            // The draft is the HTML that showHintDialog saved, converted back into a list of
            // items.
            val list = AnswerConvertHtmlManager.convertList(s)
            questionAnswerItemInputAdapter?.addHistoryData(list)
        }
    }

    /**
     * 图片、视频选择
     */
    //选择图片
    private fun selectImage() {
        //图片最大选择数
        val count = maxImageCount - (questionAnswerItemInputAdapter?.getSelectImageCount() ?: 0)
        // Example: with 18 images already inserted, count is 2 and the picker allows at most 2
        // more; with 20 the warning shows and no picker opens.
        if (count < 1) {
            ToastManager.imageToastWarn("最多选择" + maxImageCount + "张图片")
            return
        }

        val selectImageAndVideoManager = SelectImageAndVideoManager()
        selectImageAndVideoManager.openSelectImage(
            activity,
            count,
            object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: List<LocalMedia?>?) {
                    if (result == null) {
                        return
                    }

                    // New images go in at insertIndex, the position last reported by
                    // onInputTextFocusIndex; null entries from the picker are dropped.
                    questionAnswerItemInputAdapter?.addFileData(
                        insertIndex,
                        result.filterNotNull()
                    )

                    questionAnswerItemInputAdapter?.list?.size
                }

                override fun onCancel() {}
            })
    }

    //选择视频
    private fun selectVideo() {
        // Example: with 1 of 3 videos inserted, the picker allows 2 more.
        var count = maxVideoCount - (questionAnswerItemInputAdapter?.getSelectVideoCount() ?: 0)
        if (count < 1) {
            ToastManager.imageToastWarn("最多选择" + maxVideoCount + "个视频")
            return
        }

        val selectImageAndVideoManager = SelectImageAndVideoManager()
        selectImageAndVideoManager.openSelectVideo(
            activity,
            count,
            object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: List<LocalMedia?>?) {
                    if (result == null) {
                        return
                    }

                    // Unlike images, videos are added without insertIndex.
                    questionAnswerItemInputAdapter?.addFileData(result.filterNotNull())

                    questionAnswerItemInputAdapter?.list?.size
                }

                override fun onCancel() {}
            })
    }

    override fun initClick() {
        cancelBt.setOnClickListener {
            //如果文本框文字为空，关闭界面
            closeActivity()
        }

        questionAnswerItemInputAdapter?.questionAnswerItemInputAdapterCallback = (object :
            QuestionAnswerItemInputAdapter.QuestionAnswerItemInputAdapterCallback {
            // Records where the cursor is, so the next image insertion lands there.
            override fun onInputTextFocusIndex(index: Int) {
                insertIndex = index
            }

            override fun onTextLength(length: Int) {
                //文本的最小长度
                inputTextCount.text = length.toString()
                // Publishing requires at least 10 characters. Example: a length of 9 disables the
                // button and greys it out; a length of 10 enables it with the white-on-style1
                // look.
                if (length >= 10) {
                    publishBt.isEnabled = true
                    publishBt.setTextColor(ContextCompat.getColor(context, R.color.white))
                    publishBt.setBackgroundResource(R.drawable.buttom_style1_60)
                } else {
                    publishBt.isEnabled = false
                    publishBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
                    publishBt.setBackgroundResource(R.drawable.four_gray1_60)
                }
            }

            override fun onClickCallback(model: AnswerItemModel) {}
        })

        publishBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                // The HTML carries the full layout and becomes the request content; the loop below
                // joins only the type 1 items into the plain text field.
                val html = questionAnswerItemInputAdapter?.getHtml().toString()
                val list = questionAnswerItemInputAdapter?.list ?: ArrayList()
                var text = ""
                for (model in list) {
                    if (model.type == 1) {
                        text += model.content
                    }
                }
                LogUtils.e("htmlStr", html)
                addanswer(text, html, list)
            }
        })

        insertImageBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                selectImage()
            }
        })

        insertVideoBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                selectVideo()
            }
        })


    }

    /**
     * Turns media items into comma-separated URL strings and submits the answer. On success it
     * clears any restored draft and closes the screen.
     */
    private fun addanswer(text: String, html: String, list: ArrayList<AnswerItemModel>) {
        var pics = ""
        var videos = ""
        for (model in list) {
            // Each image adds its uploadUrl plus a trailing comma. Example: URLs a and b give
            // "a,b,", which is trimmed to "a,b" below.
            if (model.type == 2) {
                pics += model.selectFileModel?.uploadUrl + ","
            }

            if (model.type == 3) {
                // Only the first video is recorded, as a "previewUrl,uploadUrl" pair; once videos
                // is non-empty, later type 3 items are skipped.
                if (TextUtils.isEmpty(videos)) {
                    videos += model.selectFileModel?.videoPreviewUrl + "," + model.selectFileModel
                        ?.uploadUrl
                }
            }
        }

        //去掉末尾的逗号
        if (!TextUtils.isEmpty(pics)) {
            pics = pics.substring(0, pics.length - 1)
        }

        // Built from the HTML as content, the joined text, the logged-in account id and the
        // question id as parent.
        val addAnswerReq = Community.AddAnswerReq.newBuilder()
            .setContent(html)
            .setText(text)
            .setAnswererId(UserTokenManager.getAccountMessage()?.accountId)
            .setAnswererType(1)
            .setVideos(videos)
            .setPics(pics)
            .setParentId(questionId)
            .setParentType(1)
            .build()

        // The serialized protobuf bytes are sent as a raw octet-stream body.
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            addAnswerReq.toByteArray()
        )
        val observer: ResultCallbackListener<Community.AddAnswerResp> =
            object : ResultCallbackListener<Community.AddAnswerResp>() {
                // The loading dialog shows on subscription and is dismissed on error, on
                // completion or on a successful response.
                override fun onSubscribe(d: Disposable) {
                    loadingDialog?.show()
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog.dismiss()
                }

                override fun onComplete() {
                    loadingDialog.dismiss()
                }

                override fun onNext(addAnswerResp: Community.AddAnswerResp) {
                    val base = addAnswerResp.base
                    val errCode: Int = base.errCode
                    val errMsg: String = base.errMsg
                    // When HttpResultCallback.onNext returns false, the screen stays open and the
                    // stored draft is kept.
                    if (!HttpResultCallback.onNext(errCode, errMsg)) {
                        return
                    }

                    // The answer is published, so the draft it was restored from is cleared.
                    if (isHaveHistory) {
                        UserMessageManager.saveQuestionAnswerData(context, questionId, "")
                    }

                    loadingDialog.dismiss()
                    ToastManager.imageToastSuccess("提交成功")
                    // A MessageEvent tagged QuestionCreateAnswerRefreshData is posted before the
                    // screen finishes.
                    sendEventMessage(MessageEvent("QuestionCreateAnswerRefreshData"))
                    finish()
                }
            }
        // The request runs on the io scheduler, and results come back on the main thread because
        // the observer touches dialogs and finishes the activity.
        val observable =
            HttpMethodManger.getInstances().apiService.addanswer(body).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key goes through the same save check as the cancel button and is consumed with
        // true, so the default back action never closes the screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Decides whether the answer holds anything worth saving. An empty list or a single type 1
     * item with empty content counts as nothing, and the screen closes at once. Example: one empty
     * text item finishes directly, while one image item opens the dialog.
     */
    private fun closeActivity() {
        val list = questionAnswerItemInputAdapter?.list ?: ArrayList()
        var showHintDialog = false

        if (list.size == 0) {
            showHintDialog = false
        } else if (list.size == 1) {
            val model = list[0]
            // A null content makes the comparison false, so a single text item with null content
            // still opens the dialog.
            if (model.type == 1 && model.content?.length == 0) {
                showHintDialog = false
            } else {
                showHintDialog = true
            }
        } else {
            showHintDialog = true
        }

        if (showHintDialog) {
            showHintDialog()
        } else {
            // Leaving with nothing written also clears a draft restored at start.
            if (isHaveHistory) {
                UserMessageManager.saveQuestionAnswerData(context, questionId, "")
            }

            finish()
        }
    }

    private fun showHintDialog() {
        val hintDialog = HintDialog(activity)
        hintDialog.init()
        // The left button discards by storing an empty string for this question; the right button
        // saves the current HTML as the draft.
        hintDialog.setData("提示", "是否保存到草稿箱？", "丢弃", "保存")
        hintDialog.setHintDialogCallback(object : HintDialog.HintDialogCallback {
            override fun onLeftClickCallback() {
                UserMessageManager.saveQuestionAnswerData(context, questionId, "")
                finish()
            }

            override fun onRightClickCallback() {
                // This is the same HTML that initData converts back into items the next time this
                // question's answer screen opens.
                val s = questionAnswerItemInputAdapter?.getHtml().toString()
                UserMessageManager.saveQuestionAnswerData(context, questionId, s)
                ToastManager.imageToastSuccess("保存成功")
                finish()
            }
        })
        hintDialog.show()
    }
}
