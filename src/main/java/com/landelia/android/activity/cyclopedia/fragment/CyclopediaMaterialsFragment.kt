/*
 * Shows a paged list of wiki instrument entries for one item kind, with pull-to-refresh and
 * load-more. setItemModel stores the type and kind in the arguments Bundle, and initData reads
 * them back, fills the intro and hint text, and starts the first load. Every load sends a protobuf
 * request built from type, id and pageIndex. The response callback either replaces or appends the
 * adapter data, then advances pageIndex. Refresh resets pageIndex to 1, and load-more reuses its
 * current value.
 */
package com.landelia.android.activity.cyclopedia.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.HomeCyclopediaMaterialsAdapter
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

import wellalia.Itemkind
import wellalia.Wiki

class CyclopediaMaterialsFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener{
    private var refreshLayout: SmartRefreshLayout? = null
    var recyclerView: RecyclerView? = null
    private lateinit var noData: RelativeLayout
    /**
     * Sent as the request's from value. It starts at 1 and only grows after a successful response,
     * so after page 1 loads, the next load-more sends 2.
     */
    private var pageIndex = 1//当前页
    private var type = 1
    private var id = ""
    private var name = ""
    var homeCyclopediaMaterialsAdapter: HomeCyclopediaMaterialsAdapter? = null
    private var model:  Itemkind.NewItemKind? = null

    /**
     * Gives the fragment an empty Bundle at construction, so setItemModel can write into arguments
     * before attachment instead of the ?. calls silently doing nothing.
     */
    init {
        arguments = Bundle()
    }
    /**
     * Writes to both the Bundle and the fields, but initData later overwrites the fields from the
     * Bundle, so the Bundle values are the ones used.
     */
    fun setItemModel(type: Int, model: Itemkind.NewItemKind?) {
        arguments?.putInt("type", type)
        arguments?.putSerializable("model", model)
        this.type = type
        this.model = model
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the root's layout params are not resolved against container.
        view = layoutInflater.inflate(R.layout.fragment_cyclopedia_materials, null)
        return view
    }

    override fun initView() {
        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout?.setEnableRefresh(true)//是否启用下拉刷新功能
        refreshLayout?.setEnableLoadMore(true)//是否启用上拉加载功能
        refreshLayout?.setOnRefreshListener(this)//刷新监听
        refreshLayout?.setOnLoadMoreListener(this)//加载更多监听

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.layoutManager =
            LinearLayoutManager(activity)
        recyclerView?.isFocusableInTouchMode = false
        homeCyclopediaMaterialsAdapter =
            HomeCyclopediaMaterialsAdapter(
                context
            )
        recyclerView?.adapter = homeCyclopediaMaterialsAdapter
        noData = view.findViewById(R.id.noData)
    }

    override fun initData() {
        try {
            // Falls back to 0 when no type was stored, and then neither hint branch below runs.
            type = arguments?.getInt("type", 0) ?: 0
            // A missing model makes this non-null cast throw, and the catch below then skips the
            // first load entirely.
            model = arguments?.getSerializable("model") as Itemkind.NewItemKind

            // Kotlin's toString on a null value yields the text "null", so a missing kindId is
            // still sent as that string.
            id = model?.kindId.toString()
            name = model?.kindName.toString()
            if(!TextUtils.isEmpty(model?.note)){
                view.findViewById<TextView>(R.id.tv_intro).text = model?.note
            }else{
                view.findViewById<TextView>(R.id.tv_intro).text = "暂无描述"
            }

            homeCyclopediaMaterialsAdapter?.setType(type)
            // Only types 1 and 2 set a hint; any other type keeps the layout's own text.
            when (type) {
                1 -> view.findViewById<TextView>(R.id.tv_hint).text = "相关药品"
                2 -> view.findViewById<TextView>(R.id.tv_hint).text = "相关仪器"
            }
            refreshData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initClick() {}

    // 刷新
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    //加载更多
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Does not reset pageIndex, so this requests the page after the last successful one.
        getWikiMaterialsList(name,id)
    }

    private fun refreshData() {
        pageIndex=1
        getWikiMaterialsList(name,id)
    }

    private fun getWikiMaterialsList(name: String, classId: String){
        val req = Wiki.WikiInstrumentListReq.newBuilder()
            .setClassId(classId)
            .setInstrumentType(type)
            .setFrom(pageIndex)
            .setCount(MyApplication.pageSize)
            .build()
        // The body is the raw protobuf bytes of the request.
        val bodyT = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )

        val disposableObserver: ResultCallbackListener<Wiki.WikiInstrumentListResp> = object : ResultCallbackListener<Wiki.WikiInstrumentListResp>(){
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(wikiInstrumentListResp: Wiki.WikiInstrumentListResp) {


                // The list is updated only when HttpResultCallback.onNext accepts the errCode and
                // errMsg; otherwise only the spinners are stopped.
                if (HttpResultCallback.onNext(
                        wikiInstrumentListResp.base.errCode,
                        wikiInstrumentListResp.base.errMsg
                    )
                ) {
                    try {
                        val homeResourceDatas: List<Wiki.WikiInstrumentInfo> =
                            wikiInstrumentListResp.dataList

                        //更新列表数据
                        if (pageIndex == 1) {
                            homeCyclopediaMaterialsAdapter?.setData(wikiInstrumentListResp.dataList)
                        } else {
                            homeCyclopediaMaterialsAdapter?.addData(wikiInstrumentListResp.dataList)
                        }
                        CommonRefreshDataMake.refreshData(
                            refreshLayout,
                            noData,
                            homeResourceDatas,
                            pageIndex
                        )

                        // Advanced only after a successful update, so a failed or rejected
                        // load-more retries the same page next time.
                        pageIndex++
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }else{
                    // Both are finished because the failed call may have come from either a
                    // refresh or a load-more.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore()
                }
            }

            override fun onError(e: Throwable) {
                refreshLayout?.finishRefresh()
                refreshLayout?.finishLoadMore()
                HttpResultCallback.onError(
                    e
                )
            }

            override fun onComplete() {}
        }
        // The request runs on the io scheduler, and results arrive on the main thread, where the
        // adapter and views can be touched.
        val observable = HttpMethodManger.instances.apiService.wikiInstrumentList(bodyT)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, disposableObserver)
    }

}
