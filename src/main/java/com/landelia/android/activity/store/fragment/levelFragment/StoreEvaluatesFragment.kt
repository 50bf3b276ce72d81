/*
 * Shows a paged list of store evaluations filtered by kind ids, a selected city and a sort code,
 * fetched with a protobuf request over HTTP. initView sets the city label, the recycler view and
 * both filter popups. initData and every filter change go through refreshData, which resets the
 * page to 1 and bumps requestSeq before aoevaluatelist sends the request. Load-more calls
 * aoevaluatelist directly and keeps the current page. Replies arrive on the main thread and either
 * replace the list on page 1 or append to it, then advance pageIndex and tell the recycler whether
 * more pages remain.
 */
package com.landelia.android.activity.store.fragment.levelFragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.CityPopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.SortFiltratePopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
import com.landelia.android.activity.store.view.sotreSecondLevel.MyFragmentCallback
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.LocationUtils
import com.landelia.android.view.recyclerview.stickyrv.ChildRecyclerView
import com.landelia.android.view.recyclerview.stickyrv.config.PersistentLayoutManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Appsearch

class StoreEvaluatesFragment : BaseFragment() {

    var isRefresh = false

    /**
     * Kind ids sent with each request, read from arguments in initView or replaced by setDataIds.
     */
    var ids: IntArray? = null
    var myFragmentCallback: MyFragmentCallback? = null
    var storeEvaluateItemAdapter: StoreEvaluateItemAdapter? = null

    /**
     * Rebuilt from ids on every request and cleared first, so repeated requests do not pile up
     * duplicate ids.
     */
    private val kindIdList: ArrayList<String> = ArrayList()

    /**
     * One-based page to request next; it is reset only by refreshData and advanced only after a
     * reply has been applied.
     */
    private var pageIndex: Int = 1
    // Bumped on every refresh so replies to requests made before it are ignored.
    private var requestSeq = 0
    /**
     * The selected city's cityCode, sent as the request's city id.
     */
    private var currentCityId = 0
    /**
     * Sort code from the sort popup; the default 0 matches the first option, which starts out
     * selected.
     */
    var selectFiltrateCode = 0

    var cityPopView: CityPopView? = null
    var sortFiltratePopView: SortFiltratePopView? = null

    var storeEvaluateFragmentCallback: StoreEvaluateFragmentCallback? = null

