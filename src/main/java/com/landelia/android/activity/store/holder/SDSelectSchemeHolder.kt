/*
 * Embeds a StoreSelectView1 in a list row to show a project's schemes, groups, doctors, services
 * and hospital value. Init casts the context to Activity, which throws for any other Context, then
 * initializes the view and adds it to schemeBaseView once. Each bind pushes the
 * SelectSchemeModel's sku parts into that view. It also installs a callback that forwards refresh
 * requests to this holder's callback and opens RegistrationInquiryActivity for the model's
 * hospitalId.
 */
package com.landelia.android.activity.store.holder

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.RegistrationInquiryActivity
import com.landelia.android.activity.store.view.storeDetailsView.StoreSelectView1
import com.landelia.android.view.recyclerview.holder.LinearHolder

import wellalia.Project

class SDSelectSchemeHolder(var context: Context) :
    LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_sd_select_scheme, null)) {
    interface SDSelectSchemeHolderCallback {
        fun onRefreshData(itemId: Int)
    }

    /**
     * sku and kindName are lateinit and must be assigned before the model is bound.
     */
    class SelectSchemeModel {
        var projectId: Int = 0
        lateinit var sku: Project.AppProjectSkuDetails
        var hospitalId: String = ""
        lateinit var kindName: String
    }

    companion object {
        fun getHolder(context: Context): SDSelectSchemeHolder {
            return SDSelectSchemeHolder(context)
        }
    }

    var callback: SDSelectSchemeHolderCallback? = null

    var storeSelectView1: StoreSelectView1? = null

    init {
        itemView.tag = "MatchParent"
        //方案视图初始化
        storeSelectView1 = StoreSelectView1(context as Activity)
        storeSelectView1?.init()
        itemView.findViewById<LinearLayout>(R.id.schemeBaseView).addView(storeSelectView1?.getView())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        item as SelectSchemeModel
        storeSelectView1?.setProjectType(item.kindName)
        storeSelectView1?.setSchemeData(item.sku.projectSchemeList, item.projectId)
        storeSelectView1?.setGroupData(item.sku.schemeList)
        storeSelectView1?.setDoctorList(item.sku.doctorTeamListList)
        storeSelectView1?.setServerList(item.sku.serveListList)
        // smokePercent is converted with toInt() before it reaches the view.
        storeSelectView1?.setOtherData(item.sku.hospitalInfo.smokePercent.toInt())
        // A new callback is set on each bind and captures that bind's item, so hospital navigation
        // uses the most recently bound hospitalId.
        storeSelectView1?.setStoreSelectView1Callback(object : StoreSelectView1.StoreSelectView1Callback {
            override fun onRefreshData(itemId: Int) {
                // When no callback has been assigned to the holder, the safe call drops the
                // refresh request.
                callback?.onRefreshData(itemId)
            }

            override fun onGotoHospital() {
                RegistrationInquiryActivity.Start(context, item.hospitalId)
            }
        })
    }

}
