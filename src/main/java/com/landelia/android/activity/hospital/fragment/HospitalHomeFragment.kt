/*
 * Shows a hospital's home page as a list with a HospitalHomeFragmentHeadView as its header and a
 * short preview of that hospital's comments as its rows. initView reads the hospital id and wires
 * the header, the adapter and a reusable footer into the ByRecyclerView, and initData and
 * initClick rely on the id and footer it sets. The comment request is a protobuf message posted as
 * an octet-stream body. It runs on the IO scheduler and its result comes back on the main thread,
 * where it fills the adapter and tells the header whether any comments exist.
 */
package com.landelia.android.activity.hospital.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.hospital.view.HospitalHomeFragmentHeadView
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.activity.storeEvaluate.StoreEvaluateMainActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Comment

class HospitalHomeFragment() : BaseFragment() {

    var evaluateItemAdapter: StoreEvaluateItemAdapter? = null

    private var hospitalHomeFragmentHeadView: HospitalHomeFragmentHeadView? = null

    private var hospitalId: Int = 0

    private var moreView: View? = null

    /**
     * Makes sure a Bundle exists, so a caller can put "hospitalId" into arguments right after
     * constructing the fragment.
     */
    init {
        if (arguments == null) {
            arguments = Bundle()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = layoutInflater.inflate(R.layout.fragment_hospital_home, null)
        return view
    }

    override fun initView() {
        // Falls back to 0 when there are no arguments; getInt also gives 0 for a missing key.
        hospitalId = arguments?.getInt("hospitalId") ?: 0

        // Inflated once and kept, so the same footer instance is removed and re-added on each
        // successful load.
        moreView = layoutInflater.inflate(R.layout.layout_more_data, null)

        hospitalHomeFragmentHeadView = HospitalHomeFragmentHeadView(requireActivity())
        hospitalHomeFragmentHeadView?.initView()

        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.isFocusableInTouchMode = false
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.addHeaderView(hospitalHomeFragmentHeadView?.view)

        evaluateItemAdapter = StoreEvaluateItemAdapter(context)
        evaluateItemAdapter?.itemStyle = 2

        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.adapter = evaluateItemAdapter
    }

    override fun initData() {
        hospitalHomeFragmentHeadView?.initData(hospitalId)

        refreshData()
    }

    override fun initClick() {
        moreView?.setOnClickListener {
            StoreEvaluateMainActivity.StartForHospital(context,hospitalId.toString())
        }
    }

    private fun refreshData() {
        getitemcommentlist()
    }

    private fun getitemcommentlist() {
        // Asks for page 1 with size 2, so at most two comments are shown here; the footer leads to
        // the full list.
        val getItemCommentListReq: Comment.GetItemCommentListReq =
            Comment.GetItemCommentListReq.newBuilder().setPage(1).setType(2).setTargetId(hospitalId.toString()).setSize(2)
                .build()
        var requestBody: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            getItemCommentListReq.toByteArray()
        )

        val observable: Observable<Comment.GetItemCommentListResp> = HttpMethodManger.getInstances().apiService.getitemcommentlist(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<Comment.GetItemCommentListResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Comment.GetItemCommentListResp) {
                // The list is only touched when HttpResultCallback.onNext accepts the error code
                // and message in the response's base.
                if (HttpResultCallback.onNext(t.base.getErrCode(), t.base.getErrMsg())) {
                    try {
                        // With no adapter this becomes an empty list, so the header is told there
                        // are no comments.
                        val dataList = evaluateItemAdapter?.convertData(t.infosList) ?: ArrayList()

                        evaluateItemAdapter?.setData(dataList)

                        // Any non-empty result counts as having comments; for example, one
                        // returned item passes true.
                        hospitalHomeFragmentHeadView?.isHaveEvaluate(dataList.size != 0)

                        if (dataList.size > 0) {
                            // Clearing the footers first keeps repeated loads from stacking
                            // several copies of moreView.
                            view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.removeAllFooterView()

                            view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.addFooterView(moreView)
                        }
                    } catch (e: Exception) {
                        // If conversion throws, the error is only printed and the footer is not
                        // added.
                        e.printStackTrace()
                    }
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // Marks the list's load as failed after the shared error handling has run.
                view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreFail()
            }

            override fun onComplete() {
                // Dismisses the base fragment's loading dialog, if any, once the stream completes.
                loadingDialog?.dismiss()
            }
        })
    }
}
