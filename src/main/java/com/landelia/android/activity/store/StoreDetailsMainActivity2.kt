/*
 * Shows the detail page for one of three kinds of store item: a plain project, a custom project or
 * a set-meal combination, chosen by the "projectType" extra. initData sends the request for that
 * kind. On success, the response is turned into adapter rows in mList, a scroll map from header
 * tabs to row positions is built, and the bottom buy bar and prices are set up. After that, paged
 * recommendation rows are appended to the same list through load-more. Shared fields tie the flow
 * together: projectId, kindIds and pageIndex feed the requests, scrollY and scrollerIndex link
 * scrolling to tab highlighting, and isAttention tracks the favourite button.
 */
package com.landelia.android.activity.store

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.RegistrationInquiryActivity
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.mainFragment.adapter.viewHolder.StoreProjectItemViewHolder
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.activity.message.model.MessageOfProjectModel
import com.landelia.android.activity.order.OrderConfirmActivity
import com.landelia.android.activity.store.decoration.SDItemDecoration
import com.landelia.android.activity.store.dialog.ConsultDoctorDialog
import com.landelia.android.activity.store.dialog.StoreSkuDialog
import com.landelia.android.activity.store.dialog.StoreSkuDialog.StoreSkuDialogCallback
import com.landelia.android.activity.store.holder.SDBuyNotesHolder
import com.landelia.android.activity.store.holder.SDBuyNotesHolder.SDBuyNotesModel
import com.landelia.android.activity.store.holder.SDCarouselHolder
import com.landelia.android.activity.store.holder.SDCarouselHolder.SDCarouselModel
import com.landelia.android.activity.store.holder.SDDescribeDetailsHolder
import com.landelia.android.activity.store.holder.SDDescribeDetailsHolder.DescribeDetailsModel
import com.landelia.android.activity.store.holder.SDDiscountCouponHolder
import com.landelia.android.activity.store.holder.SDDiscountCouponHolder.DiscountCouponModel
import com.landelia.android.activity.store.holder.SDEvaluateHolder
import com.landelia.android.activity.store.holder.SDEvaluateHolder.SDEvaluateModel
import com.landelia.android.activity.store.holder.SDProjectRecordHolder
import com.landelia.android.activity.store.holder.SDProjectRecordHolder.ProjectRecordModel
import com.landelia.android.activity.store.holder.SDRecommendDoctorHolder
import com.landelia.android.activity.store.holder.SDRecommendDoctorHolder.SDRecommendDoctorModel
import com.landelia.android.activity.store.holder.SDRecommendTitleHolder
import com.landelia.android.activity.store.holder.SDRecommendTitleHolder.SDRecommendTitleModel
import com.landelia.android.activity.store.holder.SDSelectSchemeHolder
import com.landelia.android.activity.store.holder.SDSelectSchemeHolder.SelectSchemeModel
import com.landelia.android.activity.store.holder.SDServiceHolder
import com.landelia.android.activity.store.holder.SDServiceHolder.SDServiceModel
import com.landelia.android.activity.store.holder.SDSetMealDetailHolder
import com.landelia.android.activity.store.holder.SDSetMealDetailHolder.SDSetMealDetailModel
import com.landelia.android.activity.store.manager.StoreDetailsViewManager
import com.landelia.android.activity.store.view.storeDetailsView.StoreDetailsHeadTabBarView
import com.landelia.android.activity.store.view.storeDetailsView.StoreDetailsHeadTabBarView.StoreDetailsHeadTabBarViewCallback
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.ShareDialog
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.MStatusBar
import com.landelia.android.view.emptyView.BaseEmptyView
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.landelia.android.view.skeleton.StoreDetailsSkeleton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Collect.AddOrCancelCollectReq
import wellalia.Collect.AddOrCancelCollectResp
import wellalia.Collect.IsCollectReq
import wellalia.Collect.IsCollectResp
import wellalia.Project.AppCombinationBaseDetails
import wellalia.Project.AppCombinationBaseDetailsReq
import wellalia.Project.AppCombinationBaseDetailsResp
import wellalia.Project.AppProjectCustomDetails
import wellalia.Project.AppProjectCustomDetailsReq
import wellalia.Project.AppProjectCustomDetailsResp
import wellalia.Project.AppProjectDetails
import wellalia.Project.AppProjectDetailsReq
import wellalia.Project.AppProjectDetailsResp
import wellalia.Project.ProjectBaseItem
import wellalia.Project.ProjectDetailsGetItemListReq
import wellalia.Project.ProjectDetailsGetItemListResp

class StoreDetailsMainActivity2 : BaseActivity(), OnLoadMoreListener {

    /**
     * Assigned only in initAdapter, which initView calls before the RecyclerView gets it. Any
     * notify call made before that point would throw, because the property is lateinit.
     */
    private lateinit var mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    /**
     * Created lazily by showSkuDialog and then reused. initView1BottomStyle pushes freshly loaded
     * data into it while it is on screen.
     */
    var storeSkuDialog: StoreSkuDialog? = null
    private var consultDoctorDialog: ConsultDoctorDialog? = null
    /**
     * Read from the intent, with 0 as the default. Only 1, 2 and 3 start a request in initData. It
     * is also sent as idType with the recommendation list and mapped to a favourite type in
     * addOrcancel and iscollect.
     */
    var projectType = 0
    /**
     * Starts as the intent extra. It can be replaced by the SKU dialog's onRefreshData, and for
     * type 2 by the item id that comes back in the response. The favourite calls and
     * recommendation requests always use its current value.
     */
    var projectId = 0
    /**
     * Holds the first visible adapter position from the last onScrolled call that did real work.
     * Scroll events that leave it unchanged return early.
     */
    var scrollerIndex = 0
    /**
     * Refilled by each initViewNBottomStyle method: one kind for types 1 and 2, and every
     * sub-project's kind for type 3. Sent with each recommendation page and with the coupon lookup
     * through getAllRed.
     */
    val kindIds = ArrayList<Int>()
    var isAttention = false//是否已收藏
    /**
     * Height of topRelativeLayout, measured in a post after the content becomes visible. Used as
     * part of the offset in scrollItemToTop. It stays 0 until the first successful details
     * response has been laid out.
     */
    var headViewHeight = 0
    /**
     * Sum of dy values since the last tab jump. Tab clicks and scrollItemToTop reset it to 0.
     * While it is 0, onScrolled does not restyle the tab bar, so a tab chosen by tapping is not
     * overwritten by the following layout pass.
     */
    var scrollY = 0
    var scrollyState = false
    /**
     * Rebuilt by createTitleData after every details load. Entries are in ascending position
     * order, which onScrolled relies on so that the last matching entry wins.
     */
    private var scrollerTagMap = ArrayList<TitleIndexData>()//滑动区域索引对应表
    /**
     * Page number for the next recommendation request. It is reset to 1 after each details load
     * and incremented after each successful page.
     */
    var pageIndex = 1
    /**
     * Built and inserted into tabBarView in initView. Its callback is registered in initClick, so
     * initView must run before initClick for the null check there to pass.
     */
    var storeDetailsHeadTabBarView: StoreDetailsHeadTabBarView? = null

