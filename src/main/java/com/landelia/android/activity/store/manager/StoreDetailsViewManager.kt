/*
 * Builds the ordered section models for a project detail screen from three kinds of detail
 * response, picks the single best coupon discount for a price, and claims coupons for a user.
 * Claiming is a two-step chain: getAllRed calls getCanCouponForUserId, which asks the server which
 * coupons apply to the given kind ids and hospital. If any can be claimed, it passes their ids to
 * userGetCoupon. Both requests send protobuf bytes and deliver results on the Android main thread.
 * The optional GetAllRedCallback is called when the chain stops, whether it failed, found nothing
 * to claim or finished claiming, so the caller learns only that it ended.
 */
package com.landelia.android.activity.store.manager

import com.landelia.android.activity.store.holder.SDBuyNotesHolder
import com.landelia.android.activity.store.holder.SDCarouselHolder
import com.landelia.android.activity.store.holder.SDDescribeDetailsHolder
import com.landelia.android.activity.store.holder.SDDiscountCouponHolder
import com.landelia.android.activity.store.holder.SDEvaluateHolder
import com.landelia.android.activity.store.holder.SDProjectRecordHolder
import com.landelia.android.activity.store.holder.SDRecommendDoctorHolder
import com.landelia.android.activity.store.holder.SDRecommendTitleHolder
import com.landelia.android.activity.store.holder.SDSelectSchemeHolder
import com.landelia.android.activity.store.holder.SDServiceHolder
import com.landelia.android.activity.store.holder.SDSetMealDetailHolder
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.CommonUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Coupon
import wellalia.Project

/**
 * Holds no state; all behaviour lives in companion functions, so any caller can use them without
 * creating an instance.
 */
class StoreDetailsViewManager {

