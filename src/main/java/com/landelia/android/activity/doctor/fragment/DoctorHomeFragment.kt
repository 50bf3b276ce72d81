/*
 * Shows a doctor's page: a header view loaded by doctor id sits above a short list of that
 * doctor's comments fetched from the server. BaseFragment drives the steps: initView builds the
 * header, list and adapter, initData loads the header and requests comments, and initClick wires
 * the header callback and the "more" footer. The comment request sends a protobuf message as the
 * body. Its response fills the adapter, tells the header whether comments exist, and adds the
 * footer. doctorId, the adapter, the header view and moreView are shared across these steps.
 */
package com.landelia.android.activity.doctor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.doctor.view.DoctorHomeFragmentHeadView
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.activity.message.ChatMainActivity
import com.landelia.android.activity.message.model.MessageOfHospitalModel
import com.landelia.android.activity.storeEvaluate.StoreEvaluateMainActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Comment
import wellalia.Doctor
import wellalia.Hospital

/**
 * 医生主页
 */
class DoctorHomeFragment : BaseFragment() {
    /**
     * Guarantees a Bundle exists, so the later read in initView never meets null arguments.
     */
    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }

    private var doctorHomeFragmentHeadView: DoctorHomeFragmentHeadView? = null
    /**
     * Stays 0 until initView reads it; it is then both the comment target id and the id passed to
     * the full comment screen.
     */
    private var doctorId = 0
    var evaluateItemAdapter: StoreEvaluateItemAdapter? = null
    private var currentDoctorMsg: Doctor.DoctorInfo? = null
    private var moreView: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent and stored in the base class view field, which every later
        // recycler lookup goes through.
        view = layoutInflater.inflate(R.layout.fragment_doctor_home, null)
        return view
    }

    override fun initView() {
        // A missing "doctorId" key reads as 0, and requests then go out for id "0".
        doctorId = arguments?.getInt("doctorId") ?: 0
        // Built up front but attached only after a response with at least one comment.
        moreView = layoutInflater.inflate(R.layout.layout_more_data, null)
        doctorHomeFragmentHeadView = DoctorHomeFragmentHeadView(context)
        doctorHomeFragmentHeadView?.initView()
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.apply {
            layoutManager = LinearLayoutManager(activity)
        }
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.isFocusableInTouchMode = false
        // The header is added before the adapter is set, so it sits above the comment rows.
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.addHeaderView(doctorHomeFragmentHeadView?.view)
        evaluateItemAdapter = StoreEvaluateItemAdapter(context).apply {
            itemStyle = 1
        }
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.adapter = evaluateItemAdapter

    }

    override fun initData() {
        // The header loads the doctor's details itself; this fragment only loads comments.
        doctorHomeFragmentHeadView?.initData(doctorId)
        refreshData()
    }

    override fun initClick() {
        doctorHomeFragmentHeadView?.doctorHomeFragmentHeadViewCallback = object : DoctorHomeFragmentHeadView.DoctorHomeFragmentHeadViewCallback {
            override fun onHospitalToMsg(model: Hospital.HospitalInfo) {
                val hospitalModel = MessageOfHospitalModel().apply {
                    hospitalId = model.id
                    hospitalName = model.name
                }
                // Opens chat using the hospital's name and its server IM account.
                ChatMainActivity.Start(requireActivity(), model.name, model.serverImAccid)
            }


        }
        moreView?.setOnClickListener {
            StoreEvaluateMainActivity.StartForDoctor(context,doctorId.toString())
        }
    }


    private fun refreshData() {
        getitemcommentlist()
    }

    /**
     * 获得评论
     */
    private fun getitemcommentlist() {
        // Asks for page 1 with size 2, so at most two comments show here and the footer leads to
        // the rest.
        val req = Comment.GetItemCommentListReq.newBuilder().setPage(1).setType(1).setTargetId(doctorId.toString()).setSize(2).build()
        // Sends the serialized protobuf bytes as a raw octet-stream body.
        val body = RequestBody.create(
                MediaType.parse("application/octet-stream"),
                req.toByteArray())
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks below can touch views directly.
        HttpMethodManger.getInstances().start(HttpMethodManger.getInstances().apiService.getitemcommentlist(body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), object : ResultCallbackListener<Comment.GetItemCommentListResp>() {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Comment.GetItemCommentListResp) {
                val code = t.base.errCode
                val msg = t.base.errMsg
                // Views are updated only when HttpResultCallback accepts the response code and
                // message.
                if (HttpResultCallback.onNext(code, msg)) {
                    try {
                        // A null adapter yields an empty list, so the header is told there are no
                        // comments.
                        var datas = evaluateItemAdapter?.convertData(t.infosList) ?: arrayListOf()
                        evaluateItemAdapter?.setData(datas)
                        doctorHomeFragmentHeadView?.isHaveEvaluate( datas.size !=0)
                        if (datas.size > 0) {
                            // Clearing footers first keeps repeated refreshes from stacking
                            // several copies of moreView.
                            view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.removeAllFooterView()
                            view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.addFooterView(moreView)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // Marks the list's load as failed after the shared error handling.
                view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()

            }

            override fun onComplete() {
                // Closes the shared loading dialog if one is showing; it runs only on completion,
                // not on error.
                loadingDialog?.dismiss()
            }
        })
    }
}
