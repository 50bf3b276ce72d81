/*
 * Shows a paged list of hospitals for one city, with a sort popup and a hospital-type filter popup
 * above the list. initView builds the list, its adapter and both popups, initData reads the city
 * from arguments and loads page 1, and initClick wires load-more, the two filter buttons, item
 * taps and the scroll listener. Every load goes through hospitalList, which builds a request from
 * the page index, sort code, chosen hospital types, GPS coordinates and city id. Popup callbacks
 * change the sort code or the type list and then call refreshData, which restarts at page 1, and
 * only the newest request's response is applied.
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
import com.landelia.android.activity.hospital.HospitalMainActivity
import com.landelia.android.activity.mainFragment.adapter.StoreHospitalItemAdapter
import com.landelia.android.activity.mainFragment.callback.ScrollStateCallback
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

class StoreHospitalFragment3 : BaseFragment() {

    var myFragmentCallback:MyFragmentCallback?=null
    /**
     * City id sent with every request; it is also kept in arguments so initData can read it back.
     */
    private var currentCityId=0
    /**
     * Next page to request; refreshData sets it to 1, and it advances only after a successful
     * response, so a failed page is asked for again on the next load-more.
     */
    private var pageIndex=0
    /**
     * Incremented per request and compared in onNext to drop stale responses, e.g. if a sort
     * change starts request 3 while request 2 (page 2) is pending, request 2's result is ignored.
     */
    private var hospitalListRequestId=0
    var filtrateShowType=0 //1:排序  2：筛选
    var selectFiltrateCode=1 // 1: 智能排序   2：好评优先 3：离我最近
    var storeHospitalItemAdapter:StoreHospitalItemAdapter?=null
    var sortFiltratePopView:SortFiltratePopView?=null
    var hospitalFiltratePopView:HospitalFiltratePopView?=null
    var scrollStateCallback:ScrollStateCallback?=null
    /**
     * Replaced as a whole by the filter popup's selection and sent as the hospital types; when
     * empty, no type is added to the request.
     */
    val hospitalTypeList=ArrayList<Int>()

    /**
     * Gives the fragment an empty Bundle at construction, before it is added, so setCityCode's
     * putInt and initData's getInt always have a bundle to use.
     */
    init{
        arguments=Bundle()
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view=layoutInflater.inflate(R.layout.fragment_store_hospital3,null)
        return view
    }


    override
    fun initView() {


        getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)?.layoutManager= NestedLinearLayoutManager(activity)

        //设置适配器
        storeHospitalItemAdapter= StoreHospitalItemAdapter(context)
        getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)?.adapter=storeHospitalItemAdapter


        //在开始初始化ui
        initFiltrateView()
    }

    override
    fun initData() {
        // Bundle.getInt already returns 0 for a missing key; the elvis only covers null arguments.
        currentCityId=arguments?.getInt("currentCityId")?:0
        refreshData()
    }


    fun refreshData(){
        // Before attach this does nothing, so pageIndex and the list are left untouched.
        if (this.isAttach){
            // Page 1 makes the response replace the adapter's data instead of appending to it.
            pageIndex=1
            hospitalList()
        }
    }

    fun rollTop(){
        if (this.isAttach){
            getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)!!.scrollToPosition(0)
        }
    }

    /**
     * Stores the new city in both the field and arguments, then reloads from page 1 if attached.
     */
    fun setCityCode(currentCityId:Int){
        this.currentCityId=currentCityId
        arguments?.putInt("currentCityId",currentCityId)
        refreshData()
    }



    //筛选view
    private fun initFiltrateView(){
        //排序view
        sortFiltratePopView=SortFiltratePopView(requireActivity())
        sortFiltratePopView?.init()
        // The first entry starts selected, matching the default selectFiltrateCode of 1; the code
        // of the picked entry comes back through onSelectIndex.
        val sortList= arrayListOf(
            FiltrateModel(true, "智能排序", 1),
            FiltrateModel(false, "好评优先", 2),
            FiltrateModel(false, "离我最近", 3)
        )
        sortFiltratePopView?.sortFiltrateAdapter?.setData(sortList)
        sortFiltratePopView?.setSortFiltrateView1Callback(object :
            SortFiltratePopView.SortFiltrateView1Callback {
            // Closing either popup restores both buttons to their idle look and dismisses the
            // other popup.
            override fun onCloseView() {
                resetFiltrateButton()
                hospitalFiltratePopView?.dismiss()
            }

            // Shows the chosen title on the sort button, stores the code as the sort type and
            // reloads from the top.
            override fun onSelectIndex(title: String, code: Int) {
                getView()?.findViewById<TextView>(R.id.filtrateText1)?.text = title
                selectFiltrateCode=code
                getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)!!.scrollToPosition(0)
                refreshData()
            }

        })



        //医院筛选view
        hospitalFiltratePopView= HospitalFiltratePopView(requireActivity())
        hospitalFiltratePopView?.setHospitalFiltrateViewCallback(object :HospitalFiltratePopView.HospitalFiltrateViewCallback{
            override fun onCloseView() {
                resetFiltrateButton()
                sortFiltratePopView?.dismiss()
            }

            // For example, picking two types shows the badge with "2"; picking none hides it, and
            // the empty list then adds no type to the request.
            override fun onSelectIndex(code1: ArrayList<Int>) {
                val filtrateCount=code1.size
                hospitalTypeList.clear()
                hospitalTypeList.addAll(code1)
                if (filtrateCount>0){
                    getView()?.findViewById<TextView>(R.id.filtrateText2Count)?.visibility=View.VISIBLE
                    getView()?.findViewById<TextView>(R.id.filtrateText2Count)?.text="${filtrateCount}"
                }else{
                    getView()?.findViewById<TextView>(R.id.filtrateText2Count)?.visibility=View.GONE
                }
                getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)!!.scrollToPosition(0)
                refreshData()
            }

        })
        // For the hospital popup, init runs after its callback is set; the sort popup is
        // initialised before its data and callback.
        hospitalFiltratePopView?.init()
    }

    /**
     * Puts both filter buttons into the unselected state: black2 text, sanjiao2 icon and no flip.
     */
    private fun resetFiltrateButton(){
        getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context,R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX=0f
        getView()?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(ContextCompat.getColor(context,R.color.black2))
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.setImageResource(R.mipmap.sanjiao2)
        getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX=0f
    }



    override
    fun initClick() {


        // Load-more calls hospitalList without resetting pageIndex, so it requests the page after
        // the last one that succeeded.
        getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)?.setOnLoadMoreListener {
            hospitalList()
        }


        // Reports true to the callback, resets both buttons, highlights this one in red with the
        // sanjiao3 icon flipped 180 degrees about the X axis, then shows the sort popup anchored
        // on the button.
        getView()?.findViewById<LinearLayout>(R.id.hospitalFiltrateBt1)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText1)?.setTextColor(ContextCompat.getColor(context,R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon1)?.rotationX=180f
            filtrateShowType=1
            sortFiltratePopView?.show(getView()?.findViewById<View>(R.id.hospitalFiltrateBt1)!!)
        }
        // Same sequence as the sort button, but for the hospital-type filter popup.
        getView()?.findViewById<LinearLayout>(R.id.hospitalFiltrateBt2)?.setOnClickListener {
            myFragmentCallback?.onRecyclerViewIsTopCallback(true)
            resetFiltrateButton()
            getView()?.findViewById<TextView>(R.id.filtrateText2)?.setTextColor(ContextCompat.getColor(context,R.color.red1))
            getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.setImageResource(R.mipmap.sanjiao3)
            getView()?.findViewById<ImageView>(R.id.filtrateIcon2)?.rotationX=180f
            filtrateShowType=2
            hospitalFiltratePopView?.show(getView()?.findViewById<View>(R.id.hospitalFiltrateBt2)!!)
        }


        //门店详情的回调
        storeHospitalItemAdapter?.setStoreHospitalItemAdapterCallback(object :StoreHospitalItemAdapter.StoreHospitalItemAdapterCallback{
            // Opens the hospital screen for the tapped item's id.
            override fun onClickCallback(model: Hospital.HospitalInfo) {
                HospitalMainActivity.Start(activity,model.id)
            }

        })


        // Added here and removed in onDestroyView.
        getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)!!.addOnScrollListener(scrollListener)

    }



    //门店滚动监听
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)


            // Sends true when the list becomes idle and false while it is dragging or settling.
            scrollStateCallback?.onState(newState==RecyclerView.SCROLL_STATE_IDLE)


        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
        getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)!!.removeOnScrollListener(scrollListener)
    }




    //门店列表
    private fun hospitalList(){
        LogUtils.e("首页医院列表","刷新")
        // The page is captured because a refresh can reset pageIndex before this response arrives;
        // the captured value decides replace versus append and the next page number.
        val requestPage=pageIndex
        val requestId=++hospitalListRequestId
        // Coordinates are sent as strings, and the latitude goes into setDimensionality.
        val req= Hospital.GetHospitalListReq.newBuilder()
            .setPage(pageIndex)
            .setSortType(selectFiltrateCode)
            .addAllHospitalType(hospitalTypeList)
            .setLongitude(LocationUtils.longitudeGps.toString())
            .setDimensionality(LocationUtils.latitudeGps.toString())
            .setCityId(currentCityId)
            .setSize(MyApplication.pageSize)
            .build()
        // The serialized request bytes are posted as an application/octet-stream body.
        val body= RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        // The call runs on the IO scheduler and results come back on the main thread, so the
        // callbacks below can update views directly.
        val observable = HttpMethodManger.getInstances().apiService.hospitalList(body).subscribeOn(
            Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable,object : ResultCallbackListener<Hospital.GetHospitalListResp>(){
            override fun onSubscribe(d: Disposable) {
            }
            override fun onNext(t: Hospital.GetHospitalListResp) {
                // Only the most recent request is applied; earlier responses are ignored.
                if (requestId!=hospitalListRequestId){
                    return
                }
                val errCode= t.base.errCode
                val errMsg= t.base.errMsg
                // On a failed result code, load-more is ended and pageIndex stays unchanged.
                val isSuccess= HttpResultCallback.onNext(errCode,errMsg)
                if (!isSuccess){
                    getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)?.loadMoreEnd()
                    return
                }
                try {
                    val dataList=t.dataList
                    // Page 1 replaces the list and toggles the empty view; later pages append.
                    if (requestPage==1){
                        storeHospitalItemAdapter?.setData(dataList)
                        if (dataList.size==0){
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility=View.VISIBLE
                        }else{
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility=View.GONE
                        }
                    }else{
                        storeHospitalItemAdapter?.addData(dataList)
                    }

                    // A short page ends load-more: if pageSize were 10, 7 items call loadMoreEnd,
                    // while exactly 10 call loadMoreComplete and the next load-more asks for a
                    // further page.
                    if (dataList.size< MyApplication.pageSize){
                        getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)?.loadMoreEnd()
                    }else{
                        getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)?.loadMoreComplete()
                    }
                    // Advancing from the captured page keeps the numbering correct even if
                    // pageIndex changed meanwhile.
                    pageIndex = requestPage + 1
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Errors skip the stale-request check and leave pageIndex unchanged, so retrying
            // load-more asks for the same page.
            override fun onError(e: Throwable) {
                getView()?.findViewById<ChildRecyclerView>(R.id.hospitalRecyclerView)?.loadMoreFail()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                // The base fragment's loading dialog, if any, is closed when the stream completes.
                loadingDialog?.dismiss()
            }
        })
    }




}
