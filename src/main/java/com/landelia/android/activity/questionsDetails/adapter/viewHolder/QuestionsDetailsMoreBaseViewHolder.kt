/*
 * Binds one answer row in a question's details list. setData splits the answer's comma-separated
 * pics and videos, fills in the author, text and vote counts, and wires the vote and follow
 * buttons. Vote and follow state live in fields on the holder (isAgree, agreeNum, opposeNum,
 * isAttention). Each tap updates those fields and the icons first, then sends a request, then
 * passes a rebuilt answer to answerChangedCallback through saveState. Because holders are reused,
 * setData must run on every bind so that lists, counts and listeners are reset. getType classifies
 * an answer by its media count and needs no holder instance.
 */
package com.landelia.android.activity.questionsDetails.adapter.viewHolder

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.activity.me.manager.AttentionManager
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Community

abstract class QuestionsDetailsMoreBaseViewHolder : RecyclerView.ViewHolder {

    val contentText: TextView
    val userPhoto: QMUIRadiusImageView
    val userName: TextView
    val userType: TextView
    
    /**
     * Filled by packData from the current model and cleared at the start of each bind.
     */
    val imageList:ArrayList<String> = ArrayList()
    val videoList:ArrayList<String> = ArrayList()

    val attentionBt: TextView
    val hand1Bt: TextView
    val hand2Bt: TextView

    /**
     * Mirrors model.isFollow == 2, and is flipped locally by the follow button.
     */
    var isAttention: Boolean = false
    var isAgree: Int = 0 //0:无状态  1：赞同状态 2：反对状态

    /**
     * Set by packData: true when the answer lists at least one video.
     */
    var isHaveVideo:Boolean = false
    /**
     * Taps never set isTread or isPraise directly; handStyle derives both from isAgree before it
     * redraws the icons.
     */
    var isTread:Boolean = false//踩or反对
    var isPraise:Boolean = false //赞

    /**
     * True only when there are two or more videos and the first entry is neither "null" nor
     * shorter than 10 characters.
     */
    var isPreview:Boolean = false

    /**
     * Local copies of the model's counts, so taps can adjust them without a new model; setData
     * resets them.
     */
    var opposeNum:Int = 0
    var agreeNum:Int = 0

    /**
     * Receives the answer with the new vote and follow state after each tap, so that a rebind
     * shows it.
     */
    var answerChangedCallback: ((Community.AnswerInfo) -> Unit)? = null


    /** 0:无图片无视频 2：一到两项 3：多于两项（多段视频计为一项） */
    companion object {
        /**
         * Adds the picture count to 1 if there are two or more videos. A single video counts as
         * nothing. For example, 0 pics and 2 videos gives 0+1 and returns 2, 3 pics gives 3, and 0
         * pics with 1 video gives 0.
         */
        fun getType(m: Community.AnswerInfo):Int{
            val pics = m.pics
            val videos = m.videos

            val imageList:ArrayList<String> = ArrayList()
            val videoList:ArrayList<String> = ArrayList()

            if(!TextUtils.isEmpty(pics)){
                // A trailing comma leaves an empty entry that is still counted: "a,b," yields
                // three items.
                val split = pics.split(",")
                val toList = split.toList()
                imageList.addAll(toList)
            }

            if(!TextUtils.isEmpty(videos)){
                val split = videos.split(",")
                val toList = split.toList()
                videoList.addAll(toList)
            }

            // Two or more videos add 1 to the count, however many there are.
            var demoVideoSize = 0
            if(videoList.size >= 2){
                demoVideoSize = 1
            }

            return when(imageList.size + demoVideoSize){
                0 ->{//无图片无视频
                    0
                }
                1 ->{
                    2

                }
                2 ->{
                    2
                }
                else ->{
                    3
                }
            }
        }
    }

    /**
     * Rebuilds imageList and videoList from the model, then sets isHaveVideo and isPreview from
     * the video count.
     */
    private fun packData(m: Community.AnswerInfo) {
        val pics = m.pics
        val videos = m.videos

        // 复用的 ViewHolder 需先清掉上一条数据
        imageList.clear()
        videoList.clear()

        if(!TextUtils.isEmpty(pics)){
            val split = pics.split(",")
            val toList = split.toList()
            imageList.addAll(toList)
        }

        if(!TextUtils.isEmpty(videos)){
            val split = videos.split(",")
            val toList = split.toList()
            videoList.addAll(toList)
        }

        // With 0 or 1 video, isPreview is false; only the multi-video branch can set it.
        when(videoList.size) {
            0 -> {//无视频
                isHaveVideo = false
                isPreview = false
            }
            1 -> {//一段视频
                isHaveVideo = true
                isPreview = false
            }
            else -> {//多段视频
                if (videoList.size >= 2) {
                    val data = videoList[0]
                    // For example, a first entry of "null", or a short value such as "abc", turns
                    // the preview off.
                    if (data == "null" || data.length < 10) {
                        isPreview = false
                    } else {
                        isPreview = true
                    }
                }
                isHaveVideo = true
            }
        }
    }

