/*
 * Screen for composing and publishing a question from chosen topic labels, up to six picked images
 * and typed text. The label dialog's callback and the label chips both edit selectList, which is
 * then read to build the request, while the image adapter keeps its own list of uploaded files.
 * initClick registers callbacks on the dialog and adapter created in initView, so both must exist
 * first; otherwise the safe calls register nothing. Publishing is enabled only once the text
 * reaches ten characters, and addquestion posts a serialized AddQuestionReq and closes the screen
 * on success.
 */
package com.landelia.android.activity.questionsDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.questionsDetails.adapter.QuestionsSelectImgAdapter
import com.landelia.android.activity.questionsDetails.dialog.QuestionsSelectLabelDialog
import com.landelia.android.activity.setting.model.SelectFileModel
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.SelectImageAndVideoManager
import com.landelia.android.utils.ToastManager
import com.donkingliang.labels.LabelsView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_questions_create.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Community
import wellalia.Itemkind.NewItemKind

class QuestionsCreateActivity : BaseActivity() {

    //已经选择的话题列表
    val selectList = arrayListOf<NewItemKind>()


    var questionsSelectImgAdapter: QuestionsSelectImgAdapter? = null//图片选择
    /**
     * Read only when the adapter is constructed, so changing it later does not change the
     * adapter's limit.
     */
    var maxSelectCount = 6 //图片选择最大数量

