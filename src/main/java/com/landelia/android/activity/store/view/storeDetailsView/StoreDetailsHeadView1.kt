package com.landelia.android.activity.store.view.storeDetailsView

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.address.LocationMapActivity
import com.landelia.android.activity.consultDiagnose.RegistrationInquiryActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.hospital.adapter.HospitalRedPackAdapter
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.store.dialog.DiscountsDialog
import com.landelia.android.activity.store.model.StoreWikiModel
import com.landelia.android.activity.storeEvaluate.StoreEvaluateMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.CommonUtils
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.CarouselViewManager
import com.landelia.android.view.LoadingForCommonDialog
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tmall.ultraviewpager.UltraViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Comment
import wellalia.Coupon
import wellalia.Project
import wellalia.Wiki

/**
 *@function:方案详情页 方案的View
 */
class StoreDetailsHeadView1(activity: Activity) {
    /**
     * The activity passed in serves as the context for every adapter, dialog and inflater here,
     * and as the launcher for every screen this view opens, including the dialer intent, which
     * needs an activity context when started without FLAG_ACTIVITY_NEW_TASK.
     */
    val context = activity
    val layoutInflater = LayoutInflater.from(activity)
    /**
     * Inflated with a null parent, so this root is not attached anywhere until the owner adds
     * `view` to its own layout; initView tags it "Head".
     */
    val view: View =
        layoutInflater.inflate(R.layout.layout_store_details_content1, null)
    var productTips = view.findViewById<TextView>(R.id.productTips)
    var productName = view.findViewById<TextView>(R.id.productName)
    var productPrice1 = view.findViewById<TextView>(R.id.productPrice1)
    var productPrice2 = view.findViewById<TextView>(R.id.productPrice2)
    var productPrice3 = view.findViewById<TextView>(R.id.productPrice3)
    var freebieView = view.findViewById<LinearLayout>(R.id.freebieView)
    var freebieRecyclerView = view.findViewById<RecyclerView>(R.id.freebieRecyclerView)
    /**
     * Every adapter field stays null until initView runs, and bindData only reaches them through
     * safe calls, so a load before init() leaves those lists silently empty.
     */
    var freebieItemAdapter: FreebieItemAdapter? = null
    var discountsView = view.findViewById<LinearLayout>(R.id.discountsView)
    var discountsBt = view.findViewById<TextView>(R.id.discountsBt)
    var redRecyclerView = view.findViewById<RecyclerView>(R.id.redRecyclerView)
    var redPackAdapter: HospitalRedPackAdapter? = null
    /**
     * Created lazily by showDiscountsDialog on the first logged-in open, then reused, so its
     * callback is registered only once.
     */
    var discountsDialog: DiscountsDialog? = null
    var moreEvaluateText = view.findViewById<TextView>(R.id.moreEvaluateText)
    var evaluateRecyclerView =
        view.findViewById<RecyclerView>(R.id.evaluateRecyclerView)
    var storeEvaluateItemAdapter: StoreEvaluateItemAdapter? = null
    //评论标签数组
    var hospitalLabelsView = view.findViewById<LabelsView>(R.id.hospitalLabelsView)
    //评论提示
    var commentHints = view.findViewById<TextView>(R.id.commentHints)

    var ultraViewPagerTop = view.findViewById<UltraViewPager>(R.id.ultraViewPagerTop)
    /**
     * Its item-click and page-selected callbacks are replaced on every bindData that has pictures,
     * so they always capture the latest path list.
     */
    var carouselViewManager = CarouselViewManager()
    var resCountText = view.findViewById<TextView>(R.id.resCountText)
    var videoBt = view.findViewById<LinearLayout>(R.id.videoBt)
    var videoText = view.findViewById<TextView>(R.id.videoText)