    companion object {

        /**
         * 获取优惠券中的优惠金额
         * 满足门槛的优惠券中取金额最高的，不可叠加
         */
        fun getDiscountCouponPrice(totalPriceInt: Int, list: List<Coupon.CouponInfo>): Int {
            //优惠券的优惠金额
            var discountCouponPrice = 0
            // Coupons do not stack: only the largest qualifying amount is kept. For example, with
            // a total of 500 and coupons (threshold 300, amount 50), (threshold 600, amount 100)
            // and (threshold 200, amount 30), the 600 coupon fails its threshold and the result is
            // 50. An empty list, or no coupon that qualifies, gives 0.
            list.forEach {
                // A total exactly equal to the threshold qualifies, because the test is >=.
                if (totalPriceInt >= CommonUtils.getPriceInt(it.threshold)){
                    val priceInt = CommonUtils.getPriceInt(it.amount)
                    if (discountCouponPrice < priceInt){
                        discountCouponPrice = priceInt
                    }
                }
            }
            return discountCouponPrice
        }

        /**
         * 获取优惠券中的优惠金额
         * 满足门槛的优惠券中取金额最高的，不可叠加
         */
        fun getDiscountCouponPrice(priceStr: String, list: List<Coupon.CouponInfo>): Int {
            // Converts the price string with the same getPriceInt used for thresholds and amounts,
            // so both sides of the comparison are on the same scale.
            return getDiscountCouponPrice(CommonUtils.getPriceInt(priceStr), list)
        }

        /**
         * 领取优惠券
         */
        fun getAllRed(
            itemKindsTemp: List<Int>,
            hospitalId: Int,
            getAllRedCallback: GetAllRedCallback?
        ) {
            //是否还有没领取的优惠券
            getCanCouponForUserId(itemKindsTemp, hospitalId, getAllRedCallback)
        }

        /**
         * 为View1提供数据
         */
        fun bindDataView1Data(data: Project.AppProjectDetails): ArrayList<Any>{
            // Each entry is a section model, and the order in which they are added is the order
            // the sections appear in the list; the other two builders follow the same pattern.
            val items = ArrayList<Any>()

            // The number passed to the carousel model matches which data field is filled: 1 goes
            // with data1 here, 2 with data2 and 3 with data3 in the other builders.
            items.add(SDCarouselHolder.SDCarouselModel(1).apply {
                data1 = data
            })

            items.add(SDDiscountCouponHolder.DiscountCouponModel().apply {
                // Clearing before addAll leaves each list holding exactly the source entries,
                // whatever the model held when it was created.
                couponInfoList.clear()
                couponInfoList.addAll(data.sku.couponInfoList)

                giveawayListList.clear()
                giveawayListList.addAll(data.sku.giveawayListList)

                // kindId is a collection even here, where it gets a single kind; the combination
                // builder fills it with one kind per project.
                kindId.clear()
                kindId.add(data.kindId)

                hospitalId = data.hospitalId
            })

            items.add(SDSelectSchemeHolder.SelectSchemeModel().apply {
                hospitalId = data.hospitalId.toString()
                kindName = data.kindName
                sku = data.sku
                projectId = data.itemId
            })

            items.add(SDServiceHolder.SDServiceModel().apply {
                hospitalInfo = data.sku.hospitalInfo
            })

            items.add(SDEvaluateHolder.SDEvaluateModel().apply {
                commentInfo = data.sku.commentInfo
                itemId = data.itemId
                // type separates the three detail variants (1, 2 and 3) that share this evaluate
                // model.
                type = 1
            })

            items.add(SDProjectRecordHolder.ProjectRecordModel().apply {
                itemId = data.itemId
                wikiInfo = data.sku.wikiInfo
            })

            items.add(SDDescribeDetailsHolder.DescribeDetailsModel().apply {
                outline = data.outline
            })

            items.add(SDBuyNotesHolder.SDBuyNotesModel().apply {
                buyNeedKnowList.clear()
                buyNeedKnowList.addAll(data.sku.buyNeedKnowList)
            })

            // The recommend title section carries no data and is always the last entry.
            items.add(SDRecommendTitleHolder.SDRecommendTitleModel())

            return items
        }

        /**
         * 为View2提供数据
         */
        fun bindDataView2Data(data: Project.AppProjectCustomDetails): ArrayList<Any>{
            // Compared with View1, this adds no scheme selection section, leaves the giveaway list
            // empty and may add a recommended doctor section.
            val items = ArrayList<Any>()

            items.add(SDCarouselHolder.SDCarouselModel(2).apply {
                data2 = data
            })

            items.add(SDDiscountCouponHolder.DiscountCouponModel().apply {
                couponInfoList.clear()
                couponInfoList.addAll(data.sku.couponInfoList)

                // Cleared and not refilled, so this variant always shows no giveaways.
                giveawayListList.clear()

                kindId.clear()
                kindId.add(data.kindId)

                hospitalId = data.hospitalId
            })

            items.add(SDServiceHolder.SDServiceModel().apply {
                hospitalInfo = data.sku.hospitalInfo
            })

            // The doctor section is added only when there are doctors, so it is left out rather
            // than shown empty.
            if (data.recommendDoctorListList.size > 0){
                items.add(SDRecommendDoctorHolder.SDRecommendDoctorModel().apply {
                    recommendDoctorListList.clear()
                    recommendDoctorListList.addAll(data.recommendDoctorListList)
                })
            }

            items.add(SDEvaluateHolder.SDEvaluateModel().apply {
                commentInfo = data.sku.commentInfo
                itemId = data.itemId
                type = 2
            })

            items.add(SDProjectRecordHolder.ProjectRecordModel().apply {
                itemId = data.itemId
                wikiInfo = data.sku.wikiInfo
            })

            items.add(SDDescribeDetailsHolder.DescribeDetailsModel().apply {
                outline = data.outline
            })

            items.add(SDBuyNotesHolder.SDBuyNotesModel().apply {
                buyNeedKnowList.clear()
                buyNeedKnowList.addAll(data.sku.buyNeedKnowList)
            })

            items.add(SDRecommendTitleHolder.SDRecommendTitleModel())

            return items
        }

        /**
         * 为View3提供数据
         */
        fun bindDataView3Data(data: Project.AppCombinationBaseDetails): ArrayList<Any>{
            // Combination details keep coupons, hospital info, comments and notes at the top level
            // rather than under sku. This variant adds a set meal section and has no project
            // record section.
            val items = ArrayList<Any>()

            items.add(SDCarouselHolder.SDCarouselModel(3).apply {
                data3 = data
            })

            items.add(SDDiscountCouponHolder.DiscountCouponModel().apply {
                couponInfoList.clear()
                couponInfoList.addAll(data.couponInfoList)

                giveawayListList.clear()

                kindId.clear()
                // Adds one kind id for each project, in projectListList order, so the coupon
                // section covers every kind in the combination.
                data.projectListList.forEach {
                    kindId.add(it.kindId)
                }

                hospitalId = data.hospitalId
            })

            items.add(SDSetMealDetailHolder.SDSetMealDetailModel().apply {
                hospitalId = data.hospitalId
                projectList.clear()
                projectList.addAll(data.projectListList)
            })

            items.add(SDServiceHolder.SDServiceModel().apply {
                hospitalInfo = data.hospitalInfo
            })

            items.add(SDEvaluateHolder.SDEvaluateModel().apply {
                commentInfo = data.commentInfo
                // For a combination, the item id comes from data.id instead of itemId.
                itemId = data.id
                type = 3
            })

            items.add(SDDescribeDetailsHolder.DescribeDetailsModel().apply {
                // The description section shows combinationNote in place of a project outline.
                outline = data.combinationNote
            })

            items.add(SDBuyNotesHolder.SDBuyNotesModel().apply {
                buyNeedKnowList.clear()
                buyNeedKnowList.addAll(data.buyNeedKnowList)
            })

            items.add(SDRecommendTitleHolder.SDRecommendTitleModel())

            return items
        }

        private fun getCanCouponForUserId(
            itemKindsTemp: List<Int>,
            hospitalId: Int,
            getAllRedCallback: GetAllRedCallback?
        ) {
            // The body is the raw protobuf encoding of the request, which is why it is sent as
            // application/octet-stream.
            val requestBody =
                RequestBody.create(
                    MediaType.parse("application/octet-stream"),
                    Coupon.GetCanCouponForUserIdReq.newBuilder()
                        .addAllKindId(itemKindsTemp)
                        .setHospitalId(hospitalId)
                        .build()
                        .toByteArray()
                )
            val callback = object : ResultCallbackListener<Coupon.GetCanCouponForUserIdResp>() {

                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                // A failed request still calls the caller's callback, so whoever waits for the
                // chain is not left waiting.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    getAllRedCallback?.callback()
                }

                override fun onNext(t: Coupon.GetCanCouponForUserIdResp) {
                    // A false return from HttpResultCallback.onNext means the response code was
                    // not accepted; the chain then ends and notifies the caller.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        getAllRedCallback?.callback()
                        return
                    }
                    val listCouponId = arrayListOf<Int>()
                    t.dataList.forEach {
                        // Only entries with isReceive equal to 1 are collected as coupons to
                        // claim.
                        if (it.isReceive == 1) {
                            listCouponId.add(it.id)
                        }
                    }
                    //没有需要领取的优惠券时直接回调，否则领取这些优惠券
                    if (listCouponId.size == 0) {
                        getAllRedCallback?.callback()
                        return
                    }

                    // The callback is passed on rather than called here, so the caller is notified
                    // only after the claim request ends.
                    StoreDetailsViewManager.userGetCoupon(listCouponId, getAllRedCallback)
                }
            }
            // The request runs on the IO scheduler and is observed on the main thread, so every
            // callback in this chain fires on the main thread.
            val observable = HttpMethodManger.instances.apiService
                .getCanCouponForUserId(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.instances.start(observable, callback)
        }

