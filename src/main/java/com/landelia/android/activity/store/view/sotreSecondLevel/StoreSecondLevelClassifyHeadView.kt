/*
 * Builds and drives the header of a second-level category store screen: a grid of sub-category
 * chips, an ad carousel, a swappable content area, a horizontal row of recommended doctors and a
 * list of discussion questions. initView must run before setData, because setData and every
 * request callback write into the views and adapters that initView creates. setData (or tapping
 * the first chip) runs a chain: project statistics, then level-2 doctors, then level-2 questions;
 * tapping any other chip runs the short-wiki request, then level-3 doctors. Each request posts a
 * protobuf body, runs on the io scheduler and reports on the main thread. The chain end fires
 * storeSecondLevelClassifyHeadViewDrawViewCallback; currentModel and colorStr are shared state.
 */
package com.landelia.android.activity.store.view.sotreSecondLevel

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.ConsultDiagnoseMainActivity
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.mainFragment.view.homeView.HomeRecommendHeadCarouselView
import com.landelia.android.activity.questionsDetails.DiscussionActivity
import com.landelia.android.activity.questionsDetails.QuestionsDetailsActivity2
import com.landelia.android.activity.store.adapter.SecondClassItemAdapter
import com.landelia.android.activity.store.adapter.SecondLevelClassDiscussionItemAdapter
import com.landelia.android.activity.store.adapter.SecondLevelClassRecommendDoctorAdapter
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.AdvertisingUtils
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.UriSchemeManager
import com.landelia.android.view.CarouselViewManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.City.QueryAdTask
import wellalia.Doctor.RecommendDoctor
import wellalia.Itemkind.GetQuestionForKindIdLeve2Req
import wellalia.Itemkind.GetQuestionForKindIdLeve2Resp
import wellalia.Itemkind.GetRecommendDoctorByLKindIdLeve2Leve3Req
import wellalia.Itemkind.GetRecommendDoctorByLKindIdLeve2Leve3Resp
import wellalia.Itemkind.GetShortWikiItemInfoByKindIdReq
import wellalia.Itemkind.GetShortWikiItemInfoByKindIdResp
import wellalia.Itemkind.KindIdQuestion
import wellalia.Itemkind.NewItemKind
import wellalia.Itemkind.ProjectKindStatisticsReq
import wellalia.Itemkind.ProjectKindStatisticsResp

/**
 * Construction only inflates the layout; no child view is looked up until initView runs, so every
 * view field stays null until then.
 */
