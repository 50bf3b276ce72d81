/*
 * Shows a paged list of evaluations fetched from a protobuf search endpoint, filtered by city, a
 * list of kind ids and a sort code. Two pop-up filter views write their choices into this
 * fragment's fields, then refreshData resets to page 1 and calls aoevaluatelist. The list's
 * load-more listener calls aoevaluatelist again for the following page. Each request is numbered
 * through requestSerial so a late response to an older request cannot overwrite newer results.
 * pageIndex is shared by all of these: refresh sets it to 1, onNext uses it to choose between
 * replacing and appending, and it advances only after a page is applied.
 */
package com.landelia.android.activity.mainFragment.storeFragment3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.activity.mainFragment.callback.ScrollStateCallback
import com.landelia.android.activity.mainFragment.model.StoreEvaluateItemModel
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.ProjectClassifyPopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.SortFiltratePopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
import com.landelia.android.activity.store.view.sotreSecondLevel.MyFragmentCallback
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.view.recyclerview.stickyrv.ChildRecyclerView
import com.landelia.android.view.recyclerview.stickyrv.config.PersistentLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Appsearch
import wellalia.Itemkind

class StoreEvaluateFragment3 : BaseFragment() {

    var myFragmentCallback: MyFragmentCallback? = null
    var scrollStateCallback: ScrollStateCallback? = null
    /**
     * One-based page number sent with each request; the load-more path reuses whatever value the
     * last applied page left here.
     */
    private var pageIndex = 1
    /**
     * Number of the latest list request. Only the response to that request is applied.
     */
    private var requestSerial = 0
    var storeEvaluateItemAdapter: StoreEvaluateItemAdapter? = null
    var projectClassifyPopView: ProjectClassifyPopView? = null
    var sortFiltratePopView: SortFiltratePopView? = null
    /**
     * Sort code sent as setSort; the sort pop-up sets it to 0, 1 or 2 from the options built in
     * initFiltrateView.
     */
    var selectFiltrateCode = 0
    /**
     * City id sent with each request; it stays 0 until initData or setCityCode sets it.
     */
    private var currentCityId = 0
    /**
     * Kind ids added to the request; an empty list adds no kind ids at all.
     */
    private var kindIdList: ArrayList<String> = ArrayList()

