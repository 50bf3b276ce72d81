/*
 * Shows a paged list of hospitals loaded from the server, filtered by city, sort order and
 * hospital types picked in three popup views. initView sets up the list and the popups, initClick
 * wires the three filter buttons, load-more and item taps, and initData starts the first load.
 * Every filter change and every setDataIds call goes through refreshData, which resets the page to
 * 1 and bumps a request counter before hospitalList builds a protobuf request from the current
 * filter fields and posts it. Replies arrive on the main thread and either replace or append the
 * adapter data, then advance the page. Replies from before the latest refresh are dropped, and
 * closing any popup restyles all three buttons and dismisses the other two.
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
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.mainFragment.adapter.StoreHospitalItemAdapter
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
import com.landelia.android.utils.LogUtils
import com.landelia.android.view.recyclerview.stickyrv.ChildRecyclerView
import com.yu.nested.library.manager.NestedLinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Hospital

class StoreHospitalsFragment : BaseFragment() {

    var cityPopView: CityPopView? = null
    var sortFiltratePopView: SortFiltratePopView? = null
    var hospitalFiltratePopView: HospitalFiltratePopView? = null
    var filtrateShowType = 0
    var ids: IntArray? = null
    var isRefresh = false
    var storeHospitalItemAdapter: StoreHospitalItemAdapter? = null
    /**
     * Number of the next page to request; refreshData sets it to 1 and each successful reply moves
     * it on by one.
     */
    private var pageIndex = 0
    private var currentCityId = 0
    /**
     * Refresh counter that hospitalList captures per request, so replies can be matched against
     * the newest refresh.
     */
    private var requestSeq = 0
    /**
     * Sort code sent as the sort type; the default 1 matches the preselected first entry that
     * initFiltrateView adds to the sort popup.
     */
    var selectFiltrateCode: Int = 1;
    /**
     * Hospital type codes sent with every request; the type popup replaces the whole list, and
     * when it is empty no type codes are added.
     */
    val hospitalTypeList = ArrayList<Int>()
    /**
     * Receives true before any filter popup opens.
     */
    var myFragmentCallback: MyFragmentCallback? = null;

    /**
     * Gives the fragment a Bundle from construction, so setDataIds can store ids even before the
     * fragment is attached.
     */
    init {
        arguments = Bundle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent and stored in view, through which every other method looks up
        // its child views.
        view = layoutInflater.inflate(R.layout.fragment_store_hospitals, null)
        return view
    }

    override fun initView() {
        // An array stored by setDataIds is read back here; with no entry the field becomes an
        // empty array.
        ids = arguments?.getIntArray("ids") ?: intArrayOf()
        val selectCityMsg = LocationUtils.getSelectCityMsg()
        setSelectCityMsg(selectCityMsg)
        view?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)?.layoutManager =
            NestedLinearLayoutManager(activity)

        //region 医院列表
        storeHospitalItemAdapter = StoreHospitalItemAdapter(context)
        view?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)
            ?.setAdapter(storeHospitalItemAdapter)
        //endregion
        initFiltrateView()
    }

    override fun initData() {
        refreshData()
    }

    fun setDataIds(ids: IntArray) {
        arguments?.putSerializable("ids", ids)
        this.ids = ids
        refreshData()
    }

    /**
     * 刷新页面
     */
    fun refreshData() {
        // Before attachment nothing is requested; setDataIds still keeps the ids in that case.
        if (isAttach) {
            pageIndex = 1
            // Bumping the counter makes any reply still in flight stale, so a late page from the
            // old filters cannot overwrite the new list.
            requestSeq++
            hospitalList()
        }
    }

    /**
     * @param selectCity 选择的城市信息
     */
    private fun setSelectCityMsg(selectCity: SelectCityModel) {
        // The city code is sent as the city id on the next request.
        currentCityId = selectCity.cityCode
        var cityName = selectCity.cityName
        // Long names are cut to 4 characters plus an ellipsis, for example a 6-character name
        // "ABCDEF" becomes "ABCD..."; names of 4 characters or fewer are shown as they are.
        if (cityName.length > 4) {
            cityName = cityName.substring(0, 4)
            cityName = "${cityName}..."
        }
        // The !! throws if the view has not been inflated yet.
        view?.findViewById<TextView>(R.id.filtrateText3)!!.text = cityName
    }

    /**
     * 初始化筛选器
     */
    private fun initFiltrateView() {
        //region 城市筛选
        cityPopView = CityPopView(requireActivity())
        cityPopView?.apply {
            cityPopViewCallback = object : CityPopView.CityPopViewCallback {
                // Any popup closing restores the unselected look of all buttons and closes the
                // other popups, so at most one stays open.
                override fun onCloseView() {
                    resetFiltrateButton()
                    sortFiltratePopView?.dismiss()
                    hospitalFiltratePopView?.dismiss()
                }

                // A new city changes both the label and currentCityId before the list is reloaded
                // from page 1.
                override fun onSelectIndex(model: SelectCityModel) {
                    setSelectCityMsg(model)
                    refreshData()
                }
            }
        }
        cityPopView?.init()
        //endregion

        //region 智能筛选
        sortFiltratePopView = SortFiltratePopView(requireActivity())
        sortFiltratePopView?.init()
        //region 筛选列表
        val list = ArrayList<FiltrateModel>()
        // Each entry holds whether it starts selected, its label, and the code that onSelectIndex
        // passes back as selectFiltrateCode.
        list.add(FiltrateModel(true, "智能排序", 1))
        list.add(FiltrateModel(false, "好评优先", 2))
        list.add(FiltrateModel(false, "离我最近", 3))
        sortFiltratePopView?.sortFiltrateAdapter?.setData(list)
        //endregion
        sortFiltratePopView?.apply {
            sortFiltrateView1Callback = object : SortFiltratePopView.SortFiltrateView1Callback {
                override fun onCloseView() {
                    resetFiltrateButton()
                    cityPopView?.dismiss()
                    hospitalFiltratePopView?.dismiss()
                }

                // Scrolls to the top before refreshing, so that the first page of the new order
                // starts in view.
                override fun onSelectIndex(title: String, code: Int) {
                    this@StoreHospitalsFragment.view?.findViewById<TextView>(R.id.filtrateText1)?.text = title
                    selectFiltrateCode = code
                    this@StoreHospitalsFragment.view?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)!!
                        .scrollToPosition(0)
                    refreshData()
                }
            }
        }
        //endregion

        //region 医院类型筛选
        hospitalFiltratePopView = HospitalFiltratePopView(requireActivity())
        hospitalFiltratePopView?.apply {
            hospitalFiltrateViewCallback = object :
                HospitalFiltratePopView.HospitalFiltrateViewCallback {
                override fun onCloseView() {
                    resetFiltrateButton()
                    cityPopView?.dismiss()
                    sortFiltratePopView?.dismiss()
                }

                // The selected codes replace hospitalTypeList; the badge shows the count, for
                // example three types show "3", and an empty selection hides the badge.
                override fun onSelectIndex(code: ArrayList<Int>) {
                    val typeNum = code.size
                    hospitalTypeList.clear()
                    hospitalTypeList.addAll(code)
                    if (typeNum > 0) {
                        this@StoreHospitalsFragment.view?.findViewById<TextView>(R.id.filtrateText2Count)?.visibility = View.VISIBLE
                        this@StoreHospitalsFragment.view?.findViewById<TextView>(R.id.filtrateText2Count)?.text = typeNum.toString()
                    } else {
                        this@StoreHospitalsFragment.view?.findViewById<TextView>(R.id.filtrateText2Count)?.visibility = View.GONE
                    }
                    this@StoreHospitalsFragment.view?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)!!
                        .scrollToPosition(0)
                    refreshData()
                }
            }
        }
        hospitalFiltratePopView?.init()
        //endregion
    }

    /**
     * Gives all three buttons black text, the sanjiao2 arrow and no flip; the click handlers call
     * this first and then highlight only their own button.
     */
    private fun resetFiltrateButton() {
        //region 筛选按钮
        view?.findViewById<TextView>(R.id.filtrateText1)
            ?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        view?.findViewById<ImageView>(R.id.filtrateIcon1)
            ?.setImageResource(R.mipmap.sanjiao2)
        view?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 0f
        view?.findViewById<TextView>(R.id.filtrateText2)
            ?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        view?.findViewById<ImageView>(R.id.filtrateIcon2)
            ?.setImageResource(R.mipmap.sanjiao2)
        view?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX = 0f
        view?.findViewById<TextView>(R.id.filtrateText3)
            ?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        view?.findViewById<ImageView>(R.id.filtrateIcon3)
            ?.setImageResource(R.mipmap.sanjiao2)
        view?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 0f
        //endregion
    }

    override fun initClick() {
        // Load-more calls hospitalList directly without a refresh, so it asks for the current
        // pageIndex under the current counter and the reply is appended.
        view?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)?.setOnLoadMoreListener {
            hospitalList()
        }
        //region 筛选按钮
        view?.findViewById<LinearLayout>(R.id.hospitalFiltrateBt1)?.setOnClickListener {
            // Called on every filter button before its popup opens.
            myFragmentCallback?.onRecyclerViewIsTopCallback(true);
            resetFiltrateButton()
            view?.findViewById<TextView>(R.id.filtrateText1)
                ?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            view?.findViewById<ImageView>(R.id.filtrateIcon1)
                ?.setImageResource(R.mipmap.sanjiao3)
            // A 180-degree flip on the X axis turns the arrow upside down while the popup is open;
            // resetFiltrateButton sets it back to 0.
            view?.findViewById<ImageView>(R.id.filtrateIcon1)
                ?.rotationX = 180f
            filtrateShowType = 1
            // The popup is anchored to the button that was tapped.
            sortFiltratePopView?.show(view?.findViewById<View>(R.id.hospitalFiltrateBt1)!!)
        }
        view?.findViewById<LinearLayout>(R.id.hospitalFiltrateBt2)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true);
            resetFiltrateButton()
            view?.findViewById<TextView>(R.id.filtrateText2)
                ?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            view?.findViewById<ImageView>(R.id.filtrateIcon2)
                ?.setImageResource(R.mipmap.sanjiao3)
            view?.findViewById<ImageView>(R.id.filtrateIcon2)
                ?.rotationX = 180f
            filtrateShowType = 2
            hospitalFiltratePopView?.show(view?.findViewById<View>(R.id.hospitalFiltrateBt2)!!)
        }
        view?.findViewById<LinearLayout>(R.id.hospitalFiltrateBt3)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true);
            resetFiltrateButton()
            view?.findViewById<TextView>(R.id.filtrateText3)
                ?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            view?.findViewById<ImageView>(R.id.filtrateIcon3)
                ?.setImageResource(R.mipmap.sanjiao3)
            view?.findViewById<ImageView>(R.id.filtrateIcon3)
                ?.rotationX = 180f
            filtrateShowType = 1
            cityPopView?.show(view?.findViewById<View>(R.id.hospitalFiltrateBt3)!!)
        }
        //endregion

        //region 医院列表 item 点击事件
        storeHospitalItemAdapter?.apply {
            storeHospitalItemAdapterCallback = object :
                StoreHospitalItemAdapter.StoreHospitalItemAdapterCallback {
                override fun onClickCallback(model: Hospital.HospitalInfo) {
                    // Opens the hospital detail screen for the id of the tapped item.
                    HospitalMainActivity.Start(this@StoreHospitalsFragment.activity, model.id)
                }
            }
        }
        //endregion
    }

    /**
     * 医院列表
     */
    private fun hospitalList() {
        LogUtils.e("首页医院列表", "刷新")
        // The counter value at send time; onNext compares it with requestSeq to spot stale
        // replies.
        val seq = requestSeq
        // Built from the current filter fields; the GPS longitude and latitude go in as strings,
        // with the latitude passed to setDimensionality.
        val req = Hospital.GetHospitalListReq.newBuilder()
            .setPage(pageIndex)
            .setSortType(selectFiltrateCode)
            .addAllHospitalType(hospitalTypeList)
            .setLongitude(LocationUtils.longitudeGps.toString())
            .setDimensionality(LocationUtils.latitudeGps.toString())
            .setCityId(currentCityId)
            .setSize(MyApplication.pageSize)
            .build()
        // The protobuf message is sent as its raw serialized bytes with an octet-stream media
        // type.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observer: ResultCallbackListener<Hospital.GetHospitalListResp> =
            object : ResultCallbackListener<Hospital.GetHospitalListResp>() {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Hospital.GetHospitalListResp) {
                    // Replies to requests made before the latest refresh are ignored.
                    if (seq != requestSeq) return
                    // The list is only touched when HttpResultCallback.onNext accepts the reply's
                    // errCode and errMsg.
                    if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        try {
                            val dataList = t.dataList
                            // Page 1 replaces the adapter data and shows the noData layout when it
                            // is empty; later pages are appended.
                            if (pageIndex == 1) {
                                storeHospitalItemAdapter?.setData(dataList)
                                if (dataList.size == 0) {
                                    view?.findViewById<RelativeLayout>(R.id.noData)
                                        ?.visibility = View.VISIBLE
                                } else {
                                    view?.findViewById<RelativeLayout>(R.id.noData)
                                        ?.visibility = View.GONE
                                }
                            } else {
                                storeHospitalItemAdapter?.addData(dataList)
                            }
                            // A short page means no more data: with a page size of 10, a reply of
                            // 7 items ends load-more, while exactly 10 items leaves it open for
                            // another page.
                            if (dataList.size < MyApplication.pageSize) {
                                view?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)
                                    ?.loadMoreEnd()
                            } else {
                                view?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)
                                    ?.loadMoreComplete()
                            }
                            // Only advanced after the reply is handled, so a failed or rejected
                            // page is asked for again on the next load.
                            pageIndex++
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // A rejected reply stops further load-more calls until a refresh.
                        view?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)
                            ?.loadMoreEnd()
                    }
                }

                // Marks load-more as failed, which leaves pageIndex unchanged, and passes the
                // error on to HttpResultCallback.onError.
                override fun onError(e: Throwable) {
                    view?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)
                        ?.loadMoreFail()
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                    // Closes the base fragment's loading dialog, if one is shown, once the stream
                    // completes.
                    loadingDialog?.dismiss()
                }
            }
        // The call runs on the IO scheduler, and results are delivered on the Android main thread,
        // where the observer updates the views.
        val observable = HttpMethodManger.getInstances().apiService.hospitalList(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // HttpMethodManger subscribes the observer to the prepared stream, which sends the
        // request.
        HttpMethodManger.getInstances().start(observable, observer)
    }
}
