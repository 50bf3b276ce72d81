/*
 * Shows a pull-to-refresh list of generated video items, with a header view above it, and plays
 * the videos inline through a shared player helper. initView wires up the refresh layout, the
 * RecyclerView and its adapter, and hands the helper the list, a player controller and mVideoMap.
 * initData and onRefresh rebuild six items whose map keys start at 0, and onLoadMore appends six
 * more whose keys continue from the adapter's current size. The map handed to the helper is the
 * same object that these methods later clear and fill. Pause, resume and destroy are forwarded to
 * the helper.
 */
package com.landelia.android.activity.mainFragment.homeFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.ConsultDiagnoseMainActivity
import com.landelia.android.activity.mainFragment.adapter.HomeRecommendItemAdapter
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.mainFragment.model.RecommendItemModel
import com.landelia.android.activity.mainFragment.view.homeView.HomeRecommendHeadView
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.player.CJPlayerFactory
import com.landelia.android.player.over.ActivityOver
import com.landelia.android.player.test.PlayerController
import com.landelia.android.player.utils.CJPlayerRecyclerViewHelper
import com.landelia.android.view.ViewAttr
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import kotlin.random.Random

@Deprecated("过期")
class HomeRecommendFragment : BaseFragment(), OnLoadMoreListener, OnRefreshListener {

    var homeRecommendHeadView: HomeRecommendHeadView? = null

    var homeRecommendItemAdapter: HomeRecommendItemAdapter? = null

    var linearLayoutManager: LinearLayoutManager? = null