    init {
        // Creating the Bundle at construction gives setCityCode somewhere to store the city id,
        // which initData later reads back with 0 as the default.
        arguments = Bundle()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_store_evaluate3, null)
        return view
    }

    override fun initView() {
        view?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.layoutManager = PersistentLayoutManager(context)
        storeEvaluateItemAdapter = StoreEvaluateItemAdapter(context)
        view?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.run {
            adapter = storeEvaluateItemAdapter
        }
        initFiltrateView()
    }

    override fun initData() {
        currentCityId = arguments?.getInt("currentCityId") ?: 0
        refreshData()
    }

    fun refreshData() {
        // Requests go out only while isAttach is true; otherwise nothing happens and pageIndex
        // keeps its value.
        if (isAttach) {
            pageIndex = 1
            aoevaluatelist()
        }
    }

    fun rollTop() {
        if (isAttach) {
            view.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView).scrollToPosition(0)
        }
    }

    fun setCityCode(cityCode: Int) {
        currentCityId = cityCode
        // Storing the id in the arguments as well means a later initData reloads this city rather
        // than an older one.
        arguments?.putInt("currentCityId", cityCode)
        refreshData()
    }

    private fun initFiltrateView() {
        projectClassifyPopView = ProjectClassifyPopView(requireActivity())
        projectClassifyPopView?.setProjectClassifyViewCallback(object : ProjectClassifyPopView.ProjectClassifyViewCallback {
            // Closing either pop-up restores both buttons and dismisses the other pop-up, so at
            // most one stays open.
            override fun onCloseView() {
                resetFiltrateButton()
                sortFiltratePopView?.dismiss()
            }

            override fun onSelectIndex(kindInfo: Itemkind.NewItemKind, kindIdlist: ArrayList<String>) {
                var storeKindName = kindInfo.kindName
                // Long names are cut for the button label, e.g. a six-character name keeps its
                // first four characters plus "..."; four or fewer are shown whole.
                if (storeKindName.length > 4) {
                    storeKindName = storeKindName.substring(0, 4) + "..."
                }
                view?.findViewById<TextView>(R.id.filtrateText1)?.run {
                    text = storeKindName
                }
                // Replaces the kind filter with the pop-up's list, so the next request uses
                // exactly that selection.
                kindIdList = kindIdlist
                // Jumps to the top before reloading, because refreshData replaces the list with
                // page 1.
                view?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.scrollToPosition(0)
                refreshData()
            }
        })
        projectClassifyPopView?.init()
        sortFiltratePopView = SortFiltratePopView(requireActivity())
        sortFiltratePopView?.setSortFiltrateView1Callback(object : SortFiltratePopView.SortFiltrateView1Callback {
            override fun onCloseView() {
                resetFiltrateButton()
                projectClassifyPopView?.dismiss()
            }

            override fun onSelectIndex(name: String, selectCode: Int) {
                view?.findViewById<TextView>(R.id.filtrateText2)?.run {
                    text = name
                }
                selectFiltrateCode = selectCode
                view?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.scrollToPosition(0)
                refreshData()
            }

        })
        sortFiltratePopView?.init()
        // Three sort options with codes 0, 1 and 2; only the first is flagged true, matching the
        // default selectFiltrateCode of 0.
        val list: ArrayList<FiltrateModel> = arrayListOf(
                FiltrateModel(true, "智能排序", 0),
                FiltrateModel(false, "好评优先", 1),
                FiltrateModel(false, "最新发布", 2)
        )
        sortFiltratePopView?.sortFiltrateAdapter?.setData(list)
    }

    override fun initClick() {
        view?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.run {
            // Each load-more request uses pageIndex as onNext last advanced it, so it asks for the
            // page after the last one shown.
            setOnLoadMoreListener {
                aoevaluatelist()
            }
        }
        view?.findViewById<LinearLayout>(R.id.evaluateFiltrateBt1)?.setOnClickListener {
            // Tells the host the list is at the top before the pop-up opens under the button.
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            // Both buttons are reset first, then only this one is highlighted and its arrow
            // flipped with rotationX 180.
            resetFiltrateButton()
            view?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            view?.findViewById<ImageView>(R.id.filtrateIcon1)?.run {
                setImageResource(R.mipmap.sanjiao3)
            }
            view?.findViewById<ImageView>(R.id.filtrateIcon1)?.run {
                rotationX = 180f
            }
            projectClassifyPopView?.show(view.findViewById(R.id.evaluateFiltrateBt1))
        }
        view?.findViewById<LinearLayout>(R.id.evaluateFiltrateBt2)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            view?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            view?.findViewById<ImageView>(R.id.filtrateIcon2)?.run {
                setImageResource(R.mipmap.sanjiao3)
            }
            view?.findViewById<ImageView>(R.id.filtrateIcon2)?.run {
                rotationX = 180f
            }
            sortFiltratePopView?.show(view.findViewById(R.id.evaluateFiltrateBt2))
        }
        // Registered here and removed again in onDestroyView.
        view.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView).addOnScrollListener(scrollListener)
    }

    /**
     * Returns both filter buttons to their unselected colour, arrow image and rotation.
     */
    private fun resetFiltrateButton() {
        view?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        view?.findViewById<ImageView>(R.id.filtrateIcon1)?.run {
            setImageResource(R.mipmap.sanjiao2)
        }
        view?.findViewById<ImageView>(R.id.filtrateIcon1)?.run {
            rotationX = 0f
        }
        view?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        view?.findViewById<ImageView>(R.id.filtrateIcon2)?.run {
            setImageResource(R.mipmap.sanjiao2)
        }
        view?.findViewById<ImageView>(R.id.filtrateIcon2)?.run {
            rotationX = 0f
        }
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Reports true only when scrolling stops; dragging and settling both report false.
            scrollStateCallback?.onState(newState == RecyclerView.SCROLL_STATE_IDLE)
        }
    }


    /*
     * 评价列表接口
     * */
    private fun aoevaluatelist() {
        LogUtils.e("首页评价列表", "刷新")
        // The serial is captured for this request; any later request increments requestSerial, so
        // this callback can tell it is stale.
        val serial = ++requestSerial
        var customerId = ""
        // Logged-out users send an empty customer id.
        if (UserTokenManager.isLogin()) {
            val userInfo = UserTokenManager.getAccountMessage()
            customerId = userInfo?.accountId.toString()
        }
        val request = Appsearch.AoEvaluateListRequest.newBuilder()
                .setPage(pageIndex).setSort(selectFiltrateCode).setCityId(currentCityId).addAllKindId(kindIdList)
                .setCusLat(LocationUtils.latitudeGps.toString()).setCusLng(LocationUtils.longitudeGps.toString())
                .setCustomerId(customerId).setSize(MyApplication.pageSize).build()
        // The protobuf message is posted as raw bytes.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val resultCallbackListener = object : ResultCallbackListener<Appsearch.AoEvaluateListResponse>() {
            override fun onComplete() {
                // The loading dialog is dismissed on completion of any request, stale or not.
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {}

            override fun onNext(resultMsg: Appsearch.AoEvaluateListResponse) {
                // Stale responses are dropped, e.g. a page request numbered 3 still in flight when
                // a filter change sends request 4 is ignored when it arrives.
                if (serial != requestSerial) {
                    return
                }
                // A server-side error code stops further loading, and pageIndex stays unchanged.
                val result = HttpResultCallback.onNext(resultMsg.base.errCode, resultMsg.base.errMsg)
                if (!result) {
                    view.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView).loadMoreEnd()
                    return
                }
                try {
                    var storeList: ArrayList<StoreEvaluateItemModel>? = storeEvaluateItemAdapter?.convertData(resultMsg.dataList)
                    // A null conversion is treated as an empty page, so page 1 then shows the
                    // empty view.
                    if (storeList == null) {
                        storeList = ArrayList()
                    }
                    // Page 1 replaces the adapter contents and toggles the empty view; later pages
                    // are appended.
                    if (pageIndex == 1) {
                        storeEvaluateItemAdapter?.setData(storeList)
                        if (storeList.size == 0) {
                            view?.findViewById<RelativeLayout>(R.id.noData)?.run {
                                visibility = View.VISIBLE
                            }
                        } else {
                            view?.findViewById<RelativeLayout>(R.id.noData)?.run {
                                visibility = View.GONE
                            }
                        }
                    } else {
                        storeEvaluateItemAdapter?.addData(storeList)
                    }
                    // A short page means the end of the data, e.g. with pageSize 10, 7 items call
                    // loadMoreEnd while 10 items call loadMoreComplete and allow another request.
                    if (storeList.size < MyApplication.pageSize) {
                        view?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.run {
                            loadMoreEnd()
                        }
                    } else {
                        view?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.run {
                            loadMoreComplete()
                        }
                    }
                    // Advanced only after a page has been applied, so the next load-more asks for
                    // the following page.
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                // Errors from stale requests are ignored too; otherwise loadMoreFail is called and
                // pageIndex is unchanged, so a retry asks for the same page.
                if (serial != requestSerial) {
                    return
                }
                view?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.run {
                    loadMoreFail()
                }
                HttpResultCallback.onError(e)
            }
        }
        // The call runs on the io scheduler while results are delivered on the main thread, where
        // the callbacks touch views.
        val observable = HttpMethodManger.getInstances().apiService.aoevaluatelist(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, resultCallbackListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the listener added in initClick so scroll states are no longer forwarded.
        view.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView).removeOnScrollListener(scrollListener)
    }
}
