/*
 * Shows the profile page of the user whose id comes in the "userId" extra: a header with photo,
 * name and counts, follow buttons, and two fragment pages in a ViewPager kept in step with a
 * custom tab bar. initView reads the id, decides whether it is the signed-in user, and builds the
 * pager. initData starts the homepage request and the follow-status query, whose results are bound
 * into the views on the main thread. currentUserId and isAttention are shared by all of these
 * steps, and initClick must run after initView or the tab bar callback is never attached.
 */
package com.landelia.android.activity.me

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.landelia.android.R
import com.landelia.android.activity.me.fragment.MyCenterHomeEvaluateFragment
import com.landelia.android.activity.me.fragment.MyCenterHomeQuestionsFragment
import com.landelia.android.activity.me.manager.AttentionManager
import com.landelia.android.activity.me.view.MyCenterHomeHeadTabBarView
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.setting.UpdateUserMessageActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.AppBarStateChangeListener
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.view.PageAdapter
import com.google.android.material.appbar.AppBarLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_my_center.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Customer

class MyCenterHomeActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    companion object {
        /**
         * Passes the id as the "userId" extra that initView reads back; with a null context
         * nothing is started.
         */
        fun Start(context: Context?, userId: String) {
            val intent = Intent(context, MyCenterHomeActivity::class.java)
            intent.putExtra("userId", userId)
            context?.startActivity(intent)
        }

