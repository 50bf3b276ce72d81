/*
 * Shows a two-column, pull-to-refresh list of available doctors, fetched page by page from the
 * server and filtered by city, project kind and sort order chosen in three drop-down popups. Every
 * filter pick and every refresh resets pageIndex to 1 and calls availabledoctors. That method
 * builds a request from the current filter fields and, on the main thread, either replaces the
 * adapter's list (page 1) or appends to it. Tapping a doctor opens a lazily created
 * LaunchDiagnoseDialog for that employee id, which an event-bus message or the hint dialog's
 * buttons can dismiss. Only the latest request subscription is kept, and it is disposed when the
 * view goes away.
 */
package com.landelia.android.activity.consultDiagnose.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.activity.consultDiagnose.NearbyPointActivity
import com.landelia.android.activity.consultDiagnose.adapter.ConsultDoctorItemAdapter
import com.landelia.android.activity.consultDiagnose.dialog.LaunchDiagnoseDialog
import com.landelia.android.activity.consultDiagnose.dialog.NOThreeDimensionsModelHintDialog
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.CityPopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.ProjectClassifyOfSecondPopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.SortFiltratePopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
import com.landelia.android.activity.store.view.sotreSecondLevel.MyFragmentCallback
import com.landelia.android.base.BaseFragment
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecorationFalls
import com.landelia.android.utils.LocationUtils
import com.landelia.android.view.MyRefreshHeaderView
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Diagnose
import wellalia.Itemkind

/**
 * The filter fields below are what every request reads: popup callbacks write them, and
 * availabledoctors sends them all on each call.
 */
class ConsultDoctorFragment : BaseFragment() {

    /**
     * Created once in initData; both of its buttons close the launch dialog, and the right one
     * also opens NearbyPointActivity.
     */
    private var noThreeDimensionsModelHintDialog: NOThreeDimensionsModelHintDialog? = null
    /**
     * Notified with true whenever a filter button is tapped, before that button's popup opens.
     */
    var myFragmentCallback: MyFragmentCallback? = null

    var consultDoctorItemAdapter: ConsultDoctorItemAdapter? = null

    var openType = 1 //打开那个列表
    /**
     * Set from the chosen item kind's kindId and sent as itemKind; it is 0 until a kind is picked.
     */
    private var kindSecondId = 0 //二级分类

    var isRefresh: Boolean = false //是否要刷新数据
    var launchDiagnoseDialog: LaunchDiagnoseDialog? = null

    /**
     * Sent as the request's sort value; codes 1 to 3 match the three entries loaded into the sort
     * popup in initFiltrateView.
     */
    var selectFiltrateCode: Int = 1 //选中了 智能排序/好评排序/距离最近
    /**
     * Sent unchanged as cityId; it stays 0 until the city popup reports a choice.
     */
    private var currentCityId: Int = 0 //选中的城市

