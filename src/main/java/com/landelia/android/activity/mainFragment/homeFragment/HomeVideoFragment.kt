/*
 * Shows a two-column staggered grid of videos below a carousel and a row of category labels, all
 * filled from server requests. initView wires the views and the refresh listeners, and initData
 * then asks for the categories, the carousel config and the first page of videos. Each request
 * sends a protobuf body through HttpMethodManger and handles the reply on the main thread.
 * pageIndex, mLabelId and mListGeneration are shared by refresh, load-more and label clicks, and
 * the adapter calls back into this class to lay out and bind each cell.
 */
package com.landelia.android.activity.mainFragment.homeFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.mainFragment.view.storeView.StoreHeadCarouselView
import com.landelia.android.activity.videoDetails.VideoDetailsActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.utils.GridSpacingItemDecorationFalls
import com.landelia.android.utils.UriSchemeManager
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.StaggeredLayoutBinder
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.donkingliang.labels.LabelsView
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.City
import wellalia.Community
import wellalia.Itemkind

class HomeVideoFragment : BaseFragment(), StaggeredLayoutBinder {
    private lateinit var mContentView: LinearLayout
    private lateinit var mLabelsView: LabelsView
    private lateinit var mRefreshLayout: SmartRefreshLayout
    private lateinit var mRecyclerView: RecyclerView

    private lateinit var mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    private var storeHeadCarouselView: StoreHeadCarouselView? = null

    /**
     * Next page to request. It is reset to 1 on refresh or label change and only moves past a page
     * after that page's response is applied.
     */
    private var pageIndex = 1
    /**
     * Backing list shared with the adapter, so every change here is followed by a notify call.
     * onBindViewHolder casts each entry to Community.VideoInfo.
     */
    private val mList = ArrayList<Any>()
    /**
     * An empty id stands for the prepended first label (kind id -100); any other label sends its
     * kind id as text.
     */
    private var mLabelId = ""
    /**
     * Bumped by every page-1 request, and each response checks it against the value it captured.
     * Example: a refresh captures 3, then a label click captures 4, so the refresh's late reply
     * sees 3 != 4 and is dropped.
     */
    private var mListGeneration = 0

    /**
     * Each lookup returns early if the fragment has no view or the id is absent, leaving later
     * lateinit fields and the adapter unset.
     */
    private fun bindView() {
        mContentView = view?.findViewById(R.id.contentView) ?: return
        mLabelsView = view?.findViewById(R.id.labelsView) ?: return
        mRefreshLayout = view?.findViewById(R.id.refreshLayout) ?: return
        mRecyclerView = view?.findViewById(R.id.recy_view) ?: return

        mAdapter = AdapterFactory.adapterStaggered(context, mList, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent and stored in view, which bindView and the no-data lookup read
        // later.
        view = layoutInflater.inflate(R.layout.fragment_home_video, null)
        return view
    }

    override fun initView() {
        // Must run first, since every lateinit field below is set here.
        bindView()

        storeHeadCarouselView = StoreHeadCarouselView(context)
        storeHeadCarouselView?.initView()
        // The carousel view is added into mContentView at runtime rather than coming from the
        // layout.
        mContentView.addView(storeHeadCarouselView?.view)
        storeHeadCarouselView?.setStoreHeadCarouselViewCallback(object : StoreHeadCarouselView.StoreHeadCarouselViewCallback {
            override fun onImageClickCallback(data: APPConfigurationModel.Data) {
                UriSchemeManager.checkUrl(context, data.link)
            }
        })

        mRefreshLayout.setEnableRefresh(true)
        mRefreshLayout.setEnableLoadMore(true)
        // Pull-to-refresh restarts at page 1. Load-more requests whatever pageIndex holds, which
        // is the page after the last one applied.
        mRefreshLayout.setOnRefreshListener { refreshData() }
        mRefreshLayout.setOnLoadMoreListener { requestVideoList() }

        // Two vertical columns; spanFull returns false, so no cell spans both.
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        mRecyclerView.layoutManager = manager
        mRecyclerView.setFocusableInTouchMode(false)
        // 16dp converted to pixels for the gaps of the two-column grid.
        val itemDecoration = GridSpacingItemDecorationFalls(
            QMUIDisplayHelper.dp2px(activity, 16),
            2
        )
        mRecyclerView.addItemDecoration(itemDecoration)
        mRecyclerView.setFocusableInTouchMode(false)
        mRecyclerView.adapter = mAdapter
    }

    override fun initData() {
        requestItemKindLeve()
        queryappconfig()

        refreshData()
    }

    /**
     * Setting page 1 first makes requestVideoList start a new generation and replace the list
     * rather than append.
     */
    private fun refreshData() {
        pageIndex = 1
        requestVideoList()
        queryappconfig()
    }

    /**
     * 请求视频分类
     */
    private fun requestItemKindLeve() {
        // Category request with kind type 1, serialized to raw protobuf bytes and sent as an
        // octet-stream body.
        lateinit var params: Itemkind.GetItemKindLeveBaseReq.Builder
        params = Itemkind.GetItemKindLeveBaseReq.newBuilder()
        params.setKindType(1)
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), params.build().toByteArray())

