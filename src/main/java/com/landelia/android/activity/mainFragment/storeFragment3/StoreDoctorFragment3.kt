/*
 * Shows a paged list of doctors fetched from the server, narrowed by three pop-up filters: project
 * category, sort order, and hospital type plus doctor status. Choosing a filter updates the shared
 * filter fields, scrolls the list to the top and calls refreshData, which resets to page 1 and
 * starts a new request generation. doctorList builds a protobuf request from those fields and
 * posts it. Its callback replaces the list on page 1 and appends later pages, and drops replies
 * from an older generation. initView must run before initClick, because initClick attaches the
 * item callback to the adapter that initView creates.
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
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.mainFragment.adapter.StoreDoctorItemAdapter
import com.landelia.android.activity.mainFragment.callback.ScrollStateCallback
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.DoctorFiltratePopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.ProjectClassifyPopView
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
import com.landelia.android.view.recyclerview.stickyrv.config.PersistentLayoutManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Doctor
import wellalia.Itemkind

class StoreDoctorFragment3 : BaseFragment() {

    var myFragmentCallback: MyFragmentCallback? = null
    var scrollStateCallback: ScrollStateCallback? = null
    /**
     * Next page to request. It is reset to 1 on refresh and advanced only after a page has been
     * applied, so a failed load retries the same page.
     */
    private var pageIndex: Int = 1
    /**
     * Incremented by each refresh. A request records the value when it is sent, so replies to
     * requests made before the latest refresh can be recognised and ignored.
     */
    private var requestGeneration: Int = 0
    private var currentCityId: Int = 0
    /**
     * Project ids sent as the project filter; an empty list adds no project ids to the request.
     */
    private var kindIdList = ArrayList<Int>()
    var selectFiltrateCode = 1//筛选条件,排序方式
    val hospitalTypeList: ArrayList<Int> = ArrayList() //筛选条件,医院类型
    val doctorStatusTypeList: ArrayList<Int> = ArrayList() //筛选条件,医生状态

    var doctorFiltratePopView: DoctorFiltratePopView? = null //医生筛选view，右侧部分
    var sortFiltratePopView: SortFiltratePopView? = null //排序方式筛选view，中间部分
    var projectClassifyPopView: ProjectClassifyPopView? = null //项目分类筛选view，左侧部分
    var storeDoctorItemAdapter: StoreDoctorItemAdapter? = null

    /**
     * Gives the fragment an arguments bundle from construction, so setCityCode can store the city
     * id and initData can read it back.
     */
    init {
        arguments = Bundle()
    }

    /**
     * Inflates without a parent and keeps the result in view, from which all later lookups find
     * the recycler, filter buttons and empty-state layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_store_doctor3, null)
        return view
    }

    /**
     * Sets the layout manager and adapter on the recycler before the filter pop-ups are built.
     */
    override fun initView() {
        //初始化adapter
        view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.layoutManager = PersistentLayoutManager(context)
        storeDoctorItemAdapter = StoreDoctorItemAdapter(context)
        view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.adapter = storeDoctorItemAdapter

        //初始化筛选view
        initFiltrateView()
    }

    override fun initData() {
        // getInt returns 0 when the key is absent, so a fragment never given a city queries with
        // city id 0.
        currentCityId = arguments?.getInt("currentCityId") ?: 0
        //查询医生列表
        refreshData()
    }

    /**
     * Only runs while isAttach is true. Raising requestGeneration here makes any reply still in
     * flight from the previous filters be dropped in onNext.
     */
    fun refreshData() {
        if (isAttach) {
            pageIndex = 1
            requestGeneration += 1
            doctorList()
        }
    }

    fun rollTop() {
        if (isAttach) {
            view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)!!.scrollToPosition(0)
        }
    }

    /**
     * Stores the city both in the field used by requests and in arguments, so a later initData
     * reads the same id, then reloads from page 1.
     */
    fun setCityCode(currentCityId: Int) {
        this.currentCityId = currentCityId
        arguments?.putInt("currentCityId", currentCityId)
        refreshData()
    }


    /**
     * Builds the three pop-ups. Closing any one of them restores the default styling of all three
     * buttons and dismisses the other two, so at most one stays open.
     */
    private fun initFiltrateView() {
        //左侧项目筛选
        projectClassifyPopView = ProjectClassifyPopView(requireActivity())
        projectClassifyPopView?.setProjectClassifyViewCallback(object : ProjectClassifyPopView.ProjectClassifyViewCallback {
            override fun onCloseView() {
                resetFiltrateButton()
                sortFiltratePopView?.dismiss()
                doctorFiltratePopView?.dismiss()
            }

            // The list holds project ids as strings; each is converted with toInt, so a
            // non-numeric entry throws NumberFormatException.
            override fun onSelectIndex(model: Itemkind.NewItemKind, list: ArrayList<String>) {
                var kindNameSub = model.kindName
                // Long labels are cut to four characters plus an ellipsis: a six-character
                // category name shows its first four characters followed by "...".
                if (kindNameSub.length > 4) {
                    kindNameSub = kindNameSub.substring(0, 4) + "..."
                }
                view?.findViewById<TextView>(R.id.filtrateText1)?.text = kindNameSub
                kindIdList = list.map {
                    it.toInt()
                } as ArrayList<Int>
                view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)!!.scrollToPosition(0)
                refreshData()
            }
        })
        projectClassifyPopView?.init()

        //中间筛选排序
        sortFiltratePopView = SortFiltratePopView(requireActivity())
        sortFiltratePopView?.init()
        //排序方式列表
        val sortModelList = arrayListOf(
            FiltrateModel(true, "智能排序", 1),
            FiltrateModel(false, "好评优先", 2),
            FiltrateModel(false, "离我最近", 3)
        )
        sortFiltratePopView?.sortFiltrateAdapter?.setData(sortModelList)
        sortFiltratePopView?.setSortFiltrateView1Callback(object : SortFiltratePopView.SortFiltrateView1Callback {
            override fun onCloseView() {
                resetFiltrateButton()
                projectClassifyPopView?.dismiss()
                doctorFiltratePopView?.dismiss()
            }

            override fun onSelectIndex(title: String, code: Int) {
                view?.findViewById<TextView>(R.id.filtrateText2)?.text = title
                selectFiltrateCode = code
                view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)!!.scrollToPosition(0)
                refreshData()
            }
        })

        //右侧医生筛选
        doctorFiltratePopView = DoctorFiltratePopView(requireActivity())
        doctorFiltratePopView?.setDoctorFiltrateViewCallback(object : DoctorFiltratePopView.DoctorFiltrateViewCallback {
            override fun onCloseView() {
                resetFiltrateButton()
                projectClassifyPopView?.dismiss()
                sortFiltratePopView?.dismiss()
            }

            // code1 fills hospitalTypeList and code2 fills doctorStatusTypeList, replacing the
            // previous choices.
            override fun onSelectIndex(code1: ArrayList<Int>, code2: ArrayList<Int>) {
                val leng = code1.size + code2.size
                hospitalTypeList.clear()
                hospitalTypeList.addAll(code1)
                doctorStatusTypeList.clear()
                doctorStatusTypeList.addAll(code2)
                // The badge shows how many options are selected in total: two hospital types and
                // one doctor status show 3, and no selection hides the badge.
                if (leng > 0) {
                    view?.findViewById<TextView>(R.id.filtrateText3Count)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.filtrateText3Count)?.text = leng.toString()
                } else {
                    view?.findViewById<TextView>(R.id.filtrateText3Count)?.visibility = View.GONE
                }
                view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)!!.scrollToPosition(0)
                refreshData()
            }
        })
        doctorFiltratePopView?.init()
    }

    /**
     * Wires list paging, item taps and the three filter buttons. The scroll listener is added here
     * and removed in onDestroyView.
     */
    override fun initClick() {
        //recyclerView上拉加载更多
        view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.setOnLoadMoreListener {
            doctorList()
        }

        //列表项点击事件
        storeDoctorItemAdapter?.setStoreDoctorItemAdapterCallback(object : StoreDoctorItemAdapter.StoreDoctorItemAdapterCallback {
            override fun onClickCallback(model: Doctor.DoctorInfo) {
                //跳转至医生详情界面
                DoctorMainActivity.Start(activity, model.employeeId)
            }
        })

        //左侧的项目分类筛选view弹窗
        view?.findViewById<LinearLayout>(R.id.doctorFiltrateBt1)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            view?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            view?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao3)
            view?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 180f
            projectClassifyPopView?.show(view?.findViewById<LinearLayout>(R.id.doctorFiltrateBt1)!!)
        }
        view?.findViewById<LinearLayout>(R.id.doctorFiltrateBt2)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            view?.findViewById<TextView>(R.id.filtrateText2)!!.setTextColor(ContextCompat.getColor(context, R.color.red1))
            view?.findViewById<ImageView>(R.id.filtrateIcon2)!!.setImageResource(R.mipmap.sanjiao3)
            view?.findViewById<ImageView>(R.id.filtrateIcon2)!!.rotationX = 180f
            sortFiltratePopView?.show(view?.findViewById<LinearLayout>(R.id.doctorFiltrateBt2)!!)
        }
        view?.findViewById<LinearLayout>(R.id.doctorFiltrateBt3)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            view?.findViewById<TextView>(R.id.filtrateText3)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            view?.findViewById<ImageView>(R.id.filtrateIcon3)?.setImageResource(R.mipmap.sanjiao3)
            view?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 180f
            doctorFiltratePopView?.show(view?.findViewById<LinearLayout>(R.id.doctorFiltrateBt3)!!)
        }
        view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)!!.addOnScrollListener(scrollListener)
    }

    //重置筛选条件view
    private fun resetFiltrateButton() {
        view?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        view?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao2)
        view?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 0f
        view?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        view?.findViewById<ImageView>(R.id.filtrateIcon2)?.setImageResource(R.mipmap.sanjiao2)
        view?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX = 0f
        view?.findViewById<TextView>(R.id.filtrateText3)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        view?.findViewById<ImageView>(R.id.filtrateIcon3)?.setImageResource(R.mipmap.sanjiao2)
        view?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 0f

    }

    //获取医生列表
    private fun doctorList() {
        LogUtils.e("首页医生列表", "刷新")
        // Captured at send time and compared in onNext against the generation current when the
        // reply arrives.
        val generation = requestGeneration
        val req = Doctor.GetDoctorListReq.newBuilder()
            .setPage(pageIndex) //页号
            .setSortType(selectFiltrateCode) //排序类型1:智能排序，2:好评优先，3:离我最近
            .addAllHospitalType(hospitalTypeList) //筛选条件 医院类型
            .addAllDoctorStatus(doctorStatusTypeList) //筛选条件 医生状态
            .addAllProjectIds(kindIdList) //筛选条件  项目id列表
            .setLongitude(LocationUtils.longitudeGps.toString()) //经度
            .setDimensionality(LocationUtils.latitudeGps.toString()) //纬度
            .setCityId(currentCityId) //城市Id
            .setSize(MyApplication.pageSize)
            .build()
        // The protobuf request is sent as raw bytes with an octet-stream content type.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val subscriber: ResultCallbackListener<Doctor.GetDoctorListResp> = object : ResultCallbackListener<Doctor.GetDoctorListResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // On a transport error, pageIndex is not advanced, so the next load-more asks for
                // the same page again.
                view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreFail()
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onNext(t: Doctor.GetDoctorListResp) {
                // Replies to requests made before the latest refresh are dropped.
                if (generation != requestGeneration) {
                    return
                }
                var errCode: Int = t.getBase().getErrCode()
                val errMsg: String = t.getBase().getErrMsg()
                // When HttpResultCallback.onNext rejects the error code, loading more is ended and
                // the list is left unchanged.
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreEnd()
                    return
                }

                try {
                    val dataList = t.dataList
                    // Page 1 replaces the adapter contents and toggles the empty-state layout;
                    // later pages only append.
                    if (pageIndex == 1) {
                        storeDoctorItemAdapter?.setData(dataList)
                        if (dataList.size == 0) {
                            view?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                        } else {
                            view?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                        }
                    } else {
                        storeDoctorItemAdapter?.addData(dataList)
                    }
                    // A short page marks the end of the data: with pageSize 10, a reply with 7
                    // doctors ends loading, while 10 doctors leave load-more enabled.
                    if (dataList.size < MyApplication.pageSize) {
                        view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreEnd()
                    } else {
                        view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreComplete()
                    }
                    // Advanced only after the page has been applied, so the next load-more asks
                    // for the following page.
                    pageIndex += 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onSubscribe(d: Disposable) {

            }
        }

        // The call and unsubscription run on the IO scheduler, and the callbacks are delivered on
        // the main thread, where the adapter and views are updated.
        val observable: Observable<Doctor.GetDoctorListResp> =
            HttpMethodManger.getInstances().apiService.doctorList(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }


    /**
     * Reports true to scrollStateCallback when the list stops scrolling, and false for dragging or
     * settling.
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            scrollStateCallback?.onState(newState == RecyclerView.SCROLL_STATE_IDLE)
        }
    }

    /**
     * Detaches the scroll listener added in initClick from the recycler.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)!!.removeOnScrollListener(scrollListener)
    }
}