    /**
     * Looks up every view once per holder, so each subclass layout must contain all seven ids.
     */
    constructor(itemView: View) : super(itemView) {
        contentText = itemView.findViewById(R.id.contentText)
        userPhoto = itemView.findViewById(R.id.userPhoto)
        userName = itemView.findViewById(R.id.userName)
        userType = itemView.findViewById(R.id.userType)
        attentionBt = itemView.findViewById(R.id.attentionBt)
        hand1Bt = itemView.findViewById(R.id.hand1Bt)
        hand2Bt = itemView.findViewById(R.id.hand2Bt)
    }

    /**
     * true shows the followed label in gray; false shows the follow label in white.
     */
    private fun showAttentionStyle(type: Boolean) {
        val context = itemView.context
        if (type) {
            attentionBt.text = "已关注"
            attentionBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
            attentionBt.setBackgroundResource(R.drawable.buttom_style3_60)

        } else {
            attentionBt.text = "关注"
            attentionBt.setTextColor(ContextCompat.getColor(context, R.color.white))
            attentionBt.setBackgroundResource(R.drawable.buttom_style1_60)
        }
    }

    private fun showHand1Style() {
        val context = itemView.context
        if (isTread) {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.hand1_2s)
            // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
            // icon would have zero size.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
            hand1Bt.setCompoundDrawables(drawable, null, null, null)
        } else {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.hand1_1s)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
            hand1Bt.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * Draws the praise icon in its active form when isPraise is set, else in its idle form.
     */
    private fun showHand2Style() {
        val context = itemView.context
        if (isPraise) {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.hand2_2s)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
            hand2Bt.setCompoundDrawables(drawable, null, null, null)
        } else {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.hand2_1s)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
            hand2Bt.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * Maps 0, 1 and 2 to the flags. Any other value leaves the flags and icons as the previous
     * bind left them.
     */
    private fun handStyle() {
        when (isAgree) {
            0 -> {
                isTread = false
                isPraise = false
                showHand1Style()
                showHand2Style()
            }
            1 -> {
                isTread = false
                isPraise = true
                showHand1Style()
                showHand2Style()
            }
            2 -> {
                isTread = true
                isPraise = false
                showHand1Style()
                showHand2Style()
            }
        }
    }


    /**设置答案信息 */
    open fun setData(model: Community.AnswerInfo) {
        // Runs first so that the lists and video flags match this model before anything reads
        // them.
        packData(model)

        contentText.text = model.text
        // The avatar URL is the file base URL, then "/", then the stored avatar path.
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + model.answererAvatar, userPhoto)
        userPhoto.setOnClickListener {
            // Tapping the avatar opens the answerer's profile page.
            MyCenterHomeActivity.Start(itemView.context, model.answererId)
        }
        userName.text = model.answererName

        // Counts are reset from the model on each bind, so edits made on a reused holder do not
        // leak into the next answer.
        opposeNum = model.opposeNum
        agreeNum = model.agreeNum

        hand1Bt.text = CommonUtils.getCountStyle1(opposeNum)
        hand2Bt.text = CommonUtils.getCountStyle1(agreeNum)

        isAgree = model.isAgree //0:无状态  1：赞同状态 2：反对状态

        handStyle()

