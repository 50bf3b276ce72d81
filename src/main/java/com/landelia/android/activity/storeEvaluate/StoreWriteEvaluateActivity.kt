/*
 * Runs the screen where a user reviews an ordered item. It takes three star ratings (item, doctor,
 * institution), tagged text rows, up to nine photos and videos, and an anonymity toggle.
 * `initData` fetches three label sets as protobuf requests and restores any draft stored under the
 * item's `orderCommentId`. Publishing validates the input, packs it into
 * `Comment.AddOrderCommentReq` and posts it. Closing with anything changed from the defaults
 * offers to save a draft under the same `orderCommentId` key or discard it.
 */
package com.landelia.android.activity.storeEvaluate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.activity.setting.model.SelectFileModel
import com.landelia.android.activity.storeEvaluate.adapter.StoreWriteEvaluateSelectImgAdapter
import com.landelia.android.activity.storeEvaluate.model.CommentDraftSaveModel
import com.landelia.android.activity.storeEvaluate.model.CommentTextModel
import com.landelia.android.activity.storeEvaluate.view.MyInputTextItemView
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.manager.UserMessageManager
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.SelectImageAndVideoManager
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.StarBar
import com.donkingliang.labels.LabelsView
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import io.reactivex.disposables.Disposable

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Comment
import wellalia.Common

/**
 *  门店评价
 */
class StoreWriteEvaluateActivity : BaseActivity() {

    companion object {
        /**
         * Does nothing for a null context. The item info travels as the serializable extra
         * "model", which the lazy `model` property reads back.
         */
        fun Start(context: Context?, info: Comment.ItemCommentInfo) {
            if (context == null) return
            val intent = Intent(context, StoreWriteEvaluateActivity::class.java)
            intent.putExtra("model", info)
            context?.startActivity(intent)
        }
    }

    /**
     * Resolved on first access from the launching intent. Its `orderCommentId` keys both the
     * publish request and the saved draft.
     */
    private val model by lazy {
        intent.getSerializableExtra("model") as Comment.ItemCommentInfo
    }

    /**
     * Created in `initView` and null until then, which is why every use goes through `?.`.
     */
    private var storeWriteEvaluateSelectImgAdapter: StoreWriteEvaluateSelectImgAdapter? = null


