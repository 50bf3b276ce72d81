/*
 * Shows the user's collected items in a paged, pull-to-refresh list and lets a row be removed with
 * a right-side swipe button. A refresh resets to page 1 and bumps a serial, so replies to requests
 * made before the latest refresh are dropped. Load-more fetches the current page, and each
 * successful page advances pageIndex. List and cancel requests are protobuf messages sent as
 * octet-stream bodies; they run on the IO scheduler and their results arrive on the main thread.
 * Tapping a row opens the store details screen, and a successful cancel removes the matching row
 * from the adapter.
 */
package com.landelia.android.activity.me

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.me.adapter.MyCollectItemAdapter
import com.landelia.android.activity.store.StoreDetailsMainActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_collect.*
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Collect
import wellalia.Project

class MyCollectActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Page to request next; while it is 1, the next successful reply replaces the list instead of
     * appending to it.
     */
    private var pageIndex = 1
    /**
     * Only refreshData bumps this; each list request captures it so a reply from before the latest
     * refresh can be ignored.
     */
    private var requestSerial = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_my_collect)
    }

    override fun initView() {
        titleText.text = "我的收藏"
        smartRefreshLayout.setOnRefreshListener(this)
        smartRefreshLayout.setOnLoadMoreListener(this)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView?.let { it.setSwipeMenuCreator(swipeMenuCreator) }
        recyclerView?.let { it.setOnItemMenuClickListener(onItemMenuClickListener) }
        // The adapter is created here, and initClick sets its callback through a safe call, so
        // that callback only takes effect if initClick runs after this.
        myCollectItemAdapter = MyCollectItemAdapter(context)
        recyclerView.adapter = myCollectItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }
        myCollectItemAdapter?.myCollectItemAdapterCallback = object : MyCollectItemAdapter.MyCollectItemAdapterCallback {
            override fun onClickCallback(model: Project.ProjectBaseItem) {
                // The item's id and property are passed to the details screen.
                StoreDetailsMainActivity.Start(activity, model.itemId, model.itemProperty)
            }
        }
    }

    /**
     * 获取列表刷新数据
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    /**
     * 获取列表加载更多数据
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load-more does not bump requestSerial, so a page that arrives after a newer refresh is
        // still discarded.
        getCollectList()
    }

    /**
     * 刷新数据
     */
    private fun refreshData() {
        pageIndex = 1
        requestSerial++
        getCollectList()
    }

    /**
     * 获取收藏列表
     */
    private fun getCollectList() {
        // Example: a refresh makes the serial 3 and a second refresh makes it 4, so the reply to
        // the first request (serial 3) is skipped in onNext.
        val serial = requestSerial
        val collectListReq = Collect.GetCollectListReq.newBuilder().setPage(pageIndex).setSize(MyApplication.pageSize).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), collectListReq.toByteArray())
        val observable = HttpMethodManger.instances.apiService.getcollectlist(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        val subscriber: ResultCallbackListener<Collect.GetCollectListResp> = object : ResultCallbackListener<Collect.GetCollectListResp>() {
            override fun onError(e: Throwable) {
                // The same request serves both refresh and load-more, so both indicators are
                // stopped on a network error.
                smartRefreshLayout?.finishRefresh()
                smartRefreshLayout?.finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Collect.GetCollectListResp) {
                if (serial != requestSerial) return
                // HttpResultCallback.onNext judges errCode and errMsg; the list is changed only
                // when it reports success.
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    try {
                        val dataListTemp = t.dataList
                        // pageIndex still holds the page that was requested, because it is
                        // incremented only after the data is applied.
                        if (pageIndex == 1) {
                            myCollectItemAdapter?.setData(t.dataList)
                        } else {
                            myCollectItemAdapter?.addData(t.dataList)
                        }

                        //刷新数据处理
                        CommonRefreshDataMake.refreshData(smartRefreshLayout, noData, dataListTemp, pageIndex)
                        // Example: a refresh asks for page 1 and success makes pageIndex 2, so the
                        // next load-more asks for page 2. A failed or dropped reply leaves
                        // pageIndex unchanged, so the same page is asked for again.
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // On a business error the indicators are stopped here; on success they are
                    // passed to CommonRefreshDataMake along with the page number.
                    smartRefreshLayout?.finishRefresh()
                    smartRefreshLayout?.finishLoadMore()
                }
            }

            override fun onComplete() {}
        }
        HttpMethodManger.instances.start(observable, subscriber)
    }

    /**
     * 侧滑按钮
     */
    private val swipeMenuCreator = SwipeMenuCreator { leftMenu: SwipeMenu?, rightMenu: SwipeMenu?, position: Int ->
        val width = QMUIDisplayHelper.dpToPx(104)
        // Width is 104dp converted to pixels. Only the right menu gets this item; the left menu
        // stays empty.
        val deleteItem = SwipeMenuItem(context) // 文字属性设置
            .apply {
                text = "取消收藏"
                // The button fills the row height.
                height = ViewGroup.LayoutParams.MATCH_PARENT
                setWidth(width)
                textSize = 14
                setTextColor(Color.WHITE)
                setBackgroundColor(ContextCompat.getColor(context, R.color.red4))
            }
        rightMenu?.addMenuItem(deleteItem)
    }
    private val  onItemMenuClickListener = OnItemMenuClickListener { menuBridge: SwipeMenuBridge?, adapterPosition: Int ->
        menuBridge?.closeMenu()
        // If the adapter or its list is null, no request is sent.
        val projectBaseItem = myCollectItemAdapter?.list?.get(adapterPosition) ?: return@OnItemMenuClickListener
        // Sends the item's own property as the type and -1 as the count; the item's row is
        // removed once a successful response reaches onNext.
        addOrcancel(projectBaseItem.itemProperty, projectBaseItem.itemId, -1, adapterPosition)
    }
    /**
     * 加入或取消收藏
     * @param type 收藏类型，2 按 1 提交
     * @param objectId 被收藏项目的id
     * @param collectNum 收藏的数量
     * @param position 成功后从列表移除的位置
     */
    private fun addOrcancel(type: Int, objectId: Int, collectNum: Int, position: Int) {
        val t = if (type == 2) {
            1
        } else {
            type
        }
        val addOrcancelCollectReq = Collect.AddOrCancelCollectReq.newBuilder()
            .setType(t)
            .setObjectId(objectId)
            .setCollectNum(collectNum).build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), addOrcancelCollectReq.toByteArray())
        val observable = HttpMethodManger.instances.apiService.addorcancel(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        val subscriber: ResultCallbackListener<Collect.AddOrCancelCollectResp> = object : ResultCallbackListener<Collect.AddOrCancelCollectResp>() {
            override fun onError(e: Throwable) {
                // A network error is only reported; the row stays in the list.
                HttpResultCallback.onError(e)
            }

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Collect.AddOrCancelCollectResp) {
                // A failed response leaves the list untouched.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) return
                try {
                    val list = myCollectItemAdapter?.list ?: return
                    // The list may change between the swipe and the reply, for example through a
                    // refresh or another removal. So the stored position is used only if it still
                    // holds the same itemId; otherwise the row is searched for by itemId. A result
                    // of -1 means it is already gone.
                    val index = if (position < list.size && list[position].itemId == objectId) position else list.indexOfFirst { it.itemId == objectId }
                    if (index >= 0) {
                        myCollectItemAdapter?.delData(index)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {}
        }
        HttpMethodManger.instances.start(observable, subscriber)
    }

    /**
     * Nullable; it is set in initView and read through safe calls by the swipe listener and both
     * request callbacks.
     */
    var myCollectItemAdapter: MyCollectItemAdapter? = null

    companion object {
        /**
         * 启动
         */
        fun Start(activity: Activity?) {
            // The intent carries no extras; the screen loads its own first page in initData.
            val intent = Intent(activity, MyCollectActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
