/*
 * Builds the header of a combination-product detail screen. It inflates one layout and wires its
 * child views to adapters in init, then loads product details over the network when setData
 * receives an id. The protobuf request is posted as an octet-stream body. A successful response is
 * kept in currentData, and bindData fills prices, gifts, coupons, comments, purchase notes,
 * hospital info, the image carousel and video. When the product has comments, a second request
 * fetches comment statistics and turns them into clickable labels. The host hears about
 * scroll-to-top, bottom-bar styling and message taps through storeDetailsHeadViewCallback. init
 * must run before setData.
 */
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
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.activity.store.dialog.DiscountsDialog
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
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.tmall.ultraviewpager.UltraViewPager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Comment
import wellalia.Comment.GetItemCommentStatisticsInfoReq
import wellalia.Comment.GetItemCommentStatisticsInfoResp
import wellalia.Coupon.CouponInfo
import wellalia.Project.AppCombinationBaseDetails
import wellalia.Project.AppCombinationBaseDetailsReq
import wellalia.Project.AppCombinationBaseDetailsResp

/**
 * 产品详情-组合产品服务类型
 * */
class StoreDetailsHeadView3(val context: Activity) {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Inflated without a parent, so the host has to attach this view itself, and the root's layout
     * params from the XML are not applied.
     */
    val view: View = layoutInflater.inflate(R.layout.layout_store_details_content2, null)

    var productTips = view.findViewById<TextView>(R.id.productTips)
    var productName = view.findViewById<TextView>(R.id.productName)
    var productPrice1 = view.findViewById<TextView>(R.id.productPrice1)
    var productPrice2 = view.findViewById<TextView>(R.id.productPrice2)
    var productPrice3 = view.findViewById<TextView>(R.id.productPrice3)

    var freebieView = view.findViewById<LinearLayout>(R.id.freebieView)
    var freebieRecyclerView = view.findViewById<RecyclerView>(R.id.freebieRecyclerView)
    /**
     * This and the other adapter fields stay null until initView creates them, which is why every
     * use goes through a safe call.
     */
    var freebieItemAdapter: FreebieItemAdapter? = null//赠品

    var discountsView = view.findViewById<LinearLayout>(R.id.discountsView)
    var discountsBt = view.findViewById<TextView>(R.id.discountsBt)//领取优惠按钮
    var redRecyclerView = view.findViewById<RecyclerView>(R.id.redRecyclerView)
    var redPackAdapter: HospitalRedPackAdapter? = null
    var discountsDialog: DiscountsDialog? = null

    var moreEvaluateText = view.findViewById<TextView>(R.id.moreEvaluateText)
    var evaluateRecyclerView = view.findViewById<RecyclerView>(R.id.evaluateRecyclerView)
    var storeEvaluateItemAdapter: StoreEvaluateItemAdapter? = null
    var hospitalLabelsView = view.findViewById<LabelsView>(R.id.hospitalLabelsView)//评论统计标签
    var commentHints = view.findViewById<TextView>(R.id.commentHints)//'占位提示'
    var ultraViewPagerTop = view.findViewById<UltraViewPager>(R.id.ultraViewPagerTop)
    var resCountText = view.findViewById<TextView>(R.id.resCountText)
    var videoBt = view.findViewById<LinearLayout>(R.id.videoBt)
    var videoText = view.findViewById<TextView>(R.id.videoText)
    var carouselViewManager = CarouselViewManager()

    var schemeBaseView = view.findViewById<LinearLayout>(R.id.schemeBaseView)
    var storeSelectView2: StoreSelectView2? = null

    var view1 = view.findViewById<LinearLayout>(R.id.view1)
    /**
     * All three heights stay 0 until the runnables posted in measureViewHeight run after layout,
     * and they are measured again after each successful load; a section that is GONE measures 0.
     */
    var view1Height: Int = 0
    var view2 = view.findViewById<LinearLayout>(R.id.view2)
    var view2Height: Int = 0
    var view3 = view.findViewById<LinearLayout>(R.id.view3)
    var view3Height: Int = 0

