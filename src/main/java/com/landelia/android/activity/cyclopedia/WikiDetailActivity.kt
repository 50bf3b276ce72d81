/*
 * Shows one wiki detail screen whose layout depends on the "type" extra. Type 1 loads through
 * WikiItemInfoReq; types 2 and 3 load through WikiInstrumentInfoReq and build a material or an
 * instrument layout. Each response becomes a flat list of row objects in mList, and one
 * RecyclerView adapter picks a holder from each row's class. Paged rows then go below the last
 * Title, evaluations for type 1 and projects for types 2 and 3, each page advancing pageIndex. A
 * horizontal title bar follows the content through scrollerTagMap: tapping a label scrolls to its
 * Title, and scrolling selects a label.
 */
package com.landelia.android.activity.cyclopedia

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.adapter.PainLevelAdapter
import com.landelia.android.activity.cyclopedia.adapter.WikiDetailTitleAdapter
import com.landelia.android.activity.cyclopedia.holder.WikiAuthHolder
import com.landelia.android.activity.cyclopedia.holder.WikiBannerImage
import com.landelia.android.activity.cyclopedia.holder.WikiBannerMulti
import com.landelia.android.activity.cyclopedia.holder.WikiCareProcessHolder
import com.landelia.android.activity.cyclopedia.holder.WikiContentHolder
import com.landelia.android.activity.cyclopedia.holder.WikiDocumentHolder
import com.landelia.android.activity.cyclopedia.holder.WikiImage120Holder
import com.landelia.android.activity.cyclopedia.holder.WikiIntroTextHolder
import com.landelia.android.activity.cyclopedia.holder.WikiPlace8Holder
import com.landelia.android.activity.cyclopedia.holder.WikiPriceTextHolder
import com.landelia.android.activity.cyclopedia.holder.WikiProjectItemHolder
import com.landelia.android.activity.cyclopedia.holder.WikiTagHolder
import com.landelia.android.activity.cyclopedia.holder.WikiTipsHolder
import com.landelia.android.activity.cyclopedia.holder.WikiTitleTextHolder
import com.landelia.android.activity.cyclopedia.model.PainLevelModel
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapterRefreshCountCallback
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView0Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView1Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView2Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView3Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView4Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView5Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateView6Holder
import com.landelia.android.activity.mainFragment.view.storeView.storeEvaluateItemContentView.StoreEvaluateViewBaseHolder
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.BottomDialog
import com.landelia.android.dialog.BottomForListDialog
import com.landelia.android.dialog.ShareDialog
import com.landelia.android.player.CJPlayerFactory
import com.landelia.android.utils.LogUtils
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_wiki_detail.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Comment
import wellalia.Project
import wellalia.Wiki

/**
 * Implements StoreEvaluateItemAdapterRefreshCountCallback so evaluation holders can hand back an
 * updated model through onRefreshData, which swaps that row in place.
 */
class WikiDetailActivity : BaseActivity(), StoreEvaluateItemAdapterRefreshCountCallback {
    /**
     * Page kind from the "type" extra. The values 1, 2 and 3 choose the detail request in
     * initData, the load-more request and the id field set in projectGetItemList. Any other value,
     * including the default 0, loads nothing.
     */
    private val mType by lazy {
        intent.getIntExtra("type", 0)
    }
    /**
     * Target id from the "id" extra. A missing extra becomes the text "null" through toString.
     * Types 2 and 3 also parse it with toInt in projectGetItemList, which throws on non-numeric
     * text.
     */
    private val mId by lazy {
        intent.getStringExtra("id").toString()
    }
    /**
     * Flat list of rows of mixed classes shown by mAdapter. getItemViewType picks the holder from
     * each row's class, so every row added here must be announced to the adapter with a matching
     * notify call.
     */
    private val mList by lazy(WikiDetailListFactory)
    /**
     * Created on first access, either when a BannerMulti holder is built or in onPause. onPause
     * pauses it and onDestroy releases it.
     */
    private val mPlayer by lazy {
        CJPlayerFactory.newInstance(this)
    }
    /**
     * Next page to request. It starts at 1 and goes up after each page that is handled without
     * exception. getitemcommentlist and projectGetItemList share it, and only one of them runs for
     * a given type.
     */
    private var pageIndex = 1

    /**
     * Target id for the comment request, copied from the detail response before the first comment
     * page is requested.
     */
    private var itemKind = ""

    private var bottomForListDialog: BottomForListDialog? = null
    private var bottomDialog: BottomDialog? = null

    /**
     * Level from the detail response. The values 2 and 3 switch the comment request type to 6 and
     * 7; any other value keeps 1.
     */
    private var kindLevel = 0

    /**
     * Kind ids parsed from each non-empty itemKind of applyItemsList and sent as kindIds by
     * projectGetItemList. The list is filled before the first project page is requested.
     */
    private var ids: ArrayList<Int> = ArrayList()

    private var wikiDetailTitleAdapter: WikiDetailTitleAdapter? = null

    /**
     * Each entry pairs a title-bar position with the mList row of a Title. For Title rows at 1, 6
     * and 10 it holds (0,1), (1,6) and (2,10). On the project page the k-th Title row is tied to
     * the k-th label; on material and instrument pages a Title row is tied to the label with its
     * text.
     */
    private var scrollerTagMap = ArrayList<TitleIndexData>()
    /**
     * Last first-visible position handled by scrollListener, used to skip repeated callbacks for
     * the same row.
     */
    private var scrollerIndex = 0

