/*
 * Shows one service bill's details: a network request fills the status views at the top and the
 * scrolling header, and a ViewPager2 with one page holds the details fragment. A panel
 * (bottomView) lives in one of two places. It can be an overlay in relativeLayout that the user
 * drags between fully open (translation 0) and collapsed to an 88dp strip (bottomViewMinY), or it
 * can sit inside the sticky adapter's content view and scroll with the list. isLinkage records
 * which place it is in, and the scroll listener, refreshBottomView and the fragment callback move
 * it by calling linkageList or linkageView. The header's draw callback attaches the adapter on the
 * first draw and re-measures the header on later draws.
 */
package com.landelia.android.activity.lawyer

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.landelia.android.R
import com.landelia.android.activity.lawyer.fragment.LawyerServiceDetailsFragment
import com.landelia.android.activity.lawyer.view.LawyerServiceDetailsHeadView
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.store.view.sotreSecondLevel.MyBottomRelativeLayout
import com.landelia.android.activity.store.view.sotreSecondLevel.MyFragmentCallback
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.APPConfigManager
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.view.recyclerview.stickyrv.ParentRecyclerView
import com.landelia.android.view.recyclerview.stickyrv.config.FeedsListJavaAdapter
import com.landelia.android.view.recyclerview.stickyrv.config.StickForBottomAdapter
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Law

/**
 * Registered as fragment1's MyFragmentCallback in initView, so the fragment's
 * onRecyclerViewIsTopCallback calls arrive here.
 */
class LawyerServiceDetailsActivity:BaseActivity(),MyFragmentCallback{
    var bottomView: MyBottomRelativeLayout? = null
    private var feedsViewPager: ViewPager2? = null
    /**
     * Height in pixels of the strip left visible when the panel is collapsed; it is converted
     * once, when the activity object is built.
     */
    private var bottomViewMinHeight = QMUIDisplayHelper.dpToPx(88)
    /**
     * Largest translationY of the overlay panel: the relativeLayout height minus the strip height,
     * set after layout in initView, e.g. 2000 - 264 = 1736 px. It stays 0 until that post runs, so
     * before then the drag clamp pins the panel at 0.
     */
    private var bottomViewMinY = 0f
    /**
     * Measured header height; the scroll listener's first clause requires it above 0, so it cannot
     * link before refreshBottomView has measured the header.
     */
    private var topViewHeight = 0
    private var relativeLayoutHeight = 0
    private var stickForBottomAdapter: StickForBottomAdapter? = null
    /**
     * Vertical scroll offset of the parent list, refreshed on every scroll event.
     */
    private var scrollY = 0
    var fragment1: LawyerServiceDetailsFragment? = null
    /**
     * Position-to-fragment map handed to FeedsListJavaAdapter; it only ever holds fragment1 at key
     * 0.
     */
    val map = HashMap<Int, Fragment>()
    private var handler = Handler(Looper.getMainLooper())

    var serverBillId = 0

