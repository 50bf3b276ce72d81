/*
 * Shows a recommendation feed in a ByRecyclerView with a header view, loads it page by page with a
 * protobuf request, and records video rows so a shared player helper can play them in the list.
 * initView builds the header, adapter and player helper, and hands the helper the same mVideoMap
 * that onNext later fills. Initial load, pull-to-refresh and the error view's retry all reset to
 * page 1 through refreshData, while load-more requests the page that pageIndex has already
 * advanced to. A generation counter captured per request lets onNext drop replies made before the
 * latest first-page request. Pause, resume and destroy are forwarded to the player helper.
 */
package com.landelia.android.activity.mainFragment.homeFragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.HomeRecommendItemAdapter2
import com.landelia.android.activity.mainFragment.view.homeView.HomeRecommendHeadView
import com.landelia.android.activity.videoDetails.VideoDetailsActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.player.CJPlayerFactory
import com.landelia.android.player.over.ActivityOver
import com.landelia.android.player.test.PlayerController
import com.landelia.android.player.utils.CJPlayerRecyclerViewHelper
import com.landelia.android.utils.LogUtils
import com.landelia.android.view.MyRefreshHeaderView
import com.landelia.android.view.ViewAttr
import com.landelia.android.view.emptyView.BaseEmptyView
import com.landelia.android.view.skeleton.HomeRecommendFragmentSkeleton

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Community