    private val scrollListener = object : RecyclerView.OnScrollListener(){
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The cast and the adapter calls sit in a try, so any exception is printed instead of
            // leaving the scroll callback.
            try {
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                val index = linearLayoutManager.findFirstVisibleItemPosition()
                // Only the first visible row matters, so a scroll that keeps the same row on top
                // does no work.
                if(scrollerIndex==index){
                    return
                }
                scrollerIndex = index
                // Pairs are checked in ascending row order. Every pair whose row is at or above
                // the first visible position selects and scrolls to its label, so the last one
                // applied wins. With pairs (0,1), (1,6), (2,10) and first visible row 7, label 0
                // and then label 1 are applied, and label 1 stays selected. At row 0 no pair
                // matches and the selection is left as it was.
                for (titleIndexData in scrollerTagMap){
                    if(scrollerIndex>=titleIndexData.index){
                        wikiDetailTitleAdapter?.setSelectIndexs(titleIndexData.titleIndex)
                        titleRecyclerView.smoothScrollToPosition(titleIndexData.titleIndex)
                    }
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this
        // Light status bar mode is set before the base init receives the layout.
        QMUIStatusBarHelper.setStatusBarLightMode(activity)
        init(activity, R.layout.activity_wiki_detail)
    }

    override fun initView() {
        // Load more stays off until the first page of evaluations or projects arrives; that page's
        // onNext turns it on.
        smartRefreshLayout.setEnableLoadMore(false)

        layoutInflater = LayoutInflater.from(context)
        rv_content.layoutManager = LinearLayoutManager(this)
        initAdapter()
        rv_content.adapter = mAdapter
        // The content list is vertical, while the title bar gets its own horizontal manager and
        // adapter. The bar's labels are set only after the detail response arrives.
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        titleRecyclerView.layoutManager = linearLayoutManager
        wikiDetailTitleAdapter = WikiDetailTitleAdapter(context)
        titleRecyclerView.adapter = wikiDetailTitleAdapter
    }

    override fun initData() {

        // Only one detail request runs. Types 2 and 3 share getWikiInstrumentInfo, which branches
        // on mType when the response arrives.
        when (mType) {
            1 -> {
                getWikiProjectInfo(mId)
            }
            2 -> {
                getWikiInstrumentInfo(mId)
            }
            3 -> {
                getWikiInstrumentInfo(mId)
            }
        }

        wikiDetailTitleAdapter?.callback = (object : WikiDetailTitleAdapter.WikiDetailTitleAdapterCallback{
            override fun onItemClick(index: Int, str: String) {
                // Label 0 always scrolls to row 0, so any banner above the first Title is shown
                // too. For other labels the first Title row with the same text is found. If no row
                // has that text, findIndex stays 0 and the list goes back to the top. For example,
                // tapping the label of a Title at row 10 scrolls row 10 to the top.
                var findIndex = 0
                if(index!=0){
                    val mListSize = mList.size
                    if (mListSize > 0) {
                        var i = 0
                        // i runs from 1 to mList.size and reads row i-1, so rows 0 through size-1
                        // are visited.
                        while (i + 1 < mListSize + 1) {
                            i++
                            val item = mList[i - 1]
                            if(item is WikiTitleTextHolder.Title){
                                if(str==item.title){
                                    findIndex=i-1
                                    break
                                }
                            }
                        }
                    }
                }
                scrollItemToTop(findIndex)
            }
        })
    }

    override fun onRefreshData(model: StoreEvaluateItemModel?) {
        if (model==null) {
            return
        }

        // Rows are matched by data id. Only the first evaluation row with the same id is replaced
        // and redrawn; with no match nothing changes. Two rows whose data is null compare equal,
        // since null == null in Kotlin.
        var refreshIndex = -1
        val mListSize = mList.size
        if (mListSize > 0) {
            var i = 0
            while (i + 1 < mListSize + 1) {
                i++
                val item = mList[i - 1]
                if (item is StoreEvaluateItemModel) {
                    if (item.data?.id == model.data?.id) {
                        refreshIndex = i - 1
                        mList[i - 1] = model
                        break
                    }
                }
            }
        }

        if (refreshIndex != -1) {
            mAdapter.notifyItemChanged(refreshIndex)
        }
    }

    /**
     * Set in initAdapter, which initView calls before handing the adapter to rv_content. The
     * network callbacks use it to announce inserted rows.
     */
    private lateinit var mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>
    private fun initAdapter() {
        mAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Each row class maps to a fixed view type, which onCreateViewHolder turns back into a
            // holder, so the two when blocks must stay in step. Place rows and any unknown class
            // both map to 100, so an unknown row is logged and then shown as a placeholder.
            override fun getItemViewType(position: Int): Int {
                when {
                    mList[position] is WikiBannerMulti.BannerMulti -> {
                        return 0
                    }
                    mList[position] is WikiBannerImage.BannerImage -> {
                        return 1
                    }
                    mList[position] is WikiImage120Holder.Image -> {
                        return 2
                    }
                    mList[position] is WikiTitleTextHolder.Title -> {
                        return 3
                    }
                    mList[position] is WikiIntroTextHolder.Intro -> {
                        return 4
                    }
                    mList[position] is WikiPriceTextHolder.Price -> {
                        return 5
                    }
                    mList[position] is WikiDocumentHolder.Document -> {
                        return 6
                    }
                    mList[position] is WikiAuthHolder.Auth -> {
                        return 7
                    }
                    mList[position] is WikiContentHolder.Content -> {
                        return 8
                    }
                    mList[position] is WikiTagHolder.Tag -> {
                        return 9
                    }
                    mList[position] is WikiCareProcessHolder.Process -> {
                        return 10
                    }
                    mList[position] is WikiTipsHolder.Tip -> {
                        return 11
                    }
                    mList[position] is WikiPlace8Holder.Place -> {
                        return 100
                    }
                    mList[position] is WikiProjectItemHolder.Data -> {
                        return 12
                    }
                    mList[position] is StoreEvaluateItemModel -> {
                        // evaluation items use view types 13..19, unknown ones 20
                        return when ((mList[position] as StoreEvaluateItemModel).itemViewType) {
                            0 -> 13
                            1 -> 14
                            2 -> 15
                            3 -> 16
                            4 -> 17
                            5 -> 18
                            6 -> 19
                            else -> 20
                        }
                    }
                    else -> {
                        LogUtils.e("1--","11")
                    }
                }
                return 100
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder {
                return when (viewType) {
                    0 -> {
                        WikiBannerMulti.getHolder(this@WikiDetailActivity, mPlayer)
                    }
                    1 -> {
                        WikiBannerImage.getHolder(context)
                    }
                    2 -> {
                        WikiImage120Holder.getHolder(context)
                    }
                    3 -> {
                        WikiTitleTextHolder.getHolder(context)
                    }
                    4 -> {
                        WikiIntroTextHolder.getHolder(context)
                    }
                    5 -> {
                        WikiPriceTextHolder.getHolder(context)
                    }
                    6 -> {
                        WikiDocumentHolder.getHolder(context)
                    }
                    7 -> {
                        WikiAuthHolder.getHolder(context)
                    }
                    8 -> {
                        WikiContentHolder.getHolder(context)
                    }
                    9 -> {
                        WikiTagHolder.getHolder(context)
                    }
                    10 -> {
                        WikiCareProcessHolder.getHolder(context)
                    }
                    11 -> {
                        WikiTipsHolder.getHolder(context)
                    }
                    100 -> {
                        WikiPlace8Holder.getHolder(context)
                    }
                    12 -> {
                        WikiProjectItemHolder.getHolder(context)
                    }
                    // Evaluation types 13 to 19 share one layout and differ only in holder class.
                    // For example, itemViewType 3 gives 16 and StoreEvaluateView3Holder. Each
                    // holder reports back to this activity, which receives refreshed models in
                    // onRefreshData. Type 20 falls to the else branch and gets a placeholder.
                    13, 14, 15, 16, 17, 18, 19 -> {
                        var v = layoutInflater.inflate(R.layout.item_store_evaluate_item, null)
                        val holder: StoreEvaluateViewBaseHolder = when (viewType) {
                            13 -> StoreEvaluateView0Holder(v)
                            14 -> StoreEvaluateView1Holder(v)
                            15 -> StoreEvaluateView2Holder(v)
                            16 -> StoreEvaluateView3Holder(v)
                            17 -> StoreEvaluateView4Holder(v)
                            18 -> StoreEvaluateView5Holder(v)
                            19 -> StoreEvaluateView6Holder(v)
                            else -> StoreEvaluateView0Holder(v)
                        }
                        holder.setCallback(this@WikiDetailActivity)
                        holder.setStoreEvaluateViewBaseHolderCallback(WikiDetailActivityStoreEvaluateViewHolderCallback(this@WikiDetailActivity))
                        holder
                    }
                    else -> {
                        WikiPlace8Holder.getHolder(context)
                    }
                }
            }

            override fun getItemCount(): Int {
                return mList.size
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Only holders that are LinearHolder receive their row here; other holders are
                // left as created.
                if (holder is LinearHolder) {
                    val item = mList[position]
                    holder.onBindViewHolder(holder, item)
                }
            }
        }
    }

    override fun initClick() {
        backBt.setOnClickListener {
            finish()
        }
        // Load more requests the next page of the rows appended for this type: evaluations for
        // type 1, projects for types 2 and 3.
        smartRefreshLayout.setOnLoadMoreListener {
            when (mType) {
                1 -> {
                    getitemcommentlist()
                }
                2 -> {
                    projectGetItemList()
                }
                3 -> {
                    projectGetItemList()
                }
            }
        }

        // The listener added here is removed again in finish.
        rv_content.addOnScrollListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()
        // The unread count is refreshed on each resume and kept current afterwards by the
        // UnreadMsgCountChange event.
        showUnreadMsgCountView(UnreadMsgManager.getTotalUnreadCount())
    }

    override fun finish() {
        super.finish()
        try {
            rv_content.removeOnScrollListener(scrollListener)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "UnreadMsgCountChange") {
            // The event's data is cast to Int, so this event code must carry an Int.
            showUnreadMsgCountView(messageEvent.data as Int)
        }
    }

    // 显示未读信息
    private fun showUnreadMsgCountView(unreadMsgCount: Int) {
        // Counts above 99 show "99+", so 150 shows "99+" and 5 shows "5". A count of zero or below
        // hides the badge.
        if (unreadMsgCount > 0) {
            unreadText1Text.visibility = View.VISIBLE
            val str: String = if (unreadMsgCount > 99) {
                "99+"
            } else {
                unreadMsgCount.toString()
            }
            unreadText1Text.text = str
        } else {
            unreadText1Text.visibility = View.GONE
        }
    }

    /**
     * 获取wiki_材料/仪器详情
     */
    private fun getWikiInstrumentInfo(id: String) {
        // The request is a protobuf message sent as raw bytes in an octet-stream body. The call
        // runs on the io scheduler, and results arrive on the main thread, where the views are
        // touched.
        val builder = Wiki.WikiInstrumentInfoReq.newBuilder()
            .setWikiInstrumentId(id)
        val mediaType = MediaType.parse("application/octet-stream")
        val requestBody = RequestBody.create(mediaType, builder.build().toByteArray())
        val observable = HttpMethodManger.instances.apiService.wikiInstrumentInfo(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable,
            object : ResultCallbackListener<Wiki.WikiInstrumentInfoResp>() {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Wiki.WikiInstrumentInfoResp) {
                    // A failed result code stops here, as does a response without data, and both
                    // leave the list empty.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                    if (t.data == null) return
                    // In the material branch, the rows are built first so the Title positions
                    // exist before scrollerTagMap is filled. projectGetItemList is called last so
                    // its rows land after the final Title. Each itemKind is parsed with toInt,
                    // which throws on non-numeric text.
                    if (mType == 2) {
                        initMaterials(t.data)
                        ids.clear()
                        t.data.applyItemsList.forEach {
                            if (!TextUtils.isEmpty(it.itemKind)) {
                                ids.add(it.itemKind.toInt())
                            }
                        }

                        // Labels are listed in title-bar order, and each Title added by
                        // initMaterials carries one of these texts. That lets indexOf find the
                        // right label even when optional sections are missing: without parameters,
                        // the certification Title still pairs with label 3.
                        val titles = arrayListOf(
                                "材料概述",
                                "材料档案",
                                "材料参数",
                                "认证",
                                "材料辨识",
                                "相关项目"
                            )
                        wikiDetailTitleAdapter?.setData(titles)
                        // j walks rows 0 to size-1 and each Title row is paired with the label of
                        // the same text, producing the pairs used by scrollListener.
                        val listSize: Int = mList.size
                        if (listSize > 0) {
                            var j = 0
                            var k = 0
                            while (j + 1 < listSize + 1) {
                                val item: Any = mList.get(j)
                                if(item is WikiTitleTextHolder.Title){
                                    scrollerTagMap.add(TitleIndexData(titles.indexOf(item.title), j))
                                    k++
                                }
                                j ++
                            }
                        }
                        projectGetItemList()
                    }
                    // The instrument branch follows the same order as type 2, with its own labels,
                    // including one for the theory Title.
                    if (mType == 3) {
                        initInstrument(t.data)
                        ids.clear()
                        t.data.applyItemsList.forEach {
                            if (!TextUtils.isEmpty(it.itemKind)) {
                                ids.add(it.itemKind.toInt())
                            }
                        }

                        val titles = arrayListOf(
                                "仪器概述",
                                "仪器档案",
                                "仪器参数",
                                "仪器原理",
                                "认证",
                                "仪器辨识",
                                "相关项目"
                            )
                        wikiDetailTitleAdapter?.setData(titles)
                        // Same pairing as the material branch: each Title row is matched to the
                        // label with its text, giving (titleIndex, row) pairs.
                        val listSize: Int = mList.size
                        if (listSize > 0) {
                            var j = 0
                            var k = 0
                            while (j + 1 < listSize + 1) {
                                val item: Any = mList.get(j)
                                if(item is WikiTitleTextHolder.Title){
                                    scrollerTagMap.add(TitleIndexData(titles.indexOf(item.title), j))
                                    k++
                                }
                                j ++
                            }
                        }
                        projectGetItemList()
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                }
            }
        )
    }

    /**
     * 获取评价
     */
    private fun getitemcommentlist() {
        // Requests one page of comments for itemKind. The type starts at 1 and is replaced below
        // according to kindLevel, so kindLevel 3 sends type 7.
        val builder = Comment.GetItemCommentListReq.newBuilder()
            .setPage(pageIndex)
            .setType(1)
            .setTargetId(itemKind)
            .setSize(MyApplication.pageSize)

        if (kindLevel == 2) {
            builder.type = 6
        }

        if (kindLevel == 3) {
            builder.type = 7
        }

        val mediaType = MediaType.parse("application/octet-stream")
        val requestBody = RequestBody.create(mediaType, builder.build().toByteArray())
        val observable = HttpMethodManger.instances.apiService.getitemcommentlist(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable,
            object : ResultCallbackListener<Comment.GetItemCommentListResp>() {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Comment.GetItemCommentListResp) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                    try {
                        // Load more is enabled on each successful page. CommonRefreshDataMake then
                        // gets the page and its number for the refresh layout.
                        smartRefreshLayout.setEnableLoadMore(true)

                        val infoList: ArrayList<Any> = ArrayList()
                        // Each comment is converted into a StoreEvaluateItemModel row and
                        // appended, and only the new range is announced. With 30 rows and 10
                        // comments, positions 30 to 39 are inserted.
                        t.infosList.forEach {
                            infoList.add(StoreEvaluateItemAdapter.convert(it))
                        }

                        val listSize: Int = mList.size
                        mList.addAll(infoList)
                        mAdapter.notifyItemRangeInserted(listSize, infoList.size)

                        CommonRefreshDataMake.refreshData(smartRefreshLayout, null, infoList, pageIndex)

                        // pageIndex moves on only after a page has been handled without exception.
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            }
        )
    }

    /**
     * 获取项目列表
     */
    private fun projectGetItemList() {
        // Requests a page of projects for the kind ids in ids, with reqWhere 6. Type 2 also sets
        // bakeMaterialsId and type 3 sets bakeInstrumentId, both from mId parsed as Int.
        val builder = Project.GetItemListReq.newBuilder()
            .addAllKindIds(ids)
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .setReqWhere(6)
        if (mType == 2) {
            builder.bakeMaterialsId = mId.toInt()
        }
        if (mType == 3) {
            builder.bakeInstrumentId = mId.toInt()
        }
        val mediaType = MediaType.parse("application/octet-stream")
        val requestBody = RequestBody.create(mediaType, builder.build().toByteArray())
        val observable = HttpMethodManger.instances.apiService.projectGetItemList(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable,
            object : ResultCallbackListener<Project.GetItemListResp>() {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Project.GetItemListResp) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                    try {
                        smartRefreshLayout.setEnableLoadMore(true)

                        val projectData = t.dataList
                        val listSize: Int = mList.size
                        // Project rows are appended below the last Title, and the inserted count
                        // is how much mList grew. Going from 20 to 30 rows inserts positions 20 to
                        // 29; an empty page inserts nothing.
                        projectData.forEach {
                            mList.add(WikiProjectItemHolder.Data(it))
                        }
                        mAdapter.notifyItemRangeInserted(listSize, mList.size - listSize)
                        CommonRefreshDataMake.refreshData(smartRefreshLayout, null, projectData, pageIndex)
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    // loadingDialog is dismissed when the stream completes, whether or not rows
                    // were added.
                    loadingDialog?.dismiss()
                }
            }
        )
    }

    /**
     * 获取wiki_项目详情
     */
    private fun getWikiProjectInfo(id: String) {
        val builder = Wiki.WikiItemInfoReq.newBuilder()
            .setWikiItemId(id)
        val mediaType = MediaType.parse("application/octet-stream")
        val requestBody = RequestBody.create(mediaType, builder.build().toByteArray())
        val observable = HttpMethodManger.instances.apiService.wikiItemInfo(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable,
            object : ResultCallbackListener<Wiki.WikiItemInfoResp>() {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Wiki.WikiItemInfoResp) {
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                    if (t.data == null) return
                    initProduct(t.data)

                    // initProduct always adds its seven Title rows in the same order as the labels
                    // set below, so the k-th Title row pairs with label k. scrollerTagMap is
                    // cleared first so only this layout's pairs remain.
                    scrollerTagMap.clear()
                    val listSize: Int = mList.size
                    if (listSize > 0) {
                        var j = 0
                        var k = 0
                        while (j + 1 < listSize + 1) {
                            val item: Any = mList.get(j)
                            if(item is WikiTitleTextHolder.Title){
                                scrollerTagMap.add(TitleIndexData(k, j))
                                k++
                            }
                            j ++
                        }
                    }

                    wikiDetailTitleAdapter?.setData(
                        arrayListOf(
                            "项目概述",
                            "项目效果",
                            "项目档案",
                            "操作档案",
                            "术前必读",
                            "术后护理",
                            "术后评价"
                        )
                    )

                    // itemKind and kindLevel must be stored before getitemcommentlist runs,
                    // because it reads both to build its first request.
                    itemKind = t.data.itemKind
                    kindLevel = t.data.kindLevel
                    getitemcommentlist()
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                }
            }
        )
    }

