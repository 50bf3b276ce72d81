/*
 * Shows a paged list of doctors under a filter bar with three popups: city, sort order, and
 * hospital type plus doctor status. initView reads the project ids, shows the chosen city and
 * wires the list and popups, then initData loads the first page. refreshData resets paging and
 * bumps requestSeq before calling doctorList. doctorList sends a protobuf request built from every
 * current filter field. Its reply either replaces the list (page 1) or is appended. Scrolling to
 * the end calls doctorList again for the next page without touching requestSeq. Closing any popup
 * resets all three button styles and dismisses the other two popups.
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
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.mainFragment.adapter.StoreDoctorItemAdapter
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.CityPopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.DoctorFiltratePopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.SortFiltratePopView
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.model.FiltrateModel
import com.landelia.android.activity.store.view.sotreSecondLevel.MyFragmentCallback
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.LocationUtils
import com.landelia.android.view.recyclerview.stickyrv.ChildRecyclerView
import com.landelia.android.view.recyclerview.stickyrv.config.PersistentLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Doctor

class StoreDoctorsFragment : BaseFragment() {

    /**
     * Created in initView; doctorList replaces or appends its items, and initClick gives it the
     * row-click handler.
     */
    var storeDoctorItemAdapter: StoreDoctorItemAdapter? = null


    /**
     * Next page to request. refreshData resets it to 1, and it is incremented only after a reply
     * is accepted. Page 1 replaces the adapter data; later pages are appended to it.
     */
    private var pageIndex = 1
    // Bumped on every refresh so replies to requests made before it are ignored.
    private var requestSeq = 0
    /**
     * Sent as project ids together with the entries of ids, so both lists end up in the same
     * request field.
     */
    private var kindIdList = ArrayList<Int>()

    // 城市弹窗
    var cityPopView:CityPopView? = null

    // 智能排序
    var sortFiltratePopView: SortFiltratePopView? = null

    // 机构筛选
    var doctorFiltratePopView: DoctorFiltratePopView? = null

    var storeDoctorFragmentCallback:StoreDoctorFragmentCallback? = null

    /**
     * Receives onRecyclerViewIsTopCallback(true) each time one of the three filter buttons is
     * tapped, before its popup opens.
     */
    var myFragmentCallback: MyFragmentCallback? = null


    // 排序方式
    var selectFiltrateCode:Int = 1
        set(value) {
            field = value
        }

    init {
        // Creating the bundle here means arguments is non-null before attachment, so setDataIds
        // can store ids that initView later reads back.
        arguments = Bundle()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so layout params on the root in the XML are not applied
        // against container.
        view = layoutInflater.inflate(R.layout.fragment_store_doctors, null)
        return view
    }

    /**
     * City code sent as cityId; it is set only through setSelectCityMsg.
     */
    private var currentCityId:Int = 0
    var ids:IntArray? = null
    override fun initView() {
        // Falls back to an empty array when no ids were stored, so the request then carries only
        // kindIdList's project ids.
        ids =  arguments?.getIntArray("ids")?:intArrayOf()
        // 获取选择城市
        val selectCity = LocationUtils.getSelectCityMsg()
        // setSelectCityMsg dereferences filtrateText1 with !!, so this call needs the fragment's
        // view to exist already.
        setSelectCityMsg(selectCity)

        getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.layoutManager = PersistentLayoutManager(context)//为RecyclerView设置布局管理器
        storeDoctorItemAdapter = StoreDoctorItemAdapter(context)
        getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.adapter = storeDoctorItemAdapter

        // Runs after the adapter exists; requireActivity() inside throws if the fragment has no
        // activity.
        initFiltrateView()
    }

    override fun initData() {

        // The first page is requested through refreshData, so nothing loads unless isAttach is
        // true.
        refreshData()
    }

    /**
     * Stores the ids in arguments and in the field, so a later initView reads the same values; the
     * refresh is skipped while isAttach is false.
     */
    fun setDataIds(ids:IntArray){
        arguments?.putSerializable("ids",ids)
        this.ids = ids
        refreshData()
    }


    /**
     * Does not cancel a running request. Bumping requestSeq makes its reply be dropped in onNext,
     * and resetting pageIndex makes the next accepted reply replace the list instead of appending.
     */
    fun refreshData(){
        if (isAttach){
            pageIndex = 1
            requestSeq++
            doctorList()
        }
    }

    var isRefresh = false


    // 选择城市信息
    private fun setSelectCityMsg(selectCity:SelectCityModel){
        this.currentCityId = selectCity.cityCode
        var cityName = selectCity.cityName
        if (cityName.length >4){
            cityName = cityName.substring(0,4) + "...";
        }
        // Throws if the view or the label is missing.
        getView()?.findViewById<TextView>(R.id.filtrateText1)!!.text = cityName

    }


    // 初始化筛选栏
    private fun initFiltrateView() {

        cityPopView = CityPopView(requireActivity())
        // The callback is attached before init() is called on the popup.
        cityPopView?.cityPopViewCallback = (object : CityPopView.CityPopViewCallback{

            // Each popup's close handler also dismisses the other two, so the bar returns to its
            // neutral style with no panel open.
            override fun onCloseView() {
                resetFiltrateButton()
                sortFiltratePopView?.dismiss()
                doctorFiltratePopView?.dismiss()
            }

            // Changing city updates the label and cityId, then reloads from page 1.
            override fun onSelectIndex(model: SelectCityModel) {
                // 记录选择的城市
                setSelectCityMsg(model)
                refreshData()
            }
        })
        cityPopView?.init()

        sortFiltratePopView = SortFiltratePopView(requireActivity())

        sortFiltratePopView?.init()

        // The codes here are what onSelectIndex passes back into selectFiltrateCode.
        val  list = arrayListOf(
                FiltrateModel(true, "智能排序", 1),
                FiltrateModel(false, "好评优先", 2),
                FiltrateModel(false, "离我最近", 3))

        sortFiltratePopView?.sortFiltrateAdapter?.setData(list)

        sortFiltratePopView?.sortFiltrateView1Callback = (object : SortFiltratePopView.SortFiltrateView1Callback{

            override fun onCloseView() {
                resetFiltrateButton()
                cityPopView?.dismiss()
                doctorFiltratePopView?.dismiss()
            }

            // Shows the chosen title, stores its code, jumps to the top and reloads from page 1.
            override fun onSelectIndex(title: String, code: Int) {
                getView()?.findViewById<TextView>(R.id.filtrateText2)?.text = title
                selectFiltrateCode = code
                getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)!!.scrollToPosition(0)
                refreshData()
            }
        })

        doctorFiltratePopView = DoctorFiltratePopView(requireActivity())
        doctorFiltratePopView?.setDoctorFiltrateViewCallback(object : DoctorFiltratePopView.DoctorFiltrateViewCallback{

            override fun onCloseView() {
                resetFiltrateButton()
                cityPopView?.dismiss()
                sortFiltratePopView?.dismiss()
            }

            // code1 replaces the hospital types and code2 the doctor statuses. The badge shows
            // their combined count, e.g. 2 types and 1 status show "3"; a total of 0 hides the
            // badge.
            override fun onSelectIndex(code1: ArrayList<Int>, code2: ArrayList<Int>) {
                val size = code1.size + code2.size
                hospitalTypeList.clear()
                hospitalTypeList.addAll(code1)
                doctorStatusTypeList.clear()
                doctorStatusTypeList.addAll(code2)
                if (size > 0 ){
                    getView()?.findViewById<TextView>(R.id.filtrateText3Count)?.visibility = View.VISIBLE
                    getView()?.findViewById<TextView>(R.id.filtrateText3Count)?.text = size.toString()
                }else{
                    getView()?.findViewById<TextView>(R.id.filtrateText3Count)?.visibility = View.GONE
                }

                // The !! throws if the list view is gone when a selection arrives.
                getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)!!.scrollToPosition(0)
                refreshData()
            }
        })
        doctorFiltratePopView?.init()

    }

    override fun initClick() {
        // Load-more calls doctorList directly with the current pageIndex and requestSeq, so its
        // reply is appended unless a refresh happened in between.
        getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.setOnLoadMoreListener {
            doctorList()
        }

        storeDoctorItemAdapter?.setStoreDoctorItemAdapterCallback(object : StoreDoctorItemAdapter.StoreDoctorItemAdapterCallback{

            override fun onClickCallback(model: Doctor.DoctorInfo) {
                // Opens the doctor's page by the row's employeeId.
                DoctorMainActivity.Start(activity, model.employeeId)
            }
        })


        // Each filter button resets all three styles, then highlights its own label and flips its
        // arrow with rotationX 180 before showing its popup anchored below it.
        getView()?.findViewById<LinearLayout>(R.id.doctorFiltrateBt1)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true);
            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 180f
            cityPopView?.show(getView()?.findViewById<View>(R.id.doctorFiltrateBt1)!!)
        }
        getView()?.findViewById<LinearLayout>(R.id.doctorFiltrateBt2)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true);
            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText2)!!.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon2)!!.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon2)!!.rotationX = 180f
            sortFiltratePopView?.show(getView()?.findViewById<View>(R.id.doctorFiltrateBt2)!!)
        }
        getView()?.findViewById<LinearLayout>(R.id.doctorFiltrateBt3)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true);
            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText3)?.setTextColor(ContextCompat.getColor(context, R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 180f
            doctorFiltratePopView?.show(getView()?.findViewById<View>(R.id.doctorFiltrateBt3)!!)
        }

    }


    // 重置筛选条件样式
    private fun resetFiltrateButton(){
        // Restores the black label and the unflipped arrow on all three filter buttons, undoing
        // the highlight applied when a button is tapped.
        getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX = 0f
        getView()?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX = 0f
        getView()?.findViewById<TextView>(R.id.filtrateText3)?.setTextColor(ContextCompat.getColor(context, R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon3)?.rotationX = 0f
    }

    // 机构性质
    val hospitalTypeList =  ArrayList<Int>()
    // 医生状态
    val doctorStatusTypeList =  ArrayList<Int>()

    private fun doctorList() {
        // Every filter is read when the request is built, so a change made while a request is
        // running only affects the next one. Latitude goes in the dimensionality field, and both
        // coordinates are sent as strings.
        val req1: Doctor.GetDoctorListReq = Doctor.GetDoctorListReq.newBuilder()
                .setPage(pageIndex)
                .setSortType(selectFiltrateCode)
                .addAllHospitalType(hospitalTypeList)
                .addAllDoctorStatus(doctorStatusTypeList)
                .addAllProjectIds(kindIdList)
                .setLongitude(LocationUtils.longitudeGps.toString())
                .setDimensionality(LocationUtils.latitudeGps.toString())
                .setCityId(currentCityId)
                .setSize(MyApplication.pageSize)
                .addAllProjectIds(ids?.toList())
                .build()

        // The protobuf's serialized bytes are sent as the raw body.
        val requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), req1.toByteArray())
        // Captured so onNext can tell whether a refresh has started since this request was made.
        val seq = requestSeq

        val observer: ResultCallbackListener<Doctor.GetDoctorListResp> = object : ResultCallbackListener<Doctor.GetDoctorListResp>() {

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            // Errors are not checked against seq, so a failure of a superseded request still marks
            // load-more as failed.
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreFail()
            }

            override fun onNext(t: Doctor.GetDoctorListResp) {
                // A reply to a request made before the latest refresh is dropped. Page data and
                // pageIndex are left untouched.
                if (seq != requestSeq) {
                    return
                }
                // A server error code ends load-more, and pageIndex stays the same.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)){
                    getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreEnd()
                    return
                }
                try {
                    val dataList: List<Doctor.DoctorInfo> = t.dataList
                    if (pageIndex == 1) {
                        storeDoctorItemAdapter?.setData(dataList)
                        if (dataList.isEmpty()) {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                        } else {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                        }
                    } else {
                        storeDoctorItemAdapter?.addData(dataList)
                    }
                    // A page shorter than pageSize is treated as the last one. For example, with
                    // pageSize 20, a reply of 7 ends load-more, while a reply of 20 allows another
                    // load.
                    if (dataList.size < MyApplication.pageSize) {
                        getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreEnd()
                    } else {
                        getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreComplete()
                    }
                    // The increment is skipped if an exception is thrown above it, so the same
                    // page is requested again on the next load.
                    pageIndex++
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            override fun onSubscribe(d: Disposable) {}
        }
        // The call runs on the IO scheduler and its results are delivered on the main thread,
        // where onNext updates the views.
        val observable = HttpMethodManger.getInstances().apiService.doctorList(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, observer)

    }

    interface StoreDoctorFragmentCallback{
        fun onOpenFiltrateView(isOpen:Boolean)
    }

}