    //Adapter绑定的数据源
    private val mList by lazy(MListFactory)

    /**
     * Uses two vertical columns. Rows whose item view is tagged "MatchParent" are stretched across
     * both columns in onViewAttachedToWindow. onScrolled reads the first visible position from
     * this same instance.
     */
    val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)


    /**
     * The status bar is made translucent with light-mode icons before init receives the layout.
     * This is why the layout holds its own MStatusBar view, topView, whose alpha onScrolled
     * toggles.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_store_details_main2)
    }

    /**
     * The skeleton stays on screen until a successful details response hides the empty view. On a
     * failure it is replaced by an error view. A projectType or projectId extra that is missing
     * reads as 0.
     */
    override fun initView() {
        //设置加载骨架
        findViewById<BaseEmptyView>(R.id.baseEmptyView).showSkeletonView(StoreDetailsSkeleton(context))

        projectId = intent.getIntExtra("projectId", 0)
        projectType = intent.getIntExtra("projectType", 0)

        storeDetailsHeadTabBarView = StoreDetailsHeadTabBarView(context)
        storeDetailsHeadTabBarView?.initView()
        // The tab bar is added into the tabBarView container at runtime rather than declared in
        // the layout.
        findViewById<RelativeLayout>(R.id.tabBarView).addView(storeDetailsHeadTabBarView?.getView())


        // Pull-to-refresh is turned off and only load-more is wired, so the refresh layout only
        // fetches further recommendation pages.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnLoadMoreListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = staggeredGridLayoutManager
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false

        // The 16dp spacing and the column count of 2 are handed to SDItemDecoration, matching the
        // two-span layout manager.
        val length = QMUIDisplayHelper.dp2px(activity, 16)
        val sdItemDecoration = SDItemDecoration(length, 2)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(sdItemDecoration)
        // initAdapter must come before the adapter assignment because mAdapter is lateinit.
        initAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

    }

    /**
     * Picks the details request by projectType. customHintView is visible only for custom projects
     * (type 2). For any other value no request is sent and the skeleton stays on screen.
     */
    override fun initData() {
        when (projectType) {
            1 -> {
                findViewById<RelativeLayout>(R.id.customHintView).visibility = View.GONE
                appProjectDetails1()
            }
            2 -> {
                findViewById<RelativeLayout>(R.id.customHintView).visibility = View.VISIBLE
                appProjectDetails2()
            }
            3 -> {
                findViewById<RelativeLayout>(R.id.customHintView).visibility = View.GONE
                appProjectDetails3()
            }
        }

    }

    /**
     * Records the adapter position of each row type that a header tab can jump to: carousel as tab
     * 1, evaluation as tab 2, description as tab 3 and recommendation title as tab 4. For example,
     * rows [carousel, coupon, evaluate, describe, recommend-title] give (1,0), (2,2), (3,3),
     * (4,4). Positions must be recomputed whenever mList is replaced, because they shift. A model
     * type that appears more than once adds several entries with the same tab number.
     */
    private fun createTitleData() {
        scrollerTagMap.clear()
        for (i in mList.indices) {
            if (mList[i] is SDCarouselModel) {
                scrollerTagMap.add(TitleIndexData(1, i))
            }
            if (mList[i] is SDEvaluateModel) {
                scrollerTagMap.add(TitleIndexData(2, i))
            }
            if (mList[i] is DescribeDetailsModel) {
                scrollerTagMap.add(TitleIndexData(3, i))
            }
            if (mList[i] is SDRecommendTitleModel) {
                scrollerTagMap.add(TitleIndexData(4, i))
            }
        }
    }

    //第一种项目详情请求
    var currentModel1: AppProjectDetails? = null
    /**
     * Only the model matching projectType is normally set. shareProject checks all three fields,
     * and a later non-null one overrides an earlier one.
     */
    private var currentModel2: AppProjectCustomDetails? = null
    var currentModel3: AppCombinationBaseDetails? = null
    /**
     * Type 1 details request. The protobuf request carrying projectId is serialised to bytes and
     * posted as an octet-stream body. The call subscribes on the IO scheduler and delivers results
     * on the main thread, which is required because every callback touches views.
     */
    fun appProjectDetails1() {
        val req = AppProjectDetailsReq.newBuilder().setItemId(projectId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        HttpMethodManger.instances.start(HttpMethodManger.instances.apiService.appProjectDetails(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), object : ResultCallbackListener<AppProjectDetailsResp>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: AppProjectDetailsResp) {
                // A false result from HttpResultCallback.onNext means the server reported an
                // error. Only error code 10061 switches to the empty view with no_data_img_d1 and
                // the unavailable-item message. Any other error code just dismisses the loading
                // dialog and leaves the current screen as it is.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    loadingDialog.dismiss()
                    if (t.base.errCode == 10061) {//无法显示
                        findViewById<RelativeLayout>(R.id.contentView1).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.contentView2).visibility = View.VISIBLE
                        findViewById<BaseEmptyView>(R.id.baseEmptyView).showNetworkErrorView()
                        findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setTopImageId(R.mipmap.no_data_img_d1)
                        findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setContentText("- 抱歉，商品已下架 -")
                    }
                    return
                }
                //请求可显示
                findViewById<BaseEmptyView>(R.id.baseEmptyView).hide()
                findViewById<RelativeLayout>(R.id.contentView1).visibility = View.VISIBLE
                // The height is read in a post because the view has just been made visible and has
                // not been measured yet. Reading it right away would give 0.
                findViewById<LinearLayout>(R.id.topRelativeLayout).post { headViewHeight = findViewById<LinearLayout>(R.id.topRelativeLayout).height }
                findViewById<LinearLayout>(R.id.contentView2).visibility = View.GONE
                currentModel1 = t.data
                // The list is fully replaced, so a reload triggered from the SKU dialog discards
                // both the old detail rows and any recommendation rows already appended.
                mList.clear()
                mList.addAll(StoreDetailsViewManager.bindDataView1Data(t.data))
                mAdapter.notifyDataSetChanged()
                // Order matters here. The tab map is built while mList holds only detail rows, and
                // the first recommendation page is requested last so its rows are appended after
                // those positions without shifting them.
                createTitleData()
                initView1BottomStyle(t.data)
                pageIndex = 1
                projectDetailsGetItemList()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                findViewById<RelativeLayout>(R.id.contentView1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.contentView2).visibility = View.VISIBLE
                // Unlike the server-error branch, a network failure passes a retry click listener
                // bound to this activity to the error view.
                findViewById<BaseEmptyView>(R.id.baseEmptyView).showNetworkErrorView(AppProjectDetails1ErrorClickListener(this@StoreDetailsMainActivity2))
                findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setTopImageId(R.mipmap.no_data_img_d2)
                findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setContentText("- 无网络连接，请检查网络设置 -")
            }

            override fun onComplete() {
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * Sets up the bottom bar for a type 1 project. It refreshes the favourite icon, resets kindIds
     * to this project's kind, and works out the coupon discount from minPrice and the SKU coupon
     * list. It then chooses between one buy button and a consult-plus-buy pair, and fills in the
     * price text for full or advance payment.
     */
    private fun initView1BottomStyle(model: AppProjectDetails) {
        iscollect(projectId)
        kindIds.clear()
        kindIds.add(model.kindId)
        //是否有可用优惠卷
        val discountCouponPrice = StoreDetailsViewManager.getDiscountCouponPrice(model.minPrice, model.sku.couponInfoList)
        //判断展示哪个底部样式
        var showOne = true
        findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
        // One doctor whose status is "1", "2" or "3" is enough to switch to the two-button layout.
        // An empty doctor list keeps the single button.
        for (doctor_info in model.sku.faceDiagnoseDoctorListInfoList) {
            if (doctor_info.status == "1" || doctor_info.status == "3" || doctor_info.status == "2") {
                showOne = false
                break
            }
        }
        if (showOne) {
            findViewById<TextView>(R.id.buyBt1).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.buyView2).visibility = View.GONE
            // With a usable coupon, the button first requires a login and then shows the loading
            // dialog while getAllRed runs with kindIds and the hospital id. Without a coupon, it
            // opens the SKU dialog directly.
            if (discountCouponPrice > 0) {
                findViewById<TextView>(R.id.buyBt1).text = "领券购买"
                findViewById<TextView>(R.id.buyBt1)
                        .setOnClickListener {
                            if (!UserTokenManager.isLogin()) {
                                ToastManager.imageToastWarn("需要登录")
                                LoginActivity.StartCanBack(context)
                            } else {
                                loadingDialog.show()
                                StoreDetailsViewManager.getAllRed(kindIds, model.hospitalId, SkuDialogRedCallbackA(this@StoreDetailsMainActivity2))
                            }
                        }
            } else {
                findViewById<TextView>(R.id.buyBt1).text = "立即购买"
                findViewById<TextView>(R.id.buyBt1)
                        .setOnClickListener { if (currentModel1 != null) showSkuDialog(currentModel1!!) }
            }
        } else {
            findViewById<TextView>(R.id.buyBt1).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.buyView2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.bottomBtLeft)
                    .setOnClickListener {
                        if (consultDoctorDialog == null) {
                            consultDoctorDialog = ConsultDoctorDialog(activity)
                            consultDoctorDialog!!.init()
                        }
                        // The consult dialog is created and initialised once, then reused. It is
                        // given the doctor list from currentModel1 at click time, or an empty list
                        // when the model is null.
                        if (consultDoctorDialog != null) consultDoctorDialog!!.show(currentModel1?.sku?.faceDiagnoseDoctorListInfoList ?: ArrayList())
                    }
            if (discountCouponPrice > 0) {
                findViewById<TextView>(R.id.bottomBtRight).text = "领券购买"
                findViewById<TextView>(R.id.bottomBtRight).setOnClickListener {
                    if (!UserTokenManager.isLogin()) {
                        ToastManager.imageToastWarn("需要登录")
                        LoginActivity.StartCanBack(context)
                    } else {
                        loadingDialog.show()
                        StoreDetailsViewManager.getAllRed(kindIds, model.hospitalId, SkuDialogRedCallbackB(this@StoreDetailsMainActivity2))
                    }
                }
            } else {
                findViewById<TextView>(R.id.bottomBtRight).text = "立即购买"
                findViewById<TextView>(R.id.bottomBtRight).setOnClickListener { if (currentModel1 != null) showSkuDialog(currentModel1!!) }
            }
        }
        // Only payType 0 and 1 set the price views. Any other value leaves whatever text the
        // layout or a previous load put there.
        when (model.sku.payType) {
            0 -> { //全付
                findViewById<TextView>(R.id.priceText2).visibility = View.GONE
                findViewById<TextView>(R.id.priceText1Title).text = "全款"
                // The coupon amount is subtracted from the integer price and the result is clamped
                // at 0 before changeF2Y formats it. For example, price 10000 with coupon 2000
                // gives 8000, while coupon 12000 gives -2000, which becomes 0.
                val minPrice = CommonUtils.getPriceInt(model.minPrice)
                if (discountCouponPrice > 0) {
                    var temp = minPrice - discountCouponPrice
                    if (temp < 0) temp = 0
                    findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceStyle1(CommonUtils.changeF2Y(temp))
                } else {
                    findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceStyle1(model.minPrice)
                }
            }
            1 ->  //预付
            {
                // The deposit is smokePercent times the price, passed through advanceDivide. The
                // remainder is price minus deposit.
                val depositRatio = model.sku.hospitalInfo.smokePercent
                val advanceDivide: Float
                val remainDivide: Float
                val priceInt = CommonUtils.getPriceInt(model.minPrice).toFloat()
                advanceDivide = CommonUtils.advanceDivide(depositRatio * priceInt)
                remainDivide = priceInt - advanceDivide
                var prePaidPrice = "0.00"
                var payOnArrivalPrice = "0.00"
                // The coupon is applied to the deposit first, and any excess is taken off the
                // amount paid at the hospital. For example, with a deposit of 2000 and a remainder
                // of 8000: coupon 500 gives prepaid 1500 and remainder 8000. Coupon 3000 leaves
                // prepaid at "0.00" and the remainder at 7000. Coupon 12000 leaves both at "0.00".
                if (discountCouponPrice > 0) {//优惠卷优先抵消定金
                    val temp = advanceDivide - discountCouponPrice
                    if (temp > 0) {
                        prePaidPrice = CommonUtils.getPriceStr(CommonUtils.advanceDivide(temp))
                        payOnArrivalPrice = CommonUtils.getPriceStr(CommonUtils.remainDivide(remainDivide))
                    } else {
                        val temp2 = remainDivide + temp
                        if (temp2 > 0) {
                            payOnArrivalPrice = CommonUtils.getPriceStr(CommonUtils.remainDivide(temp2))
                        }
                    }
                } else {
                    prePaidPrice = CommonUtils.getPriceStr(CommonUtils.advanceDivide(advanceDivide))
                    payOnArrivalPrice = CommonUtils.getPriceStr(CommonUtils.remainDivide(remainDivide))
                }
                findViewById<TextView>(R.id.priceText2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.priceText1Title).text = "预付金"
                findViewById<TextView>(R.id.priceText1)
                        .setText(CommonUtils.getPriceStyle1(prePaidPrice))
                findViewById<TextView>(R.id.priceText2)
                        .setText("到院再付：" + CommonUtils.getPriceStyle1(payOnArrivalPrice))
            }
        }
        // If the SKU dialog is open, for example after its onRefreshData reloaded another item, it
        // gets the new model instead of keeping stale data.
        val showing = storeSkuDialog != null && storeSkuDialog!!.dialog != null && storeSkuDialog!!.dialog!!.isShowing
        if (showing) storeSkuDialog?.setData(model)
    }


    //第二种项目详情请求
    fun appProjectDetails2() {
        // The custom-project request also carries the city code of the currently selected city
        // from LocationUtils.
        val req = AppProjectCustomDetailsReq.newBuilder().setItemId(projectId).setCityId(LocationUtils.getSelectCityMsg().cityCode).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        HttpMethodManger.instances.start(HttpMethodManger.instances.apiService.appProjectCustomDetails(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), object : ResultCallbackListener<AppProjectCustomDetailsResp>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: AppProjectCustomDetailsResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    loadingDialog.dismiss()
                    if (t.base.errCode == 10061) {//无法显示
                        findViewById<RelativeLayout>(R.id.contentView1).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.contentView2).visibility = View.VISIBLE
                        findViewById<BaseEmptyView>(R.id.baseEmptyView).showNetworkErrorView()
                        findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setContentText("- 抱歉，商品已下架 -")
                        findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setTopImageId(R.mipmap.no_data_img_d1)
                    }
                    return
                }
                //请求可显示
                findViewById<BaseEmptyView>(R.id.baseEmptyView).hide()
                findViewById<RelativeLayout>(R.id.contentView1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.topRelativeLayout).post { headViewHeight = findViewById<LinearLayout>(R.id.topRelativeLayout).height }
                findViewById<LinearLayout>(R.id.contentView2).visibility = View.GONE
                currentModel2 = t.data
                mList.clear()
                mList.addAll(StoreDetailsViewManager.bindDataView2Data(t.data))
                mAdapter.notifyDataSetChanged()
                createTitleData()
                initView2BottomStyle(t.data)
                pageIndex = 1
                projectDetailsGetItemList()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                findViewById<RelativeLayout>(R.id.contentView1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.contentView2).visibility = View.VISIBLE
                findViewById<BaseEmptyView>(R.id.baseEmptyView).showNetworkErrorView(AppProjectDetails2ErrorClickListener(this@StoreDetailsMainActivity2))
                findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setTopImageId(R.mipmap.no_data_img_d2)
                findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setContentText("- 无网络连接，请检查网络设置 -")
            }

            override fun onComplete() {
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * The custom-project bar has no coupon or price logic. It hides subscribeView and priceText2
     * and always shows the single button. The label and tips image depend on whether any doctor
     * has status "1", "2" or "3". Either label opens RegistrationInquiryActivity for the hospital.
     */
    private fun initView2BottomStyle(model: AppProjectCustomDetails) {
        // projectId is replaced by the item id in the response, so the favourite calls and
        // recommendation paging use it from here on. currentModel2 has already been assigned by
        // onNext before this runs.
        projectId = if (currentModel2 == null) 0 else currentModel2!!.itemId
        iscollect(projectId)
        kindIds.clear()
        kindIds.add(model.kindId)
        findViewById<LinearLayout>(R.id.subscribeView).visibility = View.GONE
        //判断展示哪个底部样式
        var showOne = true
        findViewById<TextView>(R.id.priceText2).visibility = View.GONE
        for (doctor_info in model.sku.faceDiagnoseDoctorListInfoList) {
            if (doctor_info.status == "1" || doctor_info.status == "3" || doctor_info.status == "2") {
                showOne = false
                break
            }
        }
        findViewById<TextView>(R.id.buyBt1).visibility = View.VISIBLE
        if (showOne) {
            findViewById<TextView>(R.id.buyBt1).text = "挂号问诊"
            findViewById<ImageView>(R.id.tipsImg2).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.buyBt1).text = "在线面诊"
            findViewById<ImageView>(R.id.tipsImg2).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.buyBt1).setOnClickListener { RegistrationInquiryActivity.Start(activity, model.hospitalId.toString()) }
    }


    //第三种项目详情请求
    fun appProjectDetails3() {
        // The combination request sends projectId as the combination id. Everything else follows
        // the same success and failure handling as the other two details requests.
        val req = AppCombinationBaseDetailsReq.newBuilder().setCombinationId(projectId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        HttpMethodManger.instances.start(HttpMethodManger.instances.apiService.AppCombinationBaseDetails(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), object : ResultCallbackListener<AppCombinationBaseDetailsResp>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: AppCombinationBaseDetailsResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    loadingDialog.dismiss()
                    if (t.base.errCode == 10061) {//无法显示
                        findViewById<RelativeLayout>(R.id.contentView1).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.contentView2).visibility = View.VISIBLE
                        findViewById<BaseEmptyView>(R.id.baseEmptyView).showNetworkErrorView()
                        findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setContentText("- 抱歉，商品已下架 -")
                        findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setTopImageId(R.mipmap.no_data_img_d1)
                    }
                    return
                }
                //请求可显示
                findViewById<BaseEmptyView>(R.id.baseEmptyView).hide()
                findViewById<RelativeLayout>(R.id.contentView1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.topRelativeLayout).post { headViewHeight = findViewById<LinearLayout>(R.id.topRelativeLayout).height }
                findViewById<LinearLayout>(R.id.contentView2).visibility = View.GONE
                currentModel3 = t.data
                mList.clear()
                mList.addAll(StoreDetailsViewManager.bindDataView3Data(t.data))
                mAdapter.notifyDataSetChanged()
                createTitleData()
                initView3BottomStyle(t.data)
                pageIndex = 1
                projectDetailsGetItemList()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                findViewById<RelativeLayout>(R.id.contentView1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.contentView2).visibility = View.VISIBLE
                findViewById<BaseEmptyView>(R.id.baseEmptyView).showNetworkErrorView(AppProjectDetails3ErrorClickListener(this@StoreDetailsMainActivity2))
                findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setTopImageId(R.mipmap.no_data_img_d2)
                findViewById<BaseEmptyView>(R.id.baseEmptyView).networkErrorView?.setContentText("- 无网络连接，请检查网络设置 -")
            }

            override fun onComplete() {
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * Follows the same bar logic as the type 1 project, but reads coupons, doctors, payType and
     * the hospital from the combination itself. The buy action goes to
     * OrderConfirmActivity.StartForSetMeal with currentModel3 instead of the SKU dialog.
     */
    private fun initView3BottomStyle(model: AppCombinationBaseDetails) {
        iscollect(projectId)
        kindIds.clear()
        // Every sub-project adds its kind id, so the coupon lookup and recommendation requests
        // cover all kinds in the combination. Duplicates are kept.
        for (details in model.projectListList) {
            kindIds.add(details.kindId)
        }
        //是否有可用优惠卷
        val discountCouponPrice = StoreDetailsViewManager.getDiscountCouponPrice(model.combinationPrice, model.couponInfoList)
        //判断展示哪个底部样式
        var showOne = true
        findViewById<LinearLayout>(R.id.bottomView).visibility = View.VISIBLE
        for (faceDiagnoseDoctorListInfo in model.faceDiagnoseDoctorListInfoList) {
            if (faceDiagnoseDoctorListInfo.status == "1" || faceDiagnoseDoctorListInfo.status == "3" || faceDiagnoseDoctorListInfo.status == "2") {
                showOne = false
                break
            }
        }
        if (showOne) {
            findViewById<TextView>(R.id.buyBt1).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.buyView2).visibility = View.GONE
            if (discountCouponPrice > 0) {
                findViewById<TextView>(R.id.buyBt1).text = "领券购买"
                findViewById<TextView>(R.id.buyBt1)
                        .setOnClickListener {
                            if (!UserTokenManager.isLogin()) {
                                ToastManager.imageToastWarn("需要登录")
                                LoginActivity.StartCanBack(context)
                            } else {
                                loadingDialog.show()
                                StoreDetailsViewManager.getAllRed(kindIds, model.hospitalId, OrderConfirmRedCallbackA(this@StoreDetailsMainActivity2))
                            }
                        }
            } else {
                findViewById<TextView>(R.id.buyBt1).text = "立即购买"
                findViewById<TextView>(R.id.buyBt1)
                        .setOnClickListener { OrderConfirmActivity.StartForSetMeal(context, currentModel3) }
            }
        } else {
            findViewById<TextView>(R.id.buyBt1).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.buyView2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.bottomBtLeft)
                    .setOnClickListener {
                        if (consultDoctorDialog == null) {
                            consultDoctorDialog = ConsultDoctorDialog(activity)
                            consultDoctorDialog!!.init()
                        }
                        if (consultDoctorDialog != null) consultDoctorDialog!!.show(currentModel3?.faceDiagnoseDoctorListInfoList ?: ArrayList())
                    }
            if (discountCouponPrice > 0) {
                findViewById<TextView>(R.id.bottomBtRight).text = "领券购买"
                findViewById<TextView>(R.id.bottomBtRight).setOnClickListener {
                    if (!UserTokenManager.isLogin()) {
                        ToastManager.imageToastWarn("需要登录")
                        LoginActivity.StartCanBack(context)
                    } else {
                        loadingDialog.show()
                        StoreDetailsViewManager.getAllRed(kindIds, model.hospitalId, OrderConfirmRedCallbackB(this@StoreDetailsMainActivity2))
                    }
                }
            } else {
                findViewById<TextView>(R.id.bottomBtRight).text = "立即购买"
                findViewById<TextView>(R.id.bottomBtRight).setOnClickListener { OrderConfirmActivity.StartForSetMeal(context, currentModel3) }
            }
        }
        when (model.payType) {
            0 -> { //全付
                findViewById<TextView>(R.id.priceText2).visibility = View.GONE
                findViewById<TextView>(R.id.priceText1Title).text = "全款"
                // Same clamping as the type 1 full-payment price, applied to combinationPrice. A
                // coupon larger than the price shows 0.
                val minPrice = CommonUtils.getPriceInt(model.combinationPrice)
                if (discountCouponPrice > 0) {
                    val temp = minPrice - discountCouponPrice
                    var temp2 = 0
                    if (temp < 0) temp2 = 0 else temp2 = temp
                    findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceStyle1(CommonUtils.changeF2Y(temp2))
                } else {
                    findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceStyle1(model.combinationPrice)
                }
            }
            1 ->  //预付
            {
                val depositRatio = model.hospitalInfo.smokePercent
                val advanceDivide: Float
                val remainDivide: Float
                val priceInt = CommonUtils.getPriceInt(model.combinationPrice).toFloat()
                advanceDivide = CommonUtils.advanceDivide(depositRatio * priceInt)
                remainDivide = priceInt - advanceDivide
                var prePaidPrice = "0.00"
                var payOnArrivalPrice = "0.00"
                // The coupon again goes against the deposit first and then against the amount due
                // at the hospital, as in initView1BottomStyle.
                if (discountCouponPrice > 0) {//优惠卷优先抵消定金
                    val temp = advanceDivide - discountCouponPrice
                    if (temp > 0) {
                        prePaidPrice = CommonUtils.getPriceStr(CommonUtils.advanceDivide(temp))
                        payOnArrivalPrice = CommonUtils.getPriceStr(CommonUtils.remainDivide(remainDivide))
                    } else {
                        val temp2 = remainDivide + temp
                        if (temp2 > 0) {
                            payOnArrivalPrice = CommonUtils.getPriceStr(CommonUtils.remainDivide(temp2))
                        }
                    }
                } else {
                    prePaidPrice = CommonUtils.getPriceStr(CommonUtils.advanceDivide(advanceDivide))
                    payOnArrivalPrice = CommonUtils.getPriceStr(CommonUtils.remainDivide(remainDivide))
                }
                findViewById<TextView>(R.id.priceText2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.priceText1Title).text = "预付金"
                findViewById<TextView>(R.id.priceText1)
                        .setText(CommonUtils.getPriceStyle1(prePaidPrice))
                findViewById<TextView>(R.id.priceText2)
                        .setText("到院再付：" + CommonUtils.getPriceStyle1(payOnArrivalPrice))
            }
        }
    }


    //初始化RecyclerViewAdapter
    private fun initAdapter() {
        // The adapter reads mList directly, so every change to mList must be followed by a notify
        // call on this adapter.
        mAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Maps each model class to a fixed view type number that onCreateViewHolder turns back
            // into a holder. Recommendation rows arrive as ProjectBaseItem and become type 9. Any
            // unlisted class becomes 100.
            override fun getItemViewType(position: Int): Int {
                val item = mList[position]
                return if (item is SDCarouselModel) {
                    0
                } else if (item is DiscountCouponModel) {
                    1
                } else if (item is SelectSchemeModel) {
                    2
                } else if (item is SDServiceModel) {
                    3
                } else if (item is SDEvaluateModel) {
                    4
                } else if (item is ProjectRecordModel) {
                    5
                } else if (item is DescribeDetailsModel) {
                    6
                } else if (item is SDBuyNotesModel) {
                    7
                } else if (item is SDRecommendTitleModel) {
                    8
                } else if (item is ProjectBaseItem) {
                    9
                } else if (item is SDRecommendDoctorModel) {
                    10
                } else if (item is SDSetMealDetailModel) {
                    11
                } else {
                    100
                }
            }

            // Full span can only be set once the view has StaggeredGridLayoutManager layout
            // params, which are in place at attach time. Rows not tagged "MatchParent" take a
            // single column.
            override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
                super.onViewAttachedToWindow(holder)
                val layoutParams = holder.itemView.layoutParams
                if (holder.itemView.tag == "MatchParent" && layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                    layoutParams.isFullSpan = true
                }
            }

            // Each holder is built from the activity context through its own getHolder, and the
            // parent is not used. Type 100 gets a StoreDetailsViewHolder wrapping a bare View.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                return when (viewType) {
                    0 -> return SDCarouselHolder.getHolder(context)
                    1 -> return SDDiscountCouponHolder.getHolder(context)
                    2 -> return SDSelectSchemeHolder.getHolder(context)
                    3 -> return SDServiceHolder.getHolder(context)
                    4 -> return SDEvaluateHolder.getHolder(context)
                    5 -> return SDProjectRecordHolder.getHolder(context)
                    6 -> return SDDescribeDetailsHolder.getHolder(context)
                    7 -> return SDBuyNotesHolder.getHolder(context)
                    8 -> return SDRecommendTitleHolder.getHolder(context)
                    9 -> return StoreProjectItemViewHolder.getHolder(context)
                    10 -> return SDRecommendDoctorHolder.getHolder(context)
                    11 -> return SDSetMealDetailHolder.getHolder(context)
                    else -> return StoreDetailsViewHolder(View(this@StoreDetailsMainActivity2.context))
                }
            }

            // Callbacks are re-set on every bind because holders are recycled. Picking a scheme
            // reloads type 1 details for that item; the service message button acts as consultBt.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Only LinearHolder instances are given their model. Any other holder is shown
                // without data.
                if (holder is LinearHolder) {
                    holder.onBindViewHolder(holder, mList[position])
                }
                //回调与绑定
                if (holder is SDSelectSchemeHolder) holder.callback = SelectSchemeRefreshCallback(this@StoreDetailsMainActivity2)
                if (holder is SDServiceHolder) holder.callback = ServiceSendMessageCallback(this@StoreDetailsMainActivity2)
            }

            override fun getItemCount(): Int {
                return mList.size
            }
        }
    }

    /**
     * The unread badge is refreshed on every return to the screen, so changes made while another
     * screen was on top are picked up.
     */
    override fun onResume() {
        super.onResume()
        showUnreadMsgCountView(UnreadMsgManager.getTotalUnreadCount())
    }

    /**
     * "updateRefresh" re-queries the favourite state for the current projectId.
     * "UnreadMsgCountChange" expects an Int in data, and the cast throws if anything else is sent.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        when (messageEvent?.code) {
            "updateRefresh" -> iscollect(projectId)
            "UnreadMsgCountChange" -> {
                val data = messageEvent!!.data as Int
                showUnreadMsgCountView(data)
            }
        }
    }

    /**
     * Both badge views always show the same text. Counts above 99 show "99+" (for example, 150
     * shows "99+" and 7 shows "7"). Zero or negative counts hide both badges.
     */
    private fun showUnreadMsgCountView(unreadMsgCount: Int) {
        if (unreadMsgCount > 0) {
            findViewById<TextView>(R.id.unreadText1Text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.unreadText2Text).visibility = View.VISIBLE
            val countText = if (unreadMsgCount > 99) "99+" else unreadMsgCount.toString()
            findViewById<TextView>(R.id.unreadText1Text).text = countText
            findViewById<TextView>(R.id.unreadText2Text).text = countText
        } else {
            findViewById<TextView>(R.id.unreadText1Text).visibility = View.GONE
            findViewById<TextView>(R.id.unreadText2Text).visibility = View.GONE
        }
    }


    /**
     * The dialog and its callback are created once. Every call re-sets the data before showing, so
     * it always reflects the model passed in. The callback's onRefreshData switches projectId and
     * reloads the type 1 details, which then updates the open dialog.
     */
    fun showSkuDialog(currentModel: AppProjectDetails) {
        if (storeSkuDialog == null) {
            storeSkuDialog = StoreSkuDialog(activity)
            storeSkuDialog!!.storeSkuDialogCallback = (object : StoreSkuDialogCallback {
                override fun onClickCallback() {}
                override fun onRefreshData(projectId: Int) {
                    this@StoreDetailsMainActivity2.projectId = projectId
                    appProjectDetails1()
                }
            })
            storeSkuDialog!!.init()
        }
        storeSkuDialog!!.setData(currentModel)
        storeSkuDialog!!.show()
    }

    /**
     * Wires the toolbar buttons, the favourite toggle, consulting, header tab jumps, and the
     * scroll listener that drives tab highlighting and toolbar appearance.
     */
    override fun initClick() {
        findViewById<ImageView>(R.id.back1).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.back2).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.back3).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.goToTopBt).setOnClickListener { findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0) }
        // The empty listeners make both toolbar backgrounds clickable, so taps on them are
        // consumed instead of reaching the list underneath.
        findViewById<RelativeLayout>(R.id.toolbarBgView1).setOnClickListener { }
        findViewById<RelativeLayout>(R.id.toolbarBgView2).setOnClickListener { }
        findViewById<ImageView>(R.id.rightBt1).setOnClickListener { shareProject() }
        // The second share button forwards to the first through performClick, so the sharing logic
        // exists in only one place.
        findViewById<ImageView>(R.id.rightBt).setOnClickListener { findViewById<ImageView>(R.id.rightBt1).performClick() }
        findViewById<ImageView>(R.id.collectBt)
                .setOnClickListener(object : NoMultipleClickListener() {
                    override fun onNoMultipleClick(v: View) {
                        if (!UserTokenManager.isLogin()) {
                            ToastManager.imageToastWarn("需要登录")
                            LoginActivity.StartCanBack(activity)
                        } else {
                            // The current isAttention decides the request: 1 adds the favourite
                            // and -1 removes it. NoMultipleClickListener guards against repeated
                            // taps.
                            addOrcancel(projectId, if (isAttention) -1 else 1)
                        }
                    }
                })

        findViewById<TextView>(R.id.consultBt).setOnClickListener { consultProject() }

        // The null check only passes if initView has already built the tab bar.
        if (storeDetailsHeadTabBarView != null) storeDetailsHeadTabBarView!!.setStoreDetailsHeadTabBarViewCallback(object : StoreDetailsHeadTabBarViewCallback {
            override fun onClickCallback(titleIndex: Int) {
                // Every map entry with the tapped tab number is scrolled to, one after another, so
                // with several entries the last one decides the final position. Setting scrollY to
                // 0 lets the following zero-dy layout callback keep the tapped tab highlighted.
                for (element in scrollerTagMap) {
                    if (titleIndex == element.titleIndex) scrollItemToTop(element.index)
                }
                scrollY = 0
                if (storeDetailsHeadTabBarView != null)
                    storeDetailsHeadTabBarView!!.initBarStyle(titleIndex)
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }

            // dy is added first. The early return skips all work while the first visible position
            // is unchanged. For the highlight, each entry at or above the current position
            // restyles the bar, so with the map [(1,0),(2,5),(3,8),(4,12)] and position 9 the bar
            // ends on tab 3. A scrollY of 0 skips this entirely.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                scrollY += dy
                // The array has two slots because the layout has two spans. Only the first span's
                // position is used.
                val first = staggeredGridLayoutManager.findFirstVisibleItemPositions(IntArray(2))[0]
                if (scrollerIndex == first) return else scrollerIndex = first
                for (element in scrollerTagMap) {
                    if (scrollerIndex >= element.index && Math.abs(scrollY) != 0) {
                        if (storeDetailsHeadTabBarView != null) {
                            storeDetailsHeadTabBarView!!.initBarStyle(element.titleIndex)
                        }
                    }
                }
                // Any position past the first row swaps in the opaque toolbar and status bar and
                // shows the go-to-top button. Returning to the first row restores the transparent
                // header.
                if (scrollerIndex >= 1) {
                    findViewById<RelativeLayout>(R.id.toolbarBgView1).alpha = 0f
                    findViewById<RelativeLayout>(R.id.toolbarBgView2).alpha = 1f
                    findViewById<RelativeLayout>(R.id.toolbarBgView2).visibility = View.VISIBLE
                    findViewById<MStatusBar>(R.id.topView).alpha = 1f
                    findViewById<ImageView>(R.id.goToTopBt).visibility = View.VISIBLE
                } else {
                    findViewById<RelativeLayout>(R.id.toolbarBgView1).alpha = 1f
                    findViewById<RelativeLayout>(R.id.toolbarBgView2).alpha = 0f
                    findViewById<RelativeLayout>(R.id.toolbarBgView2).visibility = View.GONE
                    findViewById<MStatusBar>(R.id.topView).alpha = 0f
                    findViewById<ImageView>(R.id.goToTopBt).visibility = View.GONE
                }
            }
        })

    }

    /**
     * Builds the share title, price text and first picture from whichever details model is set,
     * checking types 1, 2 and 3 in that order, so a later one overrides an earlier one. Picture
     * paths are comma separated and only the first is used. Nothing is shared while the title is
     * still empty.
     */
    private fun shareProject() {
        var title = ""
        var image = ""
        var desc = ""
        if (currentModel1 != null) {
            title = "【" + currentModel1?.kindName + "】" + currentModel1?.itemName
            desc = CommonUtils.getPriceStyle2(java.lang.String.valueOf(currentModel1?.minPrice)).toString()
            val picturePaths = java.lang.String.valueOf(currentModel1?.itemPicturePath)
            if (!TextUtils.isEmpty(picturePaths)) {
                val pictures = picturePaths.split(",".toRegex()).toTypedArray()
                image = pictures[0]
            }
        }
        if (currentModel2 != null) {
            title = "【" + currentModel2?.kindName + "】" + currentModel2?.itemName
            // A custom project shares a price range built from minPrice and maxPrice, joined with
            // "-".
            desc = CommonUtils.getPriceStyle2(currentModel2?.minPrice).toString() + "-" + CommonUtils.getPriceStyle2(currentModel2?.maxPrice)
            val picturePaths = java.lang.String.valueOf(currentModel2?.itemPicturePath)
            if (!TextUtils.isEmpty(picturePaths)) {
                val pictures = picturePaths.split(",".toRegex()).toTypedArray()
                image = pictures[0]
            }
        }
        if (currentModel3 != null) {
            title = "【套餐】" + currentModel3!!.combinationName
            desc = CommonUtils.getPriceStyle2(java.lang.String.valueOf(currentModel3!!.combinationPrice)).toString()
            val picturePaths = java.lang.String.valueOf(currentModel3?.combinationPicturePath)
            if (!TextUtils.isEmpty(picturePaths)) {
                val pictures = picturePaths.split(",".toRegex()).toTypedArray()
                image = pictures[0]
            }
        }
        if (!TextUtils.isEmpty(title))
            // The image URL is the file base URL from HttpMethodManger, a "/" and the first
            // picture path.
            ShareDialog.Show(activity, title, "我在集美发现了一个变美的项目，赶快来看看吧", "https://www.baidu.com", HttpMethodManger.getFileUrl() + "/" + image)
    }

    /**
     * Fills a chat card model from the details that match projectType. itemType mirrors the type,
     * and a combination is labelled "套餐". The chat screen is opened only when the hospital's IM
     * account text is not empty.
     */
    private fun consultProject() {
        val model = MessageOfProjectModel()
        model.type = 1
        var im = ""
        when (projectType) {
            1 -> {
                val image = java.lang.String.valueOf(currentModel1?.itemPicturePath)
                if (!TextUtils.isEmpty(image)) model.itemPicturePath = image.split(",".toRegex()).toTypedArray()[0]
                model.price = java.lang.String.valueOf(currentModel1?.minPrice)
                model.itemName = java.lang.String.valueOf(currentModel1?.itemName)
                model.itemType = 1
                model.kindName = java.lang.String.valueOf(currentModel1?.kindName)
                model.hospitalName = java.lang.String.valueOf(currentModel1?.sku?.hospitalInfo?.hName)
                model.itemId = currentModel1?.itemId ?: 0
                im = java.lang.String.valueOf(currentModel1?.sku?.hospitalInfo?.serverImAccid)
            }
            2 -> {
                val image = java.lang.String.valueOf(currentModel2?.itemPicturePath)
                if (!TextUtils.isEmpty(image)) model.itemPicturePath = image.split(",".toRegex()).toTypedArray()[0]
                model.price = java.lang.String.valueOf(currentModel2?.minPrice)
                model.itemName = java.lang.String.valueOf(currentModel2?.itemName)
                model.itemType = 2
                model.kindName = java.lang.String.valueOf(currentModel2?.kindName)
                model.hospitalName = java.lang.String.valueOf(currentModel2?.sku?.hospitalInfo?.hName)
                model.itemId = currentModel2?.itemId ?: 0
                im = java.lang.String.valueOf(currentModel2?.sku?.hospitalInfo?.serverImAccid)
            }
            3 -> {
                val image = java.lang.String.valueOf(currentModel3?.combinationPicturePath)
                if (!TextUtils.isEmpty(image)) model.itemPicturePath = image.split(",".toRegex()).toTypedArray()[0]
                model.price = java.lang.String.valueOf(currentModel3?.combinationPrice)
                model.itemName = java.lang.String.valueOf(currentModel3?.combinationName)
                model.itemType = 3
                model.kindName = "套餐"
                model.hospitalName = java.lang.String.valueOf(currentModel3?.hospitalInfo?.hName)
                model.itemId = currentModel3?.id ?: 0
                im = java.lang.String.valueOf(currentModel3?.hospitalInfo?.serverImAccid)
            }
        }
        if (!TextUtils.isEmpty(im)) ChatMainActivity.StartForProject(this, im, model.hospitalName, model)
    }

    /**
     * The offset keeps the target row below the header: headViewHeight plus 8dp. stopScroll
     * cancels any fling still running, so the jump is not carried past the section.
     */
    private fun scrollItemToTop(position: Int) {
        staggeredGridLayoutManager.scrollToPositionWithOffset(position, headViewHeight + QMUIDisplayHelper.dpToPx(8))
        findViewById<RecyclerView>(R.id.recyclerView).stopScroll()
        scrollY = 0
    }


    /**
     * Requests the page that pageIndex currently points at. Only a successful response moves
     * pageIndex forward.
     */
    override fun onLoadMore(refreshlayout: RefreshLayout) {
        projectDetailsGetItemList()
    }

    /**
     * Fetches one page of recommendations for the current projectId, projectType and kindIds. On
     * success the rows are appended after the existing rows, the range is reported as inserted,
     * CommonRefreshDataMake is given the page and its number, and pageIndex moves forward. For
     * example, with 10 rows already shown and a page of 20, the inserted range starts at 10 with a
     * count of 20, and pageIndex goes from 1 to 2.
     */
    private fun projectDetailsGetItemList() {
        val req = ProjectDetailsGetItemListReq.newBuilder().setPage(pageIndex).setIdType(projectType).setId(projectId).setSize(MyApplication.pageSize).addAllKindIds(kindIds).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        HttpMethodManger.instances.start(HttpMethodManger.instances.apiService.ProjectDetailsGetItemList(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), object : ResultCallbackListener<ProjectDetailsGetItemListResp>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: ProjectDetailsGetItemListResp) {
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    try {
                        val dataList = t.dataList
                        val oldSize = mList.size
                        mList.addAll(t.dataList)
                        mAdapter.notifyItemRangeInserted(oldSize, mList.size - oldSize)
                        CommonRefreshDataMake.refreshData(findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout), null, dataList, pageIndex)
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                }
            }

            override fun onError(e: Throwable) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        })
    }


    /**
     * titleIndex is the header tab number (1 to 4) assigned in createTitleData. index is the
     * adapter position to scroll to.
     */
    class TitleIndexData(val titleIndex: Int, val index: Int)

    //收藏
    private fun addOrcancel(objectId: Int, collectNum: Int) {
        /**
         * Custom projects (type 2) use favourite type 1, the same as plain projects. Any other
         * projectType is sent unchanged. iscollect uses the same mapping, so the two calls agree.
         */
        val type = if (projectType == 2) 1 else projectType
        val req = AddOrCancelCollectReq.newBuilder().setType(type).setObjectId(objectId).setCollectNum(collectNum).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        HttpMethodManger.instances.start(HttpMethodManger.instances.apiService.addorcancel(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), object : ResultCallbackListener<AddOrCancelCollectResp>() {
            override fun onSubscribe(d: Disposable) {
                // The loading dialog is shown as soon as the call is subscribed. The error and
                // complete paths dismiss it again.
                if (loadingDialog != null) loadingDialog.show()
            }

            override fun onNext(t: AddOrCancelCollectResp) {
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    // The state is flipped locally rather than read back from the server. Only
                    // adding shows a toast. collect_icon2 marks the collected state and
                    // collect_icon1 the uncollected one, matching iscollect.
                    isAttention = !isAttention
                    if (collectNum == 1) {
                        ToastManager.imageToastSuccess("已收藏")
                        findViewById<ImageView>(R.id.collectBt).setImageResource(R.mipmap.collect_icon2)
                    } else {
                        findViewById<ImageView>(R.id.collectBt).setImageResource(R.mipmap.collect_icon1)
                    }
                } else {
                    loadingDialog.dismiss()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                if (loadingDialog != null) loadingDialog.dismiss()
            }

            override fun onComplete() {
                loadingDialog.dismiss()
            }
        })
    }

    //查询收藏
    private fun iscollect(objectId: Int) {
        // Without a login no query is sent, so isAttention and the favourite icon keep their
        // current values.
        if (!UserTokenManager.isLogin()) return
        val type = if (projectType == 2) 1 else projectType
        val req = IsCollectReq.newBuilder().setType(type).setObjectId(objectId).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        HttpMethodManger.instances.start(HttpMethodManger.instances.apiService.iscollect(body)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), object : ResultCallbackListener<IsCollectResp>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: IsCollectResp) {
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    isAttention = t.isCollect
                    if (t.isCollect) {
                        findViewById<ImageView>(R.id.collectBt).setImageResource(R.mipmap.collect_icon2)
                    } else {
                        findViewById<ImageView>(R.id.collectBt).setImageResource(R.mipmap.collect_icon1)
                    }
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {

            }
        })
    }


    //跳转项目详情
    companion object {
        /**
         * A projectType of 0 shows an error toast and launches nothing. With a null context the
         * intent is built but never started, because of the safe call.
         */
        fun Start(context: Context?, projectId: Int, projectType: Int) {
            if (projectType == 0) {
                ToastManager.imageToastError("查看项目失败")
                return
            }
            val intent = Intent(context, StoreDetailsMainActivity2::class.java)
            intent.putExtra("projectId", projectId)
            intent.putExtra("projectType", projectType)
            context?.startActivity(intent)
        }
    }


}
