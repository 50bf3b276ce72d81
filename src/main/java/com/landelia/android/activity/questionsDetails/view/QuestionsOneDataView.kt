/*
 * Builds the view for one answer: it inflates a layout, and setData fills in the author avatar,
 * name, type badge, follow button and oppose/agree counters, then appends the answer body to
 * contentView as text, image and video items. Vote and follow taps change local state and redraw
 * at once, then send the change to the server. Images are fitted to screen width with a capped
 * height. Every video container shares one player, which moves into whichever container is tapped.
 * The host must forward onResume, onPause and onRelease so that player is played, paused and
 * released.
 */
package com.landelia.android.activity.questionsDetails.view

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.landelia.android.R
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.activity.me.manager.AttentionManager
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.questionsDetails.manager.AnswerConvertHtmlManager
import com.landelia.android.activity.questionsDetails.model.AnswerItemModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.player.CJBasePlayer
import com.landelia.android.player.CJPlayerFactory
import com.landelia.android.player.render.CJRender
import com.landelia.android.player.test.PlayerController
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Community

@Deprecated("过期")
class QuestionsOneDataView(val context: FragmentActivity) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Inflated with no parent, so the root's own layout attributes are not applied until the host
     * adds view to a container.
     */
    val view: View = layoutInflater.inflate(R.layout.view_questions_one_data_view, null)
    val contentView: LinearLayout = view.findViewById(R.id.contentView3)
    val userPhoto: QMUIRadiusImageView = view.findViewById(R.id.userPhoto2)
    val userName: TextView = view.findViewById(R.id.userName2)
    val userType: TextView = view.findViewById(R.id.userType)
    /**
     * isAttention mirrors the follow button. handStyle derives isTread and isPraise from isAgree,
     * and they pick the oppose and agree icons. isGotoPreview is set just before the preview
     * screen opens, so the next onResume does not restart playback.
     */
    var isAttention: Boolean = false
    var isGotoPreview: Boolean = false
    var isTread: Boolean = false
    var isPraise: Boolean = false

    val attentionBt: TextView = view.findViewById(R.id.reConfirm)
    val hand1Bt: TextView = view.findViewById(R.id.hand1s)
    val hand2Bt: TextView = view.findViewById(R.id.hand2s)
    val bottomViews: LinearLayout = view.findViewById(R.id.bottomViews)
    val countText: TextView = view.findViewById(R.id.countTexts)
    /**
     * Local copies of the server counts. Each vote tap changes them so the labels update without a
     * reload.
     */
    var opposeNum: Int = 0
    var agreeNum: Int = 0
    /**
     * Container that currently holds the shared player's render and controller views; null until
     * the first video tap.
     */
    private var lastPlayerContainer: FrameLayout? = null
    /**
     * Keyed by the controller view. exchangePlayer inserts only while the map is empty, so it
     * holds at most one entry: the shared player.
     */
    private val players = HashMap<View, CJBasePlayer>()
    var isAgree: Int = 0//0:未表态，1:赞，2:踩

    /**
     * setData fills these in content order and passes them by reference to the preview screen. A
     * tap therefore sees every image and video of the answer, not only those added before the
     * tapped one.
     */
    val listOfImage: ArrayList<String> = ArrayList()
    val listOfVideo: ArrayList<String> = ArrayList()

    /**
     * When b is true, shows the bottom bar with count formatted by CommonUtils.getCountStyle1;
     * otherwise the bar is hidden and takes no space.
     */
    fun isMoreData(b: Boolean, count: Int) {
        if (b) {
            bottomViews.visibility = View.VISIBLE
            countText.text = "更多回答（${CommonUtils.getCountStyle1(count)}）"
        } else {
            bottomViews.visibility = View.GONE
        }

    }

    fun initView() {
    }

    fun initData() {
    }

    fun initClick() {
    }


    /**
     * Followed users get gray text on the style3 background; others get white text on the style1
     * background.
     */
    private fun showAttentionStyle(isAttention: Boolean) {
        if (isAttention) {
            attentionBt?.text = "已关注"
            attentionBt?.setTextColor(ContextCompat.getColor(context, R.color.gray1))
            attentionBt?.setBackgroundResource(R.drawable.buttom_style3_60)
        } else {
            attentionBt?.text = "关注"
            attentionBt?.setTextColor(ContextCompat.getColor(context, R.color.white))
            attentionBt?.setBackgroundResource(R.drawable.buttom_style1_60)
        }
    }

    /**
     * setCompoundDrawables draws with the drawable's current bounds. Without setBounds to the
     * minimum size, the icon would draw at zero size.
     */
    private fun showHand1Style() {
        if (isTread) {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.hand1_2s)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            hand1Bt.setCompoundDrawables(drawable, null, null, null)
        } else {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.hand1_1s)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            hand1Bt.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * Works like showHand1Style, but for the agree icon, driven by isPraise.
     */
    private fun showHand2Style() {
        if (isPraise) {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.hand2_2s)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            hand2Bt.setCompoundDrawables(drawable, null, null, null)
        } else {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.hand2_1s)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            hand2Bt.setCompoundDrawables(drawable, null, null, null)
        }
    }

    /**
     * Maps isAgree to the two flags: 0 clears both, 1 sets only isPraise, and 2 sets only isTread.
     * Any other value leaves the flags and icons as they were.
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


    /**
     * Each call appends views to contentView and replaces the click listeners; onRelease removes
     * the appended views.
     */
    fun setData(model: Community.AnswerInfo) {
        initClick()

        GlideLoadUtils.loadImage(
            "${HttpMethodManger.getFileUrl()}/${model.answererAvatar}",
            userPhoto
        )
        userPhoto.setOnClickListener {
            MyCenterHomeActivity.Start(context, model.getAnswererId())
        }

        userName.text = model.answererName
        opposeNum = model.opposeNum
        agreeNum = model.agreeNum

        hand1Bt.text = CommonUtils.getCountStyle1(opposeNum)
        hand2Bt.text = CommonUtils.getCountStyle1(agreeNum)
        isAgree = model.isAgree
        handStyle()

        // Oppose tap transitions: 0 goes to 2 and adds one opposition; 1 goes to 2 and moves one
        // count from agree to oppose; 2 goes back to 0 and removes one opposition. Example: agree
        // 10, oppose 3 and isAgree 1 give isAgree 2, oppose 4 and agree 9. The new flag is sent
        // before the counters change, and nothing reverts them if the request fails.
        hand1Bt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                when (isAgree) {
                    0 -> {
                        isAgree = 2
                        agreeanswer(isAgree, model.answerId)
                        opposeNum += 1
                        hand1Bt.text = CommonUtils.getCountStyle1(opposeNum)
                        handStyle()
                    }
                    1 -> {
                        isAgree = 2
                        agreeanswer(isAgree, model.answerId)
                        opposeNum += 1
                        hand1Bt.text = CommonUtils.getCountStyle1(opposeNum)
                        agreeNum -= 1
                        hand2Bt.text = CommonUtils.getCountStyle1(agreeNum)
                        handStyle()
                    }
                    2 -> {
                        isAgree = 0
                        agreeanswer(isAgree, model.answerId)
                        opposeNum -= 1
                        hand1Bt.text = CommonUtils.getCountStyle1(opposeNum)
                        handStyle()
                    }
                }
            }
        })
        // Mirrors the oppose handler: 0 to 1 adds an agree, 1 to 0 removes it, and 2 to 1 moves
        // one count from oppose to agree. With oppose 3, agree 10 and isAgree 2, a tap gives
        // oppose 2 and agree 11.
        hand2Bt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                when (isAgree) {
                    0 -> {
                        isAgree = 1
                        agreeanswer(isAgree, model.answerId)
                        agreeNum += 1
                        hand2Bt.text = CommonUtils.getCountStyle1(agreeNum)
                        handStyle()
                    }
                    1 -> {
                        isAgree = 0
                        agreeanswer(isAgree, model.answerId)
                        agreeNum -= 1
                        hand2Bt.text = CommonUtils.getCountStyle1(agreeNum)
                        handStyle()
                    }
                    2 -> {
                        isAgree = 1
                        agreeanswer(isAgree, model.answerId)
                        opposeNum -= 1
                        hand1Bt.text = CommonUtils.getCountStyle1(opposeNum)
                        agreeNum += 1
                        hand2Bt.text = CommonUtils.getCountStyle1(agreeNum)
                        handStyle()
                    }
                }
            }
        })

        // Only isFollow 2 counts as followed; any other value shows the plain follow button.
        isAttention = model.isFollow == 2
        showAttentionStyle(isAttention)

        attentionBt?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // The state and button flip first. AttentionManager then receives the new value,
                // so the request asks for the state the user now sees.
                isAttention = !isAttention
                showAttentionStyle(isAttention)
                AttentionManager.attentionForUser(isAttention, model.answererId)
            }
        })

        // Only type 2 shows the badge, with text derived from jobNum. Types 1 and 3 hide it, and
        // any other value leaves its visibility unchanged.
        when (model.answererType) {
            1 -> {
                userType.visibility = View.GONE
            }
            2 -> {
                userType.visibility = View.VISIBLE
                userType.text = CommonUtils.getDoctorType(model.jobNum)
            }
            3 -> {
                userType.visibility = View.GONE
            }
        }

        val list = AnswerConvertHtmlManager.convertList(model.content)

        // Cleared before the loop so a repeated setData does not keep URLs from the previous
        // answer.
        listOfImage.clear()
        listOfVideo.clear()

        for (item in list) {
            // Type 1 becomes a 14sp text line, type 2 an image and type 3 a video container. Type
            // 2 or 3 items without selectFileModel are skipped and not added to the lists.
            when (item.type) {
                1 -> {
                    val textView = TextView(context)
                    textView.text = item.content
                    textView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.black2
                        )
                    )
                    textView.textSize = 14f
                    contentView.addView(textView)
                }
                2 -> {
                    val info = item.selectFileModel ?: continue
                    listOfImage.add(info.uploadUrl)
                    val imageView = QMUIRadiusImageView(context)

                    imageView.cornerRadius = QMUIDisplayHelper.dpToPx(8)
                    // The image is added to contentView before loadImage. Its layoutParams are
                    // therefore LinearLayout params, which loadImage casts and resizes; without a
                    // parent the cast would fail.
                    contentView.addView(imageView)
                    loadImage(info.uploadUrl, imageView)
                    imageView.setOnClickListener {
                        // Keeps the following onResume from restarting videos after the preview
                        // screen closes.
                        isGotoPreview = true
                        PreviewMainActivity.StartForAnswerShow(
                            context,
                            info.uploadUrl,
                            listOfImage, listOfVideo
                        )
                    }
                }
                3 -> {
                    val info = item.selectFileModel ?: continue
                    listOfVideo.add(info.uploadUrl)
                    exchangePlayer(item)
                }
            }
        }
    }

    /**
     * Sends the vote as a serialized AgreeAnswerReq carrying the answer id and the new isAgree
     * value as flag. The call runs on the IO scheduler and its results arrive on the main thread.
     * Errors go to HttpResultCallback.onError, and a successful response changes nothing on
     * screen.
     */
    private fun agreeanswer(type: Int, answerId: String) {
        val request = Community.AgreeAnswerReq.newBuilder()
            .setAnswerId(answerId)
            .setFlag(type)
            .build()

        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            request.toByteArray()
        )
        val instances = HttpMethodManger.getInstances()
        val observeOn = instances.apiService.agreeanswer(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val observer = object : ResultCallbackListener<Community.AgreeAnswerResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Community.AgreeAnswerResp) {
                val code = t.base.errCode
                val message = t.base.errMsg
                if (HttpResultCallback.onNext(code, message)) {
                    return
                }

            }

            override fun onComplete() {
            }
        }

        instances.start(observeOn, observer)
    }

    private fun loadImage(path: String, imageView: QMUIRadiusImageView) {
        // Computed in pixels once per load and used as the height cap inside the target callback.
        val maxHeight = QMUIDisplayHelper.dpToPx(1500)

        val simpleTarget = object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // Images are scaled to fill the screen width minus 32dp, so displayWidth always
                // ends up near targetWidth. On a 1080px, density 3 screen, a 500x4000 bitmap scales by
                // 984/500 = 1.968 to 984x7872. That height is then capped at 1500dp (4500px).
                val targetWidth = QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(32)

                val resourceWidth = resource.width
                val resourceHeight = resource.height
                LogUtils.e("he2,wh2", "${resourceWidth},${resourceHeight}")
                val suo = targetWidth.toFloat() / resourceWidth.toFloat()
                val displayWidth = (resourceWidth.toFloat() * suo).toInt()
                var displayHeight = (resourceHeight.toFloat() * suo).toInt()
                var bitmap = resource

                if (displayHeight > maxHeight) {
                    displayHeight = maxHeight
                    // The source is cropped from the top, not squashed, keeping maxHeight / suo
                    // rows. In the 500x4000 example, 4500 / 1.968 gives 2286 rows, which then
                    // display at about 4500px. coerceIn keeps the row count between 1 and the
                    // bitmap height.
                    bitmap = Bitmap.createBitmap(resource, 0, 0, resourceWidth, (maxHeight / suo).toInt().coerceIn(1, resourceHeight))
                }
                val layoutParams = imageView.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = displayWidth
                layoutParams.height = displayHeight

                // A 4dp top gap separates the image from the item above it.
                layoutParams.setMargins(0, QMUIDisplayHelper.dpToPx(4), 0, 0)
                imageView.layoutParams = layoutParams
                imageView.setImageBitmap(bitmap)
            }

            override fun onLoadCleared(placeholder: Drawable?) {
            }
        }
        Glide.with(context)
            .asBitmap() //必须
            .load(path)
            .into(simpleTarget)
    }

    /**
     * When isGotoPreview is true, the flag is consumed and cleared without playing, so the next
     * resume plays again.
     */
    fun onResume() {
        if (!isGotoPreview) {
            players.values.forEach {
                it.play()
            }
        } else {
            isGotoPreview = false
        }

    }

    fun onPause() {
        players.values.forEach {
            it.pause()
        }
    }

    /**
     * After release the map is empty, so a later video tap in exchangePlayer creates a fresh
     * player.
     */
    fun onRelease() {
        players.values.forEach {
            it.release()
        }
        players.clear()
        contentView.removeAllViews()
    }

    private fun exchangePlayer(item: AnswerItemModel): Boolean {
        var exchanged = false
        val playerContainerLayout = QMUIFrameLayout(context)
        playerContainerLayout.setRadius(QMUIDisplayHelper.dpToPx(8))
        // The container fits the screen width minus 32dp at 16:9. On a 1080px, density 3 screen, w
        // is 984 and the height is 984 / 16 * 9 = 553.5, truncated to 553.
        val w = QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(32)
        val layoutParams =
            LinearLayout.LayoutParams(w, (w.toFloat() / 16f * 9f).toInt())
        layoutParams.setMargins(0, QMUIDisplayHelper.dpToPx(4), 0, 0)
        playerContainerLayout.layoutParams = layoutParams
        // The thumbnail and play icon are added first, so the render and controller views added on
        // tap draw on top of them.
        val thumbnailImage = ImageView(context)

        playerContainerLayout.addView(
            thumbnailImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        thumbnailImage.setBackgroundColor(ContextCompat.getColor(context, R.color.black))

        GlideLoadUtils.loadImage(
            item.selectFileModel?.videoPreviewUrl,
            thumbnailImage,
            RequestOptions().fitCenter()
                .placeholder(R.drawable.four_gray1_8)
        )

        val playIcon = ImageView(context)

        val playIconParams = FrameLayout.LayoutParams(
            QMUIDisplayHelper.dpToPx(48), QMUIDisplayHelper.dpToPx(48),
            Gravity.CENTER
        )
        playerContainerLayout.addView(playIcon, playIconParams)
        playIcon.setImageResource(R.mipmap.play_icon1)

        playerContainerLayout.setOnClickListener {

            var render: CJRender? = null
            var player: CJBasePlayer? = null
            var playerController: View? = null
            // A single player is created once and then moved into the tapped container
            if (players.isEmpty()) {
                // The first tap creates the player and its vertical controller. The controller's
                // orientation callback opens the preview for the tapped video along with the
                // answer's media lists.
                player = CJPlayerFactory.newInstance(context)
                player.stop()
                render = player.render()
                playerController = PlayerController.vertical(
                    context,
                    context.lifecycle,
                    player, orientation = {
                        isGotoPreview = true
                        PreviewMainActivity.StartForAnswerShow(
                            context,
                            item.selectFileModel?.uploadUrl.toString(),
                            listOfImage, listOfVideo
                        )
                    }
                ).root
                players[playerController!!] = player
            } else {
                // Later taps reuse the single stored entry and stop it before moving its views.
                for (key in players.keys) {
                    player = players[key]
                    player?.stop()
                    render = player?.render()
                    playerController = key
                }
            }

            // On the first tap lastPlayerContainer is null, so nothing is removed. After that, the
            // views must be detached from the previous container before being added here, because
            // a view can have only one parent. If render or controller is null, the tap ends
            // without moving anything.
            lastPlayerContainer?.removeView(render ?: return@setOnClickListener)
            lastPlayerContainer?.removeView(playerController ?: return@setOnClickListener)
            playerContainerLayout.addView(render ?: return@setOnClickListener)
            playerContainerLayout.addView(playerController ?: return@setOnClickListener)
            lastPlayerContainer = playerContainerLayout
            // Without selectFileModel, the views are moved but no resource is set on the player.
            val file = item.selectFileModel ?: return@setOnClickListener
            player?.resource(file.uploadUrl)
            exchanged = true

        }
        contentView.addView(playerContainerLayout)
        return exchanged
    }

    interface QuestionsOneDataViewCallback {
        fun onClickCallback(index: Int)
    }
}
