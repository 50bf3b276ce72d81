/*
 * Shows a paged, pull-to-refresh list of followed objects of one kind, picked by `type`, and lets
 * the user unfollow one through a swipe menu. initView wires the refresh layout, the swipe menu
 * and the adapter. initData, a pull-to-refresh, or a matching "CancelAttention" event all go
 * through refreshData, which resets paging and bumps a request serial before getAttentionList
 * sends a protobuf request. Each accepted page replaces or appends adapter rows and advances
 * pageIndex. Unfollowing sends an add-or-cancel request with a count of -1 and, on success,
 * removes the matching row and updates the empty view.
 */
package com.landelia.android.activity.me.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.me.MyCenterHomeActivity
import com.landelia.android.activity.me.adapter.MyAttentionItemAdapter
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Attention

class MyAttentionFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Kind of followed object to list, sent as the request type and used to pick the tap target: 1
     * opens a hospital, 2 a doctor, 3 a user home. It is read at each request, so set it before
     * the first load.
     */
    @JvmField
    var type = 0
    fun setType(type: Int) { this.type = type }
    var myAttentionItemAdapter: MyAttentionItemAdapter? = null
    /**
     * Next page to request, 1-based: refreshData resets it to 1, and it grows only after a page is
     * applied, so after page 1 loads a load-more asks for page 2.
     */
    private var pageIndex = 1
    /**
     * Bumped by every refreshData and captured by each request; a reply whose captured value no
     * longer matches is ignored, so a slow load-more reply arriving after a refresh cannot append
     * stale rows.
     */
    private var requestSerial = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_my_attention_all, null)
        return view
    }

    override fun initView() {
        val rootView = getView()
        // The same layout drives both gestures: refresh restarts from page 1, while load-more
        // continues from the current pageIndex.
        rootView?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnRefreshListener(this)
        rootView?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.setOnLoadMoreListener(this)

        myAttentionItemAdapter = MyAttentionItemAdapter(context)
        val recyclerView: SwipeRecyclerView? = rootView?.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // Every row gets the same single right-side menu item for unfollowing.
        recyclerView?.setSwipeMenuCreator { leftMenu, rightMenu, viewType ->
            val deleteItem = SwipeMenuItem(context)
            deleteItem.text = "取消关注"
            // The menu item fills the row's height.
            deleteItem.height = ViewGroup.LayoutParams.MATCH_PARENT
            deleteItem.width = QMUIDisplayHelper.dpToPx(104)
            deleteItem.textSize = 14
            deleteItem.setTextColor(Color.WHITE)
            deleteItem.setBackgroundColor(ContextCompat.getColor(context, R.color.red4))
            rightMenu?.addMenuItem(deleteItem)
        }
        // The adapter position is passed on only as a hint; the success handler checks it again
        // against the object id before deleting.
        recyclerView?.setOnItemMenuClickListener(OnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge?.closeMenu()
            val model = myAttentionItemAdapter?.list?.get(adapterPosition)
            if (model == null) {
                return@OnItemMenuClickListener
            }
            // false makes the request carry an attention count of -1, a cancel.
            addorcancel(false, type, model.objectId, adapterPosition)
        })
        recyclerView?.adapter = myAttentionItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "CancelAttention") {
            // The event data is compared as an integer with this fragment's type, so only the list
            // of the matching kind reloads.
            if (Integer.parseInt(messageEvent.data.toString()) == type) {
                refreshData()
            }
        }
    }

    private fun refreshData() {
        pageIndex = 1
        requestSerial++
        getAttentionList()
    }

    override fun initClick() {
        myAttentionItemAdapter?.messageItemAdapterCallback = (object : MyAttentionItemAdapter.MessageItemAdapterCallback {
            override fun onClickCallback(model: Attention.AttentionInfo) {
                // Types 1 and 2 need a numeric objectId because it is parsed to Int; type 3 passes
                // the id string unchanged.
                if (type == 3) {
                    MyCenterHomeActivity.Start(context, model.objectId)
                }
                if (type == 1) {
                    HospitalMainActivity.Start(context, Integer.parseInt(model.objectId))
                }
                if (type == 2) {
                    DoctorMainActivity.Start(context, Integer.parseInt(model.objectId))
                }
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Does not reset pageIndex or requestSerial, so it shares the serial of the last refresh.
        getAttentionList()
    }

    private fun getAttentionList() {
        val serial = requestSerial
        val req = Attention.GetAttentionListReq.newBuilder()
                .setType(type)
                .setPage(pageIndex)
                .setSize(MyApplication.pageSize)
                .build()
        // The body is the serialized protobuf bytes, sent as a raw octet stream.
        val reqData = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observer = object : ResultCallbackListener<Attention.GetAttentionListResp>() {
            override fun onSubscribe(d: Disposable) {}
            // Errors are not checked against the serial, and both indicators are stopped because
            // either a refresh or a load-more may be pending.
            override fun onError(e: Throwable) {
                getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Attention.GetAttentionListResp) {
                if (serial != requestSerial) return
                // When the shared handler rejects the response's error code, the indicators stop
                // and the list and pageIndex stay as they were.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                    return
                }
                try {
                    val list = t.dataList
                    // Page 1 replaces the whole list; later pages append to it.
                    if (pageIndex == 1) {
                        myAttentionItemAdapter?.setData(list)
                    } else {
                        myAttentionItemAdapter?.addData(list)
                    }
                    val smartRefreshLayout = getView()?.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    val noData = getView()?.findViewById<View>(R.id.noData)
                    CommonRefreshDataMake.refreshData(smartRefreshLayout, noData, list, pageIndex)
                    // Advanced only after the page is applied, so a rejected or failed reply
                    // leaves the same page to be asked for again.
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {}
        }
        // The request runs on the io scheduler and results come back on the main thread, where the
        // callbacks touch views.
        HttpMethodManger.instances.start(HttpMethodManger.instances.apiService.getattentionlist(reqData)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), observer)
    }

    /**
     * isPost chooses the count sent: true gives 1, false gives -1.
     */
    private fun addorcancel(isPost: Boolean, type: Int, targetId: String, position: Int) {
        val req = Attention.AddOrCancelAttentionReq.newBuilder()
                .setType(type)
                .setObjectId(targetId)
                .setAttentionNum(if (isPost) 1 else -1)
                .build()
        val reqData = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observer = object : ResultCallbackListener<Attention.AddOrCancelAttentionResp>() {
            override fun onSubscribe(d: Disposable) {
                // The dialog shown here is dismissed in onError, onNext and onComplete, so every
                // ending path hides it.
                loadingDialog?.show()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }

            override fun onNext(t: Attention.AddOrCancelAttentionResp) {
                loadingDialog?.dismiss()
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }

                try {
                    val rows = myAttentionItemAdapter?.list ?: return
                    // The list may have changed since the swipe, for example after a refresh. The
                    // position is used only if it is in range and still holds targetId; otherwise
                    // the id is searched, so an item moved from row 3 to row 1 gives 1, and one no
                    // longer present gives -1 and nothing is deleted.
                    val index = if (position < rows.size && rows[position].objectId == targetId) position else rows.indexOfFirst { it.objectId == targetId }
                    if (index >= 0) {
                        myAttentionItemAdapter?.delData(index)
                    }

                    val list = myAttentionItemAdapter?.list
                    // True only when an adapter exists and its list is empty, for example after
                    // the last row is removed.
                    val isNoData = myAttentionItemAdapter != null && (list != null && list.size == 0)

                    val noData: RelativeLayout = getView()?.findViewById<RelativeLayout>(R.id.noData)!!
                    if (isNoData) {
                        noData.visibility = View.VISIBLE
                    } else {
                        noData.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        }
        HttpMethodManger.instances.start(HttpMethodManger.instances.apiService.addorcancels(reqData)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()), observer)
    }
}