    /**
     * Appends the rows of the item layout to mList in display order, then redraws the whole list.
     * Every section starts with a Title row and all but the last end with a Place row. The last
     * Title is followed by the evaluation rows loaded later.
     */
    private fun initProduct(data: Wiki.WikiItemInfo) {
        titleText.text = data.wikiItemName
        val bannerMultiStr = data.opVideos
        // The video and cover strings are comma lists read in parallel, so video i is shown with
        // cover i. The cover list needs at least as many entries as the video list, or the
        // indexing throws.
        val videoPaths = bannerMultiStr.split(",")
        val videoCovers = data.videoFrontPage
        val coverPaths = videoCovers.split(",")

        // An empty video string adds no banner; splitting it would still yield one empty path.
        if (!TextUtils.isEmpty(bannerMultiStr)) {
            val items: ArrayList<WikiBannerMulti.BannerItem> = arrayListOf()
            for (i in 0..(videoPaths.size - 1)) {
                val item = WikiBannerMulti.BannerItem(
                    "",
                    HttpMethodManger.fileUrl + "/" + videoPaths[i],
                    true,
                    HttpMethodManger.fileUrl + "/" + coverPaths[i]
                )
                items.add(item)
            }
            mList.add(WikiBannerMulti.BannerMulti(items))
        }

        mList.add(WikiTitleTextHolder.Title("项目概述"))

        if (data.theory.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("项目简介", data.theory))
        }

