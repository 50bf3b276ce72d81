/*
 * Lists the user's coupons of one kind in a paged pull-to-refresh list, shows a usage hint dialog
 * for a coupon and sends a coupon tap to a matching screen. initView reads the kind from the type
 * argument, and that value goes both to the adapter and into every request. refreshData resets
 * pageIndex to 1 and increments requestSerial. getcustomercouponlist captures that serial, so a
 * reply that arrives after a newer refresh is dropped. Load-more starts disabled and is turned on
 * only when a non-empty first page arrives. The size of each reply then decides whether more pages
 * remain.
 */
package com.landelia.android.activity.me.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.MainActivity
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.ConsultDiagnoseMainActivity
import com.landelia.android.activity.me.adapter.MyRedPacketAdapter
import com.landelia.android.activity.store.dialog.DiscountsHintDialog
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.MyRefreshHeaderView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import me.jingbin.library.ByRecyclerView

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Coupon
import wellalia.Customer

class MyCouponFragment : BaseFragment() {
    var myRedPacketAdapter: MyRedPacketAdapter? = null
    var noData: RelativeLayout? = null
    /**
     * Created on the first hint request and reused afterwards; each time it is shown it gets fresh
     * data.
     */
    private var hintDialog: DiscountsHintDialog? = null
    /**
     * Coupon kind from the arguments, 0 when absent; it also decides whether the adapter checks
     * time.
     */
    var type = 0

    var pageIndex: Int = 1
    /**
     * Only a refresh increments this. Each request remembers the value it started with, and its
     * onNext ignores the reply if the value has changed since. Load-more leaves it alone, so
     * load-more replies are kept unless a refresh started in the meantime.
     */
    private var requestSerial = 0


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        view = layoutInflater.inflate(R.layout.fragment_my_coupon, null)
        return view
    }

    override fun initView() {
        type = arguments?.getInt("type") ?: 0

        noData = view!!.findViewById(R.id.noData)

        myRedPacketAdapter = MyRedPacketAdapter(context, type)
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.layoutManager = LinearLayoutManager(context)
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.adapter = myRedPacketAdapter
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)
            ?.setRefreshHeaderView(MyRefreshHeaderView(context))
    }

    override fun initData() {
        when (type) {
            // For types 2 and 3 the adapter's time check is turned off before the first load.
            3, 2 -> {
                myRedPacketAdapter?.isCheckTime = false
            }
        }

        refreshData()
    }

    override fun initClick() {
        view!!.findViewById<ByRecyclerView>(R.id.recyclerView).setOnRefreshListener {
            refreshData()
        }
        view!!.findViewById<ByRecyclerView>(R.id.recyclerView).setOnLoadMoreListener {
            getcustomercouponlist()
        }
        // Load-more stays off until the first reply brings at least one coupon.
        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.setLoadMoreEnabled(false)

        myRedPacketAdapter?.myRedPacketAdapterCallback = (object :
            MyRedPacketAdapter.MyRedPacketAdapterCallback {
            override fun onRedPacketHintDialog(model: Coupon.UserCoupon) {
                // The dialog is built and initialized once; later taps only replace its
                // instruction and kind list.
                if (hintDialog == null) {
                    hintDialog = DiscountsHintDialog(requireActivity())
                    hintDialog?.init()
                }

                hintDialog?.setData(model.instruction, model.kindInfosList)

                hintDialog?.show()
            }

            override fun onClickCallback(model: Coupon.UserCoupon) {
                // Coupons of type 2 open the consult screen; every other type opens MainActivity
                // through StartForSetPage with 6.
                if (model.type == 2) {
                    ConsultDiagnoseMainActivity.Start(context)
                } else {
                    MainActivity.StartForSetPage(context, 6)
                }
            }
        })
    }

    private fun refreshData() {
        pageIndex = 1
        // Incrementing the serial makes any reply still in flight from an earlier request stale.
        // Example: page 3 is loading under serial 1 when the user pulls to refresh. The serial
        // becomes 2 and pageIndex becomes 1, so the late page 3 reply is discarded instead of
        // being appended to the new list and advancing pageIndex.
        requestSerial++

        getcustomercouponlist()
    }

    /**
     * Public hook for the host; it only forwards the call to the adapter's stopTime.
     */
    fun onFinish() {
        myRedPacketAdapter?.stopTime()
    }

    private fun getcustomercouponlist() {
        // Captured now so that onNext can compare it with requestSerial when the reply arrives.
        val serial = requestSerial
        val req =
            Customer.GetCustomerCouponListReq.newBuilder().setPage(pageIndex)
                .setSize(MyApplication.pageSize).setType(type).build()
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )

        val observer = object :
            ResultCallbackListener<Customer.GetCustomerCouponListResp>() {
            override fun onNext(resp: Customer.GetCustomerCouponListResp) {
                if (serial != requestSerial) return
                if (!HttpResultCallback.onNext(
                        resp.base.errCode,
                        resp.base.errMsg
                    )
                ) {
                    // A rejected result code stops the refresh spinner and ends load-more, and
                    // pageIndex is left as it was.
                    view!!.findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                    view!!.findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreEnd()
                    return
                }

                try {
                    val dataList = resp.dataList

                    if (pageIndex == 1) {
                        view!!.findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)

                        myRedPacketAdapter?.setData(dataList)

                        // An empty first page shows the empty view and leaves load-more disabled.
                        // A non-empty page hides the empty view and enables load-more.
                        if (dataList.size == 0) {
                            noData?.visibility = View.VISIBLE
                        } else {
                            noData?.visibility = View.GONE

                            view?.findViewById<ByRecyclerView>(R.id.recyclerView)
                                ?.setLoadMoreEnabled(true)
                        }
                    } else {
                        myRedPacketAdapter?.addData(dataList)
                    }

                    // A page shorter than the page size counts as the last one. Example: with a
                    // page size of 10, a reply of 7 coupons calls loadMoreEnd, while a reply of
                    // exactly 10 calls loadMoreComplete and allows another load.
                    if (dataList.size < MyApplication.pageSize) {
                        view?.findViewById<ByRecyclerView>(R.id.recyclerView)?.loadMoreEnd()
                    } else {
                        view?.findViewById<ByRecyclerView>(R.id.recyclerView)
                            ?.loadMoreComplete()
                    }
                    // Advanced only after an accepted reply, so a failed or rejected page is
                    // requested again on the next load.
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Transport errors go to the shared handler first. Then the spinner stops and
            // load-more is marked as failed, while pageIndex stays the same.
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)

                view!!.findViewById<ByRecyclerView>(R.id.recyclerView).setRefreshing(false)
                view!!.findViewById<ByRecyclerView>(R.id.recyclerView).loadMoreFail()
            }

            override fun onComplete() {
                // Dismisses the base class's loading dialog if there is one; this fragment never
                // shows it itself.
                loadingDialog?.dismiss()
            }

            override fun onSubscribe(d: Disposable) {
            }
        }

        // The request runs on io and the reply is delivered on the main thread, where the view
        // updates in the observer take place.
        val observable: Observable<Customer.GetCustomerCouponListResp> =
            HttpMethodManger.getInstances()!!.apiService.getcustomercouponlist(
                body
            )
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances()!!
            .start(observable, observer)
    }

}
