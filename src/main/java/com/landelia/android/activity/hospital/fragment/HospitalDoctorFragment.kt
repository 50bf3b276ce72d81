/*
 * Shows a hospital's doctor list in a vertical list, loads it page by page from a protobuf
 * endpoint, and opens a doctor's page when an item is tapped. initView reads hospitalId and
 * attaches the adapter, and initData loads page 1 through refreshData. initClick wires both the
 * load-more hook and the adapter's click callback. doctorList sends hospitalId, pageIndex and the
 * shared page size, and its main-thread callback replaces or appends adapter data, shows the
 * empty-state view on an empty first page and reports whether more pages exist.
 */
package com.landelia.android.activity.hospital.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.doctor.DoctorMainActivity
import com.landelia.android.activity.mainFragment.adapter.StoreDoctorItemAdapter
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.recyclerview.stickyrv.ChildRecyclerView
import com.landelia.android.view.recyclerview.stickyrv.config.PersistentLayoutManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Doctor

class HospitalDoctorFragment : BaseFragment() {

    private var hospitalId: Int = 0
    var storeDoctorItemAdapter: StoreDoctorItemAdapter? = null
    /**
     * Next page to request. It is reset to 1 by refreshData and raised only after a page has been
     * handled in onNext.
     */
    private var pageIndex = 1

    init {
        // Always starts with an empty Bundle, so any arguments must be set after construction for
        // initView to find "hospitalId". Otherwise the id stays 0.
        arguments = Bundle()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_hospital_doctor_list, null)
        return view
    }

    override fun initView() {
        hospitalId = arguments?.getInt("hospitalId") ?: 0

        // A vertical list inside a ChildRecyclerView, which also supplies the load-more calls used
        // in the callback below.
        getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.layoutManager = PersistentLayoutManager(context)

        storeDoctorItemAdapter = StoreDoctorItemAdapter(context)
        getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.adapter = storeDoctorItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    /**
     * Public, so callers can reload the list from page 1. The response then replaces the adapter
     * data instead of appending.
     */
    fun refreshData() {
        pageIndex = 1
        doctorList()
    }

    override fun initClick() {
        getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.setOnLoadMoreListener { doctorList() }

        // 专家列表点击事件
        storeDoctorItemAdapter?.setStoreDoctorItemAdapterCallback(object : StoreDoctorItemAdapter.StoreDoctorItemAdapterCallback {
            override fun onClickCallback(model: Doctor.DoctorInfo) {
                // The tapped item's employeeId is passed along to identify the doctor to open.
                DoctorMainActivity.Start(activity, model.employeeId)
            }
        })
    }

    /**
     * 获取专家列表
     */
    private fun doctorList() {
        // Sort type 1 and MyApplication.pageSize are fixed for every page. Only pageIndex changes
        // between requests.
        val REQ = Doctor.GetDoctorListReq.newBuilder()
            .setPage(pageIndex)
            .setSortType(1)
            .setHospitalId(hospitalId)
            .setSize(MyApplication.pageSize)
            .build()

        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), REQ.toByteArray())
        val RespCall = object : ResultCallbackListener<Doctor.GetDoctorListResp>() {
            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // pageIndex stays the same, so a later load-more retries the same page.
                getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreFail()
            }

            override fun onNext(t: Doctor.GetDoctorListResp) {
                val flag = HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)
                // When the response's error check fails, load-more is marked failed rather than
                // ended, which leaves the list able to retry.
                if (!flag) {
                    getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreFail()
                    return
                }
                try {
                    val dataList = t.dataList
                    if (pageIndex == 1) {
                        storeDoctorItemAdapter?.setData(dataList)
                        if (dataList.size == 0) {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.VISIBLE
                        } else {
                            getView()?.findViewById<RelativeLayout>(R.id.noData)?.visibility = View.GONE
                        }
                    } else {
                        storeDoctorItemAdapter?.addData(dataList)
                    }
                    // With a page size of 10, a page of 4 doctors ends load-more, while 10 doctors
                    // allows another request for the next page.
                    if (dataList.size < MyApplication.pageSize) {
                        getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreEnd()
                    } else {
                        getView()?.findViewById<ChildRecyclerView>(R.id.doctorRecyclerView)?.loadMoreComplete()
                    }
                    // Advanced only after the data is in the adapter, so errors and rejected
                    // responses do not skip a page.
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The request runs on the IO scheduler and results are delivered on the main thread, where
        // the callback changes views.
        val observable: Observable<Doctor.GetDoctorListResp> = HttpMethodManger.getInstances()
            .getApiService()
            .doctorList(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, RespCall)
    }
}