    var hospitalPhoto = view.findViewById<QMUIRadiusImageView>(R.id.hospitalPhoto)
    var hospitalName = view.findViewById<TextView>(R.id.hospitalName)
    var hospitalGrade = view.findViewById<TextView>(R.id.hospitalGrade)
    var hospitalAddressText = view.findViewById<TextView>(R.id.hospitalAddressText)
    var callBt = view.findViewById<ImageView>(R.id.callBt)
    var messageBt = view.findViewById<ImageView>(R.id.messageBt)

    var buyKnowRecyclerView = view.findViewById<RecyclerView>(R.id.buyKnowRecyclerView)
    var buyKnowItemAdapter: BuyKnowItemAdapter? = null
    var htmlValue = view.findViewById<TextView>(R.id.htmlValue)
    var loadingDialog: LoadingForCommonDialog = LoadingForCommonDialog(context)
    /**
     * The combination id sent in both requests and passed as a string to the comment screen; it
     * stays 0 until setData is called.
     */
    var projectId = 0
    /**
     * Null until the first successful response, so showDiscountsDialog must cope with a missing
     * value.
     */
    var currentData: AppCombinationBaseDetails? = null
    /**
     * One kind id per project in the combination, in response order, with duplicates kept;
     * bindData rebuilds it and the discounts dialog receives it.
     */
    var itemkinds = ArrayList<Int>()

    /**
     * The order matters: initView creates redPackAdapter, which initClick then registers a
     * callback on, so running initClick first would skip the coupon callback silently through the
     * safe call.
     */
    fun init() {
        initView()
        initData()
        initClick()
        measureViewHeight()
    }

    private fun initView() {
        this.view.tag = "Head"

        var background = videoBt?.background
        // mutate gives this view its own drawable state, so setting alpha to 125 of 255 (about
        // half opacity) does not change other views that share the same background drawable.
        background = background?.mutate()
        background?.alpha = 125

        // The dialog is prepared here because appProjectDetails shows it as soon as its request
        // subscribes.
        loadingDialog.init()

        freebieRecyclerView.layoutManager = LinearLayoutManager(context)
        freebieItemAdapter = FreebieItemAdapter(context)
        freebieRecyclerView.adapter = freebieItemAdapter

        val layoutManager1 = LinearLayoutManager(context)
        // Coupons scroll sideways in a single row.
        layoutManager1.orientation = LinearLayoutManager.HORIZONTAL
        redRecyclerView.layoutManager = layoutManager1
        redPackAdapter = HospitalRedPackAdapter(context)
        redRecyclerView.adapter = redPackAdapter

        storeEvaluateItemAdapter = StoreEvaluateItemAdapter(context)
        evaluateRecyclerView.layoutManager = LinearLayoutManager(context)
        evaluateRecyclerView.adapter = storeEvaluateItemAdapter

        // The nested selection view is created and attached here, but its callback and data arrive
        // only in bindData.
        storeSelectView2 = StoreSelectView2(context)
        storeSelectView2?.init()
        schemeBaseView.addView(storeSelectView2?.view)

        buyKnowRecyclerView.layoutManager = LinearLayoutManager(context)
        buyKnowItemAdapter = BuyKnowItemAdapter(context)
        buyKnowRecyclerView.adapter = buyKnowItemAdapter
    }

    private fun measureViewHeight() {
        // Reading height directly here would give 0 before the first layout pass; post defers the
        // read until the view has been measured.
        view1.post {
            this.view1Height = view1.height
        }

        view2.post {
            this.view2Height = view2.height
        }

        view3.post {
            this.view3Height = view3.height
        }
    }

    /**
     * Each call starts a new request, and results are bound in whatever order the responses
     * arrive.
     */
    fun setData(id: Int) {
        this.projectId = id
        appProjectDetails()
    }