    companion object{
        var size = 0
        /**
         * Stores the bill id under the extra key lawyerId, which initView reads back with a
         * default of 0; a null context returns before any intent is built.
         */
        fun Start(activity: Context?, serverBillId: Int) {
            val intent = Intent(activity ?: return, LawyerServiceDetailsActivity::class.java)
            intent.putExtra("lawyerId", serverBillId)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this@LawyerServiceDetailsActivity
        //状态栏透明,文字黑色
        QMUIStatusBarHelper.translucent(activity)
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
        init(activity,R.layout.activity_lawyer_service_details)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "服务单详情"
        // A missing extra yields 0, and that 0 is then sent as the bill id in the request.
        serverBillId = intent.getIntExtra("lawyerId",0)
        findViewById<RelativeLayout>(R.id.head3).setBackgroundColor(Color.TRANSPARENT)
        findViewById<ImageView>(R.id.rightBt).setImageResource(R.mipmap.customer_service)
        bottomView = findViewById<MyBottomRelativeLayout>(R.id.bottomViews)
        val parentRecyclerView = findViewById<ParentRecyclerView>(R.id.parentRecyclerView)
        parentRecyclerView.layoutManager = LinearLayoutManager(context)

        lawyerServiceDetailsHeadView = LawyerServiceDetailsHeadView(activity)
        lawyerServiceDetailsHeadView?.initView()

        stickForBottomAdapter = StickForBottomAdapter(this)

        val relativeLayout = findViewById<RelativeLayout>(R.id.relativeLayout)
        if (relativeLayout != null) {
            // Posted so the height is read after layout; read directly here it would still be 0
            // and bottomViewMinY would come out negative.
            relativeLayout.post {
                relativeLayoutHeight = findViewById<RelativeLayout>(R.id.relativeLayout)?.height ?: 0
                bottomViewMinY = (relativeLayoutHeight - bottomViewMinHeight).toFloat()
                // Starts the panel in the overlay state, open at translation 0 with interception
                // on, which is the same state linkageView(false) restores except for the Y
                // position.
                bottomView?.setIsTop(true)
                //开启拦截
                bottomView?.setIsIntercept(true)
                //已打开
                bottomView?.setIsOpen(true)
                //設置 Y
                setBottomViewY(0f)
            }
        }


        map.clear()
        //初始化fragment和viewpager
        fragment1 = LawyerServiceDetailsFragment()
        map[0] = fragment1!!
        fragment1?.myFragmentCallback = this
        feedsViewPager = ViewPager2(context)
        // With a single page, the offscreen limit only keeps that page's fragment alive.
        feedsViewPager?.offscreenPageLimit = 1
        feedsViewPager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        feedsViewPager?.adapter = FeedsListJavaAdapter(this, map)
        findViewById<RelativeLayout>(R.id.feedsViewPagerView).addView(feedsViewPager)

        //设置Tabs加载监听
        stickForBottomAdapter?.setLoadingTabsListener {
            // A 0 ms postDelayed defers onTabsLoaded and the re-measure to a later main-loop pass,
            // after the current tabs callback has returned.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                stickForBottomAdapter?.onTabsLoaded()
                refreshBottomView()
            }, 0)
        }
    }

    override fun initData() {
        // The result drives the status views and the header; the header's draw callback then
        // attaches the adapter.
        getlawserverbillinfo()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.rightBt).setOnClickListener {
            // Opens a chat with the service ID from APPConfigManager.
            ChatMainActivity.Start(this@LawyerServiceDetailsActivity,
                "示例客服",APPConfigManager.getServiceIMID()
            )
        }
        //设置滚动监听
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollY = findViewById<ParentRecyclerView>(R.id.parentRecyclerView).computeVerticalScrollOffset()
                // && binds tighter than ||: the list links when the offset plus the collapsed
                // position passes the measured header, or when the offset equals the overlay
                // height. With a header of 2500 and bottomViewMinY of 1736, an offset of 800 gives
                // 2536 > 2500 and links, while 700 gives 2436 and unlinks.
                if (scrollY + bottomViewMinY > topViewHeight && topViewHeight > 0 || scrollY == relativeLayoutHeight && scrollY >0 ) {
                    linkageList()
                    LogUtils.e("onScrolled", "关联list")
                } else {
                    linkageView(false)
                    LogUtils.e("onScrolled", "解除关联")
                }
            }
        }
        findViewById<ParentRecyclerView>(R.id.parentRecyclerView).addOnScrollListener(scrollListener!!)
        //设置绘制回调
        lawyerServiceDetailsHeadView?.lawyerServiceDetailsHeadViewDrawViewCallback = (object :
            LawyerServiceDetailsHeadView.LawyerServiceDetailsHeadViewDrawViewCallback {
            override fun onComplete() {
                //首次绘制完成时添加头部View并设置adapter
                if (findViewById<ParentRecyclerView>(R.id.parentRecyclerView).headerViewCount == 0) {
                    findViewById<ParentRecyclerView>(R.id.parentRecyclerView).addHeaderView(lawyerServiceDetailsHeadView?.view)
                    findViewById<ParentRecyclerView>(R.id.parentRecyclerView).adapter = stickForBottomAdapter
                } else {
                    refreshBottomView()
                }
            }
        })
        //底部View第一层，控制按钮的上下滑动
        bottomView?.setOnTouchListener(object : View.OnTouchListener {
            // Shared across events: ACTION_DOWN seeds it, ACTION_MOVE updates it, and ACTION_UP
            // reads its final value.
            var y = 0f
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // While linked, the panel scrolls with the list, so returning false lets the event
                // pass on without dragging.
                if (isLinkage) {
                    return false
                }
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> y = bottomViewY
                    MotionEvent.ACTION_MOVE -> {
                        // The finger's offset from the panel's recorded press point (yDown) is
                        // added to the panel's current y, then clamped to the range
                        // 0..bottomViewMinY.
                        var distance = event!!.y - bottomView!!.yDown
                        y = bottomViewY + distance
                        //限制上下限
                        if (y > bottomViewMinY) {
                            y = bottomViewMinY
                        }
                        if (y <= 0) {
                            y = 0f
                        }
                        LogUtils.e("distance", distance.toString())
                        setBottomViewY(y)
                    }
                    // Snaps to whichever end is nearer. With bottomViewMinY 1736, a release at 900
                    // (> 868) animates closed to 1736, and a release at 800 animates open to 0. An
                    // UP with no MOVE uses the y seeded on DOWN.
                    MotionEvent.ACTION_UP -> if (y > bottomViewMinY / 2) {
                        //关闭动画
                        setBottomViewY(y, bottomViewMinY)
                        bottomView?.setIsOpen(false)
                    } else {
                        //打开动画
                        setBottomViewY(y, 0f)
                        bottomView?.setIsOpen(true)
                    }
                }
                // When not linked, every touch is consumed by the drag handling.
                return true
            }
        })
    }

    private var scrollListener: RecyclerView.OnScrollListener? = null

    private var isLinkage = false
    private var runnable = Runnable {}
    //设置bottomViewY
    private fun setBottomViewY(y: Float) {
        bottomView?.translationY = y
    }


    //执行动画
    private fun setBottomViewY(startY: Float, endY: Float) {
        // Animates translationY from startY to endY over 100 ms; the property name must match
        // View's translationY setter.
        val animator = ObjectAnimator.ofFloat(bottomView, "translationY", startY, endY)
        animator.duration = 100
        animator.start()
    }

    //获得bottom Y
    private val bottomViewY: Float
        /**
         * View.y is the layout top plus translationY, so a drag starts from where the panel is
         * actually drawn.
         */
        private get() = if (bottomView != null) bottomView!!.y else 0f
