/*
 * Shows a paged list of collection sites loaded over HTTP as protobuf bodies, with a label filter
 * panel and an ad carousel above it. initView wires the load-more layout, the list adapter and the
 * filter view, initData starts the first page load plus the label and ad requests, and initClick
 * toggles the filter panel and reacts to label picks. pageIndex and selectLabelId are shared by
 * every list request: refreshData resets the page to 1, and each successful response either
 * replaces or appends rows and then advances the page. initClick attaches its callback to the
 * filter view that initView creates, so initView has to run first.
 */
package com.landelia.android.activity.consultDiagnose

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.adapter.NearbyPointHospitalItemAdapter
import com.landelia.android.activity.consultDiagnose.view.NearbyPointFiltrateView
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.AdvertisingUtils
import com.landelia.android.utils.UriSchemeManager
import com.landelia.android.view.CarouselViewManager
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Channel
import wellalia.City
import wellalia.Diagnose

/**
 * 附近采集点
 * */
class NearbyPointActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener{
    /**
     * Next page to request; 1 means the response replaces the list rather than appending to it.
     */
    private var pageIndex = 1
    var nearbyPointHospitalItemAdapter: NearbyPointHospitalItemAdapter? = null
    var nearbyPointFiltrateView: NearbyPointFiltrateView? = null
    /**
     * Empty until a filter label is picked, then holds that label's classId for every later list
     * request.
     */
    private var selectLabelId = ""
    var carouselViewManager = CarouselViewManager()

    companion object {
        // With a null context the safe call skips startActivity, so nothing is opened.
        fun Start(activity: Context?) {
            val intent = Intent(activity, NearbyPointActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_nearby_point)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).text = "附近采集点"

        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(this)
        // Pull-to-refresh is switched off, so onRefresh is not triggered by the user and paging
        // runs through load-more only.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        nearbyPointHospitalItemAdapter = NearbyPointHospitalItemAdapter(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = nearbyPointHospitalItemAdapter

        // The filter view is built here and placed inside the filterView container; showing or
        // hiding that container is what opens and closes the panel.
        nearbyPointFiltrateView = NearbyPointFiltrateView(context)
        nearbyPointFiltrateView?.init()
        findViewById<RelativeLayout>(R.id.filterView).addView(nearbyPointFiltrateView?.view)
    }

    override fun initData() {
        // Loads page 1 with the current empty label, independently of the label list request that
        // follows.
        refreshData()

        //筛选数据
        storeserviceclasslist()

        //轮播图
        AdvertisingUtils.getData(5, object : AdvertisingUtils.AdvertisingUtilsCallback {
            // The click callback is registered before the carousel data is set; a tap opens the
            // ad's link and reports the click by adId.
            override fun onGetConfig(list: ArrayList<City.QueryAdTask>) {
                carouselViewManager.setCarouselViewManager1Callback(object : CarouselViewManager.CarouselViewManager1Callback{
                    override fun onItemClick(index: Int, model: APPConfigurationModel.Data) {
                        UriSchemeManager.checkUrl(context, model.link)
                        AdvertisingUtils.clickAd(model.adId)
                    }
                })
                carouselViewManager.setCarouselTopData(context, findViewById(R.id.ultraViewpager), list, true)
            }
        })
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }

        findViewById<RelativeLayout>(R.id.filterBt).setOnClickListener {
            // Opens the panel when the container is missing or not visible, otherwise closes it;
            // e.g. first tap GONE→VISIBLE, second tap VISIBLE→GONE.
            if(findViewById<RelativeLayout>(R.id.filterView) == null || findViewById<RelativeLayout>(R.id.filterView).visibility != View.VISIBLE){
                findViewById<RelativeLayout>(R.id.filterView)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.triangleImg).setImageResource(R.mipmap.sanjiao3)
                // A rotationX of 180 flips the triangle so it points the other way while the panel
                // is open.
                findViewById<ImageView>(R.id.triangleImg).rotationX = 180f
            }else{
                findViewById<RelativeLayout>(R.id.filterView)?.visibility = View.GONE
                findViewById<ImageView>(R.id.triangleImg).setImageResource(R.mipmap.sanjiao2)
                findViewById<ImageView>(R.id.triangleImg).rotationX = 0f
            }
        }

        //筛选页面点击事件
        nearbyPointFiltrateView?.nearbyPointFiltrateViewCallback = object : NearbyPointFiltrateView.NearbyPointFiltrateViewCallback{
            override fun onCloseView() {
                findViewById<RelativeLayout>(R.id.filterView)?.visibility = View.GONE
                findViewById<ImageView>(R.id.triangleImg).setImageResource(R.mipmap.sanjiao2)
                findViewById<ImageView>(R.id.triangleImg).rotationX = 0f
            }

            // Picking a label stores its classId, closes the panel the same way onCloseView does,
            // and reloads from page 1 under the loading dialog.
            override fun onSelectIndex(model: Channel.StoreServiceClassInfo) {
                selectLabelId = model.classId
                findViewById<RelativeLayout>(R.id.filterView)?.visibility = View.GONE
                findViewById<ImageView>(R.id.triangleImg).setImageResource(R.mipmap.sanjiao2)
                findViewById<ImageView>(R.id.triangleImg).rotationX = 0f
                loadingDialog?.show()
                refreshData()
            }
        }
    }

    /**
     * Resets to page 1 before requesting, so the response handler replaces the adapter's rows.
     */
    private fun refreshData(){
        pageIndex = 1
        modelcollectionlocationlist()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    /**
     * Keeps the current pageIndex, so it requests the page after the last one loaded.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        modelcollectionlocationlist()
    }

    //http
    private fun modelcollectionlocationlist(){
        // Page, page size and the selected label are read when the request is built, so a label
        // change only affects requests made afterwards.
        val req = Diagnose.Get3DModelCollectionSiteListReq.newBuilder()
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .setLableId(selectLabelId)
            .build()
        // The protobuf message is sent as raw bytes in an octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observer = object : ResultCallbackListener<Diagnose.Get3DModelCollectionSiteListResp>(){
            // Stops both the refresh and load-more indicators and leaves pageIndex unchanged, so
            // the next load-more asks for the same page again.
            override fun onError(e: Throwable) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Diagnose.Get3DModelCollectionSiteListResp) {
                // A failed errCode check stops the indicators and returns before the page is
                // advanced.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                    return
                }

                try {
                    val dataList: MutableList<Diagnose.ModelCollectionSiteInfo> = t.dataList
                    // Page 1 replaces the list and any later page appends to it; after pages 1 and
                    // 2 succeed, pageIndex is 3.
                    if(pageIndex == 1){
                        nearbyPointHospitalItemAdapter?.setData(t.dataList)
                    }else{
                        nearbyPointHospitalItemAdapter?.addData(t.dataList)
                    }

                    //刷新状态与空数据页处理
                    CommonRefreshDataMake.refreshData(findViewById(R.id.smartRefreshLayout),
                        findViewById(R.id.noData), dataList, pageIndex)
                    // Advanced only after CommonRefreshDataMake has seen the page just loaded, so
                    // it works from that page number and not the next one.
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // the callbacks can update views directly.
        var observable = HttpMethodManger.getInstances().getApiService()
            .modelcollectionlocationlist(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    /**
     * Fetches the filter labels once with an empty request; on error it only reports and does not
     * retry, which leaves the filter view without data.
     */
    private fun storeserviceclasslist(){
        val req = Channel.StoreServiceClassListReq.newBuilder().build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer = object : ResultCallbackListener<Channel.StoreServiceClassListResp>(){
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Channel.StoreServiceClassListResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }

                try {
                    // Rows reach the filter view only when the errCode check passes.
                    nearbyPointFiltrateView?.setData(t.dataList)
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
        var observable = HttpMethodManger.getInstances().getApiService()
            .storeserviceclasslist(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }
}