        val resultCallbackListener = object : ResultCallbackListener<Itemkind.GetItemKindLeveBaseResp>() {
            override fun onNext(t: Itemkind.GetItemKindLeveBaseResp) {
                // When the result check fails, or the list is empty, the labels are left as they
                // were.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                if (t.dataList.size <= 0) return
                val dataList = arrayListOf<Itemkind.NewItemKind>()
                // Prepends a synthetic first label with id -100 and selects it, matching the empty
                // mLabelId used by the first list load.
                dataList.add(Itemkind.NewItemKind.newBuilder().setKindId(-100).setKindName("推荐").build())
                dataList.addAll(t.dataList)
                mLabelsView.setLabels(dataList) { _, _, data -> data?.kindName.toString() }
                mLabelsView.setSelects(0)
                mLabelsView.setOnLabelClickListener { label, data, position ->
                    (data as Itemkind.NewItemKind).let {
                        mLabelId = if (it.kindId == -100) "" else it.kindId.toString()
                        // A label change restarts paging, which also starts a new generation so
                        // in-flight replies for the old label are ignored.
                        pageIndex = 1
                        requestVideoList()
                    }
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }
        }

        // The request runs on the io scheduler and the callbacks run on the main thread, so they
        // can touch views directly.
        val observable = HttpMethodManger.getInstances().apiService.getItemKindLeveBase(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }

    /**
     * 请求视频列表
     */
    private fun requestVideoList() {
        lateinit var params: Community.VideoListReq.Builder
        params = Community.VideoListReq.newBuilder()
        // Only page-1 requests start a generation. A load-more keeps the current one and is
        // discarded if a page-1 request starts before it answers.
        if (pageIndex == 1) mListGeneration++
        val generation = mListGeneration
        // Captured so the reply handles the page it asked for, even if pageIndex changes while the
        // request is in flight.
        val requestPage = pageIndex
        params.setLableId(mLabelId)
        params.setPage(requestPage)
        params.setSize(MyApplication.pageSize)

        val body = RequestBody.create(MediaType.parse("application/octet-stream"), params.build().toByteArray())

        val resultCallbackListener = object : ResultCallbackListener<Community.VideoListResp>() {
            override fun onNext(t: Community.VideoListResp) {
                // A stale reply returns before touching the list or the refresh indicators.
                if (generation != mListGeneration) return
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    mRefreshLayout.finishRefresh()
                    mRefreshLayout.finishLoadMore()
                    return
                }
                try {
                    val dataList = t.dataList
                    val lastPosition = mList.size
                    // Page 1 (refresh, first load or a new label) replaces the whole list; any
                    // later page is appended. The page is the one this request asked for.
                    if (requestPage == 1) {
                        mList.clear()
                        mList.addAll(dataList)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        mList.addAll(t.dataList)
                        // dataCount is the protobuf count of dataList, so the inserted range
                        // starts at the old size and matches the items just appended.
                        mAdapter.notifyItemRangeInserted(lastPosition, t.dataCount)
                    }
                    // Hands the page number and the new items to the helper together with the
                    // refresh layout and the noData view.
                    CommonRefreshDataMake.refreshData(mRefreshLayout, view?.findViewById(R.id.noData), dataList, requestPage)
                    // Example: page 2 applied sets pageIndex to 3. A failed or errored request
                    // leaves it unchanged, so the next load-more retries the same page.
                    pageIndex = requestPage + 1
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                // Both indicators are stopped because this listener serves both refresh and
                // load-more.
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }
        }

        val observable = HttpMethodManger.getInstances().apiService.videoListCommunity(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }

    override fun layout(position: Int) = R.layout.item_home_video

    override fun spanFull(position: Int) = false

    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        val image = view.findViewById<QMUIRadiusImageView>(R.id.image_iv)
        val textTime = view.findViewById<TextView>(R.id.text_time)
        val textTitle = view.findViewById<TextView>(R.id.text_title)
        val typeText = view.findViewById<TextView>(R.id.typeText)

        // bindingAdapterPosition indexes mList directly because every cell is a video.
        val info = mList[holder.bindingAdapterPosition] as Community.VideoInfo
        // The cover is a path joined to the file server base URL with a slash.
        GlideLoadUtils.loadImage(HttpMethodManger.getFileUrl() + "/" + info.cover, image)
        // Negative durations are shown as zero.
        textTime.text = second2time(if (info.videoDuration <= 0) 0 else info.videoDuration)
        textTitle.text = info.title
        typeText.text = info.lableName
        view.setOnClickListener {
            // Opens the detail screen with the full video URL, the id as text and the bare cover
            // path.
            VideoDetailsActivity.Start(activity, HttpMethodManger.getFileUrl() + "/" + info.url, "" + info.videoId, "" + info.cover)
        }
    }

    override fun initClick() {
    }

    /**
     * Formats seconds as minutes and seconds with no hour part. Example: 125 gives 2 and 5, so "02
     * : 05"; 3725 gives "62 : 05".
     */
    private fun second2time(second: Int): String {
        val minute = second / 60
        val second = second % 60
        // Typed Any so it can hold either the zero-padded string or the plain number.
        val minuteStr: Any = if (minute < 10) "0$minute" else minute
        val secondStr: Any = if (second < 10) "0$second" else second
        return "$minuteStr : $secondStr"
    }

    private fun queryappconfig() {
        val params = City.QueryAppConfigRequest.newBuilder()
        // Requests config kind 4.
        params.setKind(4)
        val request = params.build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())

        val resultCallbackListener = object : ResultCallbackListener<City.QueryAppConfigResponse>() {
            override fun onNext(t: City.QueryAppConfigResponse) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                try {
                    // data holds JSON text parsed into a list, and only the first entry's adList
                    // feeds the carousel. A null Gson, a null result or an empty list throws here.
                    val configList: ArrayList<APPConfigurationModel>? = HttpMethodManger.getGson()?.fromJson(t.data, object : TypeToken<ArrayList<APPConfigurationModel>>() {}.type)
                    storeHeadCarouselView?.initData(configList!![0].adList)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any parse or lookup failure hides the carousel pager instead of showing it
                    // empty.
                    storeHeadCarouselView?.ultraViewPager?.visibility = View.GONE
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }
        }

        val observable = HttpMethodManger.getInstances().apiService.queryappconfig(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }
}