    private fun initClick() {
        discountsBt?.setOnClickListener {
            showDiscountsDialog()
        }

        // A tap on any single coupon opens the same dialog as the button, and the tapped
        // CouponInfo is not used.
        redPackAdapter?.setHospitalRedPackAdapterCallback(object :
            HospitalRedPackAdapter.HospitalRedPackAdapterCallback {
            override fun onClickCallback(data: CouponInfo) {
                showDiscountsDialog()
            }
        })

        //评论
        moreEvaluateText?.setOnClickListener {
            // The 3 passed here matches the item property sent in getcommentstatisticsinfo.
            StoreEvaluateMainActivity.Start(
                context,
                projectId.toString(),
                3
            )
        }
    }

    private fun setTempData3() {
        //测试评论数据
        var list = ArrayList<StoreEvaluateItemModel>()
        list.add(StoreEvaluateItemModel(1))
        list.add(StoreEvaluateItemModel(2))
        storeEvaluateItemAdapter?.setData(list)
    }

    private fun showDiscountsDialog() {
        //没有登录跳转到登录页面
        if (!UserTokenManager.isLogin()) {
            ToastManager.imageToastWarn("需要登录")
            LoginActivity.StartCanBack(context)
            return
        }

        // The dialog is built once, on the first tap. The gifts, kinds and hospital id are handed
        // over on every tap. If currentData is still null, a null list and hospital id 0 are
        // passed.
        if (discountsDialog == null) {
            discountsDialog = DiscountsDialog(context)
            discountsDialog?.init()
        }
        var data = currentData?.giveawayListList
        discountsDialog?.setDataList(
            data,
            itemkinds,
            currentData?.hospitalId ?: 0
        )
        discountsDialog?.show()
    }

    /**
     * Every call replaces the click listeners and callbacks, so each handler captures the model
     * from the latest load. The host is notified first, before any view is filled.
     */
    private fun bindData(model: AppCombinationBaseDetails) {
        storeDetailsHeadViewCallback?.onShowBottomStyle(model)
        val name = model.combinationName.toString()
        productName.text =
            CommonUtils.getSpannableString(name, QMUIDisplayHelper.dpToPx(44))
        //产品价格
        productPrice1.text = CommonUtils.getPriceStyle2(model.combinationPrice)
        //原价
        productPrice2.text = "原价" + CommonUtils.getPriceStyle2(model.oldCombinationPrice)

        //显示前,填充赠品
        if (model.giveawayListList.size > 0) {
            freebieView.visibility = View.VISIBLE
            freebieItemAdapter?.setData(model.giveawayListList)
        } else {
            freebieView.visibility = View.GONE
        }

        // The list is cleared before refilling so that repeated loads do not pile up kind ids from
        // earlier responses.
        itemkinds.clear()
        for (item in model.projectListList) {
            itemkinds.add(item.kindId)
        }

        // The callback is set again on every bind so that the hospital id it opens comes from the
        // current model.
        storeSelectView2?.storeSelectView2Callback = (object :
            StoreSelectView2.StoreSelectView2Callback {
            override fun onGotoHospital() {
                RegistrationInquiryActivity.Start(
                    context,
                    model.hospitalId.toString()
                )
            }
        })

        storeSelectView2?.setData(model.projectListList)

        //判断是否有优惠活动
        if (model.couponInfoList.size < 1) {
            discountsBt.visibility = View.GONE
            redRecyclerView.visibility = View.GONE
        } else {
            discountsBt.visibility = View.VISIBLE
            redRecyclerView.visibility = View.VISIBLE
            redPackAdapter?.setData(model.couponInfoList)
        }

        //评论
        var commentData = model.commentInfo
        // The comment section is shown once data binds, even when there are no comments;
        // moreEvaluateText then shows the total.
        view2.visibility = View.VISIBLE
        moreEvaluateText.text = commentData.total.toString()

        // Statistics are requested only when at least one comment came back; otherwise the
        // placeholder hint replaces the labels.
        if (commentData.infosList.size > 0) {
            commentHints.visibility = View.GONE
            hospitalLabelsView.visibility = View.VISIBLE
            getcommentstatisticsinfo()
        } else {
            commentHints.visibility = View.VISIBLE
            hospitalLabelsView.visibility = View.GONE
        }

        // If the adapter is missing, the fallback is an empty list, so no null reaches setData.
        var list = storeEvaluateItemAdapter?.convertData(commentData.infosList) ?: ArrayList()
        storeEvaluateItemAdapter?.setData(list)

        //购买须知
        buyKnowItemAdapter?.setData(model.buyNeedKnowList)
        CommonUtils.setHtml(htmlValue, model.combinationNote, null)

        //医院信息
        var hospitalData = model.hospitalInfo
        // The logo URL joins the file host and the relative path with a slash, for example fileUrl
        // + "/" + "logo.png".
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + hospitalData.logoImg, hospitalPhoto)
        hospitalName.text = hospitalData.hName
        hospitalGrade.text = hospitalData.grade
        hospitalAddressText.text = hospitalData.addr