        if (data.feature.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("项目特色", data.feature))
        }

        // The price text is the proposed price with a fixed prefix and suffix, so 2800 becomes
        // "¥2800起".
        val price = "¥" + data.proposedPrice + "起"
        mList.add(WikiPriceTextHolder.Price("参考价格", price))

        if (data.alias.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("行业别称", data.alias))
        }

        mList.add(WikiPlace8Holder.Place())

        mList.add(WikiTitleTextHolder.Title("项目效果"))

        if (data.effectsCount > 0) {
            val effects: ArrayList<String> = arrayListOf()
            data.effectsList.forEach {
                effects.add(it.wikiEffectName)
            }
            mList.add(WikiTagHolder.Tag("功效", effects))
        }

        if (!TextUtils.isEmpty(data.pics)) {
            val bannerMultiStr = data.pics
            val picPaths = bannerMultiStr.split(",")
            val items: ArrayList<WikiBannerImage.BannerItem> = arrayListOf()
            picPaths.forEach {
                if (!TextUtils.isEmpty(it)) {
                    val item = WikiBannerImage.BannerItem(
                        "",
                        HttpMethodManger.fileUrl + "/" + it
                    )
                    items.add(item)
                }
            }

            if (items.size > 0) {
                mList.add(WikiBannerImage.BannerImage("效果展示", items))
            }
        }

        mList.add(WikiPlace8Holder.Place())

        mList.add(WikiTitleTextHolder.Title("项目档案"))

        if (data.users.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("适合人群", data.users))
        }

        if (data.contraindications.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("禁忌人群", data.contraindications))
        }

        if (data.strongPoint.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("优点", data.strongPoint))
        }

        if (data.weakPoint.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("缺点", data.weakPoint))
        }

        mList.add(WikiPlace8Holder.Place())

        mList.add(WikiTitleTextHolder.Title("操作档案"))
        // Only non-empty fields become entries. HashMap keeps no insertion order, so the order
        // shown depends on how the Document holder reads the map.
        val documentMap = HashMap<String, String>()
        if (!TextUtils.isEmpty(data.continuativeTime)) {
            documentMap["效果时长"] = data.continuativeTime
        }
        if (!TextUtils.isEmpty(data.opTime)) {
            documentMap["操作时长"] = data.opTime
        }
        if (!TextUtils.isEmpty(data.recoveryPeriod)) {
            documentMap["恢复周期"] = data.recoveryPeriod
        }
        if (!TextUtils.isEmpty(data.treatPeriod)) {
            documentMap["治疗周期"] = data.treatPeriod
        }
        if (!TextUtils.isEmpty(data.treatMode)) {
            documentMap["操作方式"] = data.treatMode
        }
        if (!TextUtils.isEmpty(data.anesthesiaMode)) {
            documentMap["麻醉方式"] = data.anesthesiaMode
        }
        if (!TextUtils.isEmpty(data.qualification)) {
            documentMap["操作人资质"] = data.qualification
        }
        // The pain entry is always present, and a pain value outside 0 to 5 maps to the same text
        // as 0.
        documentMap["疼痛感"] = getPainLevelData(data.pain).title
        if (data.instrumentNameCount > 0) {
            // Names are joined with commas, empty ones are skipped, and the trailing comma is cut,
            // so ["A", "", "B"] gives "A,B". If every name is empty, no entry is added.
            var str = ""
            data.instrumentNameList.forEach {
                if (!TextUtils.isEmpty(it)) {
                    str += "${it},"
                }
            }
            if (!TextUtils.isEmpty(str)) {
                str = str.substring(0, str.length - 1)
                documentMap["相关材料/仪器"] = str
            }
        }
        // The level text is the number followed by a suffix, so 3 gives "3级".
        documentMap["项目等级"] = "${data.kindLevel.toString()}级"
        // Clicks on the two keys that are also passed to the Document row open the pain level
        // dialog or the level dialog. Other keys do nothing.
        val callback: WikiDocumentHolder.WikiDocumentHolderCallback = object : WikiDocumentHolder.WikiDocumentHolderCallback {
            override fun onClick(keyStr: String) {
                when(keyStr){
                    "疼痛感"->{
                        showPainLevel()
                    }
                    "项目等级"->{
                        showProjectLevel()
                    }
                }
            }
        }
        mList.add(WikiDocumentHolder.Document("", documentMap, callback, arrayListOf("疼痛感","项目等级")))

        mList.add(WikiPlace8Holder.Place())

        mList.add(WikiTitleTextHolder.Title("术前必读"))
        mList.add(WikiIntroTextHolder.Intro("", data.preparation))
        mList.add(WikiPlace8Holder.Place())

        mList.add(WikiTitleTextHolder.Title("术后护理"))
        // One process row is added per recovery stage, titled with its days and name, so days 3
        // and name X give "3天 X".
        data.recoverStageList.forEach {
            val name = "${it.days}天 ${it.name}"
            val methods = "恢复提示：${it.recoverTip} \n护理方法：${it.nursingMethods}"
            mList.add(WikiCareProcessHolder.Process(name, methods))
        }
        mList.add(WikiPlace8Holder.Place())

        mList.add(WikiTitleTextHolder.Title("术后评价"))

        // The whole list is redrawn because the rows were added without range notifications.
        mAdapter.notifyDataSetChanged()

        // Sharing uses the first cover as the image when covers exist; otherwise the image URL is
        // empty.
        rightBt.setOnClickListener {
            var shareImgUrl = ""
            if (!TextUtils.isEmpty(videoCovers)) {
                shareImgUrl = HttpMethodManger.fileUrl + "/" + coverPaths[0]
            }
            ShareDialog.Show(activity, data.wikiItemName, data.feature, "https://www.baidu.com", shareImgUrl)
        }
    }

    // 占位数据
    private fun initTmp() {
        // Fills mList with fixed sample rows covering most row types. They are announced as
        // inserted from position 0, which matches the adapter only if the list was empty before.
        val v = arrayOf(
            "https://vfx.mtime.cn/Video/2019/03/21/mp4/190321153853126488.mp4",
            "https://img2.baidu.com/it/u=1716631475,2726588581&fm=26&fmt=auto",
            "https://img2.baidu.com/it/u=1716631475,2726588581&fm=26&fmt=auto",
            "https://img2.baidu.com/it/u=1716631475,2726588581&fm=26&fmt=auto",
            "https://vfx.mtime.cn/Video/2019/03/19/mp4/190319212559089721.mp4",
            "https://img2.baidu.com/it/u=1716631475,2726588581&fm=26&fmt=auto"
        )

        val items: ArrayList<WikiBannerMulti.BannerItem> = arrayListOf()
        // Entries 0 and 4 get true as the third BannerItem argument, and the rest get false.
        for (i in v.indices) {
            if (i == 0) {
                items.add(WikiBannerMulti.BannerItem("", v[i], true, ""))
            } else if (i == 4) {
                items.add(WikiBannerMulti.BannerItem("", v[i], true, ""))
            } else {
                items.add(WikiBannerMulti.BannerItem("", v[i], false, ""))
            }
        }

        mList.add(WikiBannerMulti.BannerMulti(items))
        mList.add(WikiImage120Holder.Image("img"))
        mList.add(WikiTitleTextHolder.Title("材料概述"))
        mList.add(WikiIntroTextHolder.Intro("材料简介", "data.instrumentDesc"))
        mList.add(WikiIntroTextHolder.Intro("功能特效", "data.characteristic"))
        mList.add(WikiPriceTextHolder.Price("参考价格", "¥10000-16000"))
        mList.add(WikiIntroTextHolder.Intro("适用范围", "data.availableRange"))
        mList.add(WikiIntroTextHolder.Intro("优点", "data.strongPoint"))
        mList.add(WikiIntroTextHolder.Intro("缺点", "data.weakPoint"))

        mList.add(WikiTagHolder.Tag("功效", mutableListOf("收缩毛孔", "提亮肤色", "保湿补水")))

        val bannerImages: ArrayList<WikiBannerImage.BannerItem> = arrayListOf()
        bannerImages.add(WikiBannerImage.BannerItem("", v[1]))
        bannerImages.add(WikiBannerImage.BannerItem("", v[2]))
        bannerImages.add(WikiBannerImage.BannerItem("", v[3]))
        mList.add(WikiBannerImage.BannerImage("效果展示", bannerImages))
        mList.add(WikiPlace8Holder.Place())

        val documentMap: HashMap<String, String> = HashMap()
        documentMap["效果时长"] = "10-12分钟"
        documentMap["恢复周期"] = "5-7天"
        documentMap["操作方式"] = "注射 "
        documentMap["麻醉方式"] = "全面麻醉"
        documentMap["操作人资质"] = "执业主治医师及以上职级"
        documentMap["疼痛感"] = "轻度疼痛"
        documentMap["相关器材"] = "超级冰点脱毛机、华尔兹冰点"
        documentMap["相关仪器"] = "超级冰点脱毛机、华尔兹冰点、超级冰点脱毛机、华尔兹冰点、超级冰点脱毛机、华尔兹冰点"
        documentMap["项目等级"] = "3级"
        mList.add(
            WikiDocumentHolder.Document(
                "材料档案",
                documentMap,
                null,
                arrayListOf<String>()
            )
        )
        mList.add(WikiPlace8Holder.Place())


        mList.add(WikiAuthHolder.Auth("认证", listOf("", "", "", "", "")))
        mList.add(WikiPlace8Holder.Place())

        mList.add(WikiContentHolder.Content("材料辨识", "注射塑性。", "图片"))
        mList.add(WikiPlace8Holder.Place())

        mList.add(WikiTitleTextHolder.Title("手术护理"))

        mList.add(
            WikiCareProcessHolder.Process(
                "0-3天 红肿期",
                "1.注射部位注射后，用手掌根按压5-10分钟，冰敷15-30分钟，针眼处涂红霉素膏，避免使用化妆品； 2.注射后6小时身体保持直立，不可平躺及做剧烈运动； 3.避免注射部位沾水； 4.不可按摩注射部位。"
            )
        )
        mList.add(
            WikiCareProcessHolder.Process(
                "4-7天  快速消肿期",
                "1.注射部位注射后，用手掌根按压5-10分钟，冰敷15-30分钟，针眼处涂红霉素膏，避免使用化妆品； 2.注射后6小时身体保持直立，不可平躺及做剧烈运动； 3.避免注射部位沾水； 4.不可按摩注射部位。"
            )
        )
        mList.add(
            WikiCareProcessHolder.Process(
                "181天   降解期",
                "1.注射部位注射后，用手掌根按压5-10分钟，冰敷15-30分钟，针眼处涂红霉素膏，避免使用化妆品； 2.注射后6小时身体保持直立，不可平躺及做剧烈运动； 3.避免注射部位沾水； 4.不可按摩注射部位。"
            )
        )
        mList.add(
            WikiTipsHolder.Tip(
                "温馨提示：",
                "1.当天不要化妆，保持面部清洁；手动阀发斯蒂芬是的发送阿斯顿发送到发送到是的发送到\n" +
                        "2.当天不要化妆，保持面部清洁；手动阀发斯蒂芬是的发送阿斯顿发送到发送到是的发送到"
            )
        )
        mList.add(WikiPlace8Holder.Place())

        mAdapter.notifyItemRangeInserted(0, mList.size)
    }

    /**
     * Builds the instrument layout. First come optional overview rows and a document of fixed
     * fields. Then parameter, theory, certification and identification sections follow, each only
     * when its data is present. A final Title closes the list, and project rows are appended under
     * it. The insertion from position 0 relies on mList being empty before.
     */
    private fun initInstrument(data: Wiki.WikiInstrumentInfo) {
        titleText.text = data.instrumentName
        val bannerMultiStr = data.pics
        val picPaths = bannerMultiStr.split(",")
        // Only the first picture of the comma list is shown, and an empty string adds no image.
        if (!TextUtils.isEmpty(bannerMultiStr)) {
            mList.add(
                WikiImage120Holder.Image(
                    HttpMethodManger.fileUrl + "/" + picPaths[0]
                )
            )
        }
        mList.add(WikiTitleTextHolder.Title("仪器概述"))

        if (data.instrumentDesc.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("仪器简介", data.instrumentDesc))
        }

        if (data.characteristic.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("功效特色", data.characteristic))
        }

        if (data.availableRange.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("适用范围", data.availableRange))
        }

        if (data.effectsList.isNotEmpty()) {
            val effects: ArrayList<String> = arrayListOf()
            data.effectsList.forEach {
                effects.add(it.wikiEffectName)
            }
            mList.add(WikiTagHolder.Tag("功效", effects))
        }

        if (data.applyItemsList.isNotEmpty()) {
            val items: ArrayList<String> = arrayListOf()
            data.applyItemsList.forEach {
                items.add(it.wikiItemName)
            }
            mList.add(WikiTagHolder.Tag("关联项目", items))
        }

        if (data.price.length > 0) {
            // The instrument price gets only the prefix, so 5000 gives "¥5000". The material
            // layout adds a suffix as well.
            val price = "¥" + data.price
            mList.add(WikiPriceTextHolder.Price("参考价格", price))
        }

        if (data.strongPoint.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("优点", data.strongPoint))
        }

        if (data.weakPoint.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("缺点", data.weakPoint))
        }

        if (data.alias.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("行业别称", data.alias))
        }

        mList.add(WikiPlace8Holder.Place())
        mList.add(WikiTitleTextHolder.Title("仪器档案"))
        val map = HashMap<String, String>()
        map["材料品牌"] = data.brand.wikiBrandName
        map["上市时间"] = data.ttm
        map["产地"] = data.place
        map["生产厂商"] = data.factory
        mList.add(WikiDocumentHolder.Document("", map, null, arrayListOf<String>()))
        mList.add(WikiPlace8Holder.Place())

        if (data.paramsList.isNotEmpty()) {
            mList.add(WikiTitleTextHolder.Title("仪器参数"))
            val params: HashMap<String, String> = HashMap()
            // Parameters go into a HashMap keyed by name, so a repeated name keeps its last value.
            data.paramsList.forEach {
                params[it.paramName] = it.paramValue
            }

            mList.add(WikiDocumentHolder.Document("", params, null, arrayListOf<String>()))
            mList.add(WikiPlace8Holder.Place())
        }

        if (data.theory.length > 0) {
            mList.add(WikiTitleTextHolder.Title("仪器原理"))
            mList.add(WikiContentHolder.Content("", data.theory, ""))
            mList.add(WikiPlace8Holder.Place())
        }

        if (data.certificationsList.isNotEmpty()) {
            val items: ArrayList<String> = arrayListOf()
            // Each certification contributes the first picture of its comma list, and
            // certifications without pictures are skipped. The Auth row can therefore be empty
            // while its Title is still added.
            data.certificationsList.forEach {
                val bannerMultiStrsplit = it.pics.split(",")
                if (!TextUtils.isEmpty(it.pics)) {
                    items.add(HttpMethodManger.fileUrl + "/" + bannerMultiStrsplit[0])
                }
            }

            mList.add(WikiTitleTextHolder.Title("认证"))
            mList.add(WikiAuthHolder.Auth("", items))
            mList.add(WikiPlace8Holder.Place())
        }

        if (data.distinguishNotes.length > 0) {
            mList.add(WikiTitleTextHolder.Title("仪器辨识"))
            val pics = data.distinguishPics
            val picsList = pics.split(",")
            // The identification row shows the notes with the first picture, or with an empty
            // string when there are no pictures.
            mList.add(WikiContentHolder.Content("", data.distinguishNotes,
                if (!TextUtils.isEmpty(pics)) HttpMethodManger.fileUrl + "/" + picsList[0] else ""
            ))
            mList.add(WikiPlace8Holder.Place())
        }

        // This Title is always added last and its text is among the labels. projectGetItemList
        // later appends rows after it.
        mList.add(WikiTitleTextHolder.Title("相关项目"))
        mAdapter.notifyItemRangeInserted(0, mList.size)

        rightBt.setOnClickListener {
            var shareImgUrl = ""
            if (!TextUtils.isEmpty(bannerMultiStr)) {
                shareImgUrl = HttpMethodManger.fileUrl + "/" + picPaths[0]
            }
            ShareDialog.Show(activity, data.instrumentName, data.availableRange, "https://www.baidu.com", shareImgUrl)
        }
    }

    /**
     * Same layout as initInstrument, with material texts and no theory section. The price text
     * here also ends with a suffix, so 5000 gives "¥5000起".
     */
    private fun initMaterials(data: Wiki.WikiInstrumentInfo) {
        titleText.text = data.instrumentName
        val bannerMultiStr = data.pics
        val picPaths = bannerMultiStr.split(",")
        if (!TextUtils.isEmpty(bannerMultiStr)) {
            mList.add(
                WikiImage120Holder.Image(
                    HttpMethodManger.fileUrl + "/" + picPaths[0]
                )
            )
        }
        mList.add(WikiTitleTextHolder.Title("材料概述"))

        if (data.instrumentDesc.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("材料简介", data.instrumentDesc))
        }

        if (data.characteristic.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("功效特色", data.characteristic))
        }

        if (data.availableRange.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("适用范围", data.availableRange))
        }

        if (data.effectsList.isNotEmpty()) {
            val effects: ArrayList<String> = arrayListOf()
            data.effectsList.forEach {
                effects.add(it.wikiEffectName)
            }
            mList.add(WikiTagHolder.Tag("功效", effects))
        }

        if (data.applyItemsList.isNotEmpty()) {
            val items: ArrayList<String> = arrayListOf()
            data.applyItemsList.forEach {
                items.add(it.wikiItemName)
            }
            mList.add(WikiTagHolder.Tag("关联项目", items))
        }

        if (data.price.length > 0) {
            val price = "¥" + data.price + "起"
            mList.add(WikiPriceTextHolder.Price("参考价格", price))
        }

        if (data.strongPoint.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("优点", data.strongPoint))
        }

        if (data.weakPoint.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("缺点", data.weakPoint))
        }

        if (data.alias.length > 0) {
            mList.add(WikiIntroTextHolder.Intro("行业别称", data.alias))
        }

        mList.add(WikiPlace8Holder.Place())
        mList.add(WikiTitleTextHolder.Title("材料档案"))
        val map = HashMap<String, String>()
        map["材料品牌"] = data.brand.wikiBrandName
        map["上市时间"] = data.ttm
        map["产地"] = data.place
        map["生产厂商"] = data.factory
        mList.add(WikiDocumentHolder.Document("", map, null, arrayListOf<String>()))
        mList.add(WikiPlace8Holder.Place())

        if (data.paramsList.isNotEmpty()) {
            mList.add(WikiTitleTextHolder.Title("材料参数"))
            val params: HashMap<String, String> = HashMap()
            data.paramsList.forEach {
                params[it.paramName] = it.paramValue
            }

            mList.add(WikiDocumentHolder.Document("", params, null, arrayListOf<String>()))
            mList.add(WikiPlace8Holder.Place())
        }

        if (data.certificationsList.isNotEmpty()) {
            val items: ArrayList<String> = arrayListOf()
            data.certificationsList.forEach {
                val bannerMultiStrsplit = it.pics.split(",")
                if (!TextUtils.isEmpty(it.pics)) {
                    // Only the first picture of each certification is kept, so a certification
                    // with several pictures still adds one image.
                    items.add(HttpMethodManger.fileUrl + "/" + bannerMultiStrsplit[0])
                }
            }

            mList.add(WikiTitleTextHolder.Title("认证"))
            mList.add(WikiAuthHolder.Auth("", items))
            mList.add(WikiPlace8Holder.Place())
        }

        if (data.distinguishNotes.length > 0) {
            mList.add(WikiTitleTextHolder.Title("材料辨识"))
            val pics = data.distinguishPics
            val picsList = pics.split(",")
            mList.add(WikiContentHolder.Content("", data.distinguishNotes,
                if (!TextUtils.isEmpty(pics)) HttpMethodManger.fileUrl + "/" + picsList[0] else ""))
            mList.add(WikiPlace8Holder.Place())
        }

        mList.add(WikiTitleTextHolder.Title("相关项目"))
        mAdapter.notifyItemRangeInserted(0, mList.size)

        // Sharing uses the first picture when one exists, together with the name and the range
        // text.
        rightBt.setOnClickListener {
            var shareImgUrl = ""
            if (!TextUtils.isEmpty(bannerMultiStr)) {
                shareImgUrl = HttpMethodManger.fileUrl + "/" + picPaths[0]
            }
            ShareDialog.Show(activity, data.instrumentName, data.availableRange, "https://www.baidu.com", shareImgUrl)
        }
    }

    private fun showPainLevel() {
        // The dialog and its list of six levels (0 to 5 from getPainLevelData) are built on the
        // first call only; later calls show the same dialog.
        if (bottomForListDialog == null) {
            bottomForListDialog = BottomForListDialog(activity)
            val painLevelList = ArrayList<PainLevelModel>()
            for (i in 0..5) {
                painLevelList.add(getPainLevelData(i))
            }
            val painLevelAdapter = PainLevelAdapter(context)
            painLevelAdapter.setData(painLevelList)
            bottomForListDialog?.init()// 只需要new一次
            bottomForListDialog?.setData("疼痛感等级说明", painLevelAdapter)
        }
        bottomForListDialog?.show()
    }

    private fun showProjectLevel() {
        if (bottomDialog == null) {
            // The explanation text comes from a string resource, and the dialog is built on the
            // first call and then reused.
            val noticeTxt = resources.getString(R.string.my_project_explain)
            bottomDialog = BottomDialog(activity)
            bottomDialog?.init()// 只需要new一次
            bottomDialog?.setData("项目等级说明", noticeTxt)
        }
        bottomDialog?.show()
    }

    // 获取等级数据
    private fun getPainLevelData(type: Int): PainLevelModel {
        // Maps pain levels 0 to 5 to an icon, a title and a description; any other value gets the
        // level 0 data. Each call returns a new model.
        val painLevelModel = PainLevelModel()
        when (type) {
            0 -> {
                painLevelModel.resourceId = R.mipmap.pain_level1
                painLevelModel.title = "无痛"
                painLevelModel.content = "没有疼痛感"
            }
            1 -> {
                painLevelModel.resourceId = R.mipmap.pain_level2
                painLevelModel.title = "轻度疼痛"
                painLevelModel.content = "暂时疼痛，可不用药"
            }
            2 -> {
                painLevelModel.resourceId = R.mipmap.pain_level3
                painLevelModel.title = "中度疼痛"
                painLevelModel.content = "持续疼痛，影响休息，需要用药"
            }
            3 -> {
                painLevelModel.resourceId = R.mipmap.pain_level4
                painLevelModel.title = "重度疼痛"
                painLevelModel.content = "持续疼痛，不用药不能缓解"
            }
            4 -> {
                painLevelModel.resourceId = R.mipmap.pain_level5
                painLevelModel.title = "严重疼痛"
                painLevelModel.content = "持续剧痛伴血压，脉搏等变化"
            }
            5 -> {
                painLevelModel.resourceId = R.mipmap.pain_level6
                painLevelModel.title = "剧烈疼痛"
                painLevelModel.content = "无法忍受的痛，伴随其他症状"
            }
            else -> {
                painLevelModel.resourceId = R.mipmap.pain_level1
                painLevelModel.title = "无痛"
                painLevelModel.content = "没有疼痛感"
            }
        }
        return painLevelModel
    }


    class LinearTopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun getVerticalSnapPreference(): Int {
            // Snapping to start lines the target row's top up with the list's top, instead of
            // stopping as soon as the row becomes visible.
            return SNAP_TO_START
        }
    }

    //平滑滚动到顶部
    private fun scrollItemToTop(position: Int) {
        val linearSmoothScroller = LinearTopSmoothScroller(this)
        linearSmoothScroller.targetPosition = position
        // The layout manager runs the scroll toward the given position; if there is no layout
        // manager, nothing happens.
        rv_content.layoutManager?.startSmoothScroll(linearSmoothScroller)
    }


    override fun onPause() {
        super.onPause()
        // Playback pauses with the activity, and onDestroy releases the player.
        mPlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPlayer.release()
    }

    companion object {
        /**
         * Starts this activity with type 1 and the given id. StartForCM and StartForCI pass 2 and
         * 3, which match the branches in initData.
         */
        fun StartForCP(context: Context, id: String) {
            val intent = Intent(context, WikiDetailActivity::class.java)
            intent.putExtra("type", 1)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }

        fun StartForCM(context: Context, id: String) {
            val intent = Intent(context, WikiDetailActivity::class.java)
            intent.putExtra("type", 2)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }

        fun StartForCI(context: Context, id: String) {
            val intent = Intent(context, WikiDetailActivity::class.java)
            intent.putExtra("type", 3)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    /**
     * Pairs a title-bar label position with the mList row of its Title, as read by scrollListener.
     */
    class TitleIndexData(val titleIndex: Int, val index: Int)
}
