/*
 * Shows a paged, pull-to-refresh list of wiki items for one label id and name, and opens the
 * item's detail screen by its wikiItemId on tap. setIdAndName stores both values in the arguments
 * bundle, and initData reads them back and triggers the first load. A refresh resets pageIndex to
 * 1, and load-more fetches with the current pageIndex, which advances only after a successful
 * response. Page 1 replaces the adapter data and later pages append to it. Errors and failed
 * result codes stop the refresh and load-more animations and dismiss the loading dialog.
 */
package com.landelia.android.activity.cyclopedia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.cyclopedia.WikiDetailActivity
import com.landelia.android.activity.cyclopedia.adapter.CyclopediaProjectThreeLevelAdapter
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Wiki

class CyclopediaProjectThreeLevelFragment: BaseFragment(), OnRefreshListener, OnLoadMoreListener{
    var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Page sent as the request's from value. After a successful refresh it becomes 2, so the next
     * load-more requests page 2.
     */
    private var pageIndex = 1
    var cyclopediaProjectThreeLevelAdapter: CyclopediaProjectThreeLevelAdapter? = null
    private lateinit var noData: RelativeLayout
    private var id: String = ""
    private var name: String = ""
    init {
        // An empty bundle is created up front so setIdAndName can write into arguments before the
        // fragment is shown; with null arguments the putString calls would do nothing.
        arguments = Bundle()
    }
    /**
     * initData later reloads id and name from arguments and overwrites these fields, so the bundle
     * is the value that counts for the first load.
     */
    fun setIdAndName(id: String, name: String) {
        arguments?.putString("id",id)
        arguments?.putString("name",name)
        this.id = id
        this.name = name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_cyclopedia_project_three_level,null)

        return view
    }

    override fun initView() {
        refreshLayout = view.findViewById(R.id.srl)
        refreshLayout?.setEnableRefresh(true)
        refreshLayout?.setEnableLoadMore(true)
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setOnLoadMoreListener(this)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.isFocusableInTouchMode = false
        cyclopediaProjectThreeLevelAdapter = CyclopediaProjectThreeLevelAdapter(context)
        recyclerView?.adapter = cyclopediaProjectThreeLevelAdapter
        noData =view.findViewById(R.id.noData)

    }

    override fun initData() {
        // Missing keys fall back to empty strings, which are then sent unchanged as the name and
        // label filters.
        id = arguments?.getString("id","").toString()
        name = arguments?.getString("name","").toString()
        refreshData()

    }

    override fun initClick() {
        cyclopediaProjectThreeLevelAdapter?.cyclopediaProjectThreeLevelAdapterCallback = (object : CyclopediaProjectThreeLevelAdapter.CyclopediaProjectThreeLevelAdapterCallback{
            override fun onClickCallback(model: Wiki.WikiItemInfo, p: Int) {
                // The position p is not used; only the tapped model's id is passed on.
                WikiDetailActivity.StartForCP(context, model.wikiItemId)
            }

        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // pageIndex is not reset here, so this requests the page after the last one that loaded
        // successfully.
        getWikiItemList(name,id)
    }
    private fun refreshData(){
        // The loading dialog is shown only for refreshes, but every response path dismisses it.
        loadingDialog.show()
        pageIndex =1
        getWikiItemList(name,id)
    }

    /**
     * 获取分类下的条目列表
     * @param wikiLabelId 分类id
     * @param wikiItemName 分类名称
     */
    private fun getWikiItemList(wikiItemName: String,wikiLabelId: String) {
        //构建入参body
        val req = Wiki.WikiItemListReq.newBuilder()
                .setWikiItemName(wikiItemName)//条目名称
                .setLableId(wikiLabelId)//标签ID
                .setFrom(pageIndex)//当前页码
                .setCount(MyApplication.pageSize)//获取的记录数
                .build()
        // The protobuf request is serialized to raw bytes and sent as an octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"),req.toByteArray())//入参body
        // The call runs on the io scheduler and delivers results on the main thread, so the
        // callbacks can update views directly.
        val objectObservable = HttpMethodManger.getInstances().apiService.wikiItemList( body)//发起请求
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        //请求拿回数据和做的处理
        val listener = object : ResultCallbackListener<Wiki.WikiItemListResp>() {
            override fun onSubscribe(d: Disposable) {
            }
            override fun onError(e: Throwable) {
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }
            override fun onNext(t: Wiki.WikiItemListResp) {
                //对失败的请求返回
                if(HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)){
                    try {
                        loadingDialog?.dismiss()
                        var dataList = t.dataList
                        // Page 1 means a refresh, so the list is replaced; any later page is
                        // appended.
                        if (pageIndex == 1) {
                            cyclopediaProjectThreeLevelAdapter?.setData(t.dataList)
                        } else {
                            cyclopediaProjectThreeLevelAdapter?.addData(t.dataList)
                        }
                        // This receives the page number that was just loaded, because pageIndex
                        // only advances on the next line.
                        CommonRefreshDataMake.refreshData(refreshLayout,noData,dataList,pageIndex)

                        // The page advances only after success, so a failed load-more retries the
                        // same page next time.
                        pageIndex += 1
                    } catch (e: Exception) {
                        // If setData, addData or the refresh helper throws, pageIndex is not
                        // advanced.
                        e.printStackTrace()
                    }
                }else{
                    // On a failed result code, the animations are ended so the layout does not
                    // keep spinning, and pageIndex stays unchanged.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                    loadingDialog?.dismiss()
                }

            }
            override fun onComplete() {
            }
        }
        // HttpMethodManger runs the prepared observable and delivers its results to the listener
        // above.
        HttpMethodManger.getInstances().start(objectObservable,listener)
    }
}