var lawyerServiceDetailsHeadView: LawyerServiceDetailsHeadView? = null
    //刷新bottomView
    private fun refreshBottomView() {
        lawyerServiceDetailsHeadView?.view?.post {
            // Read inside post so the header reports its laid-out height.
            topViewHeight = lawyerServiceDetailsHeadView?.view?.height ?: 0
            LogUtils.e("height", topViewHeight.toString() + "")
            //判断是bottomView否需要联动
            if (topViewHeight < relativeLayoutHeight - bottomViewMinHeight) {
                isLinkage = false
                linkageList()
                findViewById<ParentRecyclerView>(R.id.parentRecyclerView).scrollToPosition(1)
                closeLoadingView()
            } else {
                // linkageView(true) never moves the panel, because its guard needs b to be false;
                // it only leaves isLinkage false, so the true set here does not survive the call.
                isLinkage = true
                linkageView(true)
                closeLoadingView()
            }
        }
    }

    //需要联动list，将bottom View覆盖到底部
    private fun linkageList() {
        // The move runs only on a change from unlinked to linked, so repeated calls from scroll
        // events do nothing; isLinkage ends up true either way.
        if (!isLinkage) {
            //清除底部容器
            if (stickForBottomAdapter != null) {
                // Empties the adapter's container first so that it holds at most the panel.
                stickForBottomAdapter!!.contentView?.removeAllViews()
            }
            //释放bottom
            val parent = bottomView?.parent
            // A view can have only one parent, so the panel is detached before it is added
            // elsewhere; the cast requires the current parent to be a RelativeLayout.
            if (parent != null) {
                (parent as RelativeLayout).removeView(bottomView)
            }
            //重新设置为铺满
            bottomView?.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            //添加底部容器
            if (bottomView != null) {
                // Inside the list, the panel sits at translation 0, stops intercepting and is no
                // longer marked as on top.
                stickForBottomAdapter?.contentView?.addView(bottomView)
                setBottomViewY(0f)
                //关闭拦截
                bottomView?.setIsIntercept(false)
                //不在顶部
                bottomView?.setIsTop(false)
            }
        }
        isLinkage = true
    }

    //不需要联动的话，将bottom View覆盖到底部
    private fun linkageView(b: Boolean) {
        // Only a change from linked to unlinked with b false moves the panel back; every call
        // leaves isLinkage false.
        if (isLinkage && !b) {
            //释放bottomView
            val parent = bottomView?.parent
            if (parent != null) {
                (parent as RelativeLayout).removeView(bottomView)
            }
            //重新设置为铺满
            bottomView?.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            //添加顶部容器
            if (bottomView != null) {
                findViewById<RelativeLayout>(R.id.relativeLayout).addView(bottomView)
                // The panel returns as a collapsed overlay at bottomViewMinY, with only the strip
                // showing.
                setBottomViewY(bottomViewMinY)
                LogUtils.e("bottomViewMinY", "$bottomViewMinY,")
                //开启拦截
                bottomView?.setIsIntercept(true)
                //在顶部
                bottomView?.setIsTop(true)
            }
        }
        isLinkage = false
    }

    /**
     * When linked, this scrolls the parent list to position 1; when unlinked, it opens the overlay
     * to translation 0 without animation.
     */
    override fun onRecyclerViewIsTopCallback(b: Boolean) {
        LogUtils.e("isLinkage", isLinkage.toString() + "")
        if (isLinkage) {
            findViewById<ParentRecyclerView>(R.id.parentRecyclerView).scrollToPosition(1)
        } else {
            setBottomViewY(0f)
            bottomView?.setIsOpen(true)
        }
    }

    /**
     * super.finish runs first, then references and listeners are dropped. Nulling the head view's
     * callback stops a later draw from reaching the adapter, and the try/catch keeps a failing
     * lookup from escaping finish.
     */
    override fun finish() {
        super.finish()
        //释放bottom
        try {
            bottomView = null
            findViewById<RelativeLayout>(R.id.feedsViewPagerView).removeAllViews()
            lawyerServiceDetailsHeadView?.lawyerServiceDetailsHeadViewDrawViewCallback = null
            lawyerServiceDetailsHeadView = null
            handler.removeCallbacks(runnable)
            if (scrollListener != null) {
                findViewById<ParentRecyclerView>(R.id.parentRecyclerView).removeOnScrollListener(scrollListener!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // 请求服务单详情信息
    private fun getlawserverbillinfo(){
        val activity = this@LawyerServiceDetailsActivity
        // 构建请求参数
        val req = Law.GetLawServerBillInfoReq.newBuilder()
            .setServerBillId(serverBillId)
            .build()

        // The protobuf request is sent as raw octet-stream bytes.
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )

        val listener: ResultCallbackListener<Law.GetLawServerBillInfoResp> =
            object : ResultCallbackListener<Law.GetLawServerBillInfoResp>(){
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    // The loading dialog is shown on subscription and dismissed in both onError
                    // and onNext; onComplete does nothing.
                    activity.loadingDialog.dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    activity.loadingDialog?.show()
                }
                override fun onNext(t: Law.GetLawServerBillInfoResp) {
                    activity.loadingDialog.dismiss()
                    val code = t.base.errCode
                    val msg = t.base.errMsg
                    // When this returns false for the error code and message, no view, fragment or
                    // header is updated.
                    if (!HttpResultCallback.onNext(code, msg)) return
                    when(t.data.lStatus){
                        1->{
                            findViewById<TextView>(R.id.stateText).text = "• 待分配"
                            findViewById<TextView>(R.id.stateText).setTextColor(ContextCompat.getColor(context,R.color.yellow3))
                            findViewById<QMUIRadiusImageView>(R.id.userPhoto).setImageResource(R.mipmap.lawyer_d_s1)
                            findViewById<TextView>(R.id.userName).text="等待律师服务…"
                            findViewById<TextView>(R.id.addressText).visibility = View.GONE
                        }
                        // Statuses 2 and 3 share the lawyer-info block and differ only in state
                        // text and color; the photo URL joins the file base URL and logoImg with
                        // "/".
                        2,3-> {
                            if(t.data.lStatus==2){
                                findViewById<TextView>(R.id.stateText).text = "• 服务中"
                                findViewById<TextView>(R.id.stateText).setTextColor(ContextCompat.getColor(context,R.color.yellow3))
                            }
                            if(t.data.lStatus==3) {
                                findViewById<TextView>(R.id.stateText).text = "• 已结束"
                                findViewById<TextView>(R.id.stateText).setTextColor(ContextCompat.getColor(context,R.color.gray2))
                            }
                            GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl()+"/"+t.lawyerInfo.logoImg,findViewById<QMUIRadiusImageView>(R.id.userPhoto))
                            findViewById<TextView>(R.id.userName).text = t.lawyerInfo.lName
                            findViewById<TextView>(R.id.addressText).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.addressText).text = t.lawyerInfo.workName
                        }
                        else->{
                            // Any other status resets the views as status 1 does, except for the
                            // state text and a blank name.
                            findViewById<TextView>(R.id.stateText).text = "• 未知状态"
                            findViewById<TextView>(R.id.stateText).setTextColor(ContextCompat.getColor(context,R.color.yellow3))
                            findViewById<QMUIRadiusImageView>(R.id.userPhoto).setImageResource(R.mipmap.lawyer_d_s1)
                            findViewById<TextView>(R.id.userName).text=""
                            findViewById<TextView>(R.id.addressText).visibility = View.GONE
                        }
                    }
                    //fragment更新
                    fragment1?.setData(t.data.id)
                    //点单头部更新
                    lawyerServiceDetailsHeadView?.setData(t)
                }
                override fun onComplete() {

                }

            }

        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the listener can update views directly.
        val observable: Observable<Law.GetLawServerBillInfoResp> = HttpMethodManger.getInstances().getApiService()
            .getlawserverbillinfo(body)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(observable, listener)
    }




    //以下为没用到的方法
    private fun closeLoadingView() {}
    private fun openLoadingView() {}
}
