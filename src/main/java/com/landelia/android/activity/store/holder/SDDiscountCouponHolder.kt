/*
 * Binds a store-detail row that shows a horizontal strip of coupons and a vertical list of
 * giveaway items, hiding each part when its list is empty. Tapping a coupon or the discounts
 * button goes through one path: if the user is not logged in it opens the login screen, otherwise
 * it opens a discounts dialog. That dialog is created once per holder and reused, with fresh model
 * data on each opening. Coupon updates from the dialog flow back into the same strip adapter.
 */
package com.landelia.android.activity.store.holder

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.hospital.adapter.HospitalRedPackAdapter
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.store.dialog.DiscountsDialog
import com.landelia.android.activity.store.view.storeDetailsView.FreebieItemAdapter
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.recyclerview.holder.LinearHolder

import kotlinx.android.synthetic.main.item_sd_discount_coupon.view.*

import wellalia.Coupon
import wellalia.Project

class SDDiscountCouponHolder(context: Context) : LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_sd_discount_coupon, null)) {

    /**
     * Holds the data for one row. The lists start empty, so a model with nothing set hides both
     * the coupon strip and the giveaway section.
     */
    class DiscountCouponModel {
        var kindId: ArrayList<Int> = ArrayList()
        var hospitalId: Int = 0
        var couponInfoList: ArrayList<Coupon.CouponInfo> = ArrayList()
        var giveawayListList: ArrayList<Project.GetHospitalProjectSkuGiveawayProjectDetails> = ArrayList()
    }

    var context: Context
    private var redPackAdapter: HospitalRedPackAdapter = HospitalRedPackAdapter(context)
    private var freebieItemAdapter: FreebieItemAdapter = FreebieItemAdapter(context)
    /**
     * Stays null until the first tap, then lives as long as the holder, so later binds reuse the
     * same dialog instance.
     */
    var discountsDialog: DiscountsDialog ?= null

    init {
        this.context = context
        itemView.tag = "MatchParent"

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL // 设置RecyclerView的方向为横向
        itemView.redRecyclerView.layoutManager = linearLayoutManager

        itemView.redRecyclerView.adapter = redPackAdapter
        itemView.freebieRecyclerView.layoutManager = LinearLayoutManager(context)
        itemView.freebieRecyclerView.adapter = freebieItemAdapter
    }

    /**
     * The item must be a DiscountCouponModel; any other type throws ClassCastException here.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val model = item as DiscountCouponModel
        // With zero coupons the button and the strip are both gone, so neither tap path can be
        // reached for this row.
        if (model.couponInfoList.size < 1) {
            itemView.discountsBt.visibility = View.GONE
            itemView.redRecyclerView.visibility = View.GONE
        } else {
            itemView.discountsBt.visibility = View.VISIBLE
            itemView.redRecyclerView.visibility = View.VISIBLE
            redPackAdapter.setData(model.couponInfoList)
        }
        if (model.giveawayListList.size > 0) {
            itemView.freebieView.visibility = View.VISIBLE
            freebieItemAdapter.setData(model.giveawayListList)
        } else {
            itemView.freebieView.visibility = View.GONE
        }


        // The coupon callback and the button listener are set again on every bind so they capture
        // the current model; a recycled row would otherwise open the dialog with the previous
        // row's data.
        redPackAdapter.setHospitalRedPackAdapterCallback(object : HospitalRedPackAdapter.HospitalRedPackAdapterCallback {
            override fun onClickCallback(data: Coupon.CouponInfo) {
                showDiscountsDialog(model)
            }
        })

        itemView.discountsBt?.setOnClickListener {
            showDiscountsDialog(model)
        }
    }

    private fun showDiscountsDialog(model: DiscountCouponModel) {
        // If the user is not logged in, the method returns before the dialog exists, so nothing is
        // created or shown.
        if (!UserTokenManager.isLogin()) {
            ToastManager.imageToastWarn("需要登录")
            LoginActivity.StartCanBack(context)
            return
        }
        if (discountsDialog == null) {
            // The holder's context must be an Activity; any other context makes this cast throw.
            discountsDialog = DiscountsDialog(context as Activity)
            discountsDialog?.init()
            // The callback is attached only when the dialog is created, and it always writes into
            // this holder's coupon adapter.
            discountsDialog?.discountsDialogCallback = (object : DiscountsDialog.DiscountsDialogCallback {
                override fun onUpdateRedList(dataList: List<Coupon.CouponInfo>) {
                    redPackAdapter.setData(dataList)
                }
            })
        }
        // The dialog receives the giveaways, kind ids and hospital id from the model of the latest
        // tap, but not the coupon list.
        discountsDialog?.setDataList(model.giveawayListList, model.kindId, model.hospitalId)
        discountsDialog?.show()
    }

    companion object {
        fun getHolder(context: Context) : SDDiscountCouponHolder {
            return SDDiscountCouponHolder(context)
        }
    }
}