    //选择图片 最多 文件上传
    private var maxSelectCount = 9
    //选择图片 最多 视频上传
    private var maxSelectVideoCount = 1
    //是否匿名
    private var isAnonymity = false
    /**
     * Filled by `requestTagComment`: type 8 goes to `mTagComment`, 9 to `mTagDoctor`, 10 to
     * `mTagHospital`. They keep the full key/value entries, while the `LabelsView`s get only the
     * value strings.
     */
    val mTagComment = arrayListOf<Common.MapInt32StringValue>()
    val mTagDoctor = arrayListOf<Common.MapInt32StringValue>()
    val mTagHospital = arrayListOf<Common.MapInt32StringValue>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // `activity` is assigned first because the status bar helpers and `init` below all receive
        // it.
        activity = this
        QMUIStatusBarHelper.translucent(activity)
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
        init(activity, R.layout.activity_store_write_evaluate)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "评价"
        // `itemImg` is a comma-separated list, and only its first entry is shown. For example,
        // "a.jpg,b.jpg" loads `fileUrl` + "/a.jpg".
        if(!TextUtils.isEmpty(model.itemImg)) {
            val split = model.itemImg.split(",")
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + split[0], findViewById(R.id.qiv_good_image))
        }else{
            findViewById<QMUIRadiusImageView>(R.id.qiv_good_image).setImageResource(R.mipmap.order_product_default)
        }
        findViewById<TextView>(R.id.tv_good_name).text = model.itemName


        storeWriteEvaluateSelectImgAdapter = StoreWriteEvaluateSelectImgAdapter(context)
        // Four columns with an 8dp spacing decoration sized for the same four-column span.
        val manager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = manager
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        val dp2px = QMUIDisplayHelper.dp2px(activity, 8)
        val decoration = GridSpacingItemDecoration(dp2px, 4)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<RecyclerView>(R.id.recyclerView).adapter = storeWriteEvaluateSelectImgAdapter

        // Each bar accepts touch, snaps to whole stars and starts at 5. `closeActivity` treats any
        // value other than 5 as an edit worth saving.
        findViewById<StarBar>(R.id.starBar1).setIsTouch(true)
        findViewById<StarBar>(R.id.starBar1).setIntegerMark(true)
        findViewById<StarBar>(R.id.starBar1).starMark = 5f

        findViewById<StarBar>(R.id.starBar2).setIsTouch(true)
        findViewById<StarBar>(R.id.starBar2).setIntegerMark(true)
        findViewById<StarBar>(R.id.starBar2).starMark = 5f

        findViewById<StarBar>(R.id.starBar3).setIsTouch(true)
        findViewById<StarBar>(R.id.starBar3).setIntegerMark(true)
        findViewById<StarBar>(R.id.starBar3).starMark = 5f


    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            closeActivity()
        }

        // Each star bar drives its own caption `TextView` through `setStartBarText`.
        findViewById<StarBar>(R.id.starBar1).setOnStarChangeListener(object : StarBar.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                setStartBarText(findViewById(R.id.starBarText1),mark)
            }
        })
        findViewById<StarBar>(R.id.starBar2).setOnStarChangeListener(object : StarBar.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                setStartBarText(findViewById(R.id.starBarText2),mark)
            }
        })
        // Tapping the adapter's add entry opens the picker; clicks on already selected items are
        // ignored.
        storeWriteEvaluateSelectImgAdapter?.storeWriteEvaluateSelectImgAdapterCallback = (object : StoreWriteEvaluateSelectImgAdapter.StoreWriteEvaluateSelectImgAdapterCallback{
            override fun onSelectImageCallback() {
                selectImageAndVideo()
            }

            override fun onClickCallback(model: SelectFileModel) {}

        })

        findViewById<StarBar>(R.id.starBar3).setOnStarChangeListener(object : StarBar.OnStarChangeListener {
            override fun onStarChange(mark: Float) {
                setStartBarText(findViewById(R.id.starBarText3),mark)
            }
        })

        // A tap on a label in `labelsView1` appends a new input row carrying that label as its tag
        // and empty content. `labelsView2` and `labelsView3` are instead read as selections when
        // publishing.
        findViewById<LabelsView>(R.id.labelsView1).setOnLabelClickListener { label, data, position ->
            findViewById<MyInputTextItemView>(R.id.inputView).addTagInputView(data.toString(),"")
        }

        findViewById<MyInputTextItemView>(R.id.inputView).myInputTextItemViewCallback = (object : MyInputTextItemView.MyInputTextItemViewCallback{
            override fun onTextCountListener(textSize: Int) {
                findViewById<TextView>(R.id.textSizeCountText).text = "$textSize"
            }
        })

        // Flips the flag and its checkbox image. At publish the flag becomes `anonymityFlag` 2
        // when on and 1 when off.
        findViewById<LinearLayout>(R.id.anonymityBt).setOnClickListener {
            if(isAnonymity){
                isAnonymity = false
                findViewById<ImageView>(R.id.anonymityImage).setImageResource(R.mipmap.pay_check)
            }else{
                isAnonymity = true
                findViewById<ImageView>(R.id.anonymityImage).setImageResource(R.mipmap.pay_checked)
            }
        }

        findViewById<TextView>(R.id.publishBt).setOnClickListener {
            requestCommentOrder()
        }
    }

    override fun initData() {
        // The three requests run independently and may complete in any order; each response fills
        // only its own list and view.
        requestTagComment(8)//门店
        requestTagComment(9)//医生
        requestTagComment(10)//机构

        storeWriteEvaluateSelectImgAdapter?.initSelect()
        // The draft is restored after `initSelect`, so a saved media list is applied to the
        // adapter last.
        showHistoryData()
    }


    /**
     *
     * 请求评价标签
     * type 标签类型
     * 8:评论门店标签
     * 9:评论医生标签
     * 10:评论机构标签
     * */
    private fun requestTagComment(type: Int){

        // The protobuf message is serialized to bytes and sent as an `application/octet-stream`
        // body.
        val orderCommentTagsReq = Common.GetInitConfigMapReq.newBuilder()
            .setType(type).build()

        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), orderCommentTagsReq.toByteArray())

        val observable = HttpMethodManger.getInstances().apiService.orderCommentTags(requestBody)
        val cClient = CClient<Common.GetInitConfigMapResp>()
        cClient.observable(observable)
            .call(object : CClient.Call<Common.GetInitConfigMapResp>() {
                override fun onNext(t: Common.GetInitConfigMapResp) {
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg
                    // A false result from `HttpResultCallback.onNext` means the server reported an
                    // error, and the labels are left untouched.
                    if(!HttpResultCallback.onNext(errCode, errMsg))return
                    val mData = ArrayList<String>()
                    for (i in t.dataList){
                        mData.add(i.value)
                    }
                    // Entries are appended rather than replaced, so a repeated call for the same
                    // type would duplicate them. Any type other than 8, 9 or 10 is parsed and then
                    // dropped.
                    when(type){
                        8 -> {
                            mTagComment.addAll(t.dataList)
                            findViewById<LabelsView>(R.id.labelsView1).setLabels(mData)
                        }
                        9 -> {
                            mTagDoctor.addAll(t.dataList)
                            findViewById<LabelsView>(R.id.labelsView2).setLabels(mData)
                        }
                        10 -> {
                            mTagHospital.addAll(t.dataList)
                            findViewById<LabelsView>(R.id.labelsView3).setLabels(mData)
                        }
                    }

                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
            })

    }



    /**
     *  评论门店
     * */
    private fun requestCommentOrder(){
        // The length check counts each row's tag name and content together. For example, a tag of
        // 2 characters plus 7 characters of content totals 9 and is rejected.
        val list :MutableList<CommentTextModel> = ArrayList()
        var allCommentText = ""
        for (i in findViewById<MyInputTextItemView>(R.id.inputView).getList()) {
            val commentTextModel = CommentTextModel()
            commentTextModel.name = i.getTagText()?.text.toString()
            commentTextModel.content = i.getInputText()?.text.toString()
            list.add(commentTextModel)
            allCommentText += "${commentTextModel.name}${commentTextModel.content}"

        }
        if(allCommentText.length < 10){
            ToastManager.imageToastError("评价字数不能少于10个哟~")
            return
        }
        // `content` is sent as a JSON array of `CommentTextModel` objects, one per input row.
        val contentJson = HttpMethodManger.gson.toJson(list)

        // The bars hold whole stars, so `toInt` keeps the value, and 0 means the bar was cleared.
        val grade = findViewById<StarBar>(R.id.starBar1).getStarMark().toInt()
        if(grade < 1){
            ToastManager.imageToastError("请给项目打分")
            return
        }

        val doctorGrade = findViewById<StarBar>(R.id.starBar2).getStarMark().toInt()
        if(doctorGrade < 1){
            ToastManager.imageToastError("请给医生打分")
            return
        }

        val hospitalGrade = findViewById<StarBar>(R.id.starBar3).getStarMark().toInt()
        if(hospitalGrade < 1){
            ToastManager.imageToastError("请给机构打分")
            return
        }

        // Selected labels are joined with commas and the trailing comma is cut: ["A","B"] gives
        // "A,B", and no selection gives "". Labels from `labelsView1` are not sent here.
        val hospitalTag = StringBuilder()
        for (i in findViewById<LabelsView>(R.id.labelsView3).getSelectLabelDatas<String>()) {
            hospitalTag.append("$i,")
        }
        var hospitalTagStr = hospitalTag.toString()
        if (!TextUtils.isEmpty(hospitalTag.toString())){
            hospitalTagStr = hospitalTag.toString().substring(0, hospitalTag.length - 1)
        }
        val doctorTag = StringBuilder()
        for (i in findViewById<LabelsView>(R.id.labelsView2).getSelectLabelDatas<String>()) {
            doctorTag.append("$i,")
        }
        var doctorTagStr = doctorTag.toString()
        if (!TextUtils.isEmpty(doctorTag.toString())){
            doctorTagStr = doctorTag.toString().substring(0, doctorTag.length - 1)
        }
        // A type 2 item becomes "previewUrl,uploadUrl" and overwrites any earlier video, so only
        // the last one is kept; the picker limits video to one. Type 1 items are joined as
        // comma-separated upload URLs.
        var itemVid = ""
        val itemPic: StringBuilder = java.lang.StringBuilder()
        for (i in storeWriteEvaluateSelectImgAdapter?.getSelectList() ?: arrayListOf()) {
            if (i.type == 2) {
                itemVid = i.videoPreviewUrl + "," + i.uploadUrl
            }
            if (i.type == 1) {
                itemPic.append("${i.uploadUrl},")
            }
        }
        var picsStr = itemPic.toString()
        if (!TextUtils.isEmpty(itemPic.toString())) {
            picsStr = itemPic.toString().substring(0, itemPic.length - 1)
        }

        val anonymityFlag = if (isAnonymity) 2 else 1

        val orderCommentTextReq = Comment.AddOrderCommentReq.newBuilder()
            .setType(model.type)
            .setOrderCommentId(model.orderCommentId)
            .setGrade(grade)
            .setContent(contentJson)
            .setPics(picsStr)
            .setVids(itemVid)
            .setDoctorGrade(doctorGrade)
            .setDoctorTag(doctorTagStr)
            .setHospitalGrade(hospitalGrade)
            .setHospitalTag(hospitalTagStr)
            .setAnonymityFlag(anonymityFlag)
            .build()
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), orderCommentTextReq.toByteArray())
        val observable = HttpMethodManger.getInstances().apiService.orderCommentAppend(requestBody)
        val cClient = CClient<Comment.AddOrderCommentResp>()
        cClient.observable(observable)
            .call(object : CClient.Call<Comment.AddOrderCommentResp>() {
                // The loading dialog opens on subscribe and is dismissed on success, error or
                // completion.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                       loadingDialog?.show()
                }
                override fun onNext(t: Comment.AddOrderCommentResp) {
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg
                    // On a server error code this returns before dismissing; `onComplete` still
                    // closes the dialog.
                    if(!HttpResultCallback.onNext(errCode, errMsg))return
                    loadingDialog?.dismiss()
                    ToastManager.imageToastSuccess("评价成功")
                    // Other screens listening for this exact event string refresh their data
                    // before this one finishes.
                    sendEventMessage(MessageEvent("CommentSuccessAndRefreshData"))
                    finish()
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog?.dismiss()
                }

                override fun onComplete() {
                    super.onComplete()
                    loadingDialog?.dismiss()
                }
            })
    }

    private fun selectImageAndVideo() {
        //1、已经选择的数量
        //2、如果已经选择的图片大于等于了最大选择数 则不再打开选择
        //3、图片视频的选择管理
        val tempImageCount = storeWriteEvaluateSelectImgAdapter?.getImageSizeCount() ?: 0
        val tempVideoCount = storeWriteEvaluateSelectImgAdapter?.getVideoSizeCount() ?: 0
        // Images and videos share the single cap of 9.
        if (((tempImageCount + tempVideoCount) >= maxSelectCount)) {
            ToastManager.imageToastError("最多只能选${maxSelectCount}个")
            return
        }
        //获取视频还能选多少个
        val canSelectVideoCount = maxSelectVideoCount - (tempVideoCount)
        // The picker gets the remaining total and the remaining video allowance. With 3 images and
        // 1 video chosen, it allows 5 more items and 0 more videos.
        SelectImageAndVideoManager().openSelectOfStoreEvaluateImage(activity, (maxSelectCount - tempVideoCount - tempImageCount), canSelectVideoCount,
            object : OnResultCallbackListener<LocalMedia> {

                override fun onResult(result: MutableList<LocalMedia>?) {
                    // A null result is ignored; otherwise the picked media are appended to the
                    // adapter.
                    if(result == null){
                        return
                    }
                    storeWriteEvaluateSelectImgAdapter?.addData(result)
                }

                override fun onCancel() {}
            })
    }

    /**
     * 0 and 1 share the lowest caption. A mark matching none of the cases leaves the text
     * unchanged.
     */
    private fun setStartBarText(startBarText: TextView, mark: Float) {
        //根据mark显示对应的说明
        when(mark){
            0f -> { startBarText.text = "非常不满意" }
            1f -> { startBarText.text = "非常不满意" }
            2f -> { startBarText.text = "不满意" }
            3f -> { startBarText.text = "一般" }
            4f -> { startBarText.text = "满意" }
            5f -> { startBarText.text = "非常满意" }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is routed through `closeActivity` and consumed, so the draft prompt can appear.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun closeActivity() {

        // Any star other than 5, any selected media, or any non-empty row text triggers the
        // save/discard prompt; otherwise the screen closes directly. A restored draft with all
        // stars at 5, no media and empty text therefore closes without a prompt.
        if ((findViewById<StarBar>(R.id.starBar1).getStarMark() != 5f ||
            findViewById<StarBar>(R.id.starBar2).getStarMark() != 5f ||
            findViewById<StarBar>(R.id.starBar3).getStarMark() != 5f)
        ) {
            showHintDialog()
            return
        }
        if ((storeWriteEvaluateSelectImgAdapter?.getSelectList() ?: arrayListOf()).size > 0) {
            showHintDialog()
            return
        }


        var comment = ""
        // Tag and content of every row are concatenated, so a single tagged row with no content
        // still counts as text.
        for (i in findViewById<MyInputTextItemView>(R.id.inputView).getList()) {
            val tagText = i.getTagText()?.text.toString()
            val contentText = i.getInputText()?.text.toString()
            comment += (tagText + contentText)
        }
        if(!TextUtils.isEmpty(comment)){
            showHintDialog()
            return
        }

        finish()
    }

    private fun showHintDialog(){

        val hintDialog = HintDialog(activity)
        hintDialog.init()
        hintDialog.setData("提示","是否保存到草稿箱？","丢弃","保存")
        hintDialog.setHintDialogCallback(object : HintDialog.HintDialogCallback{
            override fun onLeftClickCallback() {
                // Passing null clears any stored draft for this `orderCommentId` before closing.
                UserMessageManager.setSaveComment(context, model.orderCommentId, null)
                //丢弃
                finish()
            }

            // Saves synchronously and then closes, so the draft exists before the activity
            // finishes.
            override fun onRightClickCallback() {
                //保存
                commentDraftSave()
                ToastManager.imageToastSuccess("保存成功")
                finish()
            }

        })
        hintDialog.show()
    }

    /**
     * Builds the draft from the current screen state and stores it under `orderCommentId`,
     * replacing any earlier draft.
     */
    private fun commentDraftSave(){
        val commentDraftSaveModel = CommentDraftSaveModel()

        val list :MutableList<CommentTextModel> = ArrayList()
        for (i in findViewById<MyInputTextItemView>(R.id.inputView).getList()) {

            val temp = CommentTextModel()
            temp.name = i.getTagText()?.text.toString()
            temp.content = i.getInputText()?.text.toString()
            // Rows with neither tag nor content are skipped, so blank rows are not restored later.
            if( TextUtils.isEmpty(temp.name) && TextUtils.isEmpty(temp.content) ){
                continue
            }
            list.add(temp)
        }
        commentDraftSaveModel.contentList.clear()
        commentDraftSaveModel.contentList.addAll(list)
        // Raw float marks are stored, and `showHistoryData` writes them back unchanged.
        commentDraftSaveModel.grade1 = findViewById<StarBar>(R.id.starBar1).getStarMark()
        commentDraftSaveModel.grade2 = findViewById<StarBar>(R.id.starBar2).getStarMark()
        commentDraftSaveModel.grade3 = findViewById<StarBar>(R.id.starBar3).getStarMark()

        commentDraftSaveModel.selectList.clear()
        // The adapter's current selection is copied as-is, including upload URLs, so restoring
        // needs no re-upload step here.
        commentDraftSaveModel.selectList.addAll(storeWriteEvaluateSelectImgAdapter?.getSelectList() ?: arrayListOf())

        UserMessageManager.setSaveComment(context, model.orderCommentId, commentDraftSaveModel)
    }

    private fun showHistoryData(){
        // A null result means no draft exists, and the defaults set in `initView` stay.
        val saveComment = UserMessageManager.getSaveComment(context, model.orderCommentId)
        if(saveComment != null){
            findViewById<StarBar>(R.id.starBar1).starMark = saveComment.grade1
            findViewById<StarBar>(R.id.starBar2).starMark = saveComment.grade2
            findViewById<StarBar>(R.id.starBar3).starMark = saveComment.grade3

            // Existing rows are cleared only when the draft has text rows; otherwise the default
            // input rows remain.
            if(saveComment.contentList.size > 0) {
                val inputView = findViewById<MyInputTextItemView>(R.id.inputView)
                inputView.removeAllViews()
                inputView.getList().clear()
            }

            // Inside this loop, `model` is the saved row and shadows the activity's `model`
            // property.
            for ((index, model) in saveComment.contentList.withIndex()) {
                LogUtils.e("for", "1")
                // Only a first row with an empty tag name is added with 0; every other row is
                // added with 1.
                if(index == 0 && TextUtils.isEmpty(model.name)){
                    findViewById<MyInputTextItemView>(R.id.inputView).addTagInputView(0,model.name,model.content)
                }else{
                    findViewById<MyInputTextItemView>(R.id.inputView).addTagInputView(1,model.name,model.content)
                }
            }

            // Replaces the adapter's media with the draft's saved selection.
            storeWriteEvaluateSelectImgAdapter?.setData(saveComment.selectList)
        }
    }

}