        // The photo forwards its tap to the name, so both open the hospital page through a single
        // listener.
        hospitalPhoto.setOnClickListener { hospitalName.performClick() }

        hospitalName.setOnClickListener {
            HospitalMainActivity.Start(context, model.hospitalId)
        }

        hospitalAddressText.setOnClickListener {
            LocationMapActivity.Start(
                context,
                hospitalData.hName,
                hospitalData.addr,
                hospitalData.coordinate
            )
        }

        callBt.setOnClickListener {
            // An empty contact number makes the button do nothing. ACTION_DIAL only opens the
            // dialer with the number filled in, so no call permission is needed.
            if (TextUtils.isEmpty(hospitalData.contactWay)) return@setOnClickListener
            val dialIntent = Intent(Intent.ACTION_DIAL)
            val data = Uri.parse("tel:" + hospitalData.contactWay)
            dialIntent.data = data
            context.startActivity(dialIntent)
        }

        messageBt.setOnClickListener {
            // The message tap reaches the host only when the hospital has an IM account.
            if (TextUtils.isEmpty(hospitalData.serverImAccid)) {
                return@setOnClickListener
            }

            storeDetailsHeadViewCallback?.onMessageBt()
        }

        //显示商品头部轮播图
        if (!TextUtils.isEmpty(model.combinationPicturePath)) {
            val url = model.combinationPicturePath
            //纯文件路径
            val src = url.split(",")
            carouselViewManager.setCarouselViewManager1Callback(object :
                CarouselViewManager.CarouselViewManager1Callback {
                override fun onItemClick(
                    index: Int,
                    model: APPConfigurationModel.Data
                ) {
                    PreviewMainActivity.StartForAllImage(
                        context,
                        index,
                        src
                    )
                }
            })

            carouselViewManager.setCarouselViewManager2Callback(object :
                CarouselViewManager.CarouselViewManager2Callback {
                override fun onPageSelected(index: Int) {
                    // The index is shown as reported with no offset added; with two images and
                    // index 1 the text reads "1 / 2".
                    resCountText.text = "$index" + " / " + "${src.size}"
                }
            })

            carouselViewManager.setCarouselTopDataOfString(
                context,
                ultraViewPagerTop,
                src
            )
        }