    /**
     * Arguments exist from construction, so setDataIds can store ids even before the view is
     * created.
     */
    init {
        arguments = Bundle()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_store_evaluates, null)
        return view
    }

    override fun initView() {
        // With no arguments or no "ids" key this falls back to an empty array, so requests carry
        // no kind ids.
        ids = (arguments?.getIntArray("ids")) ?: (intArrayOf())

        val selectCityMsg = LocationUtils.getSelectCityMsg()
        setSelectCityMsg(selectCityMsg)

        getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.layoutManager = PersistentLayoutManager(context)
        storeEvaluateItemAdapter = StoreEvaluateItemAdapter(context)
        getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.adapter = storeEvaluateItemAdapter

        initFiltrateView()
    }

    override fun initData() {
        refreshData()
    }

    /**
     * Ids are also put into arguments so that a later initView reads the same values; the refresh
     * only sends a request when the fragment is attached.
     */
    fun setDataIds(ids: IntArray) {
        arguments?.putSerializable("ids", ids)
        this.ids = ids
        refreshData()
    }

    fun refreshData() {
        // When not attached, nothing is reset or sent.
        if (isAttach) {
            pageIndex = 1
            requestSeq++
            aoevaluatelist()
        }
    }

    //设置[选择城市]的名称
    private fun setSelectCityMsg(selectCity: SelectCityModel) {
        // Names longer than four characters are cut to four plus an ellipsis, e.g. "Abcdef"
        // becomes "Abcd...", while a name of exactly four characters stays as it is.
        currentCityId = selectCity.cityCode
        var cityName = selectCity.cityName
        if (cityName.length > 4) {
            cityName = cityName.substring(0, 4) + "..."
        }
        (getView()?.findViewById<View>(R.id.filtrateText1) as TextView).text = cityName
    }

    private fun initFiltrateView() {
        // Closing either popup resets both filter buttons and dismisses the other popup, so only
        // one is open at a time; choosing a city updates the label and the id, then refreshes from
        // page 1.
        cityPopView = CityPopView(requireActivity())
        cityPopView?.cityPopViewCallback = object : CityPopView.CityPopViewCallback {
            override fun onCloseView() {
                resetFiltrateButton()
                sortFiltratePopView?.dismiss()
            }

            override fun onSelectIndex(model: SelectCityModel) {
                setSelectCityMsg(model)
                refreshData()
            }
        }
        cityPopView?.init()

        sortFiltratePopView = SortFiltratePopView(requireActivity())
        sortFiltratePopView?.sortFiltrateView1Callback = object : SortFiltratePopView.SortFiltrateView1Callback {
            override fun onCloseView() {
                resetFiltrateButton()
                cityPopView?.dismiss()
            }

            // A new sort choice updates the label and code, scrolls the list back to the top and
            // reloads from page 1.
            override fun onSelectIndex(title: String, code: Int) {
                getView()?.findViewById<TextView>(R.id.filtrateText2)?.text = title
                selectFiltrateCode = code
                getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.scrollToPosition(0)
                refreshData()
            }
        }
        sortFiltratePopView?.init()
        // The third value of each entry is the code sent as the sort; the first entry is marked
        // selected to match the default code 0.
        val list: ArrayList<FiltrateModel> = arrayListOf(
            FiltrateModel(true, "智能排序", 0),
            FiltrateModel(false, "好评优先", 1),
            FiltrateModel(false, "最新发布", 2)
        )
        sortFiltratePopView?.sortFiltrateAdapter?.setData(list)
    }

    override fun initClick() {
        // Load-more reuses the current pageIndex and does not bump requestSeq, so its reply is
        // applied unless a refresh happens in between.
        getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.setOnLoadMoreListener {
            aoevaluatelist()
        }

        //***筛选***
        getView()?.findViewById<LinearLayout>(R.id.evaluateFiltrateBt1)?.setOnClickListener {
            // Reports true to the host callback, clears both buttons, then highlights this one
            // with red text and a flipped icon before opening the city popup under it.
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 180f
            cityPopView?.show(getView()?.findViewById<View>(R.id.evaluateFiltrateBt1)!!)
        }
        getView()?.findViewById<LinearLayout>(R.id.evaluateFiltrateBt2)?.setOnClickListener {
            // Same highlighting as the city button, but for the sort button and its popup.
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX = 180f
            sortFiltratePopView?.show(getView()?.findViewById<View>(R.id.evaluateFiltrateBt2)!!)
        }
    }

    /**
     * Restores both filter buttons to black text and the unflipped icon.
     */
    private fun resetFiltrateButton() {
        getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 0f
        getView()?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX = 0f
    }

    private fun aoevaluatelist() {
        // Sends an empty customer id when the user is not logged in.
        val customer_id = if (UserTokenManager.isLogin()) UserTokenManager.getAccountMessage()?.accountId.toString() else ""
        // Captures the refresh generation this request belongs to, so onNext can compare it with
        // the current one.
        val seq = requestSeq
        kindIdList.clear()
        ids?.forEach {
            kindIdList.add(it.toString())
        }
        val request = Appsearch.AoEvaluateListRequest.newBuilder()
            .setPage(pageIndex)
            .setSort(selectFiltrateCode)
            .setCityId(currentCityId)
            .addAllKindId(kindIdList)
            .setCusLat(LocationUtils.latitudeGps.toString())
            .setCusLng(LocationUtils.longitudeGps.toString())
            .setCustomerId(customer_id)
            .setSize(MyApplication.pageSize)
            .build()
        // The protobuf message is sent as raw bytes with an octet-stream media type.
        val body: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())
        val observer = object : ResultCallbackListener<Appsearch.AoEvaluateListResponse>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Appsearch.AoEvaluateListResponse) {
                // A reply to a request made before the latest refresh is outdated and ignored.
                if (seq != requestSeq) {
                    return
                }
                // When HttpResultCallback.onNext returns false, load-more is ended and pageIndex
                // stays unchanged.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.loadMoreEnd()
                    return
                }
                try {
                    val dataList = storeEvaluateItemAdapter?.convertData(t.dataList) ?: arrayListOf()
                    // The first page replaces the adapter's data, and the no-data view is shown
                    // only when that first page is empty; later pages append.
                    if (pageIndex == 1) {
                        storeEvaluateItemAdapter?.setData(dataList)
                        if (dataList.size == 0) {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                        } else {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                        }
                    } else {
                        storeEvaluateItemAdapter?.addData(dataList)
                    }
                    // With pageSize 10, a page of 7 items ends load-more, while a full page of 10
                    // allows another request, which may then come back empty and end it.
                    if (dataList.size < MyApplication.pageSize) {
                        getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.run {
                            loadMoreEnd()
                        }
                    } else {
                        getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.run {
                            loadMoreComplete()
                        }
                    }
                    // Advanced only after the page was applied; if conversion throws, the same
                    // page is requested again on the next load-more.
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Marks load-more as failed; pageIndex is untouched, so a retry asks for the same
            // page.
            override fun onError(e: Throwable) {
                getView()?.findViewById<ChildRecyclerView>(R.id.evaluateRecyclerView)?.run {
                    loadMoreFail()
                }
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                // Dismisses the base class's loading dialog when the stream completes.
                loadingDialog?.dismiss()
            }
        }
        // The request runs on the IO scheduler and its callbacks run on the main thread, where
        // they update views.
        val observable = HttpMethodManger.getInstances().apiService.aoevaluatelist(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)
    }

    /**
     * Host callback that receives a boolean open state; the storeEvaluateFragmentCallback field
     * holds an instance of it.
     */
    interface StoreEvaluateFragmentCallback {
        fun onOpenFiltrateView(isOpen: Boolean)
    }
}