    private var pageIndex = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null parent, so it is not attached to the container here.
        view = layoutInflater.inflate(R.layout.fragment_home_recommend, null)
        return view
    }

    override fun initView() {
        homeRecommendHeadView = HomeRecommendHeadView(context!!)
        // Load-more starts disabled, and initTempData2 turns it on once a first page exists, so
        // onLoadMore cannot run before the adapter holds a list.
        getView()?.findViewById<SmartRefreshLayout>(R.id.homeRecommendSmartRefreshLayout)!!.setEnableLoadMore(false)
        getView()?.findViewById<SmartRefreshLayout>(R.id.homeRecommendSmartRefreshLayout)!!.setOnRefreshListener(this@HomeRecommendFragment)
        getView()?.findViewById<SmartRefreshLayout>(R.id.homeRecommendSmartRefreshLayout)!!.setOnLoadMoreListener(this@HomeRecommendFragment)

        linearLayoutManager = LinearLayoutManager(activity)
        getView()?.findViewById<RecyclerView>(R.id.homeRecommendRecyclerView)?.layoutManager = linearLayoutManager
        homeRecommendItemAdapter = HomeRecommendItemAdapter(
            this.context!!,
            "HomeRecommendFragment"
        )
        getView()?.findViewById<RecyclerView>(R.id.homeRecommendRecyclerView)?.adapter = homeRecommendItemAdapter
        //初始化视频播放器Helper
        homeRecommendItemAdapter?.setHelper(mPlayerHelper)
        //设置播放器的数据源
        CJPlayerFactory.init(activity ?: return, CJPlayerFactory.Player.Exo)
        activity?.let {
            // The helper gets the RecyclerView, the root view of a simple PlayerController bound
            // to this lifecycle, the player instance and mVideoMap.
            mPlayerHelper.init(
                it,
                getView()?.findViewById<RecyclerView>(R.id.homeRecommendRecyclerView) ?: return,
                PlayerController.simple(it, lifecycle).root,
                CJPlayerFactory.instance(),
                mVideoMap
            )
        }
    }

    override fun initData() {
        homeRecommendHeadView?.refreshData()
        initTempData2()
    }

    // 延迟一秒后在主线程查询可见项
    private fun startAutoPlay() {
        Thread { runAutoPlay(this) }.run { start() }
    }

    private fun runAutoPlay(fragment: HomeRecommendFragment) {
        Thread.sleep(1000)
        fragment.activity?.runOnUiThread { updateAutoPlay(fragment) }
    }

    // 查询第一个和最后一个可见项
    private fun updateAutoPlay (fragment: HomeRecommendFragment) {
        fragment.linearLayoutManager?.findFirstVisibleItemPosition()
        fragment.linearLayoutManager?.findLastVisibleItemPosition()
    }

    override fun initClick() {
        homeRecommendHeadView?.setHomeRecommendHeadViewCallback(object : HomeRecommendHeadView.HomeRecommendHeadViewCallback {
            override fun onItemClick(index: Int, model: APPConfigurationModel.Data) {
                when (index) {
                    // Only header item index 8 does anything, opening ConsultDiagnoseMainActivity;
                    // every other index is ignored.
                    8 -> ConsultDiagnoseMainActivity.Start(activity)
                    else -> {

                    }
                }
            }
        })

        getView()?.findViewById<RecyclerView>(R.id.homeRecommendRecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                //获取第一个item对应的position
                val firstItemPosition = linearLayoutManager?.findFirstVisibleItemPosition()
                //获取最后一个item对应的position
                val lastItemPosition = linearLayoutManager?.findLastVisibleItemPosition()
            }
        })

        homeRecommendItemAdapter?.setHomeRecommendItemAdapterCallback(object : HomeRecommendItemAdapter.HomeRecommendItemAdapterCallback {
            override fun videoClick(viewAttr: ViewAttr?, position: Int) {
                // The flag is set on a video click and cleared again in onResume.
                isToVideoDetails = true
                activity?.overridePendingTransition(0,0)
            }

            override fun onClickCallback(model: RecommendItemModel) {

            }
        })
    }

    var isToVideoDetails = false

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        //返回的时候
        if (messageEvent?.code == "GoToHomeRecommendFragment") {
            homeRecommendItemAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The list data is rebuilt before the header is refreshed, and finishRefresh is called at once
     * because both lists are built locally with no asynchronous wait.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        initTempData2()
        homeRecommendHeadView?.refreshData()
        refreshLayout.finishRefresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        val list = ArrayList<RecommendItemModel>()
        // The range 0..5 is inclusive, so each call appends six items.
        for (index in 0..5) {
            val recommendItemModel = RecommendItemModel()
            recommendItemModel.itemViewType = 4
            // Random.nextInt(7) returns 0 to 6, which matches the seven entries of mVideoArray, so
            // the index stays in range.
            recommendItemModel.path = "" + mVideoArray[Random.nextInt(7)]
            val data = CJPlayerRecyclerViewHelper.Data("", recommendItemModel.path, 0)
            // The key is the offset within this batch plus the adapter's current size; for
            // example, with 6 items already shown, the new keys are 6 to 11. This works only
            // because addData runs after the loop, and `!!` throws if the adapter was never
            // created.
            mVideoMap[list.size + homeRecommendItemAdapter!!.list.size] = data
            list.add(recommendItemModel)
        }
        homeRecommendItemAdapter?.addData(list)
        refreshLayout.finishLoadMore()
    }

    private fun initTempData2() {
        val list = ArrayList<RecommendItemModel>()
        // Clearing the map drops keys left by earlier load-more pages, so that keys can restart at
        // 0 and match the replaced list.
        mVideoMap.clear()
        for (index in 0..5) {
            val recommendItemModel = RecommendItemModel()
            recommendItemModel.itemViewType = 4
            recommendItemModel.path = "" + mVideoArray[Random.nextInt(7)]
            val data = CJPlayerRecyclerViewHelper.Data("", recommendItemModel.path, 0)
            // Before the add, list.size equals the loop index, so the keys are 0 to 5.
            mVideoMap[list.size] = data
            list.add(recommendItemModel)
        }
        homeRecommendItemAdapter?.setData(list)
        getView()?.findViewById<SmartRefreshLayout>(R.id.homeRecommendSmartRefreshLayout)?.setEnableLoadMore(true)
    }

    /**
     * One helper serves the fragment for its whole lifetime, and the lifecycle methods below
     * forward to it.
     */
    private val mPlayerHelper = CJPlayerRecyclerViewHelper() //视频播放器Helper

    /**
     * Maps each adapter position to the video data the helper plays at that row.
     */
    private val mVideoMap = HashMap<Int, CJPlayerRecyclerViewHelper.Data>()

    private val mVideoArray = arrayOf(
        "https://vfx.mtime.cn/Video/2019/03/21/mp4/190321153853126488.mp4",
            "https://vfx.mtime.cn/Video/2019/02/04/mp4/190204084208765161.mp4",
            "https://vfx.mtime.cn/Video/2019/03/19/mp4/190319212559089721.mp4",
            "http://203.0.113.10/v/饺子汪汪.mp4",
            "https://vfx.mtime.cn/Video/2019/03/19/mp4/190319125415785691.mp4",
            "https://vfx.mtime.cn/Video/2019/03/14/mp4/190314223540373995.mp4",
            "https://vfx.mtime.cn/Video/2019/03/12/mp4/190312143927981075.mp4"
        )

    private val mVideoCoverUrl = "http://5b0988e595225.cdn.sohucs.com/images/20190409/004bd5c522ec4ac7ab4cfb31c9fb92df.jpg"

    override fun onPause() {
        super.onPause()
        // The helper is paused only when ActivityOver.living returns false for the activity; with
        // no activity attached, nothing happens.
        if (!ActivityOver.living(activity ?: return)) {
            mPlayerHelper.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!ActivityOver.living(activity ?: return)) {
            mPlayerHelper.onResume()
        }
        // The flag is reset on every resume, whatever the branch above did.
        isToVideoDetails = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper's player when the fragment is destroyed.
        mPlayerHelper.onDestroy()
    }
}