    var schemeBaseView = view.findViewById<LinearLayout>(R.id.schemeBaseView)
    var storeSelectView1: StoreSelectView1? = null
    var projectRecordRecyclerView =
        view.findViewById<RecyclerView>(R.id.projectRecordRecyclerView)
    var projectRecordItemAdapter: ProjectRecordItemAdapter? = null
    var view1 = view.findViewById<LinearLayout>(R.id.view1)
    var view2 = view.findViewById<LinearLayout>(R.id.view2)
    var view3 = view.findViewById<LinearLayout>(R.id.view3)
    var view4 = view.findViewById<LinearLayout>(R.id.view4)
    /**
     * Each height stays 0 until a runnable posted by measureViewHeight runs after layout, and it
     * is refreshed after every successful load and after the unfold tap.
     */
    var view1Height = 0
    var view2Height = 0
    var view3Height = 0

    var projectRecordUnfoldBt = view.findViewById<LinearLayout>(R.id.projectRecordUnfoldBt)

    var doctorView = view.findViewById<LinearLayout>(R.id.doctorView) //医生的view
    var schemeRecommendDoctorItemAdapter: SchemeRecommendDoctorItemAdapter? = null
    var doctorRecyclerView = view.findViewById<RecyclerView>(R.id.doctorRecyclerView)

    var hospitalPhoto = view.findViewById<QMUIRadiusImageView>(R.id.hospitalPhoto)
    var hospitalName = view.findViewById<TextView>(R.id.hospitalName)
    var hospitalGrade = view.findViewById<TextView>(R.id.hospitalGrade)
    var hospitalAddressText = view.findViewById<TextView>(R.id.hospitalAddressText)
    var callBt = view.findViewById<ImageView>(R.id.callBt)
    var messageBt = view.findViewById<ImageView>(R.id.messageBt)

    var buyKnowRecyclerView = view.findViewById<RecyclerView>(R.id.buyKnowRecyclerView)
    var buyKnowItemAdapter: BuyKnowItemAdapter? = null

    var htmlValue = view.findViewById<TextView>(R.id.htmlValue)

    /**
     * Shown when the details request subscribes, and dismissed on a rejected status, on error or
     * on completion.
     */
    var loadingDialog = LoadingForCommonDialog(activity)

    //回调
    var storeDetailsHeadViewCallback: StoreDetailsHeadView1Callback? = null

    /**
     * Null until the first accepted details response, so the hospital shortcut and the discounts
     * dialog read it through safe calls and fall back to 0 for the ids the dialog takes.
     */
    var currentData: Project.AppProjectDetails? = null

    /**
     * The order matters: initView must create storeSelectView1 and redPackAdapter before initClick
     * registers callbacks on them, or those safe calls would attach nothing.
     */
    fun init() {
        initView()
        initData()
        initClick()

        measureViewHeight()
    }

    private fun initView() {
        view.tag = "Head"
        // The drawable is mutated first so the 125 of 255 alpha (about half opaque) applies only
        // to this button's background and not to other views sharing the same drawable state.
        videoBt?.background?.mutate()?.alpha = 125 //0~255透明度值
        loadingDialog.init()

        freebieRecyclerView.layoutManager = LinearLayoutManager(context)
        freebieItemAdapter = FreebieItemAdapter(context)
        freebieRecyclerView.adapter = freebieItemAdapter

        // Coupons and doctors scroll horizontally, while freebies, comments, wiki rows and buying
        // notes use the default vertical layout.
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        redRecyclerView.layoutManager = linearLayoutManager
        redPackAdapter = HospitalRedPackAdapter(context)
        redRecyclerView.adapter = redPackAdapter

        storeEvaluateItemAdapter = StoreEvaluateItemAdapter(context)
        evaluateRecyclerView.layoutManager = LinearLayoutManager(context)
        evaluateRecyclerView.adapter = storeEvaluateItemAdapter

        storeSelectView1 = StoreSelectView1(context)
        storeSelectView1?.init()

        val linearLayoutManager_doctor = LinearLayoutManager(context)
        linearLayoutManager_doctor.orientation = LinearLayoutManager.HORIZONTAL
        doctorRecyclerView.layoutManager = linearLayoutManager_doctor
        schemeRecommendDoctorItemAdapter = SchemeRecommendDoctorItemAdapter(context)
        doctorRecyclerView.adapter = schemeRecommendDoctorItemAdapter

        // The selector's view can only be added after storeSelectView1 was built and initialized a
        // few lines above.
        schemeBaseView.addView(storeSelectView1?.getView())

        projectRecordItemAdapter = ProjectRecordItemAdapter(context)
        projectRecordRecyclerView.layoutManager = LinearLayoutManager(context)
        projectRecordRecyclerView.adapter = projectRecordItemAdapter

        buyKnowRecyclerView.layoutManager = LinearLayoutManager(context)
        buyKnowItemAdapter = BuyKnowItemAdapter(context)
        buyKnowRecyclerView.adapter = buyKnowItemAdapter
    }