        // Listeners are replaced on every bind, so each one captures the current model. Counts and
        // icons change at once and go back to the list through answerChangedCallback; the request
        // runs asynchronously and its outcome never alters them.
        hand1Bt.setOnClickListener(object :NoMultipleClickListener(){
            // Example: isAgree 1 with agree 5 and oppose 2; a tap on this button gives isAgree 2,
            // oppose 3 and agree 4.
            override fun onNoMultipleClick(v: View?) {
                when(isAgree){
                    0 ->{ //1.无态->反对
                        isAgree = 2
                        // The request sends the new state as its flag, so flag 0 withdraws the
                        // previous vote.
                        agreeanswer(isAgree,model.answerId)
                        opposeNum += 1
                        hand1Bt.text = CommonUtils.getCountStyle1(opposeNum)
                        handStyle()
                    }
                    1 ->{ //2.赞同->反对
                        isAgree = 2
                        agreeanswer(isAgree,model.answerId)
                        opposeNum += 1
                        hand1Bt.text = CommonUtils.getCountStyle1(opposeNum)

                        agreeNum -= 1
                        hand2Bt.text = CommonUtils.getCountStyle1(agreeNum)
                        handStyle()
                    }
                    // A second tap on oppose withdraws the vote and gives back the one it added.
                    2 ->{ //3.反对->无态
                        isAgree = 0
                        agreeanswer(isAgree,model.answerId)
                        opposeNum -= 1
                        hand1Bt.text = CommonUtils.getCountStyle1(opposeNum)
                        handStyle()
                    }
                }
                // Runs after every branch, so the list's copy of the answer matches what is shown.
                saveState(model)
            }

        })

        hand2Bt.setOnClickListener(object :NoMultipleClickListener(){
            // Example: isAgree 2 with oppose 3 and agree 4; a tap on this button gives isAgree 1,
            // oppose 2 and agree 5.
            override fun onNoMultipleClick(v: View?) {
                when(isAgree){
                    0 ->{ //1.无态->赞同
                        isAgree = 1
                        agreeanswer(isAgree,model.answerId)
                        agreeNum += 1
                        hand2Bt.text = CommonUtils.getCountStyle1(agreeNum)
                        handStyle()
                    }
                    // A second tap on agree withdraws the vote and takes back the one it added.
                    1 ->{ //2.赞同->无状态
                        isAgree = 0
                        agreeanswer(isAgree,model.answerId)
                        agreeNum -= 1
                        hand2Bt.text = CommonUtils.getCountStyle1(agreeNum)
                        handStyle()
                    }
                    2 ->{ //3.反对->赞同
                        isAgree = 1
                        agreeanswer(isAgree,model.answerId)

                        opposeNum -= 1
                        hand1Bt.text = CommonUtils.getCountStyle1(opposeNum)

                        agreeNum += 1
                        hand2Bt.text = CommonUtils.getCountStyle1(agreeNum)
                        handStyle()
                    }
                }
                saveState(model)
            }
        })

        // Only 2 counts as followed; saveState writes back 2 or 1.
        isAttention = model.isFollow == 2
        showAttentionStyle(isAttention)

        attentionBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // The label flips before the request finishes; AttentionManager gets the new
                // state, not the old one.
                isAttention = !isAttention
                AttentionManager.attentionForUser(isAttention, model.answererId)
                showAttentionStyle(isAttention)
                saveState(model)
            }
        })

        // Types 1 and 3 hide the label and 2 shows the doctor label. Any other value keeps the
        // visibility left by this holder's previous bind.
        when(model.answererType){
            1 ->{
                userType.visibility = View.GONE
            }
            2 ->{//2:医生
                userType.visibility = View.VISIBLE
                userType.text = CommonUtils.getDoctorType(model.jobNum)
            }
            3 ->{
                userType.visibility = View.GONE
            }

        }


    }

    /**
     * Copies the model with the current vote, counts and follow state. The original model is not
     * changed, and if no callback is set nothing happens.
     */
    private fun saveState(model: Community.AnswerInfo) {
        answerChangedCallback?.invoke(model.toBuilder().setIsAgree(isAgree).setAgreeNum(agreeNum)
            .setOpposeNum(opposeNum).setIsFollow(if (isAttention) 2 else 1).build())
    }

    /**
     * Sends the vote as a protobuf AgreeAnswerReq in the body of an octet-stream request; type is
     * the new isAgree value.
     */
    private fun agreeanswer(type:Int, answerId:String){
        // request data
        val request = Community.AgreeAnswerReq
                .newBuilder()
                .setAnswerId(answerId)
                .setFlag(type)
                .build()

        val body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())

        val observer: ResultCallbackListener<Community.AgreeAnswerResp> =
            object : ResultCallbackListener<Community.AgreeAnswerResp>() {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(data: Community.AgreeAnswerResp) {
                    // Server-side error codes and messages go to HttpResultCallback.
                    if (!HttpResultCallback.onNext(
                            data.base.errCode,
                            data.base.errMsg
                            )
                    ) {

                    }
                }
                // Network and parsing failures are handed to HttpResultCallback; nothing rolls
                // back the counts already shown.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }
                override fun onComplete() {
                }
            }

        // The call runs on the IO scheduler and its result comes back on the main thread.
        val observable = HttpMethodManger.getInstances().apiService.agreeanswer(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(observable, observer)
    }
}