        /**
         * Opens the signed-in user's own page; if there is no account or its id is empty, it
         * returns without opening anything.
         */
        fun StartForMe(context: Context?) {
            val id = UserTokenManager.getAccountMessage()?.accountId?.toString() ?: ""
            if (TextUtils.isEmpty(id)) {
                return
            }
            Start(context, id)
        }
    }


    /**
     * Created in initView, so it is null before that and every later use goes through a safe call.
     */
    var myCenterHomeHeadTabBarView: MyCenterHomeHeadTabBarView? = null
    var currentUserId: String = ""
    /**
     * True when the viewed id matches the signed-in account; it hides the follow buttons and shows
     * the edit button.
     */
    var isMe = false
    val myCenterHomeQuestionsFragment = MyCenterHomeQuestionsFragment()
    val myCenterHomeEvaluateFragment = MyCenterHomeEvaluateFragment()
    /**
     * Keys are page indexes 0 and 1; the map's size also serves as the pager's page count and
     * offscreen limit.
     */
    val map: HashMap<Int, Fragment> = HashMap()
    /**
     * Last follow state reported by the server; a follow click sends its negation.
     */
    var isAttention = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_my_center)//必须进行初始化
    }


    @SuppressLint("SetTextI18n")
    override fun initView() {
        currentUserId = intent.getStringExtra("userId").toString()

        isMe = UserTokenManager.getAccountMessage()?.accountId == currentUserId

        if (isMe) {
            updateBt.visibility = View.VISIBLE
            updateBt.setOnClickListener {
                UpdateUserMessageActivity.Start(activity)
            }
        } else {
            updateBt.visibility = View.GONE
        }

        myCenterHomeHeadTabBarView = MyCenterHomeHeadTabBarView(context)
        myCenterHomeHeadTabBarView!!.initView()
        tabBarLayout.addView(myCenterHomeHeadTabBarView?.view)
        map[0] = myCenterHomeQuestionsFragment
        // One Bundle is shared by both fragments, so each receives the same userId.
        val bundle = Bundle()
        bundle.putString("userId", currentUserId)
        myCenterHomeQuestionsFragment.arguments = bundle

        map[1] = myCenterHomeEvaluateFragment
        myCenterHomeEvaluateFragment.arguments = bundle

        viewPager!!.setNoScroll(false)
        // A limit equal to the page count of 2 keeps both fragments alive while the user swipes.
        viewPager.offscreenPageLimit = map.size
        viewPager.adapter = PageAdapter(supportFragmentManager, map.size, map)

    }


    /**
     * Starts two independent requests whose results may arrive in either order.
     */
    override fun initData() {
        gethomepage()
        getAttentionStatus()
    }

    /**
     * Asks the server for the current follow state and repaints both buttons. It runs at start,
     * after each follow toggle, and on an "updateRefresh" event.
     */
    private fun getAttentionStatus() {
        AttentionManager.isAttentionUser(
            currentUserId,
            object : AttentionManager.AttentionManagerIsAttentionCallback {
                override fun onIsAttentionCallback(followed: Boolean) {
                    isAttention = followed
                    showAttentionStyle(isAttention)
                }
            })
    }

    @SuppressLint("SetTextI18n")
    private fun bindUserData(
        data: Customer.CustomerInfo,
        model: Customer.UserStatisticsInfo,
        wdqCount: Int,
        wdpjCount: Int
    ) {
        // On the user's own page both follow buttons are hidden. Otherwise the top button forwards
        // to attentionBt, so the multi-click guard and the toggle logic live in one listener.
        if (isMe) {
            topAttentionBt.visibility = View.GONE
            attentionBt.visibility = View.GONE
        } else {
            topAttentionBt.visibility = View.VISIBLE
            attentionBt.visibility = View.VISIBLE
            topAttentionBt.setOnClickListener {
                attentionBt.performClick()
            }
        }

        // The URL is fileUrl + "/" + headImg, and the same string feeds both image views and the
        // full-screen preview.
        val headFileUrl = HttpMethodManger.fileUrl + "/" + data.headImg;
        GlideLoadUtils.loadImage(
            headFileUrl,
            userPhoto
        )

        GlideLoadUtils.loadImage(
            headFileUrl,
            topUserPhoto
        )

        // This listener is set only once data is bound, so tapping the photo before then does not
        // open the preview.
        userPhoto.setOnClickListener {
            PreviewMainActivity.StartForOneImage(context, headFileUrl)
        }

        topUserPhoto.setOnClickListener {
            userPhoto.performClick()
        }

        topUserName.text = data.name
        userName.text = data.name

        //user fans count data
        attentionCountText.text = (model.attentionNum).toString()
        fansCountText.text = (model.followersCount).toString()
        likeCountText.text = (model.likeCount).toString()

        // The tab bar receives the question and comment counts from the homepage response.
        myCenterHomeHeadTabBarView?.setTitleCountText(wdqCount, wdpjCount)
    }


    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        // Only the "updateRefresh" code re-queries the follow state; other events just go to the
        // base handler.
        if (messageEvent?.code == "updateRefresh") {
            getAttentionStatus()
        }
    }


    private fun gethomepage() {
        // The request message is serialised with toByteArray and sent as a raw octet-stream body.
        val body = Customer.GetHomePageReq.newBuilder().setAccountId(this.currentUserId).build()
        val requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            body.toByteArray()
        )
        // The network call runs on the io scheduler, and results are delivered on the main thread
        // so bindUserData can touch views.
        val observable = HttpMethodManger.instances!!.apiService.gethomepage(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        val resultCallbackListener: ResultCallbackListener<Customer.GetHomePageResp> = object :
            ResultCallbackListener<Customer.GetHomePageResp>() {
            override fun onSubscribe(d: Disposable) {
                // The loading dialog opens on subscription and is dismissed in onError or
                // onComplete.
                loadingDialog?.show()
            }

            override fun onNext(t: Customer.GetHomePageResp) {
                // When HttpResultCallback.onNext returns false for the error code, binding is
                // skipped.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                // A failure while binding is printed instead of crashing, which can leave the
                // header partly filled.
                try {
                    bindUserData(t.customerInfo, t.statisticsInfo, t.questionCount, t.commentCount)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        }
        HttpMethodManger.instances!!.start(observable, resultCallbackListener)
    }


    override fun initClick() {
        back.setOnClickListener {
            finish()
        }

        attentionBt.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // Sends the inverse of the cached state, then re-queries the server rather than
                // trusting the followed flag in the callback.
                AttentionManager.attentionForUser(
                    !isAttention,
                    currentUserId,
                    object : AttentionManager.AttentionManagerAttentionCallback {
                        override fun onCallback(followed: Boolean) {
                            getAttentionStatus()
                        }
                    })
            }
        })

        // The tab bar counts from 1, so tapping tab 1 selects page 0. If initView has not created
        // the view, the safe call leaves no callback.
        myCenterHomeHeadTabBarView?.myCenterHomeHeadTabBarViewCallback = (object :
            MyCenterHomeHeadTabBarView.MyCenterHomeHeadTabBarViewCallback {
            override fun onClickCallback(position: Int) {
                viewPager?.currentItem = position - 1
            }
        })

        viewPager.addOnPageChangeListener(this)
        this.appBarStateChangeListener = object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
            }

            override fun onOffsetChangeds(appBarLayout: AppBarLayout?, i: Int) {
                // Toolbar opacity grows with collapse: an offset of -150 gives 0.5, and -300 gives
                // 1.
                val alpha = abs(i).toFloat() / 300
                toolBarView.alpha = alpha
            }
        }
        appBarLayout.addOnOffsetChangedListener(appBarStateChangeListener)
    }

    /**
     * Kept in a field so finish can detach it from appBarLayout.
     */
    var appBarStateChangeListener: AppBarStateChangeListener? = null

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Turns the page index back into the tab bar's 1-based position; for example, page 1
        // selects tab 2.
        myCenterHomeHeadTabBarView?.initBarStyle(position + 1)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }


    /**
     * Detaches the offset and page listeners after finishing; any exception is printed rather than
     * thrown.
     */
    override fun finish() {
        super.finish()
        try {
            if (null != appBarStateChangeListener) {
                appBarLayout.removeOnOffsetChangedListener(appBarStateChangeListener)
                appBarStateChangeListener = null
            }
            viewPager.removeOnPageChangeListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * True applies the followed text, gray1 text color and style3 background to both buttons;
     * false applies the follow text, white text and style1 background.
     */
    private fun showAttentionStyle(status: Boolean) {
        if (status) {
            attentionBt.text = "已关注"
            topAttentionBt.text = "已关注"
            attentionBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
            attentionBt.setBackgroundResource(R.drawable.buttom_style3_60)
            topAttentionBt.setTextColor(ContextCompat.getColor(context, R.color.gray1))
            topAttentionBt.setBackgroundResource(R.drawable.buttom_style3_60)
        } else {
            attentionBt.text = "关注"
            topAttentionBt.text = "关注"
            attentionBt.setTextColor(ContextCompat.getColor(context, R.color.white))
            attentionBt.setBackgroundResource(R.drawable.buttom_style1_60)
            topAttentionBt.setTextColor(ContextCompat.getColor(context, R.color.white))
            topAttentionBt.setBackgroundResource(R.drawable.buttom_style1_60)
        }
    }




}