    /**
     * Each post runs after the view's next layout pass, so the height read is the laid-out size
     * rather than the 0 a view reports before it is measured.
     */
    private fun  measureViewHeight() {
        view1.post {
            view1Height = view1.height
        }
        view2.post {
            view2Height = view2.height
        }
        view3.post {
            view3Height = view3.height
        }
    }

    /**
     * Shared by the details request, the comment statistics request and both routes into the
     * evaluation screen, so it must hold the item currently shown.
     */
    var projectId = 0
    /**
     * Entry point for loading an item: the id is stored first and then the request starts, and the
     * views update only later when the response arrives on the main thread. The selector's
     * onRefreshData also calls this to switch items.
     */
    fun setData(id: Int) {
        this.projectId = id
        appProjectDetails()
    }

    private fun initClick() {
        storeSelectView1?.setStoreSelectView1Callback(object :
            StoreSelectView1.StoreSelectView1Callback {
            override fun onRefreshData(itemId: Int) {
                setData(itemId)
            }

            override fun onGotoHospital() {
                // Reads hospitalId from the last loaded details, so it reflects whichever item was
                // bound most recently.
                RegistrationInquiryActivity.Start(context, currentData?.hospitalId.toString())
            }
        })

        // Tapping re-measures the section heights and hides the button, so the unfold can happen
        // only once per view.
        projectRecordUnfoldBt?.setOnClickListener {
            val list = ArrayList<Any>()
            for (i in 0..10) {
                list.add(Any())
            }

            measureViewHeight()
            projectRecordUnfoldBt?.visibility = View.GONE
        }

        // The discount button and a tap on any coupon both open the same dialog.
        discountsBt?.setOnClickListener { showDiscountsDialog() }
        redPackAdapter?.setHospitalRedPackAdapterCallback(object :
            HospitalRedPackAdapter.HospitalRedPackAdapterCallback {
            override fun onClickCallback(data: Coupon.CouponInfo) {
                showDiscountsDialog()
            }
        })

        moreEvaluateText?.setOnClickListener {
            // Opens the evaluation screen for the current projectId; the label clicks in
            // initLabelsView use the same route with an extra search flag.
            StoreEvaluateMainActivity.Start(context, projectId.toString(), 1)
        }
    }

    /**
     * A user who is not logged in gets a warning toast and the login screen, and the method
     * returns before any dialog is created.
     */
    private fun showDiscountsDialog() {
        if (!UserTokenManager.isLogin()) {
            //需要登录
            ToastManager.imageToastWarn("需要登录")
            LoginActivity.StartCanBack(context)
            return
        }
        if (discountsDialog == null) {
            discountsDialog = DiscountsDialog(context)
            discountsDialog?.init()
            // When the dialog reports an updated coupon list, that list replaces the coupons shown
            // in the horizontal strip.
            discountsDialog?.discountsDialogCallback = (object:
                DiscountsDialog.DiscountsDialogCallback {
                override fun onUpdateRedList(list: List<Coupon.CouponInfo>) {
                    redPackAdapter?.setData(list)
                }
            })
        }
        //赠送项目传递
        discountsDialog?.setDataList(currentData?.sku?.giveawayListList, currentData?.kindId?:0, currentData?.hospitalId?:0)

        // Giveaways, kindId and hospitalId are pushed into the dialog on every open before show,
        // so a reused dialog always reflects the current item.
        discountsDialog?.show()
    }