    //选择标签对话框
    var questionsSelectLabelDialog: QuestionsSelectLabelDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置状态栏字体为黑色
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_questions_create)
    }


    override fun initView() {
        // Three columns; GridSpacingItemDecoration below is also given 3, so both numbers must
        // change together.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(3, RecyclerView.VERTICAL)
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.isFocusableInTouchMode = false

        // 8 dp is converted to pixels, so on a screen with density 3 the gap is 24 px.
        val spacing = QMUIDisplayHelper.dp2px(activity, 8)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(spacing, 3))
        recyclerView.isFocusableInTouchMode = false
        questionsSelectImgAdapter = QuestionsSelectImgAdapter(context, maxSelectCount)
        recyclerView?.let {
            it.adapter = questionsSelectImgAdapter
        }

        // 初始化 QuestionsSelectLabelDialog
        questionsSelectLabelDialog = QuestionsSelectLabelDialog(activity)
        questionsSelectLabelDialog?.init()
    }

    //更新labels view
    private fun refreshSelectLabelsData() {
        // The view gets a copy of selectList in the same order, so a chip's position is also its
        // index in selectList.
        labelsView.setLabels(selectList.toList(), object : LabelsView.LabelTextProvider<NewItemKind>{
            override fun getLabelText(label: TextView?, position: Int, data: NewItemKind?): CharSequence {
                var drawable = ContextCompat.getDrawable(
                    context, R.mipmap.cha_icon2)
                if (drawable != null) {
                    // setCompoundDrawables draws nothing for a drawable without bounds, so they
                    // are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                }
                label?.setCompoundDrawables(null, null, drawable, null)//只放右边
                label?.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(8)//图片和font的间距
                return "# "+data?.kindName
            }

        })
        // Removing by position and then rebuilding every chip keeps the view and selectList in
        // step.
        labelsView.setOnLabelClickListener(object : LabelsView.OnLabelClickListener {
            override fun onLabelClick(label: TextView?, data: Any?, position: Int) {
                selectList.removeAt(position)
                refreshSelectLabelsData()
            }
        })
    }


    override fun initClick() {
        cancelBt.setOnClickListener { finish() }
        //点击发布
        publishBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                addquestion()
            }
            }
        )

        //选择话题格子
        labelBt.setOnClickListener {
            // The dialog receives the current selection and reports its result through the
            // callback registered below.
            questionsSelectLabelDialog?.show(selectList)
        }
        //选择话题回调
        questionsSelectLabelDialog?.setQuestionsSelectLabelDialogCallback(object :
            QuestionsSelectLabelDialog.QuestionsSelectLabelDialogCallback {
            // The dialog's list replaces the previous selection instead of being merged with it.
            override fun onSelectItemKindList(list: ArrayList<NewItemKind>) {
                selectList.clear()
                selectList.addAll(list)
                refreshSelectLabelsData()
            }

        })
        //选择图片回调
        questionsSelectImgAdapter?.setQuestionsSelectImgAdapterCallback(object :
            QuestionsSelectImgAdapter.QuestionsSelectImgAdapterCallback {
            override fun onSelectImageCallback() {
                // The picker's count is the adapter's surplusCount, or 0 when there is no adapter.
                SelectImageAndVideoManager().openSelectImage(
                    activity, questionsSelectImgAdapter?.surplusCount ?: 0, object :
                    OnResultCallbackListener<LocalMedia> {
                    override fun onResult(result: MutableList<LocalMedia>?) {
                        // A null result leaves the adapter's images unchanged.
                        result?.let{ questionsSelectImgAdapter?.addData(result)
                        }
                    }

                    override fun onCancel() {

                    }

                })
            }

            override fun onClickCallback(model: SelectFileModel) {


            }
        })
        //输入框监听回调
        inputText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The count comes from the widget's text, so the counter shows the full current
                // length.
                val contentLen = inputText.text.length
                inputTextCount.text = "$contentLen"

                // The threshold is inclusive: 9 characters leaves the button gray and disabled,
                // while 10 enables it.
                if(contentLen>=10){
                    publishBt.setBackgroundResource(R.drawable.buttom_style1_60)
                    publishBt.setTextColor(ContextCompat.getColor(context,R.color.white))
                    publishBt.isEnabled=true
                }else{
                    publishBt.setBackgroundResource(R.drawable.buttom_style3_60)
                    publishBt.setTextColor(ContextCompat.getColor(context,R.color.gray1))
                    publishBt.isEnabled=false
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }


    companion object {
        /**
         * 打开发布问答界面
         * @param activity
         */
        fun Start(activity: Activity?) {
            // Without a login, the user sees a warning and is sent to the login screen, and this
            // screen is not opened.
            if(!UserTokenManager.isLogin()){
                ToastManager.imageToastWarn("请登录")
                LoginActivity.StartCanBack(activity)
                return
            }
            val intent = Intent(activity, QuestionsCreateActivity::class.java)
            // With a null activity, nothing is started.
            activity?.startActivity(intent)
        }
    }

    override fun initData() {
    }



    private fun addquestion(){
        // At least one label is required; the ten-character minimum is not checked again here and
        // relies only on the button's enabled state.
        if (selectList.size<1){
            ToastManager.imageToastWarn("请选择标签")
            return
        }


        // Each topic's kindId is sent as a string label id.
        val lable_list = mutableListOf<Community.QALableInfo>()
        selectList.forEach {
            val lableInfo= Community.QALableInfo.newBuilder()
                .setLableId(it.kindId.toString())
                .build()

            lable_list.add(lableInfo)
        }
        val imglist = questionsSelectImgAdapter?.selectList?: arrayListOf<SelectFileModel>()
        var imgUrl=""//图片
        // Upload URLs are joined with commas and the final comma is cut off: "a" and "b" become
        // "a,b," and then "a,b". With no images the value stays empty and is not trimmed.
        for (fileModel in imglist){
            imgUrl= imgUrl+fileModel.uploadUrl+","
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            imgUrl = imgUrl.substring(0, imgUrl.length - 1)
        }
        //请求体
        val req = Community.AddQuestionReq.newBuilder()
            .setQuestionerType(1)
            .setContent(inputText.text.toString())
            .setQuestionerId(UserTokenManager.getAccountMessage()?.accountId)
            .setPics(imgUrl)
            .addAllLables(lable_list)

            .build()
        // The serialized protobuf bytes are sent as an octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        // The request runs on the IO scheduler and results arrive on the main thread, so the
        // callbacks can touch views and dialogs.
        val observable = HttpMethodManger.getInstances().apiService.addquestion(body)!!
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, object :
                ResultCallbackListener<Community.AddQuestionResp>() {
                override fun onSubscribe(d: Disposable) {
                    // The loading dialog opens when the request starts; onNext on success, onError
                    // and onComplete each dismiss it.
                    loadingDialog?.show()
                }

                override fun onNext(t: Community.AddQuestionResp) {
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg
                    // When the response carries an error, HttpResultCallback.onNext returns false,
                    // and the dialog is left open until onComplete dismisses it.
                    if (!HttpResultCallback.onNext(errCode, errMsg)) return

                    loadingDialog.dismiss()

                    ToastManager.imageToastSuccess("提交成功")
                    // The event is still sent after finish, because finish only schedules the
                    // screen to close; other screens listening for this string can then refresh.
                    finish()
                    //发送更新数据EventBus消息
                    sendEventMessage(MessageEvent("QuestionCreateSuccessRefreshData"))
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog.dismiss()
                }

                override fun onComplete() {
                    loadingDialog.dismiss()
                }
            })
    }
}