    var cityPopView: CityPopView? = null //选择城市弹窗
    var projectClassifyPopView: ProjectClassifyOfSecondPopView? = null //选择项目弹窗
    var sortFiltratePopView: SortFiltratePopView? = null //排序筛选弹窗
    /**
     * The next page to request; refreshData resets it to 1, and it advances only after a full page
     * arrives.
     */
    private var pageIndex: Int = 1 //当前页数
    /**
     * Holds the subscription of the latest doctor request; replacing or disposing it stops the
     * older request from delivering into the list.
     */
    private var availableDisposable: Disposable? = null
    private var code1Str = ""
    private var code2Str = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_consult_doctor, null)
        return view
    }

    override fun onDestroyView() {
        // Disposing here keeps a late response from calling requireView(), which throws once the
        // fragment's view is gone.
        availableDisposable?.dispose()
        super.onDestroyView()
    }

    override fun initView() {
        // Two vertical columns; together with the 16dp spacing decoration this lays the doctors
        // out as a staggered grid.
        var staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        var dp16 = QMUIDisplayHelper.dp2px(activity, 16)
        var groupItemDecoration = GridSpacingItemDecorationFalls(dp16, 2)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.addItemDecoration(groupItemDecoration)
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.layoutManager = staggeredGridLayoutManager
        // Without an item animator, setData and addData redraw rows without the default change
        // animations.
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.itemAnimator = null

        consultDoctorItemAdapter = ConsultDoctorItemAdapter(context)
        // Load more stays off until a first page returns rows; the response handler then turns it
        // on or off.
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnabled = false
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshHeaderView(MyRefreshHeaderView(context))
        getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.adapter = consultDoctorItemAdapter

        initFiltrateView()
    }

    /**
     * Each popup's close callback restores all three filter buttons and dismisses the other two
     * popups, so closing one drop-down also closes the others.
     */
    private fun initFiltrateView() {
        cityPopView = CityPopView(requireActivity())
        cityPopView?.cityPopViewCallback = object : CityPopView.CityPopViewCallback {
            override fun onCloseView() {
                resetFiltrateButton()
                projectClassifyPopView?.dismiss()
                sortFiltratePopView?.dismiss()
            }

            override fun onSelectIndex(selectCityModel: SelectCityModel) {
                // A city pick updates the filter field and its label, then reloads from page 1.
                currentCityId = selectCityModel.cityCode

                requireView().findViewById<TextView>(R.id.filtrateText1).text = selectCityModel.cityName

                refreshData()
            }

        }
        cityPopView?.init()

        projectClassifyPopView = ProjectClassifyOfSecondPopView(requireActivity())
        projectClassifyPopView?.projectClassifyViewCallback = object : ProjectClassifyOfSecondPopView.ProjectClassifyViewCallback {
            override fun onCloseView() {
                resetFiltrateButton()
                cityPopView?.dismiss()
                sortFiltratePopView?.dismiss()
            }

            override fun onSelectIndex(kindModel: Itemkind.NewItemKind, selectItem: ArrayList<String>) {
                kindSecondId = kindModel.kindId

                var name = kindModel.kindName
                // Labels longer than four characters are cut: a six-character name shows its first
                // four characters followed by "...".
                if (name.length > 4) {
                    name = "${name.substring(0, 4)}..."
                }
                requireView().findViewById<TextView>(R.id.filtrateText2).text = name

                refreshData()
            }
        }
        projectClassifyPopView?.init()

        sortFiltratePopView = SortFiltratePopView(requireActivity())
        sortFiltratePopView?.sortFiltrateView1Callback = object : SortFiltratePopView.SortFiltrateView1Callback {
            override fun onCloseView() {
                resetFiltrateButton()
                cityPopView?.dismiss()
                projectClassifyPopView?.dismiss()
            }

            override fun onSelectIndex(name: String, code: Int) {
                getView()?.findViewById<TextView>(R.id.filtrateText3)?.text = name

                selectFiltrateCode = code
                // Scrolls to the top before the reload so the new order is seen from its first
                // row.
                getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
                refreshData()
            }
        }
        sortFiltratePopView?.init()

        // The codes 1, 2 and 3 are what selectFiltrateCode receives; the first entry starts
        // selected, matching that field's default of 1.
        var list = arrayListOf<FiltrateModel>()
        list.add(FiltrateModel(true, "智能排序", 1))
        list.add(FiltrateModel(false, "好评优先", 2))
        list.add(FiltrateModel(false, "距离最近", 3))
        sortFiltratePopView?.sortFiltrateAdapter?.setData(list)
    }

    /**
     * Puts every filter label back to black2 with the sanjiao2 icon unrotated; callers then
     * highlight the one active button.
     */
    private fun resetFiltrateButton() {
        getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 0f;

        getView()?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX = 0f;

        getView()?.findViewById<TextView>(R.id.filtrateText3)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 0f;
    }

    override fun initData() {
        // The first load runs with the default filters: page 1, city 0, kind 0 and sort code 1.
        refreshData()

        noThreeDimensionsModelHintDialog = NOThreeDimensionsModelHintDialog(requireActivity())
        noThreeDimensionsModelHintDialog?.init()
        noThreeDimensionsModelHintDialog?.setNOThreeDimensionsModelHintDialogCallback(object : NOThreeDimensionsModelHintDialog.NOThreeDimensionsModelHintDialogCallback {
            override fun onRightClickCallback() {
                launchDiagnoseDialog?.dismiss()
                NearbyPointActivity.Start(activity)
            }

            override fun onLeftClickCallback() {
                launchDiagnoseDialog?.dismiss()
            }
        })
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)

        // Only the CloseLaunchDiagnoseDialog code is handled here; other codes get only the base
        // class handling.
        if (messageEvent?.code == "CloseLaunchDiagnoseDialog") {
            launchDiagnoseDialog?.dismiss()
        }
    }

    fun openLaunchDiagnoseDialog(activity: Activity, employeeId: String) {
        // The dialog is created and initialised on first use and reused afterwards, so the
        // activity argument matters only on the first call; each call shows the dialog for the
        // given employeeId.
        if (launchDiagnoseDialog == null) {
            launchDiagnoseDialog = LaunchDiagnoseDialog(activity)
            launchDiagnoseDialog?.init()
        }
        launchDiagnoseDialog?.show(employeeId)
    }

    override fun initClick() {
        consultDoctorItemAdapter?.consultDoctorItemAdapterCallback = object : ConsultDoctorItemAdapter.ConsultDoctorItemAdapterCallback {
            override fun onClickCallback(data: Diagnose.AvailableDoctorInfo) {
                openLaunchDiagnoseDialog(requireActivity(), data.employeeId)
            }
        }

        // Pull-to-refresh restarts at page 1, while load more requests the current pageIndex
        // without resetting it.
        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener {
            refreshData()
        }

        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener {
            availabledoctors()
        }

        // Each of the three buttons follows the same order: report the top state, clear all
        // highlights, highlight itself in red1 with its icon flipped by rotationX 180, then show
        // its popup anchored to itself.
        requireView().findViewById<LinearLayout>(R.id.filtrateBt1).setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()

            getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 180f;

            cityPopView?.show(requireView().findViewById<View>(R.id.filtrateBt1))
        }

        requireView().findViewById<LinearLayout>(R.id.filtrateBt2).setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()

            getView()?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX = 180f;

            projectClassifyPopView?.show(requireView().findViewById<View>(R.id.filtrateBt2))
        }

        requireView().findViewById<LinearLayout>(R.id.filtrateBt3).setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()

            getView()?.findViewById<TextView>(R.id.filtrateText3)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 180f;

            sortFiltratePopView?.show(requireView().findViewById<View>(R.id.filtrateBt3))
        }
    }

    fun refreshData() {
        // Resetting paging before the request makes the response replace the list instead of
        // appending to it.
        pageIndex = 1;

        availabledoctors()
    }

    private fun availabledoctors() {
        // Every request carries all current filter fields; the location is sent as the string form
        // of LocationUtils' GPS values.
        val req = Diagnose.AvailableDoctorsReq.newBuilder()
                .setPage(pageIndex) //页数，默认第1页
                .setCityId(currentCityId) //城市 ID
                .setHospitalType(if (code1Str.isEmpty()) "" else code1Str) //医院类型
                .setStatus(if (code2Str.isEmpty()) "" else code2Str) //接诊状态
                .setSort(selectFiltrateCode) //智能排序/好评优选/距离最近，默认智能排序
                .setItemKind(kindSecondId) //项目
                .setLatitude(LocationUtils.latitudeGps.toString()) //定位纬度
                .setLongitude(LocationUtils.longitudeGps.toString()) //定位经度
                .setSize(MyApplication.pageSize) //每页数量
                .build()

        // The built request is serialised to bytes and posted as a raw octet-stream body.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observer = object : ResultCallbackListener<Diagnose.AvailableDoctorsResp>() {
            override fun onNext(t: Diagnose.AvailableDoctorsResp) {
                // When the base error check fails, both loading indicators are stopped and the
                // list is left as it was.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    requireView().findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
                    getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()

                    return
                }

                try {
                    var dataList = t.dataList
                    // Page 1 replaces the list and decides whether load more is allowed: an empty
                    // result shows the noData view and turns load more off, so the block below is
                    // skipped and pageIndex stays 1.
                    if (pageIndex == 1) {
                        requireView().findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false

                        consultDoctorItemAdapter?.setData(dataList)
                        if (dataList.size == 0) {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnabled = false
                        } else {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnabled = true
                        }
                    } else {
                        consultDoctorItemAdapter?.addData(dataList)
                    }

                    // A short page marks the end. With a page size of 10, a full first page of 10
                    // moves pageIndex to 2, while a later page of 4 calls loadMoreEnd and leaves
                    // pageIndex unchanged.
                    if (requireView().findViewById<ByRecyclerView>(R.id.recyclerView).isLoadMoreEnabled) {
                        if (dataList.size < MyApplication.pageSize) {
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                        } else {
                            getView()?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreComplete()
                            pageIndex++
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
                // A new request cancels the one still in flight, so an older page cannot be
                // appended after a refresh has started.
                availableDisposable?.dispose()
                availableDisposable = d
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)

                // pageIndex is not advanced on failure, so retrying load more asks for the same
                // page again.
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreFail()
                requireView().findViewById<ByRecyclerView>(R.id.recyclerView).isRefreshing = false
            }
        }

        // The call runs on an io thread and its results arrive on the main thread, where the
        // observer updates the views.
        val observable = HttpMethodManger.getInstances().apiService.availabledoctors(requestBody)
                .subscribeOn(Schedulers.io())            //在订阅时, 在io线程中执行
                .unsubscribeOn(Schedulers.io())            //在取消订阅时, 在io线程中执行
                .observeOn(AndroidSchedulers.mainThread())       //在得到结果时, 在主线程中执行
        HttpMethodManger.getInstances().start(observable, observer)
    }
}