        if (TextUtils.isEmpty(model.combinationVideoPath)) {

            videoBt.visibility = View.GONE
        } else {
            //视频路径
            videoBt.visibility = View.VISIBLE
            // The formatted duration gets an apostrophe appended, for example the result of
            // getTimeOfMS followed by '.
            videoText.text = CommonUtils.getTimeOfMS(model.combinationVideoTimeLength) + "'"
            videoText.setOnClickListener {
                LogUtils.e("视频", model.combinationVideoPath)
                // Only the first entry of a comma-separated video path is played.
                val url =
                    HttpMethodManger.fileUrl.toString() + "/" + model.combinationVideoPath.split(
                        ","
                    )[0]
                PreviewMainActivity.StartForOneVideo(context, url)
            }
        }
    }

    /**
     * 获取套餐详情
     */
    private fun appProjectDetails() {
        val req = AppCombinationBaseDetailsReq
            .newBuilder()
            .setCombinationId(projectId)
            .build()

        // The protobuf request is serialized to raw bytes and sent as an octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val callback =
            object : ResultCallbackListener<AppCombinationBaseDetailsResp>() {
                override fun onNext(t: AppCombinationBaseDetailsResp) {
                    val code = t.base.errCode
                    val msg = t.base.errMsg

                    // A failed business result stops here with the loading dialog dismissed and
                    // the old data left in place.
                    if (!HttpResultCallback.onNext(code, msg)) {
                        loadingDialog.dismiss()
                        return
                    }

                    // currentData is stored before binding so the discounts dialog sees the new
                    // giveaways. Heights are measured again because binding changes which sections
                    // are visible, and the host is told to return to the top last.
                    currentData = t.data
                    bindData(t.data)
                    measureViewHeight()
                    storeDetailsHeadViewCallback?.onBackToTop()
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog.dismiss()
                }

                override fun onComplete() {
                    loadingDialog.dismiss()
                }

                override fun onSubscribe(d: Disposable) {
                    // The loading dialog appears when the request subscribes and is dismissed on
                    // error, on completion, or on a rejected result.
                    loadingDialog.show()
                }
            }
        // The network call runs on an IO thread, and results come back on the main thread because
        // every callback touches views.
        HttpMethodManger.instances
            .apiService
            .AppCombinationBaseDetails(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .let { HttpMethodManger.instances.start(it, callback) }
    }

    /*
             查询项目评论统计信息
         */
    private fun getcommentstatisticsinfo() {
        val req = GetItemCommentStatisticsInfoReq.newBuilder()
            .setItemId(projectId).setItemProperty(3).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer: ResultCallbackListener<GetItemCommentStatisticsInfoResp> =
            object : ResultCallbackListener<GetItemCommentStatisticsInfoResp>() {
                // This request shows no loading dialog, so the labels simply appear once the
                // response binds.
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(response: GetItemCommentStatisticsInfoResp) {
                    val code = response.base.errCode
                    val msg = response.base.errMsg
                    if (!HttpResultCallback.onNext(code, msg)) {
                        return
                    }
                    // An exception while building labels is printed and swallowed, so the rest of
                    // the header is unaffected.
                    try {
                        initLabelsView(hospitalLabelsView, response.dataList)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {}
            }
        val observable = HttpMethodManger.instances.apiService.getcommentstatisticsinfo(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, observer)
    }

    private fun initLabelsView(
        labelsView: LabelsView,
        list: List<Comment.ItemCommentStatisticsInfo>
    ) {
        // Each label reads name(count); for example name "Good" and countNum 12 give "Good(12)",
        // and a null item gives "null(null)".
        labelsView.setLabels(
            list,
            LabelsView.LabelTextProvider<Comment.ItemCommentStatisticsInfo?> { label, position, data ->
                data?.name.toString() + '(' + data?.countNum + ')'
            })
        // The first label is marked selected by default.
        labelsView.setSelects(0)
        labelsView.setOnLabelClickListener(
            LabelsView.OnLabelClickListener { label, data, position ->
                val searchFlag = (data as Comment.ItemCommentStatisticsInfo).searchFlag
                StoreEvaluateMainActivity.Start(
                    context,
                    projectId.toString(),
                    3, searchFlag
                )
            })
    }

    private fun initData() {

    }

    /**
     * Every notification uses a safe call, so nothing happens until the host assigns this
     * callback.
     */
    var storeDetailsHeadViewCallback: StoreDetailsHeadView1Callback? = null

    /**
     * The host implements these three hooks: one after each successful load, one before binding
     * starts, and one on a message tap for a hospital with an IM account.
     */
    interface StoreDetailsHeadView1Callback {
        fun onBackToTop()
        fun onShowBottomStyle(model: AppCombinationBaseDetails)
        fun onMessageBt()
    }
}
