/*
 * Shows a bottom-anchored dialog listing the coupons a user can claim for a hospital, with a
 * header of freebie projects above them. Callers construct it, call init() to build the Dialog and
 * its views, then call one setDataList overload and show(). Each setDataList stores a hospital id
 * and category ids in shared fields, and getCanCouponForUserId sends them to the server. A
 * successful response fills the adapter and is passed to discountsDialogCallback. Tapping a coupon
 * claims it through userGetCoupon, which then fetches the list again with the same filter.
 */
package com.landelia.android.activity.store.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.store.view.storeDetailsView.DiscountsDialogHeadView
import com.landelia.android.activity.store.view.storeDetailsView.RedPacketAdapter
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.XCRecyclerView
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Coupon
import wellalia.Project

class DiscountsDialog(activity: Activity) {

    /**
     * Receives every successfully fetched coupon list; while null, the list is only shown and not
     * reported.
     */
    var discountsDialogCallback: DiscountsDialogCallback? = null


    var dialog: Dialog? = null
    var activity: Activity = activity
    var view: View? = null
    var layoutInflater = LayoutInflater.from(activity)


    private var closeBt: ImageView? = null


    private var recyclerView: XCRecyclerView? = null
    private var discountsDialogHeadView: DiscountsDialogHeadView? = null


