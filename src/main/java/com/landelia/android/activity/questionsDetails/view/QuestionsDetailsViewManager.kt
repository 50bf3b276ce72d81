/*
 * Binds each kind of row in a question-details list: the question header with a horizontal image
 * strip, the answerer header with a follow button, the agree/oppose vote buttons, answer text, an
 * answer image, a "more answers" count label and an answer video. Each bindData function gets a
 * row view and a QuestionsDetailsViewModel whose data field holds a different type per row, and
 * casts it without checking. Click handlers keep their state in captured locals, update the
 * styles, send a request, then rebuild the protobuf message and store it back in data.data so a
 * later bind shows the change. Video rows share one player, kept in a caller-owned map, which
 * moves into whichever container was tapped.
 */
package com.landelia.android.activity.questionsDetails.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.landelia.android.R
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.activity.me.manager.AttentionManager
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.questionsDetails.adapter.QuestionsDetailsResourceItemAdapter
import com.landelia.android.activity.questionsDetails.model.AnswerItemModel
import com.landelia.android.activity.questionsDetails.model.QuestionsDetailsViewModel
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

/**
 * Has no members outside its companion object, so every binder is called statically and no
 * instance state exists.
 */
class QuestionsDetailsViewManager {

    /**
     * Receives a video path when a row or the player controller asks for a full preview; bindData5
     * and the controller built in exchangePlayer both report through it.
     */
    interface VideoPreviewCallback {
        fun onPreview(path: String)
    }

