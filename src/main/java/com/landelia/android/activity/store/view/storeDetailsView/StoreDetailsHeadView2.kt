/*
 * Builds the header section of a project details screen and fills it from a network request. The
 * constructor inflates a layout and looks up its child views. init() then attaches adapters and
 * click listeners. setData(id) fetches the project details as a protobuf request and hands the
 * response to bindData, which fills prices, coupons, doctors, comments, wiki rows, purchase notes,
 * HTML, hospital info, the carousel and the video button. The loaded details are kept in
 * currentData, which the discounts dialog reads each time it opens. When the details contain
 * comments, a second request loads comment statistics into the label view. The host is notified
 * through storeDetailsHeadViewCallback.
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
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.hospital.adapter.HospitalRedPackAdapter
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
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
import com.landelia.android.utils.LocationUtils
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

class StoreDetailsHeadView2(activity: Activity) {
    val context = activity
    val layoutInflater = LayoutInflater.from(activity)
    /**
     * The layout is inflated with a null root, so the root element's layout_ attributes take
     * effect only once a host adds this view to a parent with its own layout params.
     */
    val view = layoutInflater.inflate(R.layout.layout_store_details_content3, null)

    var carouselViewManager : CarouselViewManager = CarouselViewManager()

    var productTips = view.findViewById<TextView>(R.id.productTips)
    var productName = view.findViewById<TextView>(R.id.productName)
    var productPrice1 = view.findViewById<TextView>(R.id.productPrice1)
    var productPrice2 = view.findViewById<TextView>(R.id.productPrice2)
    var productPrice3 = view.findViewById<TextView>(R.id.productPrice3)

    var freebieView = view.findViewById<LinearLayout>(R.id.freebieView)
    var freebieRecyclerView = view.findViewById<RecyclerView>(R.id.freebieRecyclerView)
    var freebieItemAdapter : FreebieItemAdapter? = null

    var discountsView = view.findViewById<LinearLayout>(R.id.discountsView)
    var discountsBt = view.findViewById<TextView>(R.id.discountsBt)
    var redRecyclerView = view.findViewById<RecyclerView>(R.id.redRecyclerView)
    var redPackAdapter: HospitalRedPackAdapter? = null

    var moreEvaluateText = view.findViewById<TextView>(R.id.moreEvaluateText)
    var evaluateRecyclerView = view.findViewById<RecyclerView>(R.id.evaluateRecyclerView)
    var storeEvaluateItemAdapter : StoreEvaluateItemAdapter? = null

    var hospitalLabelsView = view.findViewById<LabelsView>(R.id.hospitalLabelsView)
    var commentHints = view.findViewById<TextView>(R.id.commentHints)

    var ultraViewPagerTop = view.findViewById<UltraViewPager>(R.id.ultraViewPagerTop)
    var resCountText = view.findViewById<TextView>(R.id.resCountText)
    var videoBt = view.findViewById<LinearLayout>(R.id.videoBt)
    var videoText = view.findViewById<TextView>(R.id.videoText)

    var schemeBaseView = view.findViewById<LinearLayout>(R.id.schemeBaseView)

    var projectRecordRecyclerView = view.findViewById<RecyclerView>(R.id.projectRecordRecyclerView)
    var projectRecordItemAdapter : ProjectRecordItemAdapter? = null

    var view1 = view.findViewById<LinearLayout>(R.id.view1)
    var view2 = view.findViewById<LinearLayout>(R.id.view2)
    var view3 = view.findViewById<LinearLayout>(R.id.view3)
    var view4 = view.findViewById<LinearLayout>(R.id.view4)

    var projectRecordUnfoldBt = view.findViewById<LinearLayout>(R.id.projectRecordUnfoldBt)

    var doctorView = view.findViewById<LinearLayout>(R.id.doctorView)
    var doctorRecyclerView = view.findViewById<RecyclerView>(R.id.doctorRecyclerView)
    var schemeRecommendDoctorItemAdapter : SchemeRecommendDoctorItemAdapter? = null

    var hospitalPhoto = view.findViewById<QMUIRadiusImageView>(R.id.hospitalPhoto)
    var hospitalName = view.findViewById<TextView>(R.id.hospitalName)
    var hospitalGrade = view.findViewById<TextView>(R.id.hospitalGrade)
    var hospitalAddressText = view.findViewById<TextView>(R.id.hospitalAddressText)
    var callBt = view.findViewById<ImageView>(R.id.callBt)
    var messageBt = view.findViewById<ImageView>(R.id.messageBt)
    var buyKnowItemAdapter: BuyKnowItemAdapter? = null
    var buyKnowRecyclerView = view.findViewById<RecyclerView>(R.id.buyKnowRecyclerView)
    var htmlValue = view.findViewById<TextView>(R.id.htmlValue)


    /**
     * The dialog object is created here, but its init() runs only in initView, so it should not be
     * shown before init().
     */
    var loadingDialog: LoadingForCommonDialog = LoadingForCommonDialog(activity)
    /**
     * Stays null until the first successful details response, so showDiscountsDialog has to handle
     * the case where nothing has loaded yet.
     */
    var currentData: Project.AppProjectCustomDetails? = null

    /**
     * Set by setData before any request runs; the details request, the statistics request and both
     * comment-screen launches all read it.
     */
    var projectId: Int = 0

    /**
     * These stay 0 until the posted measurements run after layout. A view that is GONE at that
     * moment also records 0.
     */
    var view1Height = 0
    var view2Height = 0
    var view3Height = 0


    var discountsDialog : DiscountsDialog? = null


    /**
     * Order matters: initView must create the adapters before initClick registers the coupon
     * callback on redPackAdapter. Otherwise the ?. call skips it silently and coupon taps do
     * nothing.
     */
    fun init() {
        initView()
        initData()
        initClick()
        measureViewHeight()
    }

    private fun initView() {
        view.tag = "Head"

        // mutate() gives this view its own drawable state, so the alpha of 125 (out of 255, about
        // half opacity) does not spread to other views that share the same background resource.
        videoBt?.background?.mutate()?.alpha =125

        loadingDialog.init()

        // Recycler views use the default vertical LinearLayoutManager, except the coupon and
        // doctor lists, which are switched to horizontal below.
        freebieRecyclerView.layoutManager = LinearLayoutManager(context)
        freebieItemAdapter = FreebieItemAdapter(context)
        freebieRecyclerView.adapter = freebieItemAdapter


        val linearLayoutManager1 = LinearLayoutManager(context)
        linearLayoutManager1.orientation = LinearLayoutManager.HORIZONTAL
        redRecyclerView.layoutManager = linearLayoutManager1
        redPackAdapter = HospitalRedPackAdapter(context)
        redRecyclerView.adapter = redPackAdapter


        storeEvaluateItemAdapter = StoreEvaluateItemAdapter(context)
        evaluateRecyclerView.layoutManager = LinearLayoutManager(context)
        evaluateRecyclerView.adapter = storeEvaluateItemAdapter


        projectRecordItemAdapter = ProjectRecordItemAdapter(context)
        projectRecordRecyclerView.layoutManager = LinearLayoutManager(context)
        projectRecordRecyclerView.adapter = projectRecordItemAdapter


        //操作须知
        buyKnowRecyclerView.layoutManager = LinearLayoutManager(context)
        buyKnowItemAdapter = BuyKnowItemAdapter(context)
        buyKnowRecyclerView.adapter = buyKnowItemAdapter


        val linearLayoutManager2 = LinearLayoutManager(context)
        linearLayoutManager2.orientation = LinearLayoutManager.HORIZONTAL
        doctorRecyclerView.layoutManager = linearLayoutManager2
        schemeRecommendDoctorItemAdapter = SchemeRecommendDoctorItemAdapter(context)
        doctorRecyclerView?.adapter = schemeRecommendDoctorItemAdapter
    }

    /**
     * post() delays each read until after the next layout pass, when height holds a measured
     * value. It runs again after binding and after unfolding, so the stored heights follow content
     * changes.
     */
    private fun measureViewHeight(){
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
     * projectId must be stored before the request is built, because appProjectDetails reads the
     * field, not a parameter.
     */
    fun setData(id: Int) {
        projectId = id
        appProjectDetails()
    }

    private fun initClick() {
        // After re-measuring, the unfold button hides itself, so it works only once per view
        // instance.
        projectRecordUnfoldBt?.setOnClickListener {
            val data = ArrayList<Any>()
            for (index in 0..10) {
                data.add(Any())
            }
            measureViewHeight()
            projectRecordUnfoldBt?.visibility = View.GONE
        }

        discountsBt?.setOnClickListener(){
            showDiscountsDialog()
        }

        // Every coupon row opens the same discounts dialog; the tapped Coupon.CouponInfo is not
        // passed on.
        redPackAdapter?.setHospitalRedPackAdapterCallback(object : HospitalRedPackAdapter.HospitalRedPackAdapterCallback{
            override fun onClickCallback(data: Coupon.CouponInfo) {
                showDiscountsDialog()
            }
        })

        moreEvaluateText?.setOnClickListener {
            // Opens the comment list for this project with the same property value 2 that the
            // statistics request sends.
            StoreEvaluateMainActivity.Start(context, projectId.toString(), 2)
        }
    }

    /**
     * Replaces the comment list with two fixed models numbered 1 and 2.
     */
    private fun setTempData3() {
        val data = ArrayList<StoreEvaluateItemModel>()
        data.add(StoreEvaluateItemModel(1))
        data.add(StoreEvaluateItemModel(2))
        storeEvaluateItemAdapter?.setData(data)
    }


    private fun showDiscountsDialog(){
        // A user who is not logged in gets a warning toast and the login screen, and the dialog is
        // not opened.
        if (!UserTokenManager.isLogin()) {
            ToastManager.imageToastWarn("需要登录")
            LoginActivity.StartCanBack(context)
            return
        }
        // The dialog is built only on first open and reused. Each open hands it the kindId and
        // hospitalId of the current details, falling back to 0 if details have not loaded yet.
        if(discountsDialog == null){
            discountsDialog = DiscountsDialog(context)
            discountsDialog?.init()
        }
        discountsDialog?.setDataList(null, currentData?.kindId?:0, currentData?.hospitalId?:0)
        discountsDialog?.show()
    }





    /**
     * The host callback runs first, so the bottom bar is updated from the same model before the
     * header fields are filled.
     */
    private fun bindData(model : Project.AppProjectCustomDetails){
        storeDetailsHeadViewCallback?.onShowBottomStyle(model)

        //标题
        val productNameDetails = "【${model.kindName}】${model.itemName}"
        CommonUtils.showProductNameOfCustom(productName, productNameDetails)

        //价格
        productPrice1.text = CommonUtils.getPriceRangeStyle1(model.minPrice, model.maxPrice)
        productPrice2.visibility = View.GONE
        // An empty reference price uses INVISIBLE rather than GONE, so the line keeps its space
        // and the price layout does not shift.
        if(!TextUtils.isEmpty(model.sku.referencePrice)){
            productPrice3.visibility = View.VISIBLE
            productPrice3.text = "市场参考价：¥${model.sku.referencePrice}"
        } else {
            productPrice3.visibility = View.INVISIBLE
        }


        //优惠券
        if(model.sku.couponInfoList.size < 1){
            discountsBt.visibility = View.GONE
            redRecyclerView.visibility = View.GONE
        } else {
            discountsBt.visibility = View.VISIBLE
            redRecyclerView.visibility = View.VISIBLE
            redPackAdapter?.setData(model.sku.couponInfoList)
        }


        //推荐医生
        if(model.recommendDoctorListList.size < 1){
            doctorView.visibility = View.GONE
        } else {
            doctorView.visibility = View.VISIBLE
            schemeRecommendDoctorItemAdapter?.setData(model.recommendDoctorListList)
        }


        //评论
        val evaluateResult = model.sku.commentInfo
        // The comment block is always shown. The text shows the total comment count even when that
        // count is 0.
        view2.visibility = View.VISIBLE
        moreEvaluateText.text = evaluateResult.total.toString()

        // Statistics are fetched only when the response has comment entries. With none, a hint
        // replaces the label view and no second request is sent.
        if(evaluateResult.infosList.size > 0){
            commentHints.visibility = View.GONE
            hospitalLabelsView.visibility = View.VISIBLE
            getcommentstatisticsinfo()
        } else {
            commentHints.visibility = View.VISIBLE
            hospitalLabelsView.visibility = View.GONE
        }
        // If the adapter is null, this falls back to an empty list, so setData still gets a
        // non-null value.
        val evaluateList = storeEvaluateItemAdapter?.convertData(evaluateResult.infosList) ?: ArrayList()
        storeEvaluateItemAdapter?.setData(evaluateList)


        //项目记录
        val wikiModels =  this.createWikiData(model.sku.wikiInfo)
        projectRecordItemAdapter?.setData(wikiModels)


        //操作须知
        buyKnowItemAdapter?.setData(model.sku.buyNeedKnowList)


        //HTML
        CommonUtils.setHtml(htmlValue, model.outline, null)


        //院区详情
        val hospitalInfo = model.sku.hospitalInfo
        // The image URL is fileUrl, a slash and logoImg joined as strings.
        GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/"+ hospitalInfo.logoImg, hospitalPhoto)
        hospitalName.text = hospitalInfo.hName
        hospitalGrade.text = hospitalInfo.grade
        hospitalAddressText.text = hospitalInfo.addr
        // A tap on the photo replays a tap on the name, so both open the same hospital page.
        hospitalPhoto.setOnClickListener {
            hospitalName.performClick()
        }
        hospitalName.setOnClickListener {
            HospitalMainActivity.Start(context, model.hospitalId)
        }
        hospitalAddressText.setOnClickListener {
            LocationMapActivity.Start(context, hospitalInfo.hName, hospitalInfo.addr, hospitalInfo.coordinate)
        }
        // ACTION_DIAL only fills the dialer with the number and places no call. An empty
        // contactWay makes the tap do nothing.
        callBt.setOnClickListener {
            if(!TextUtils.isEmpty(hospitalInfo.contactWay)){
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + hospitalInfo.contactWay)
                context.startActivity(intent)
            }
        }
        // The tap is forwarded to the host only when the hospital has a non-empty serverImAccid.
        messageBt.setOnClickListener {
            if(!TextUtils.isEmpty(hospitalInfo.serverImAccid)){
                storeDetailsHeadViewCallback?.onMessageBt()
            }
        }


        //顶部轮播图
        if(!TextUtils.isEmpty(model.itemPicturePath)){
            val imgList = (model.itemPicturePath).split(",")
            // Both callbacks are registered before setCarouselTopDataOfString, so events raised
            // while the data is set can already reach them.
            carouselViewManager.setCarouselViewManager1Callback(object : CarouselViewManager.CarouselViewManager1Callback{
                override fun onItemClick(position: Int, model: APPConfigurationModel.Data) {
                    PreviewMainActivity.StartForAllImage(context, position, imgList)
                }
            })
            carouselViewManager.setCarouselViewManager2Callback(object : CarouselViewManager.CarouselViewManager2Callback{
                override fun onPageSelected(pageNum: Int) {
                    resCountText.text = "$pageNum / "+ imgList.size
                }
            })

            carouselViewManager.setCarouselTopDataOfString(context, ultraViewPagerTop, imgList)
        }
        //视频
        if(TextUtils.isEmpty(model.itemVideoPath)){
            videoBt.visibility = View.GONE
        } else {
            videoBt.visibility = View.VISIBLE

            // An apostrophe is appended to the duration text from
            // getTimeOfMS(itemVideoTimeLength).
            videoText.text = "${CommonUtils.getTimeOfMS(model.itemVideoTimeLength)}'"
            videoText.setOnClickListener {
                LogUtils.e("视频", model.itemVideoPath)
                // Only the first entry of the comma-separated video path is played. For example,
                // "v1.mp4,v2.mp4" opens fileUrl + "/v1.mp4".
                PreviewMainActivity.StartForOneVideo(
                    context,
                    "${HttpMethodManger.fileUrl}/${model.itemVideoPath.split(",")[0]}"
                )
            }
        }





    }





    /**
     * The request carries projectId and the selected city code, serialized to protobuf bytes and
     * sent as an octet-stream body. The network call runs on the io scheduler and the callbacks
     * run on the main thread.
     */
    private fun appProjectDetails() {
        val appProjectDetailsReq = Project.AppProjectCustomDetailsReq.newBuilder()
            .setItemId(projectId)
            .setCityId(LocationUtils.getSelectCityMsg().cityCode)
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), appProjectDetailsReq.toByteArray())

        HttpMethodManger.getInstances().start(HttpMethodManger.getInstances().apiService.appProjectCustomDetails(body)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()), object : ResultCallbackListener<Project.AppProjectCustomDetailsResp>() {
            override fun onSubscribe(d: Disposable) {
                // The loading dialog opens as soon as the subscription starts and closes in the
                // error, complete or failed-result path.
                loadingDialog.show()
            }

            override fun onNext(appProjectDetailsResp: Project.AppProjectCustomDetailsResp) {
                val code = appProjectDetailsResp.base.errCode
                val msg = appProjectDetailsResp.base.errMsg
                // When HttpResultCallback.onNext returns false, the dialog is closed here and
                // nothing is bound. currentData keeps its previous value.
                if (!HttpResultCallback.onNext(code, msg)) {
                    loadingDialog.dismiss()
                    return
                }
                // currentData is set before binding, so a discounts dialog opened afterwards sees
                // this project's kindId and hospitalId.
                currentData = appProjectDetailsResp.data
                bindData(appProjectDetailsResp.data)

                // Heights are re-measured because binding changed the content. The host is then
                // asked to scroll back to the top.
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
        })
    }





    private fun initData() {
    }


    /**
     * Turns the wiki info into title/value rows for projectRecordItemAdapter.
     */
    private fun createWikiData(wikiItemInfo: Wiki.WikiItemInfo) : List<StoreWikiModel>{
        val item1 = StoreWikiModel()
        item1.title = "效果持续时长"
        item1.value = wikiItemInfo.continuativeTime

        val item2 = StoreWikiModel()
        item2.title = "操作时长"
        item2.value = wikiItemInfo.opTime

        val item3 = StoreWikiModel()
        item3.title = "恢复周期"
        item3.value = wikiItemInfo.recoveryPeriod

        val item4 = StoreWikiModel()
        item4.title = "治疗周期"
        item4.value = wikiItemInfo.treatPeriod

        val item5 = StoreWikiModel()
        item5.title = "操作人资质"
        item5.value = wikiItemInfo.qualification

        // Each instrument name is followed by a comma. For example, ["X","Y"] gives "X,Y,", and an
        // empty list gives an empty string.
        val stringBuffer = StringBuffer()
        for (instrumentName in wikiItemInfo.instrumentNameList){
            stringBuffer.append("$instrumentName,")
        }

        val item6 = StoreWikiModel()
        item6.title = "相关仪器"
        item6.value = stringBuffer.toString()


        val data = ArrayList<StoreWikiModel>()
        data.add(item1)
        data.add(item2)
        data.add(item3)
        data.add(item4)
        data.add(item5)
        data.add(item6)
        return data
    }



    /**
     * Sends the same projectId with itemProperty 2. No loading dialog is used, and errors only go
     * to HttpResultCallback.onError.
     */
    private fun getcommentstatisticsinfo() {
        val req = Comment.GetItemCommentStatisticsInfoReq.newBuilder()
            .setItemId(projectId)
            .setItemProperty(2)
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        HttpMethodManger.getInstances().start(HttpMethodManger.getInstances().apiService.getcommentstatisticsinfo(body)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()), object : ResultCallbackListener<Comment.GetItemCommentStatisticsInfoResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(resp: Comment.GetItemCommentStatisticsInfoResp) {
                val code = resp.base.errCode
                val msg = resp.base.errMsg
                if (!HttpResultCallback.onNext(code, msg)) {
                    return
                }
                // Any exception while filling the labels is printed and swallowed, so bad label
                // data does not stop the screen.
                try {
                    initLabelsView(hospitalLabelsView, resp.dataList)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {}
        })
    }

    /**
     * Each label reads "name(count)". For example, name "Good" with countNum 12 shows "Good(12)".
     */
    private fun initLabelsView(labelsView: LabelsView, data: List<Comment.ItemCommentStatisticsInfo>) {
        labelsView.setLabels(data, object : LabelsView.LabelTextProvider<Comment.ItemCommentStatisticsInfo?> {
            override fun getLabelText(label: TextView?, position: Int, data: Comment.ItemCommentStatisticsInfo?): CharSequence {
                return "${data?.name}(${data?.countNum})"
            }
        })
        //标签被选中
        labelsView.setSelects(0)
        labelsView.setOnLabelClickListener { label, data, position ->
            val info = data as Comment.ItemCommentStatisticsInfo
            StoreEvaluateMainActivity.Start(context, projectId.toString(), 2, info.searchFlag)
        }
    }


    
    /**
     * Optional host listener. Every call goes through ?., so a missing listener just skips these
     * notifications.
     */
    var storeDetailsHeadViewCallback : StoreDetailsHeadView1Callback? = null
    /**
     * onShowBottomStyle gets each bound model, onBackToTop is called after a successful details
     * load, and onMessageBt is called on a message tap when an IM account exists.
     */
    interface StoreDetailsHeadView1Callback{
        fun onMessageBt()
        fun onBackToTop()
        fun onShowBottomStyle(model: Project.AppProjectCustomDetails)
    }

}