    /**
     * Fills every section from one response. Click listeners are set here so they capture this
     * model and its hospitalInfo, and each reload replaces them.
     */
    private fun bindData(model: Project.AppProjectDetails) {
        storeDetailsHeadViewCallback?.onShowBottomStyle(model)
        // For example, kindName "A" and itemName "B" give "【A】B".
        val projectName = "【" + model.kindName + "】" + model.itemName
        CommonUtils.showProductName(productName, projectName)
        productPrice1.text = CommonUtils.getPriceStyle2(model.minPrice)
        // The second price is hidden on every bind, whatever the data holds.
        productPrice2.setVisibility(View.GONE)
        if (!TextUtils.isEmpty(model.sku.referencePrice)) {
            productPrice3.setVisibility(View.VISIBLE)
            productPrice3.setText("市场参考价：¥" + model.sku.referencePrice)
        } else {
            // INVISIBLE rather than GONE keeps the reference price's space, so the price row does
            // not shift when it is missing.
            productPrice3.setVisibility(View.INVISIBLE)
        }

        // An empty giveaway list hides the whole freebie block; otherwise the adapter receives the
        // list.
        if (model.sku.giveawayListList.size > 0) {
            freebieView.setVisibility(View.VISIBLE)
            freebieItemAdapter?.setData(model.sku.giveawayListList)
        } else {
            freebieView.setVisibility(View.GONE)
        }

        //服务的set
        storeSelectView1?.setProjectType(model.kindName)
        storeSelectView1?.setSchemeData(model.sku.projectSchemeList, projectId)
        storeSelectView1?.setGroupData(model.sku.schemeList)
        storeSelectView1?.setDoctorList(model.sku.doctorTeamListList)
        storeSelectView1?.setServerList(model.sku.serveListList)
        //优惠券的set
        val couponList = model.sku.couponInfoList
        // An empty coupon list hides both the button and the strip together.
        if (couponList.size < 1) {
            discountsBt.visibility = View.GONE
            redRecyclerView.visibility = View.GONE
        } else {
            discountsBt.visibility = View.VISIBLE
            redRecyclerView.visibility = View.VISIBLE
            redPackAdapter?.setData(couponList)
        }
        //评论的set
        val commentInfo = model.sku.commentInfo
        // The "more" link shows the total comment count, even when no comments come back in the
        // list.
        moreEvaluateText.text = commentInfo.total.toString()
        // Label statistics are requested only when comments exist; otherwise the hint is shown in
        // place of the labels.
        if (commentInfo.infosList.size > 0) {
            commentHints.visibility = View.GONE
            hospitalLabelsView.visibility = View.VISIBLE
            getcommentstatisticsinfo()
        } else {
            commentHints.visibility = View.VISIBLE
            hospitalLabelsView.visibility = View.GONE
        }
        // convertData reshapes the raw comments for the adapter, and a null result is replaced
        // with an empty list so setData never receives null.
        var showAppItemCommentList = storeEvaluateItemAdapter?.convertData(commentInfo.infosList)
        if (showAppItemCommentList == null)  {
            showAppItemCommentList = ArrayList()
        }
        storeEvaluateItemAdapter?.setData(showAppItemCommentList)
        //项目档案的set
        val wiki = model.sku.wikiInfo
        // The wiki section always shows six fixed rows built by createWikiData.
        val wikiDataList = createWikiData(wiki)
        projectRecordItemAdapter?.setData(wikiDataList)
        //购买须知
        buyKnowItemAdapter?.setData(model.sku.buyNeedKnowList)
        //项目介绍
        CommonUtils.setHtml(htmlValue, model.outline, null)
        //机构介绍
        val hospitalInfo = model.sku.hospitalInfo
        // The logo URL is the file server base joined to the relative path, e.g. base "B" and
        // logoImg "x.png" give "B/x.png".
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + hospitalInfo.logoImg, hospitalPhoto)
        hospitalName.text = hospitalInfo.hName
        hospitalGrade.text = hospitalInfo.grade
        hospitalAddressText.text = hospitalInfo.addr
        // A tap on the photo forwards to the name's click handler, so both open the same hospital
        // page.
        hospitalPhoto.setOnClickListener {
            hospitalName.performClick()
        }
        hospitalName.setOnClickListener {
            HospitalMainActivity.Start(context, model.hospitalId)
        }
        //机构位置
        hospitalAddressText.setOnClickListener {
            // Opens the map screen with the hospital's name, address and coordinate.
            LocationMapActivity.Start(context, hospitalInfo.hName, hospitalInfo.addr, hospitalInfo.coordinate)
        }
        //打电话
        callBt.setOnClickListener {
            // Nothing happens when contactWay is empty. ACTION_DIAL only opens the dialer with the
            // number filled in and does not place the call.
            if (!TextUtils.isEmpty(hospitalInfo.contactWay)) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + hospitalInfo.contactWay)
                context.startActivity(intent)
            }
        }
        messageBt.setOnClickListener {
            // Messaging is enabled only when the hospital has an IM account, and the host handles
            // the rest through the callback.
            if (!TextUtils.isEmpty(hospitalInfo.serverImAccid)) {
                storeDetailsHeadViewCallback?.onMessageBt()
            }
        }

        //轮播图
        if (!TextUtils.isEmpty(model.itemPicturePath)) {
            // The paths are comma-separated, e.g. "a.jpg,b.jpg" gives two pages. When
            // itemPicturePath is empty, this whole block is skipped and the carousel is left as it
            // was.
            val paths = model.itemPicturePath.split(",")
            carouselViewManager.setCarouselViewManager1Callback(object :
                CarouselViewManager.CarouselViewManager1Callback {
                override fun onItemClick(position: Int, data: APPConfigurationModel.Data) {
                    // Tapping a page opens the full-image preview with every path, starting at the
                    // tapped position.
                    PreviewMainActivity.StartForAllImage(context, position, paths)
                }
            })
            carouselViewManager.setCarouselViewManager2Callback(object :
                CarouselViewManager.CarouselViewManager2Callback {
                override fun onPageSelected(position: Int) {
                    // The counter reads "position / total", e.g. position 1 with two paths gives
                    // "1 / 2".
                    resCountText.setText(position.toString() + " / " + paths.size.toString())
                }
            })
            carouselViewManager.setCarouselTopDataOfString(context, ultraViewPagerTop, paths)
        }

        //视频
        if (TextUtils.isEmpty(model.itemVideoPath)) {
            videoBt.visibility = View.GONE
        } else {
            videoBt.visibility = View.VISIBLE
            // The duration is formatted by CommonUtils.getTimeOfMS and followed by a prime mark.
            videoText.text = CommonUtils.getTimeOfMS(model.itemVideoTimeLength).toString() + "'"
            videoText.setOnClickListener {
                LogUtils.e("视频", model.itemVideoPath)
                // Only the first comma-separated entry is played, joined to the file server base
                // the same way as the logo.
                val videoUrl = HttpMethodManger.fileUrl.toString() + "/" + model.itemVideoPath.split(",")[0]
                PreviewMainActivity.StartForOneVideo(context, videoUrl)
            }
        }
    }

    /**
     * The request is a protobuf message serialized to raw bytes and sent as an octet-stream body.
     * The network call runs on the io scheduler and the callbacks on the main thread, so bindData
     * touches views on the main thread as Android requires.
     */
    private fun appProjectDetails(){
        val req = Project.AppProjectDetailsReq.newBuilder()
            .setItemId(projectId)
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observer = object : ResultCallbackListener<Project.AppProjectDetailsResp>() {
            override fun onSubscribe(d: Disposable) {
                loadingDialog.show()
            }

            override fun onNext(respData: Project.AppProjectDetailsResp) {
                // HttpResultCallback.onNext judges success from the error code and message. On
                // failure the loader closes and currentData keeps the previous item.
                val judgeStatus = HttpResultCallback.onNext(respData.base.errCode, respData.base.errMsg)
                if (!judgeStatus) {
                    loadingDialog.dismiss()
                    return
                }

                // currentData is set before binding, so dialogs and the hospital shortcut opened
                // afterwards use the new item.
                currentData = respData.data
                bindData(respData.data)

                //刷新高度
                measureViewHeight()

                // Heights are re-measured above because the new content changes section sizes, and
                // then the host is told to scroll back to the top.
                storeDetailsHeadViewCallback?.onBackToTop()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog.dismiss()
            }

            override fun onComplete() {
                loadingDialog.dismiss()
            }
        }
        val observable = HttpMethodManger.getInstances().apiService.appProjectDetails(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }
    /**
     * @function: 创建项目档案类型
     */
    private fun createWikiData(wiki: Wiki.WikiItemInfo): List<StoreWikiModel> {
        // Builds rows in a fixed order of continuation time, operation time, recovery period,
        // treatment period, qualification and instruments.
        val model1 = StoreWikiModel()
        model1.title = "效果持续时长"
        model1.value = wiki.continuativeTime
        val model2 = StoreWikiModel()
        model2.title = "操作时长"
        model2.value = wiki.opTime
        val model3 = StoreWikiModel()
        model3.title = "恢复周期"
        model3.value = wiki.recoveryPeriod
        val model4 = StoreWikiModel()
        model4.title = "治疗周期"
        model4.value = wiki.treatPeriod
        val model5 = StoreWikiModel()
        model5.title = "操作人资质"
        model5.value = wiki.qualification
        val model6 = StoreWikiModel()
        model6.title = "相关仪器"
        var value = ""
        // Each instrument name is followed by a comma, e.g. ["X","Y"] gives "X,Y,", and an empty
        // list gives "".
        for (item in wiki.instrumentNameList) {
            value += (item + ",")
        }
        model6.value = value
        val list = ArrayList<StoreWikiModel>()
        list.add(model1)
        list.add(model2)
        list.add(model3)
        list.add(model4)
        list.add(model5)
        list.add(model6)
        return list
    }
    /**
     * @function: 获取评论的标签--就想类似于动态表单那样生成
     */
    private fun getcommentstatisticsinfo(){
        // Fetches the label counts for the same projectId; this request shows no loading dialog,
        // so it runs behind the main load.
        val req = Comment.GetItemCommentStatisticsInfoReq.newBuilder()
            .setItemId(projectId)
            .setItemProperty(1)
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = object : ResultCallbackListener<Comment.GetItemCommentStatisticsInfoResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(respData: Comment.GetItemCommentStatisticsInfoResp) {
                val judgeStatus = HttpResultCallback.onNext(respData.base.errCode, respData.base.errMsg)
                if (!judgeStatus) {
                    return
                }

                // Any exception raised while building the labels is caught and printed, so bad
                // label data leaves the labels unchanged instead of crashing the screen.
                try {
                    initLabelsView(hospitalLabelsView, respData.dataList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
            }
        }
        val observable = HttpMethodManger.getInstances().apiService.getcommentstatisticsinfo(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    private fun initLabelsView(labelsView: LabelsView, list: List<Comment.ItemCommentStatisticsInfo>) {
        // Each label reads "name(count)", e.g. name "Good" with countNum 12 gives "Good(12)", and
        // the first label starts selected.
        labelsView.setLabels(list) { label, position, data -> "${data?.name}(${data?.countNum})" }
        labelsView.setSelects(0)
        labelsView.setOnLabelClickListener { label, data, position ->
            val selectData = data as Comment.ItemCommentStatisticsInfo
            StoreEvaluateMainActivity.Start(context, projectId.toString(), 1, selectData.searchFlag)
        }
    }

    private fun initData() {
    }

    /**
     * @function: 回调
     */
    interface StoreDetailsHeadView1Callback {
        /**
         * Called at the start of every bindData with the freshly loaded model, before any section
         * is filled.
         */
        fun onShowBottomStyle(model: Project.AppProjectDetails)
        /**
         * Raised only when the hospital has a non-empty IM account.
         */
        fun onMessageBt()
        /**
         * Raised after each accepted details response, once binding and re-measuring are done.
         */
        fun onBackToTop()
    }

}