class HomeRecommendFragment2: BaseFragment() {
    /**
     * Page to request next; refreshData sets it back to 1, and each successful reply advances it
     * by one.
     */
    private var pageIndex = 1
    /**
     * Raised only when a page-1 request starts, so a load-more reply still in flight when a
     * refresh begins carries the old value and is discarded.
     */
    private var mListGeneration = 0
    /**
     * Set to true when a video row opens the details screen, and cleared on every onResume.
     */
    var isToVideoDetails = false
    var homeRecommendHeadView: HomeRecommendHeadView? = null
    var linearLayoutManager: LinearLayoutManager? = null
    var homeRecommendItemAdapter: HomeRecommendItemAdapter2? = null
    private val mPlayerHelper: CJPlayerRecyclerViewHelper = CJPlayerRecyclerViewHelper()
    /**
     * Maps a list row position to its video. The same instance is passed to mPlayerHelper.init, so
     * entries added in onNext reach the helper without a new init.
     */
    private val mVideoMap: HashMap<Int, CJPlayerRecyclerViewHelper.Data> = HashMap<Int, CJPlayerRecyclerViewHelper.Data>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent and stored in the base class's view property before it is
        // returned.
        view = layoutInflater.inflate(R.layout.fragment_home_recommend2, null)
        return view
    }
    override fun initView() {
        // The skeleton stays until a successful first page hides the empty view.
        requireView().findViewById<BaseEmptyView>(R.id.baseEmptyView).showSkeletonView(
            HomeRecommendFragmentSkeleton(context)
        )
        homeRecommendHeadView = HomeRecommendHeadView(context)
        homeRecommendHeadView?.initView()
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.addHeaderView(homeRecommendHeadView?.homeHeadView)
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)?.setRefreshHeaderView(
            MyRefreshHeaderView(context)
        )
        linearLayoutManager = LinearLayoutManager(context)
        // Load-more stays off until the first page arrives, so a scroll cannot request page 2
        // before page 1 has loaded (it is turned on in onNext).
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setLoadMoreEnabled(false)
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
            .setLayoutManager(linearLayoutManager)
        homeRecommendItemAdapter = HomeRecommendItemAdapter2(context, "HomeRecommendFragment")
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.setAdapter(homeRecommendItemAdapter)
        homeRecommendItemAdapter?.setHelper(mPlayerHelper)
        // If the fragment has no activity, initView returns here and the player helper is never
        // initialised. The factory must be initialised before CJPlayerFactory.instance() is read
        // just below.
        CJPlayerFactory.init(activity ?: return, CJPlayerFactory.Player.Exo)
        val context: Context = activity ?: return
        mPlayerHelper.init(
            context,
            requireView().findViewById<ByRecyclerView>(R.id.recyclerView) ?: return,
            PlayerController.simple(activity ?: return, lifecycle).root,
            CJPlayerFactory.instance(),
            mVideoMap
        )
    }
    override fun initData() {
        homeRecommendHeadView?.refreshData()
        refreshData()
    }

    override fun initClick() {
        // Pull-to-refresh reloads both the header and the first page of the list.
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener {
            homeRecommendHeadView?.refreshData()
            refreshData()
        }
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
            .setOnLoadMoreListener { recommendationlist() }
        homeRecommendItemAdapter?.setHomeRecommendItemAdapterCallback(object :
            HomeRecommendItemAdapter2.HomeRecommendItemAdapterCallback {
            override fun onClickCallback(model: Community.RecommendationInfo) {
            }
            override fun videoClick(
                viewAttr: ViewAttr?,
                position: Int,
                model: Community.RecommendationInfo
            ) {
                // Set before the details activity starts; passing 0,0 to overridePendingTransition
                // turns off the default transition animation.
                isToVideoDetails = true
                VideoDetailsActivity.Start(activity, viewAttr, model.video.videoId, null)
                activity?.overridePendingTransition(0,0)
            }
        })
    }
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "GoToHomeRecommendFragment") {
            // Only rebinds the rows already loaded; no new request is made.
            homeRecommendItemAdapter?.notifyDataSetChanged()
        }
    }

    fun refreshData() {
        // With pageIndex at 1, recommendationlist raises the generation, so any older reply still
        // in flight is ignored.
        pageIndex = 1
        recommendationlist()
    }
    override fun onPause() {
        super.onPause()
        val activity = activity ?: return
        // The helper is paused only when ActivityOver.living reports false for the host activity;
        // onResume uses the same check.
        if (!ActivityOver.living(activity)) {
            mPlayerHelper.onPause()
        }
    }
    override fun onResume() {
        super.onResume()
        val activity = activity ?: return
        if (!ActivityOver.living(activity)) {
            mPlayerHelper.onResume()
        }
        isToVideoDetails = false
    }
    override fun onDestroy() {
        super.onDestroy()
        mPlayerHelper.onDestroy()
    }
    /**
     * 推荐列表
     */
    private fun recommendationlist() {
        // The page number is read here, at request time. A reply's handling then reads pageIndex
        // again in onNext.
        val publicRequest =
            Community.RecommendationListReq.newBuilder().setPage(pageIndex).setSize(MyApplication.pageSize)
                .build()
        if (pageIndex == 1) mListGeneration++
        val generation = mListGeneration
        // The body is the raw protobuf bytes of the request.
        val requestBodyRecommendationListReq = RequestBody.create(
            MediaType.parse("application/octet-stream"), publicRequest.toByteArray()
        )
        val observer = object :
            ResultCallbackListener<Community.RecommendationListResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // The fragment's view may be gone by the time the reply arrives, so no UI is
                // touched then.
                if (getView() == null) return
                // Both the load-more and refresh indicators are stopped. The error view's retry
                // reloads from page 1, whichever page had failed.
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreFail()
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                requireView().findViewById<BaseEmptyView>(R.id.baseEmptyView)
                    ?.showNetworkErrorView {
                        homeRecommendHeadView?.refreshData()
                        refreshData()
                    }
            }
            override fun onNext(t: Community.RecommendationListResp) {
                if (getView() == null) return
                // A reply to a request made before the latest first-page request is out of date.
                if (generation != mListGeneration) return
                // On a server error code the indicators stop and load-more is ended; pageIndex is
                // not advanced.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                    return
                }
                try {
                    val data = t.dataList
                    var previousCount = 0
                    if (pageIndex == 1) {
                        // Cleared before the new first page is bound, so row positions from the
                        // previous list do not linger in the helper's map.
                        mVideoMap.clear()
                        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
                            .setRefreshing(false)
                        homeRecommendItemAdapter?.setData(data)
                        requireView().findViewById<BaseEmptyView>(R.id.baseEmptyView).hide()
                        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)?.setLoadMoreEnabled(true)
                    } else {
                        // Read before addData, so previousCount is the number of items that were
                        // there before this page.
                        previousCount = homeRecommendItemAdapter?.itemCount ?: 0
                        homeRecommendItemAdapter?.addData(data)
                    }
                    // A short page means there are no more pages. For example, with a page size of
                    // 10, a reply of 7 items ends load-more.
                    if (data.size < MyApplication.pageSize) {
                        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                    } else {
                        requireView().findViewById<ByRecyclerView>(R.id.recyclerView)
                            ?.loadMoreComplete()
                    }
                    // Advanced only after the page-1 check above, which had to see the page that
                    // was just requested.
                    pageIndex++
                    for ((index, item) in data.withIndex()){
                        // Only items of type 2 get an entry in the video map; other items stay out
                        // of it.
                        if (item.type== 2){
                            // The key is the row position in the list, not the index within this
                            // page. It adds the earlier items (previousCount) and a fixed offset of
                            // 2. For example, on page 2 with previousCount = 10, item 3 is stored
                            // under 15.
                            val rowPosition=index+previousCount+2
                            // The play URL joins the file base URL and the item's path with a
                            // slash.
                            val video =
                                CJPlayerRecyclerViewHelper.Data(
                                    "",
                                    HttpMethodManger.getFileUrl() + "/" + data[index].video.url,
                                    0L
                                )
                            LogUtils.e("indexsss","$rowPosition:"+data[index].video.url)
                            // A position that already has an entry is overwritten.
                            mVideoMap[rowPosition]= video
                        }
                    }
                } catch (e: Exception) {
                    // An exception is only printed, and the list may be left half updated. If it
                    // comes after pageIndex++, the page still counts as loaded.
                    e.printStackTrace()
                }
            }
            override fun onSubscribe(d: Disposable) {
            }
            override fun onComplete() {
            }
        }
        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // the observer's view calls run on the UI thread. The chain is then handed to
        // HttpMethodManger's start together with the observer.
        HttpMethodManger.getInstances().apiService.recommendationlist(
            requestBodyRecommendationListReq
        ).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .let { HttpMethodManger.getInstances().start(it, observer) }
    }
}
