/*
 * Embeds one StoreSelectView2 in each set-meal row and feeds it a list of combination project
 * details. The view is built once per holder in init and placed inside schemeBaseView. Each bind
 * replaces its callback, so "go to hospital" opens registration for the hospital now bound, then
 * hands it the new list.
 */
package com.landelia.android.activity.store.holder

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.RegistrationInquiryActivity
import com.landelia.android.activity.store.view.storeDetailsView.StoreSelectView2
import com.landelia.android.view.recyclerview.holder.LinearHolder

import java.util.ArrayList

import wellalia.Project

class SDSetMealDetailHolder(var context: Context): LinearHolder(
    LayoutInflater.from(
        context
    ).inflate(R.layout.item_sd_set_meal_detail, null)) {
    var storeSelectView2 : StoreSelectView2? = null

    init {
        itemView.tag = "MatchParent"
        // The context is cast to Activity, so building this holder from any other Context throws.
        storeSelectView2 = StoreSelectView2(this.context as Activity)
        // Runs before .view is read on the next lines, so the view is ready before it is attached.
        storeSelectView2?.init()
        val schemeBaseView = itemView.findViewById<LinearLayout>(R.id.schemeBaseView)
        schemeBaseView.addView(storeSelectView2?.view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val model = item as SDSetMealDetailModel
        storeSelectView2?.storeSelectView2Callback = (object : StoreSelectView2.StoreSelectView2Callback{
            override fun onGotoHospital() {
                // hospitalId defaults to 0, so an unset model passes "0".
                RegistrationInquiryActivity.Start(context,model.hospitalId.toString())
            }
        })
        storeSelectView2?.setData(model.projectList)
    }

    class SDSetMealDetailModel{
        /**
         * Starts empty, so a model left unfilled binds an empty list rather than null.
         */
        var projectList: ArrayList<Project.AppCombinationBaseProjectDetails> = ArrayList()
        var hospitalId : Int = 0
    }

    companion object {
        fun getHolder(context: Context): SDSetMealDetailHolder {
            return SDSetMealDetailHolder(context)
        }
    }

}