    private var redPacketAdapter: RedPacketAdapter?=null       //代金券适配器
    private var hintDialog:DiscountsHintDialog?=null    // 代金券详细提示



    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_store_discounts_layout, null)
        dialog?.setContentView(view!!)
        // If the window is null this returns before sizing and initView, so the views stay unbound
        // and later ?. calls do nothing.
        val window = dialog!!.window ?: return
        window.setGravity(Gravity.BOTTOM)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // The multiplication runs before the integer division, so a 1920 px screen gives 1920 * 3
        // / 4 = 1440 px.
        params.height = QMUIDisplayHelper.getScreenHeight(activity) * 3 / 4
        window.attributes = params
        initView()
    }


    fun initView() {
        // Views are looked up in the layout inflated by init(), so calling initView first leaves
        // them null.
        closeBt = view?.findViewById(R.id.close_bt)

        recyclerView = view?.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(activity)

        discountsDialogHeadView = DiscountsDialogHeadView(activity)
        discountsDialogHeadView?.init()
        redPacketAdapter= RedPacketAdapter(activity)
        recyclerView?.adapter = redPacketAdapter
        // The freebie list is added as a header row on the recycler view, above the adapter's
        // coupon rows.
        recyclerView?.addHeaderView(discountsDialogHeadView?.view)
        initClick()
        initTempData1()
    }


    // 通用券
    var hospitalId=0
    /**
     * Category filter sent with each fetch; every setDataList clears it first, so ids from an
     * earlier call never carry over.
     */
    val kindIds=ArrayList<Int>()
    /**
     * Multi-category overload: a null freebie list is shown as an empty header.
     */
    fun setDataList(freebieList:List<Project.GetHospitalProjectSkuGiveawayProjectDetails>?,itemKindsTemp:List<Int>,hospitalId: Int) {
        discountsDialogHeadView?.setData(freebieList?:ArrayList())
        kindIds.clear()
        kindIds.addAll(itemKindsTemp)
        this.hospitalId=hospitalId
        getCanCouponForUserId()
    }

    // 专属券
    fun setDataList(freebieList:List<Project.GetHospitalProjectSkuGiveawayProjectDetails>?,kindId:Int,hospitalId: Int) {
        // Single-category overload: the filter becomes exactly [kindId].
        discountsDialogHeadView?.setData(freebieList?:ArrayList())
        kindIds.clear()
        kindIds.add(kindId)
        this.hospitalId=hospitalId
        getCanCouponForUserId()
    }

    // 不指定分类
    fun setDataList(hospitalId: Int) {
        // No-category overload: the header is emptied and the filter is left empty, so the request
        // carries only the hospital id.
        discountsDialogHeadView?.setData(ArrayList())
        kindIds.clear()
        this.hospitalId=hospitalId
        getCanCouponForUserId()
    }


    // 获取可领取红包
    private fun getCanCouponForUserId(){
        // The request reads kindIds and hospitalId when it is sent, so the fetch after a claim
        // reuses the last filter.
        val req= Coupon.GetCanCouponForUserIdReq.newBuilder()
            .addAllKindId(kindIds)
            .setHospitalId(hospitalId)
            .build()
        // The protobuf request is sent as raw bytes in an octet-stream body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observable:Observable<Coupon.GetCanCouponForUserIdResp> =  HttpMethodManger.getInstances().apiService.getCanCouponForUserId(body)

        val callbackListener:ResultCallbackListener<Coupon.GetCanCouponForUserIdResp> =object :ResultCallbackListener<Coupon.GetCanCouponForUserIdResp>(){

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Coupon.GetCanCouponForUserIdResp) {
                // When this check returns false, neither the adapter nor the caller's callback is
                // updated.
                if(!HttpResultCallback.onNext(t.base.errCode,t.base.errMsg)) {
                    return
                }
                // 更新页面
                redPacketAdapter?.setData(t.dataList)

                // 将数据回调给调用方
                discountsDialogCallback?.onUpdateRedList(t.dataList)

            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {

            }

        }

        // The request runs on an IO thread and results arrive on the main thread, so the adapter
        // is updated on the UI thread.
        HttpMethodManger.getInstances().start(observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), callbackListener)

    }

    // 用户领取代金券
    private fun userGetCoupon(couponId:Int){
        // A single coupon id is wrapped in a one-element list, because the request takes a list of
        // ids.
        val req= Coupon.UserGetCouponReq.newBuilder()
            .addAllCouponId(arrayListOf(couponId))
            .build()
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observable: Observable<Coupon.UserGetCouponResp> =  HttpMethodManger.getInstances().apiService.userGetCoupon(body)

        val callbackListener:ResultCallbackListener<Coupon.UserGetCouponResp> =object :ResultCallbackListener<Coupon.UserGetCouponResp>(){

            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: Coupon.UserGetCouponResp) {
                if(!HttpResultCallback.onNext(t.base.errCode,t.base.errMsg)) {
                    return
                }
                ToastManager.imageToastSuccess("领取成功")
                // After a successful claim, the list is fetched again so the claimed coupon's
                // state is refreshed on screen.
                getCanCouponForUserId()


            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {

            }

        }

        HttpMethodManger.getInstances().start(observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()), callbackListener)

    }










    private fun initClick() {
        closeBt?.setOnClickListener {
            dismiss()
        }

        // Runs on every dismissal, including the close button, and stops the adapter's timer.
        dialog?.setOnDismissListener {
            //dialog 消失关闭定时器
            redPacketAdapter?.stopTime()
        }


        // Adapter events: a coupon tap claims that coupon, and a hint tap opens the details
        // dialog.
        redPacketAdapter?.myRedPacketAdapterCallback = (object :RedPacketAdapter.MyRedPacketAdapterCallback{

            override fun onClickCallback(model: Coupon.CouponInfo) {
                userGetCoupon(model.id)
            }

            override fun onRedPacketHintDialog(model: Coupon.CouponInfo) {
                // The hint dialog is created once and reused; each tap overwrites its content with
                // the tapped coupon's data.
                if (hintDialog==null){
                    hintDialog= DiscountsHintDialog(activity)
                    hintDialog?.init()
                }
                hintDialog?.setData(model.instruction,model.kindInfosList)
                hintDialog?.show()
            }

        })

    }

    private fun initTempData1() {
    }








    fun show() {
        // Showing is skipped while the activity is finishing, and before init() the null dialog
        // makes this a no-op.
        if (activity.isFinishing) {
            return
        }
        dialog?.show()
    }

    /**
     * Called only from the close button; skipped while the activity is finishing.
     */
    private fun dismiss() {
        if (activity.isFinishing) {
            return
        }
        dialog?.dismiss()
    }









    /**
     * Implemented by the caller to receive each successfully fetched coupon list.
     */
    interface DiscountsDialogCallback{
        fun onUpdateRedList(data:List<Coupon.CouponInfo>)
    }

}