class StoreSecondLevelClassifyHeadView(val context: Context) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Inflated with a null root, so the root element's layout_* attributes are not applied here;
     * the caller decides where view is attached.
     */
    val view = layoutInflater.inflate(R.layout.layout_store_second_level_classify_head_view, null)

    var bgView: LinearLayout? = null
    var contentView: RelativeLayout? = null
    var discussionRecyclerView: RecyclerView? = null
    var secondLevelClassDiscussionItemAdapter: SecondLevelClassDiscussionItemAdapter? = null
    var discussionMoreView: RelativeLayout? = null
    var discussionMoreBt: TextView? = null
    var secondClassItemAdapter: SecondClassItemAdapter? = null
    var secondClassRecyclerView: RecyclerView? = null
    var moreSecondClassBt: LinearLayout? = null
    var customizeBt: LinearLayout? = null
    var regBt: LinearLayout? = null
    var queBt: LinearLayout? = null
    var homeRecommendHeadCarouselView: HomeRecommendHeadCarouselView? = null
    var carouselView: RelativeLayout? = null
    var doctorRecyclerViewTitle: TextView? = null
    var doctorRecyclerView: RecyclerView? = null
    var secondLevelClassRecommendDoctorAdapter: SecondLevelClassRecommendDoctorAdapter? = null
    /**
     * Created once, then reused; showAllView and showSinglesView swap these two views in and out
     * of contentView.
     */
    var storeSecondLevelClassifyContentView1: StoreSecondLevelClassifyContentView1? = null
    var storeSecondLevelClassifyContentView2: StoreSecondLevelClassifyContentView2? = null
    /**
     * Told which category was tapped; for the first chip it receives currentModel rather than the
     * synthetic entry built in setData.
     */
    var storeSecondLevelClassifyHeadViewCallback: StoreSecondLevelClassifyHeadViewCallback? = null
    /**
     * The parent category last passed to setData; its kindId feeds every level-2 request, and 0 is
     * sent while it is null.
     */
    private var currentModel: NewItemKind? = null
    private var drawCount = 1

    /**
     * Empty until setBgColor runs; forwarded to DiscussionActivity by the question buttons.
     */
    private var colorStr = ""

    /**
     * 广告位
     */
    private var carouselViewManager = CarouselViewManager()

    fun initView() {
        bgView = view.findViewById(R.id.bgView)
        contentView = view.findViewById(R.id.contentView)

        discussionMoreView = view.findViewById(R.id.discussionMoreView)
        discussionMoreBt = view.findViewById(R.id.discussionMoreBt)

        secondClassRecyclerView = view.findViewById(R.id.secondClassRecyclerView)
        // Three columns, matched by the span count of 3 given to GridSpacingItemDecoration with an
        // 8dp gap.
        val secondClassRecyclerViewLayoutManager = StaggeredGridLayoutManager(
            3,
            StaggeredGridLayoutManager.VERTICAL
        )
        secondClassRecyclerView?.layoutManager = secondClassRecyclerViewLayoutManager
        secondClassRecyclerView?.isFocusableInTouchMode = false
        val homeMenuItemSpaceItemDecoration = GridSpacingItemDecoration(
            QMUIDisplayHelper.dp2px(
                context,
                8
            ), 3
        )
        secondClassRecyclerView?.addItemDecoration(homeMenuItemSpaceItemDecoration)
        secondClassRecyclerView?.isFocusableInTouchMode = false
        secondClassItemAdapter =
            SecondClassItemAdapter(context)
        secondClassRecyclerView?.adapter = secondClassItemAdapter


        moreSecondClassBt = view.findViewById(R.id.moreSecondClassBt)

        customizeBt = view.findViewById(R.id.customizeBt)
        regBt = view.findViewById(R.id.regBt)
        queBt = view.findViewById(R.id.queBt)

        //轮播图
        carouselView = view.findViewById(R.id.carouselView)
        homeRecommendHeadCarouselView = HomeRecommendHeadCarouselView(context)
        homeRecommendHeadCarouselView?.initView()
        carouselView?.addView(homeRecommendHeadCarouselView?.view)

        doctorRecyclerViewTitle = view.findViewById(R.id.doctorRecyclerViewTitle)
        doctorRecyclerView = view.findViewById(R.id.doctorRecyclerView)
        val doctorRecyclerViewLayoutManager = LinearLayoutManager(context)
        doctorRecyclerViewLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        doctorRecyclerView?.layoutManager = doctorRecyclerViewLayoutManager
        secondLevelClassRecommendDoctorAdapter =
            SecondLevelClassRecommendDoctorAdapter(
                context
            )
        doctorRecyclerView?.adapter = secondLevelClassRecommendDoctorAdapter

        discussionRecyclerView = view.findViewById(R.id.discussionRecyclerView)
        val discussionRecyclerViewLayoutManager = LinearLayoutManager(context)
        discussionRecyclerView?.layoutManager = discussionRecyclerViewLayoutManager
        secondLevelClassDiscussionItemAdapter =
            SecondLevelClassDiscussionItemAdapter(
                context
            )
        discussionRecyclerView?.adapter = secondLevelClassDiscussionItemAdapter

        // These null checks keep the existing content views if initView runs again, while the
        // other fields are looked up again and their adapters replaced.
        if (storeSecondLevelClassifyContentView1 == null) {
            storeSecondLevelClassifyContentView1 =
                StoreSecondLevelClassifyContentView1(context)
            storeSecondLevelClassifyContentView1?.init()
        }

        if (storeSecondLevelClassifyContentView2 == null) {
            storeSecondLevelClassifyContentView2 =
                StoreSecondLevelClassifyContentView2(context)
            storeSecondLevelClassifyContentView2?.init()
        }

        // Must follow adapter creation, because initClick assigns callbacks on the discussion and
        // doctor adapters.
        initClick()
    }

    /**
     * 背景色
     */
    fun setBgColor(index: Int, colorStr: String) {
        // Kept so that later question and more-discussion taps pass the same colour on.
        this.colorStr = colorStr

        secondClassItemAdapter?.selectIndex = index

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // an empty one, so callers must pass a form like #RRGGBB or #AARRGGBB.
        bgView?.setBackgroundColor(Color.parseColor(colorStr))
    }

    fun setData(model: NewItemKind?) {
        // A null model leaves the current list, content and listeners as they were.
        if (model == null) {
            return
        }

        currentModel = model

        val olds = ArrayList<NewItemKind>()
        // Synthetic first entry carrying the parent's own kindId; position 0 is treated as the
        // whole category by the click callback below.
        olds.add(NewItemKind.newBuilder().setKindId(model.kindId).setKindName("全部").build())
        olds.addAll(model.childrenList)

        drawCount = 1

        /**
         * 二级
         */
        secondClassItemAdapter?.secondClassItemAdapterCallback = (object :
            SecondClassItemAdapter.SecondClassItemAdapterCallback {
            override fun onClickCallback(position: Int, model: NewItemKind) {
                // Position 0 restores content view 1 and the statistics chain. Any other position
                // loads that child's short wiki, which swaps in content view 2 and then loads
                // level-3 doctors.
                if (position == 0) {
                    showAllView()
                    getProjectKindStatistics(currentModel)

                    storeSecondLevelClassifyHeadViewCallback?.onItemClickCallback(currentModel)
                } else {
                    getShortWikiItemInfoByKindId(model)

                    storeSecondLevelClassifyHeadViewCallback?.onItemClickCallback(model)
                }
            }
        })

        // Example: a parent with 8 children gives 9 entries, so 6 are shown and the more button
        // reveals all 9 and hides itself. With 5 children, all 6 entries are shown and the old
        // listener is cleared so it cannot reveal a list from an earlier setData.
        if (olds.size > 6) {
            secondClassItemAdapter?.setData(olds.subList(0, 6))
            moreSecondClassBt?.visibility = View.VISIBLE
            moreSecondClassBt?.setOnClickListener {
                secondClassItemAdapter?.setData(olds)
                moreSecondClassBt?.visibility = View.GONE
            }
        } else {
            secondClassItemAdapter?.setData(olds)
            moreSecondClassBt?.visibility = View.GONE
            moreSecondClassBt?.setOnClickListener(null)
        }

        // The first load acts like tapping position 0, but does not notify
        // storeSecondLevelClassifyHeadViewCallback.
        showAllView()
        getProjectKindStatistics(currentModel)

        /**
         * 获取广告位
         */
        AdvertisingUtils.getData(
            1,
            object : AdvertisingUtils.AdvertisingUtilsCallback {
                // The click callback is set before the data, so taps on the new pages report the
                // ad through clickAd and open its link via UriSchemeManager.
                override fun onGetConfig(list: ArrayList<QueryAdTask>) {
                    /**
                     * 轮播图
                     */
                    carouselViewManager.setCarouselViewManager1Callback(object :
                        CarouselViewManager.CarouselViewManager1Callback {
                        override fun onItemClick(
                            position: Int,
                            model: APPConfigurationModel.Data
                        ) {
                            AdvertisingUtils.clickAd(model.adId)
                            UriSchemeManager.checkUrl(context, model.link)
                        }
                    })
                    // The !! throws if initView has not created the carousel view before the ad
                    // list arrives.
                    carouselViewManager.setCarouselTopData(
                        context,
                        homeRecommendHeadCarouselView!!.ultraViewPager,
                        list,
                        true
                    )
                }
            })
    }

    /**
     * Only one of the two content views is attached at a time; removeAllViews detaches the other
     * first.
     */
    private fun showAllView() {
        contentView?.removeAllViews()
        contentView?.addView(storeSecondLevelClassifyContentView1?.view)
    }

    private fun showSinglesView() {
        contentView?.removeAllViews()
        contentView?.addView(storeSecondLevelClassifyContentView2?.view)
    }

    /**
     * Called from initView; the adapter callbacks set here persist across later setData calls.
     */
    fun initClick() {
        /**
         * 定制
         */
        customizeBt?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                ConsultDiagnoseMainActivity.Start(context, 0)
            }
        })

        /**
         * 预约挂号
         */
        regBt?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                ConsultDiagnoseMainActivity.Start(context, 1)
            }
        })

        /**
         * 提问
         */
        queBt?.setOnClickListener(object : NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View?) {
                // currentModel?.kindId.toString() gives the text "null" when no model has been set
                // yet.
                DiscussionActivity.Start(
                    context,
                    currentModel?.kindId.toString(),
                    colorStr
                )
            }
        })

        /**
         * 更多讨论
         */
        discussionMoreBt?.setOnClickListener {
            // Opens the same screen as queBt, but through a plain listener without
            // NoMultipleClickListener.
            DiscussionActivity.Start(
                context,
                currentModel?.kindId.toString(),
                colorStr
            )
        }
        secondLevelClassDiscussionItemAdapter?.secondLevelClassDiscussionItemAdapterCallback = (object :
            SecondLevelClassDiscussionItemAdapter.SecondLevelClassDiscussionItemAdapterCallback {
            override fun onClickCallback(model: KindIdQuestion) {
                // The question id is converted to a string for the details screen.
                QuestionsDetailsActivity2.Start(context, model.id.toString())
            }
        })

        /**
         * 推荐医生
         */
        secondLevelClassRecommendDoctorAdapter?.secondLevelClassRecommendDoctorAdapterCallback = (
            object : SecondLevelClassRecommendDoctorAdapter.SecondLevelClassRecommendDoctorAdapterCallback {
                override fun onClickCallback(model: RecommendDoctor) {
                    // Opens the doctor page for the tapped recommendation's employeeId.
                    DoctorMainActivity.Start(
                        context,
                        model.employeeId
                    )
                }
            })
    }

    /**
     * 获取短百科类目信息
     */
    private fun getShortWikiItemInfoByKindId(model: NewItemKind) {
        // Every result path still loads level-3 doctors. On an error or a rejected response the
        // content area is left empty; on success content view 2 is shown with the tapped child and
        // its wiki data.
        val req = GetShortWikiItemInfoByKindIdReq.newBuilder().setKindId(model.kindId).build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer =
            object : ResultCallbackListener<GetShortWikiItemInfoByKindIdResp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    contentView?.removeAllViews()
                    getRecommendDoctorByLKindIdLeve3(model)
                }

                override fun onComplete() {

                }

                override fun onNext(t: GetShortWikiItemInfoByKindIdResp) {
                    val base = t.base
                    if (!HttpResultCallback.onNext(base.errCode, base.errMsg)) {
                        contentView?.removeAllViews()
                        getRecommendDoctorByLKindIdLeve3(model)
                        return
                    }

                    showSinglesView()
                    storeSecondLevelClassifyContentView2?.setData(model, t.data)

                    getRecommendDoctorByLKindIdLeve3(model)
                }

                override fun onSubscribe(d: Disposable) {

                }
            }

        // The network call and its disposal run on io threads; the observer runs on the main
        // thread, where it changes views.
        val observable = HttpMethodManger.getInstances().apiService.getShortWikiItemInfoByKindId(body)
            .subscribeOn(Schedulers.io())//subscribeOn作用于上游。
            .unsubscribeOn(Schedulers.io())//取消订阅在io线程执行
            .observeOn(AndroidSchedulers.mainThread())//observeOn作用于下游。//把获得结果回调到主线程中更新ui
        HttpMethodManger.getInstances().start(observable, observer)
    }

    /**
     * 获取子类目统计
     */
    private fun getProjectKindStatistics(model: NewItemKind?) {
        // Collects the child kindIds; a null model or no children sends an empty list.
        val ids = ArrayList<Int>()
        (model?.childrenList ?: ArrayList()).forEach {
            ids.add(it.kindId)
        }

        val req =
            ProjectKindStatisticsReq.newBuilder().addAllKindIds(ids).build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer =
            object : ResultCallbackListener<ProjectKindStatisticsResp>() {
                // A transport error empties the content area but still continues the chain with
                // level-2 doctors.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    getRecommendDoctorByLKindIdLeve2()
                    contentView?.removeAllViews()
                }

                override fun onComplete() {
                }

                override fun onNext(t: ProjectKindStatisticsResp) {
                    val base = t.base
                    // When HttpResultCallback.onNext returns false, the content area is emptied
                    // and the chain stops, so no doctor or question request follows and the draw
                    // callback does not fire.
                    if (!HttpResultCallback.onNext(base.errCode, base.errMsg)) {
                        contentView?.removeAllViews()
                        return
                    }

                    // Callers pass currentModel as model, so this matches the categories whose ids
                    // were sent.
                    storeSecondLevelClassifyContentView1?.setData(currentModel, t.dataList)

                    getRecommendDoctorByLKindIdLeve2()
                }

                override fun onSubscribe(d: Disposable) {

                }
            }

        val observable = HttpMethodManger.getInstances().apiService.getProjectKindStatistics(body)
            .subscribeOn(Schedulers.io())//subscribeOn作用于上游。
            .unsubscribeOn(Schedulers.io())//取消订阅在io线程执行
            .observeOn(AndroidSchedulers.mainThread())//observeOn作用于下游。//把获得结果回调到主线程中更新ui
        HttpMethodManger.getInstances().start(observable, observer)
    }

    /**
     * 按二级类目获取推荐医生
     */
    private fun getRecommendDoctorByLKindIdLeve2() {
        // The selected city's cityCode limits the recommendations; only the level-2 id is set
        // here.
        val selectCity = LocationUtils.getSelectCityMsg()
        val req =
            GetRecommendDoctorByLKindIdLeve2Leve3Req.newBuilder()
                .setKindIdLeve2(currentModel?.kindId ?: 0)
                .setCityId(
                    selectCity.cityCode
                ).build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer =
            object : ResultCallbackListener<GetRecommendDoctorByLKindIdLeve2Leve3Resp>() {
                // A transport error skips the doctor row update but still moves on to the
                // questions.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    getQuestionForKindIdLeve2()
                }

                override fun onComplete() {
                }

                override fun onNext(t: GetRecommendDoctorByLKindIdLeve2Leve3Resp) {
                    val base = t.base
                    // A rejected response stops here: the question list is not refreshed and the
                    // draw callback does not fire.
                    if (!HttpResultCallback.onNext(base.errCode, base.errMsg)) {
                        return
                    }

                    // Title and list are shown or hidden together, so an empty result leaves no
                    // bare heading.
                    if (t.dataList.size > 0) {
                        doctorRecyclerViewTitle?.visibility = View.VISIBLE
                        doctorRecyclerView?.visibility = View.VISIBLE
                    } else {
                        doctorRecyclerViewTitle?.visibility = View.GONE
                        doctorRecyclerView?.visibility = View.GONE
                    }
                    secondLevelClassRecommendDoctorAdapter?.setData(t.dataList)

                    getQuestionForKindIdLeve2()
                }

                override fun onSubscribe(d: Disposable) {

                }
            }

        val observable =
            HttpMethodManger.getInstances().apiService.getRecommendDoctorByLKindIdLeve2Leve3(body)
                .subscribeOn(Schedulers.io())//subscribeOn作用于上游。
                .unsubscribeOn(Schedulers.io())//取消订阅在io线程执行
                .observeOn(AndroidSchedulers.mainThread())//observeOn作用于下游。//把获得结果回调到主线程中更新ui
        HttpMethodManger.getInstances().start(observable, observer)
    }

    /**
     * 按三级类目获取推荐医生
     */
    private fun getRecommendDoctorByLKindIdLeve3(model: NewItemKind) {
        val selectCity = LocationUtils.getSelectCityMsg()
        // Same request type as the level-2 call, but it sets both the tapped child's id and the
        // parent's id.
        val req =
            GetRecommendDoctorByLKindIdLeve2Leve3Req.newBuilder().setKindIdLeve3(model.kindId)
                .setKindIdLeve2(currentModel?.kindId ?: 0).setCityId(selectCity.cityCode).build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer =
            object : ResultCallbackListener<GetRecommendDoctorByLKindIdLeve2Leve3Resp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    // This request ends the sub-category chain, so even a failure signals
                    // completion.
                    storeSecondLevelClassifyHeadViewDrawViewCallback?.onComplete()
                }

                override fun onComplete() {
                }

                override fun onNext(t: GetRecommendDoctorByLKindIdLeve2Leve3Resp) {
                    val base = t.base
                    if (!HttpResultCallback.onNext(base.errCode, base.errMsg)) {
                        return
                    }

                    if (t.dataList.size > 0) {
                        doctorRecyclerViewTitle?.visibility = View.VISIBLE
                        doctorRecyclerView?.visibility = View.VISIBLE
                    } else {
                        doctorRecyclerViewTitle?.visibility = View.GONE
                        doctorRecyclerView?.visibility = View.GONE
                    }
                    secondLevelClassRecommendDoctorAdapter?.setData(t.dataList)

                    storeSecondLevelClassifyHeadViewDrawViewCallback?.onComplete()
                }

                override fun onSubscribe(d: Disposable) {

                }
            }

        val observable =
            HttpMethodManger.getInstances().apiService.getRecommendDoctorByLKindIdLeve2Leve3(body)
                .subscribeOn(Schedulers.io())//subscribeOn作用于上游。
                .unsubscribeOn(Schedulers.io())//取消订阅在io线程执行
                .observeOn(AndroidSchedulers.mainThread())//observeOn作用于下游。//把获得结果回调到主线程中更新ui
        HttpMethodManger.getInstances().start(observable, observer)
    }

    /**
     * 获取二级问题信息
     */
    private fun getQuestionForKindIdLeve2() {
        // Ends the statistics chain; the parent's kindId is sent, or 0 while currentModel is null.
        val req = GetQuestionForKindIdLeve2Req.newBuilder().setKindId(currentModel?.kindId ?: 0)
            .build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer =
            object : ResultCallbackListener<GetQuestionForKindIdLeve2Resp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    storeSecondLevelClassifyHeadViewDrawViewCallback?.onComplete()
                }

                override fun onComplete() {
                }

                override fun onNext(t: GetQuestionForKindIdLeve2Resp) {
                    val base = t.base
                    if (!HttpResultCallback.onNext(base.errCode, base.errMsg)) {
                        return
                    }

                    secondLevelClassDiscussionItemAdapter?.setData(t.dataList)
                    // Example: 0 questions hides both the list and its more bar; 1 or more shows
                    // both.
                    if (t.dataList.size == 0) {
                        discussionMoreView?.visibility = View.GONE
                        discussionRecyclerView?.visibility = View.GONE
                    } else {
                        discussionMoreView?.visibility = View.VISIBLE
                        discussionRecyclerView?.visibility = View.VISIBLE
                    }

                    // Signals that the statistics chain has finished drawing.
                    storeSecondLevelClassifyHeadViewDrawViewCallback?.onComplete()
                }

                override fun onSubscribe(d: Disposable) {

                }
            }

        val observable =
            HttpMethodManger.getInstances().apiService.getQuestionForKindIdLeve2(body)
                .subscribeOn(Schedulers.io())//subscribeOn作用于上游。
                .unsubscribeOn(Schedulers.io())//取消订阅在io线程执行
                .observeOn(AndroidSchedulers.mainThread())//observeOn作用于下游。//把获得结果回调到主线程中更新ui
        HttpMethodManger.getInstances().start(observable, observer)
    }

    /**
     * 首次初始化
     */
    fun initData() {

    }

    /**
     * Implemented by the owner to follow which category the chips select.
     */
    interface StoreSecondLevelClassifyHeadViewCallback {
        fun onItemClickCallback(model: NewItemKind?)
    }

    /**
     * Fired at the end of either request chain, including transport errors. It does not fire when
     * a response is rejected by HttpResultCallback.onNext.
     */
    var storeSecondLevelClassifyHeadViewDrawViewCallback: StoreSecondLevelClassifyHeadViewDrawViewCallback? =
        null

    /**
     * Completion hook only; no result data is passed.
     */
    interface StoreSecondLevelClassifyHeadViewDrawViewCallback {
        fun onComplete()
    }
}
