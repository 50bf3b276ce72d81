/*
 * Shows a paged list of hospitals available for consultation, fetched as protobuf and filtered by
 * city, sort order and hospital types chosen in three popup views. initView sets up the
 * ByRecyclerView and builds the popups, initClick wires the filter buttons, pull-to-refresh and
 * load-more, and initData starts the first fetch. Each filter selection writes its value into a
 * field and then calls refreshData. refreshData resets paging and bumps requestGeneration so
 * replies to older requests are ignored. availablehospitallist reads those fields at call time, so
 * a field must be updated before refreshData is called.
 */
package com.landelia.android.activity.consultDiagnose.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.activity.consultDiagnose.RegistrationInquiryActivity
import com.landelia.android.activity.consultDiagnose.adapter.ConsultHospitalItemAdapter
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.CityPopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.HospitalFiltratePopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.SortFiltratePopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
import com.landelia.android.activity.store.view.sotreSecondLevel.MyFragmentCallback
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.LocationUtils
import com.landelia.android.view.MyRefreshHeaderView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Diagnose

class ConsultHospitalFragment : BaseFragment() {

    /**
     * Each popup's close callback dismisses the other two and restores the idle look of all three
     * filter buttons.
     */
    var hospitalFiltratePopView: HospitalFiltratePopView? = null
    var sortFiltratePopView: SortFiltratePopView? = null
    var cityPopView: CityPopView? = null
    var isRefresh = false
    /**
     * Called with true on every filter button tap, before the matching popup is shown.
     */
    var myFragmentCallback: MyFragmentCallback? = null
    /**
     * Next page to request; page 1 means the reply replaces the list, and the value advances only
     * after a full page arrives.
     */
    private var pageIndex = 1
    /**
     * Only refreshData increments this; each request captures it and onNext drops the reply if it
     * has changed since. Example: page 1 is in flight as generation 1 when a city is picked
     * (generation 2); the generation-1 reply then fails 1 != 2 and is discarded.
     */
    private var requestGeneration = 0
    /**
     * Stays 0 until the city popup reports a selection; sent as the request's cityId.
     */
    private var currentCityId = 0//当前城市Id
    /**
     * Sort code from the sort popup list (1, 2 or 3); the default 1 matches the item preselected
     * there.
     */
    var selectFiltrateCode = 1
    /**
     * Comma-joined hospital type codes from the filter popup; empty when nothing is selected.
     */
    private var code1Str = ""
    var consultHospitalItemAdapter: ConsultHospitalItemAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        view = layoutInflater.inflate(R.layout.fragment_consult_hospital, null)
        return view
    }

    override fun initView() {
        // Load-more starts off; onNext turns it on only after a non-empty first page.
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!
            .setLoadMoreEnabled(false)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!
            .setRefreshHeaderView(MyRefreshHeaderView(context))
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.setLayoutManager(LinearLayoutManager(activity))
        // initClick assigns this adapter's callback through a safe call, so it only takes effect
        // if the adapter already exists.
        consultHospitalItemAdapter = ConsultHospitalItemAdapter(context)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.setAdapter(consultHospitalItemAdapter)

        initFiltrateView()
    }

    override fun initData() {
        // The first load uses the defaults: city 0, sort 1 and no hospital types.
        refreshData()
    }

    private fun initFiltrateView() {
        cityPopView = CityPopView(requireActivity())
        cityPopView?.cityPopViewCallback = object : CityPopView.CityPopViewCallback {
            override fun onCloseView() {
                resetFiltrateButton()
                sortFiltratePopView?.dismiss()
                hospitalFiltratePopView?.dismiss()
            }

            override fun onSelectIndex(model: SelectCityModel) {
                // Stored before refreshData so the new request carries the chosen city.
                currentCityId = model.cityCode
                getView()?.findViewById<TextView>(R.id.filtrateText1)!!.text = model.cityName
                refreshData()
            }
        }
        cityPopView?.init()

        sortFiltratePopView = SortFiltratePopView(requireActivity())
        sortFiltratePopView?.init()
        //数据
        val sortFiltrateList2 = arrayListOf(
            FiltrateModel(true, "智能排序", 1),
            FiltrateModel(false, "好评优先", 2),
            FiltrateModel(false, "离我最近", 3)
        )
        sortFiltratePopView?.sortFiltrateAdapter?.setData(sortFiltrateList2)
        sortFiltratePopView?.sortFiltrateView1Callback = object :
            SortFiltratePopView.SortFiltrateView1Callback {
            override fun onCloseView() {
                resetFiltrateButton()
                cityPopView?.dismiss()
                hospitalFiltratePopView?.dismiss()
            }

            override fun onSelectIndex(title: String, code: Int) {
                getView()?.findViewById<TextView>(R.id.filtrateText2)?.text = title
                selectFiltrateCode = code
                refreshData()
            }
        }
        hospitalFiltratePopView = HospitalFiltratePopView(requireActivity())
        hospitalFiltratePopView?.hospitalFiltrateViewCallback = object :
            HospitalFiltratePopView.HospitalFiltrateViewCallback {
            override fun onCloseView() {
                resetFiltrateButton()
                cityPopView?.dismiss()
                sortFiltratePopView?.dismiss()
            }

            // Shows the selection count as a badge (hidden when zero), then rebuilds code1Str from
            // the codes.
            override fun onSelectIndex(code1: ArrayList<Int>) {
                val code1Size = code1.size
                if (code1Size > 0) {
                    getView()?.findViewById<TextView>(R.id.filtrateText3Count)?.visibility =
                        View.VISIBLE
                    getView()?.findViewById<TextView>(R.id.filtrateText3Count)?.text =
                        code1Size.toString()
                } else {
                    getView()?.findViewById<TextView>(R.id.filtrateText3Count)?.visibility =
                        View.GONE
                }
                // Cleared first so an empty selection sends an empty type string instead of the
                // previous one.
                code1Str = ""
                if (code1.isNotEmpty()) {
                    for (item in code1) {
                        code1Str += "$item,"
                    }
                    // Drops the trailing comma: codes [2, 5] build "2,5," and become "2,5".
                    code1Str = code1Str.substring(0, code1Str.length - 1)
                }
                refreshData()
            }
        }
        hospitalFiltratePopView?.init()
    }

    /**
     * Gives every filter button black text and an unflipped arrow; used before one button is
     * highlighted and whenever a popup closes.
     */
    private fun resetFiltrateButton() {
        getView()?.findViewById<TextView>(R.id.filtrateText1)
            ?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)
            ?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 0f

        getView()?.findViewById<TextView>(R.id.filtrateText2)
            ?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)
            ?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX = 0f

        getView()?.findViewById<TextView>(R.id.filtrateText3)
            ?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon3)
            ?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 0f
    }

    override fun initClick() {
        consultHospitalItemAdapter?.consultHospitalItemAdapterCallback = object :
            ConsultHospitalItemAdapter.ConsultHospitalItemAdapterCallback {
            override fun onClickCallback(model: Diagnose.AvailableHospitalInfo) {
                // Opens registration for the tapped hospital's hospitalId.
                RegistrationInquiryActivity.Start(activity, model.hospitalId)
            }
        }
        // Pull-to-refresh starts again from page 1 as a new generation.
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setOnRefreshListener {
            refreshData()
        }
        // Load-more requests the current pageIndex without bumping the generation, so it continues
        // the active filter set.
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setOnLoadMoreListener {
            availablehospitallist()
        }
        //选择城市
        getView()?.findViewById<LinearLayout>(R.id.filtrateBt1)!!.setOnClickListener { _: View? ->
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(
                ContextCompat.getColor(
                    context, R.color.red1
                )
            )
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)
                ?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 180f
            cityPopView?.show(getView()?.findViewById<View>(R.id.filtrateBt1)!!)
        }
        //排序方式
        getView()?.findViewById<LinearLayout>(R.id.filtrateBt2)!!.setOnClickListener { v: View? ->
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(
                ContextCompat.getColor(
                    context, R.color.red1
                )
            )
            getView()?.findViewById<ImageView>(R.id.filtrateIcon2)
                ?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX = 180f
            sortFiltratePopView?.show(getView()?.findViewById<View>(R.id.filtrateBt2)!!)
        }
        //筛选
        getView()?.findViewById<LinearLayout>(R.id.filtrateBt3)!!.setOnClickListener { v: View? ->
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText3)?.setTextColor(
                ContextCompat.getColor(
                    context, R.color.red1
                )
            )
            getView()?.findViewById<ImageView>(R.id.filtrateIcon3)
                ?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 180f
            hospitalFiltratePopView?.show(getView()?.findViewById<View>(R.id.filtrateBt3)!!)
        }
    }

    /**
     * Must be the entry point for any filter change: page 1 makes onNext replace rather than
     * append, and the new generation invalidates replies still in flight.
     */
    fun refreshData() {
        pageIndex = 1
        requestGeneration += 1
        availablehospitallist()
    }

    private fun availablehospitallist() {
        // Captured now so the callback can tell whether a newer refresh started while this request
        // was pending.
        val generation = requestGeneration
        // All filters are read from fields at this moment; coordinates from LocationUtils are sent
        // as strings and the page size comes from MyApplication.
        val req = Diagnose.AvailableHospitalListReq.newBuilder()
            .setPage(pageIndex)
            .setCityId(currentCityId)
            .setHospitalType(code1Str)
            .setSort(selectFiltrateCode)
            .setLatitude(LocationUtils.latitudeGps.toString())
            .setLongitude(LocationUtils.longitudeGps.toString())
            .setSize(MyApplication.pageSize)
            .build()
        // The serialized protobuf message is posted as the raw body.
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )
        // The call runs on the IO scheduler and delivers results on the main thread, where the
        // callbacks can touch views.
        val service: Observable<Diagnose.AvailableHospitalListResp> =
            HttpMethodManger.instances.getApiService().availablehospitallist(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start<Diagnose.AvailableHospitalListResp>(
            service,
            object :
                ResultCallbackListener<Diagnose.AvailableHospitalListResp>() {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Diagnose.AvailableHospitalListResp) {
                    if (generation != requestGeneration) return
                    val errCode = t.base.errCode
                    val msg = t.base.errMsg
                    // When HttpResultCallback.onNext returns false, the reply is not used; the
                    // refresh spinner is stopped and load-more is ended.
                    if (!HttpResultCallback.onNext(errCode, msg)) {
                        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)
                            ?.setRefreshing(false)
                        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                        return
                    }
                    try {
                        val dataList = t.dataList
                        // Page 1 replaces the adapter data; an empty first page shows the no-data
                        // view and switches load-more off.
                        if (pageIndex == 1) {
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.setRefreshing(false)
                            consultHospitalItemAdapter?.setData(dataList)
                            if (dataList.size == 0) {
                                getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility =
                                    View.VISIBLE
                                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)
                                    ?.isLoadMoreEnabled = false
                            } else {
                                getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility =
                                    View.GONE
                                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)
                                    ?.isLoadMoreEnabled = true
                            }
                        } else {
                            // Later pages are appended to what is already shown.
                            consultHospitalItemAdapter?.addData(dataList)
                        }
                        // A full page completes load-more and advances pageIndex; a shorter page
                        // ends paging. With a page size of 10, 10 rows move pageIndex to 2, while
                        // 7 rows call loadMoreEnd and leave it unchanged.
                        if (getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)!!.isLoadMoreEnabled()) {
                            if (dataList.size < MyApplication.pageSize) {
                                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                            } else {
                                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)
                                    ?.loadMoreComplete()
                                pageIndex += 1
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // No generation check here; pageIndex is unchanged, so a retried load-more asks
                // for the same page again.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.setRefreshing(false)
                }

                override fun onComplete() {
                    // The dialog is dismissed once the stream completes.
                    loadingDialog?.dismiss()
                }
            })
    }
}