    companion object {

        /**
         * Binds the question header; data.data must be a Community.QuestionInfo or the cast
         * throws. A blank pics string hides the image strip.
         */
        fun bindData1(context: Context, view: View, data: QuestionsDetailsViewModel) {
            // The safe cast yields null when the RecyclerView has no adapter or one of another
            // type.
            var adapter: QuestionsDetailsResourceItemAdapter? =
                view.findViewById<RecyclerView>(R.id.headRecyclerView).adapter as? QuestionsDetailsResourceItemAdapter
            // The RecyclerView keeps its adapter across binds, so the layout manager and adapter
            // are created only on the first bind of this view. On later binds the existing
            // adapter is reused and receives the new data.
            if (view.findViewById<RecyclerView>(R.id.headRecyclerView).adapter == null) {
                adapter = QuestionsDetailsResourceItemAdapter(context)
                val layoutManager = LinearLayoutManager(context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                view.findViewById<RecyclerView>(R.id.headRecyclerView).layoutManager = layoutManager
                view.findViewById<RecyclerView>(R.id.headRecyclerView).adapter = adapter
                // Registered only once per RecyclerView. It reads adapter!!.list at click time, so
                // it always sees the list from the latest setData and opens the preview with every
                // image, starting at the tapped position.
                adapter.questionsDetailsResourceItemAdapterCallback = (object :
                    QuestionsDetailsResourceItemAdapter.QuestionsDetailsResourceItemAdapterCallback {
                    override fun onClickCallback(model: String, position: Int) {
                        PreviewMainActivity.StartForAllImage(context, position, adapter!!.list)
                    }
                })
            }
            val item = data.data as Community.QuestionInfo
            view.findViewById<TextView>(R.id.contentText).text = item.content

            // The answer count goes through CommonUtils.getCountStyle1 before the fixed suffix is
            // appended.
            view.findViewById<TextView>(R.id.countText).text = CommonUtils.getCountStyle1(item.answerNum) + "个回答"
            if (!TextUtils.isEmpty(item.pics)) {
                val url = item.pics
                // Kotlin's split keeps empty pieces, so "a.jpg,b.jpg" gives two items but
                // "a.jpg,,b.jpg" gives three, the middle one an empty string.
                val dataList = url.split(",")
            adapter?.setData(dataList)
                view.findViewById<RecyclerView>(R.id.headRecyclerView).visibility = View.VISIBLE
            } else {
                view.findViewById<RecyclerView>(R.id.headRecyclerView).visibility = View.GONE
            }
        }

        /**
         * Binds the answerer header for a Community.AnswerInfo. The avatar URL is fileUrl, a slash
         * and answererAvatar joined together, and tapping the avatar opens the user home page for
         * answererId.
         */
        fun bindData2(context: Context, view: View, data: QuestionsDetailsViewModel) {
            val item = data.data as Community.AnswerInfo
            GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + item.answererAvatar, view.findViewById<QMUIRadiusImageView>(R.id.userPhoto))
            view.findViewById<QMUIRadiusImageView>(R.id.userPhoto).setOnClickListener {
                MyCenterHomeActivity.Start(context, item.answererId)
            }
            view.findViewById<TextView>(R.id.userName).text = item.answererName
            // Only isFollow == 2 counts as followed; every other value shows the unfollowed style.
            // The click handler writes back 2 or 1.
            var guanzhuType = item.isFollow == 2
            showAttentionStyle(context, view.findViewById(R.id.attentionBt), guanzhuType)
            view.findViewById<TextView>(R.id.attentionBt)?.setOnClickListener(object :
                NoMultipleClickListener() {
                override fun onNoMultipleClick(v: View) {
                    // The local flag flips and the style updates before the request, which is sent
                    // with the new state. The row's data keeps it for the next bind.
                    guanzhuType = !guanzhuType
                    showAttentionStyle(context, view.findViewById(R.id.attentionBt), guanzhuType)
                    AttentionManager.attentionForUser(guanzhuType, item.answererId)
                    // Protobuf messages are immutable, so the new follow state is kept by building
                    // a copy and replacing data.data with it.
                    data.data = item.toBuilder().setIsFollow(if (guanzhuType) 2 else 1).build()
                }
            })
        }


        /**
         * Binds the vote row: hand1Bt shows the oppose count and hand2Bt the agree count, and both
         * buttons drive one three-state vote held in isAgree.
         */
        fun bindData3(context: Context, view: View, data: QuestionsDetailsViewModel) {
            var answer = data.data as Community.AnswerInfo
            // Counts and vote state are locals captured by both click listeners. Each tap on
            // either button sees the state left by the previous tap, and the row's data keeps it
            // for the next bind.
            var opposeNum = answer.opposeNum
            var agreeNum = answer.agreeNum
            view.findViewById<TextView>(R.id.hand1Bt).text = CommonUtils.getCountStyle1(opposeNum)
            view.findViewById<TextView>(R.id.hand2Bt).text = CommonUtils.getCountStyle1(agreeNum)
            // 0: no vote, 1: agreed (hand2), 2: opposed (hand1)
            var isAgree = answer.isAgree
            // A value outside 0..2 applies no style here, so the buttons keep whatever icons the
            // recycled view last had, and taps then change nothing.
            when (isAgree) {
                0 -> {
                    view.findViewById<TextView>(R.id.hand1Bt)?.let { showHand1Style(context, false, it) }
                    view.findViewById<TextView>(R.id.hand2Bt)?.let { showHand2Style(context, false, it) }
                }
                1 -> {
                    view.findViewById<TextView>(R.id.hand1Bt)?.let { showHand1Style(context, false, it) }
                    view.findViewById<TextView>(R.id.hand2Bt)?.let { showHand2Style(context, true, it) }
                }
                2 -> {
                    view.findViewById<TextView>(R.id.hand1Bt)?.let { showHand1Style(context, true, it) }
                    view.findViewById<TextView>(R.id.hand2Bt)?.let { showHand2Style(context, false, it) }
                }
            }
            // Oppose-button transitions: 0 becomes 2 with oppose +1; 1 becomes 2 with oppose +1
            // and agree -1; 2 becomes 0 with oppose -1. For example, with agree 5, oppose 3 and
            // isAgree 1, a tap gives agree 4, oppose 4, isAgree 2 and sends flag 2.
            view.findViewById<TextView>(R.id.hand1Bt).setOnClickListener(object : NoMultipleClickListener() {
                override fun onNoMultipleClick(v: View) {
                    when (isAgree) {
                        0 -> {
                            isAgree = 2
                            // The request carries the new vote state. The counters and icons
                            // change locally right after it is sent and never wait for the
                            // server's reply.
                            agreeanswer(2, answer.answerId)
                            opposeNum += 1
                            answer = answer.toBuilder().setOpposeNum(opposeNum).setIsAgree(isAgree).build()
                            view.findViewById<TextView>(R.id.hand1Bt).text = CommonUtils.getCountStyle1(opposeNum)
                            view.findViewById<TextView>(R.id.hand1Bt)?.let { showHand1Style(context, true, it) }
                            view.findViewById<TextView>(R.id.hand2Bt)?.let { showHand2Style(context, false, it) }
                        }
                        1 -> {
                            isAgree = 2
                            agreeanswer(2, answer.answerId)
                            opposeNum += 1
                            view.findViewById<TextView>(R.id.hand1Bt).text = CommonUtils.getCountStyle1(opposeNum)
                            agreeNum -= 1
                            view.findViewById<TextView>(R.id.hand2Bt).text = CommonUtils.getCountStyle1(agreeNum)
                            answer = answer.toBuilder().setOpposeNum(opposeNum).setAgreeNum(agreeNum)
                                .setIsAgree(isAgree).build()
                            view.findViewById<TextView>(R.id.hand1Bt)?.let { showHand1Style(context, true, it) }
                            view.findViewById<TextView>(R.id.hand2Bt)?.let { showHand2Style(context, false, it) }
                        }
                        2 -> {
                            isAgree = 0
                            agreeanswer(0, answer.answerId)
                            opposeNum -= 1
                            view.findViewById<TextView>(R.id.hand1Bt).text = CommonUtils.getCountStyle1(opposeNum)
                            answer = answer.toBuilder().setOpposeNum(opposeNum).setIsAgree(isAgree).build()
                            view.findViewById<TextView>(R.id.hand1Bt)?.let { showHand1Style(context, false, it) }
                            view.findViewById<TextView>(R.id.hand2Bt)?.let { showHand2Style(context, false, it) }
                        }
                    }
                    // Stores the rebuilt answer so that rebinding the row, for example after
                    // recycling, starts from the counts and vote this tap produced.
                    data.data = answer
                }
            })
            // Agree-button transitions: 0 becomes 1 with agree +1; 1 becomes 0 with agree -1; 2
            // becomes 1 with oppose -1 and agree +1. The flag sent always equals the new isAgree.
            view.findViewById<TextView>(R.id.hand2Bt).setOnClickListener(object : NoMultipleClickListener() {
                override fun onNoMultipleClick(v: View) {
                    when (isAgree) {
                        0 -> {
                            isAgree = 1
                            agreeanswer(1, answer.answerId)
                            agreeNum += 1
                            view.findViewById<TextView>(R.id.hand2Bt).text = CommonUtils.getCountStyle1(agreeNum)
                            answer = answer.toBuilder().setAgreeNum(agreeNum).setIsAgree(isAgree).build()
                            view.findViewById<TextView>(R.id.hand1Bt)?.let { showHand1Style(context, false, it) }
                            view.findViewById<TextView>(R.id.hand2Bt)?.let { showHand2Style(context, true, it) }
                        }
                        1 -> {
                            isAgree = 0
                            agreeanswer(0, answer.answerId)
                            agreeNum -= 1
                            view.findViewById<TextView>(R.id.hand2Bt).text = CommonUtils.getCountStyle1(agreeNum)
                            answer = answer.toBuilder().setAgreeNum(agreeNum).setIsAgree(isAgree).build()
                            view.findViewById<TextView>(R.id.hand1Bt)?.let { showHand1Style(context, false, it) }
                            view.findViewById<TextView>(R.id.hand2Bt)?.let { showHand2Style(context, false, it) }
                        }
                        2 -> {
                            isAgree = 1
                            agreeanswer(1, answer.answerId)
                            opposeNum -= 1
                            view.findViewById<TextView>(R.id.hand1Bt).text = CommonUtils.getCountStyle1(opposeNum)
                            agreeNum += 1
                            view.findViewById<TextView>(R.id.hand2Bt).text = CommonUtils.getCountStyle1(agreeNum)
                            answer = answer.toBuilder().setOpposeNum(opposeNum).setAgreeNum(agreeNum)
                                .setIsAgree(isAgree).build()
                            view.findViewById<TextView>(R.id.hand1Bt)?.let { showHand1Style(context, false, it) }
                            view.findViewById<TextView>(R.id.hand2Bt)?.let { showHand2Style(context, true, it) }
                        }
                    }
                    // Same write-back as the oppose button, so both listeners and later binds
                    // share one stored state.
                    data.data = answer
                }
            })
        }


        /**
         * data.data's string form must parse as an Int: a value of 12 becomes "12" and then 12,
         * while any non-numeric value throws NumberFormatException.
         */
        fun bindData6(context: Context, view: View, data: QuestionsDetailsViewModel) {
            val count: Int = data.data.toString().toInt()
            view.findViewById<TextView>(R.id.ascountTexts).text = "更多回答（" + CommonUtils.getCountStyle1(count) + "）"
        }

        /**
         * Binds the answer text row; data.data must be an AnswerItemModel.
         */
        fun bindData4(context: Context, view: View, data: QuestionsDetailsViewModel) {
            val item = data.data as AnswerItemModel
            view.findViewById<TextView>(R.id.acontentText).text = item.content
        }

        /**
         * Binds an answer image row. The image is sized by loadImage to the screen width, and a
         * tap hands the same url string to the preview callback.
         */
        fun bindData5(
            context: Context,
            view: View,
            data: QuestionsDetailsViewModel,
            videoPreviewCallback: VideoPreviewCallback
        ) {
            val item = (data.data as AnswerItemModel).selectFileModel
            val url: String = item?.uploadUrl.toString()
            val thumbnailImage: QMUIRadiusImageView = view.findViewById(R.id.aimageView)
            loadImage(context, url, thumbnailImage)
            view.findViewById<QMUIRadiusImageView>(R.id.aimageView).setOnClickListener {
                videoPreviewCallback.onPreview(url)
            }
        }

        /**
         * Binds an answer video row by rebuilding the player container inside acontainer. The
         * players map is passed by the caller, and exchangePlayer adds an entry only when the map
         * is empty, so it grows to no more than one player.
         */
        fun bindData7(
            context: FragmentActivity,
            view: View,
            data: QuestionsDetailsViewModel,
            players: HashMap<View, CJBasePlayer>,
            videoPreviewCallback: VideoPreviewCallback
        ) {
            val model = data.data as AnswerItemModel
            val localVideoCell: FrameLayout = view.findViewById(R.id.acontainer)
            exchangePlayer(context, model, localVideoCell, players, videoPreviewCallback)
        }


        /**
         * Shows the oppose icon, highlighted or plain, as the left compound drawable.
         * setCompoundDrawables draws nothing unless bounds are set, so the bounds are set first to
         * the drawable's minimum size. A null context throws at the !! operator.
         */
        fun showHand1Style(context: Context?, highlighted: Boolean, hand1Bt: TextView) {
            if (highlighted) {
                val drawable = ContextCompat.getDrawable(context!!, R.mipmap.hand1_2s)
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                hand1Bt.setCompoundDrawables(drawable, null, null, null)
            } else {
                val drawable = ContextCompat.getDrawable(context!!, R.mipmap.hand1_1s)
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                hand1Bt.setCompoundDrawables(drawable, null, null, null)
            }
        }

        /**
         * Same as showHand1Style, but for the agree button.
         */
        fun showHand2Style(context: Context?, highlighted: Boolean, hand2Bt: TextView) {
            // Highlighted here matches isAgree 1 in bindData3, just as hand1's highlighted state
            // matches isAgree 2.
            if (highlighted) {
                val drawable = ContextCompat.getDrawable(context!!, R.mipmap.hand2_2s)
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                hand2Bt.setCompoundDrawables(drawable, null, null, null)
            } else {
                val drawable = ContextCompat.getDrawable(context!!, R.mipmap.hand2_1s)
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                hand2Bt.setCompoundDrawables(drawable, null, null, null)
            }
        }


        /**
         * Sends the vote for one answer: type is the new state (0 none, 1 agree, 2 oppose). The
         * request is serialized to protobuf bytes and posted as an octet-stream body. The work
         * runs on the io scheduler and results arrive on the main thread.
         */
        fun agreeanswer(type: Int, answerId: String) {
            val request = Community.AgreeAnswerReq.newBuilder()
                .setAnswerId(answerId)
                .setFlag(type)
                .build()
            val requestBody =
                RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
            val observer = object : ResultCallbackListener<Community.AgreeAnswerResp>() {
                override fun onSubscribe(d: Disposable) {
                }

                // Transport failures go to HttpResultCallback.onError. Nothing is reported back to
                // the caller, which has already updated its UI.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onNext(t: Community.AgreeAnswerResp) {
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg
                    // The server's error code and message are passed to HttpResultCallback.onNext.
                    // Both branches on its result are empty, so a successful response triggers
                    // nothing more.
                    if (HttpResultCallback.onNext(errCode, errMsg)) {
                    } else {
                    }
                }

                override fun onComplete() {
                }
            }
            HttpMethodManger.instances.start(
                HttpMethodManger.instances.apiService.agreeanswer(requestBody)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()), observer
            )
        }

        /**
         * Applies the followed (true) or not-followed (false) look: label text, text colour and
         * background drawable all change together, so one call fully restyles the button.
         */
        fun showAttentionStyle(context: Context, attentionBt: TextView, guanzhuType: Boolean) {
            if (guanzhuType) {
                attentionBt.text = "已关注"
                attentionBt.setTextColor(ContextCompat.getColor(context!!, R.color.gray1))
                attentionBt.setBackgroundResource(R.drawable.buttom_style3_60)
            } else {
                attentionBt.text = "关注"
                attentionBt.setTextColor(ContextCompat.getColor(context!!, R.color.white))
                attentionBt.setBackgroundResource(R.drawable.buttom_style1_60)
            }
        }


        /**
         * Loads an answer image and resizes its view to fit the screen width. The previous Glide
         * target is kept in the view's tag and cleared first, so a recycled view cannot receive a
         * late bitmap from the row it showed before. The view's layoutParams must be
         * RelativeLayout.LayoutParams or the cast throws.
         */
        private fun loadImage(context: Context, path: String, imageView: QMUIRadiusImageView) {
            val imageMaxHeight = QMUIDisplayHelper.dpToPx(1500)
            (imageView.tag as? CustomTarget<*>)?.let { Glide.with(context).clear(it) }
            imageView.tag = Glide.with(context)
                .asBitmap()
                .load(path)
                .into(object : CustomTarget<Bitmap?>() {
                    override fun onResourceReady(
                        @NonNull resource: Bitmap,
                        @Nullable transition: Transition<in Bitmap?>?
                    ) {
                        val imageWidth =
                            QMUIDisplayHelper.getScreenWidth(context) - QMUIDisplayHelper.dpToPx(16 * 2)
                        val bitmapWidth = resource.width
                        val bitmapHeight = resource.height
                        LogUtils.e("he2,wh2", "$bitmapWidth,$bitmapHeight")
                        // Width is screen width minus 16dp on each side, and images smaller than
                        // that are scaled up too. At density 3 on a 1080px screen the width is
                        // 984px, so a 500x2000 bitmap becomes 984x3936, which is under the 4500px
                        // cap.
                        val scale = imageWidth / bitmapWidth.toFloat()
                        var targetWidth = (bitmapWidth * scale).toInt()
                        var targetHeight = (bitmapHeight * scale).toInt()
                        // The height is capped at 1500dp converted to pixels; the width is
                        // reduced to match.
                        if (targetHeight > imageMaxHeight) {
                            // With the same screen, a 200x1000 bitmap scales to 984x4920, which
                            // exceeds 4500, so it is shrunk by 4500/4920 to about 900x4500 and
                            // keeps its aspect ratio.
                            targetWidth = (targetWidth * (imageMaxHeight / targetHeight.toFloat())).toInt()
                            targetHeight = imageMaxHeight
                        }
                        val layoutParams = imageView.layoutParams as RelativeLayout.LayoutParams
                        layoutParams.width = targetWidth
                        layoutParams.height = targetHeight
                        layoutParams.setMargins(
                            QMUIDisplayHelper.dpToPx(16), QMUIDisplayHelper.dpToPx(4),
                            QMUIDisplayHelper.dpToPx(16), 0
                        )
                        imageView.layoutParams = layoutParams
                        imageView.setImageBitmap(resource)
                    }

                    // Glide calls this when the target is cleared. Swapping to the placeholder
                    // stops the view from showing a bitmap Glide may reuse.
                    override fun onLoadCleared(@Nullable placeholder: Drawable?) {
                        imageView.setImageDrawable(placeholder)
                    }
                })
        }

        /**
         * Builds a new rounded container for a video row, sized to screen width minus 32dp at
         * 16:9. A 984px width gives a 553px height, since 984/16*9 = 553.5 is truncated. It holds
         * a black-backed thumbnail and a centred 48dp play icon. The container replaces any
         * earlier QMUIFrameLayout in rootView, and a tap moves the shared player into it.
         */
        private fun exchangePlayer(
            context: FragmentActivity,
            item: AnswerItemModel,
            rootView: ViewGroup,
            players: HashMap<View, CJBasePlayer>,
            videoPreviewCallback: VideoPreviewCallback
        ): Boolean {
            var exchanged = false
            val playerContainerLayout = QMUIFrameLayout(context)
            playerContainerLayout.radius = QMUIDisplayHelper.dpToPx(8)
            val screenWidth = QMUIDisplayHelper.getScreenWidth(context)
            val playerContainerLayoutParams =
                LinearLayout.LayoutParams(
                    screenWidth - QMUIDisplayHelper.dpToPx(16 * 2),
                    ((screenWidth - QMUIDisplayHelper.dpToPx(16 * 2)) / 16.0f * 9.0f).toInt()
                )
            playerContainerLayoutParams.setMargins(0, QMUIDisplayHelper.dpToPx(4), 0, 0)
            playerContainerLayout.layoutParams = playerContainerLayoutParams

            val thumbnailImage = ImageView(context)
            playerContainerLayout.addView(thumbnailImage, ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            thumbnailImage.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            GlideLoadUtils.loadImage(
                item.selectFileModel?.videoPreviewUrl,
                thumbnailImage,
                RequestOptions().fitCenter().placeholder(R.drawable.four_gray1_8)
            )

            val playIcon = ImageView(context)
            playerContainerLayout.addView(
                playIcon,
                FrameLayout.LayoutParams(
                    QMUIDisplayHelper.dpToPx(48),
                    QMUIDisplayHelper.dpToPx(48), Gravity.CENTER
                )
            )
            playIcon.setImageResource(R.mipmap.play_icon1)

            // One shared player: create it on first use, otherwise move its render and controller into this container
            playerContainerLayout.setOnClickListener {
                // Filled from the map or from a new player. The early returns below stop the move
                // if any of them stays null.
                var render: CJRender? = null
                var player: CJBasePlayer? = null
                var playerController: View? = null

                // On the first tap the player is created and stopped, then its render and a
                // vertical controller bound to the activity lifecycle are taken from it. The
                // controller's root view becomes the map key. On later taps the single stored
                // entry is reused, and if the map somehow held several, the last one iterated
                // wins.
                if (players.isEmpty()) {
                    player = CJPlayerFactory.newInstance(context)
                    player.stop()
                    render = player.render()
                    playerController = PlayerController.vertical(
                        context, context.lifecycle, player, {
                            videoPreviewCallback.onPreview(item.selectFileModel?.uploadUrl.toString())
                        }).root
                    players[playerController] = player
                } else {
                    for ((key, value) in players) {
                        playerController = key
                        player = value
                        player?.stop()
                        render = player?.render()
                    }
                }

                // The render and controller may still sit in another row's container. A view can
                // have only one parent, and addView throws IllegalStateException otherwise, so
                // they are detached first. The render's parent is preferred, then the
                // controller's, and both are removed from that same parent.
                val renderParent = render?.parent
                val controllerParent = playerController?.parent
                val parentViewGroup: ViewGroup? = when {
                    renderParent != null -> renderParent as ViewGroup
                    controllerParent != null -> controllerParent as ViewGroup
                    else -> null
                }
                parentViewGroup?.removeView(render ?: return@setOnClickListener)
                parentViewGroup?.removeView(playerController ?: return@setOnClickListener)

                // Adding the render before the controller puts the controller above it in the
                // FrameLayout's drawing order, over the thumbnail and play icon. The video url is
                // handed to the player only after both views are in place.
                playerContainerLayout.addView(render ?: return@setOnClickListener)
                playerContainerLayout.addView(playerController ?: return@setOnClickListener)
                player?.resource(item.selectFileModel?.uploadUrl ?: return@setOnClickListener)

                exchanged = true
            }
            // Walking from the last index down keeps removals from shifting children not yet
            // visited. Only QMUIFrameLayout children, the containers made here, are removed, and
            // other children of rootView stay.
            for (index in rootView.childCount - 1 downTo 0) {
                if (rootView.getChildAt(index) is QMUIFrameLayout) rootView.removeViewAt(index)
            }
            rootView.addView(playerContainerLayout)
            return exchanged
        }

    }
}