        /**
         * A single call with no arguments: it reports that the claim chain ended, not whether any
         * coupon was claimed.
         */
        interface GetAllRedCallback{
            fun callback()
        }

        /**
         * 请求领取优惠券
         */
        private fun userGetCoupon(couponId: List<Int>, getAllRedCallback: GetAllRedCallback?) {
            // Sends the collected coupon ids as a protobuf UserGetCouponReq, encoded the same way
            // as the first request.
            val requestBody =
                RequestBody.create(MediaType.parse("application/octet-stream"),
                    Coupon.UserGetCouponReq.newBuilder()
                        .addAllCouponId(couponId)
                        .build()
                        .toByteArray())
            val callback = object : ResultCallbackListener<Coupon.UserGetCouponResp>() {

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                // As in the first step, a transport error still ends the chain by calling the
                // caller's callback.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    getAllRedCallback?.callback()
                }

                override fun onNext(t: Coupon.UserGetCouponResp) {
                    // The callback runs whether or not the response code is accepted; the early
                    // return only skips the success call below.
                    if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        getAllRedCallback?.callback()
                        return
                    }
                    getAllRedCallback?.callback()
                }
            }
            val observable = HttpMethodManger.instances.apiService
                .userGetCoupon(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            // Starts the claim request through the shared HttpMethodManger instance, the same way
            // the first step does.
            HttpMethodManger.instances.start(observable, callback)
        }

    }
}
