/*
 * Lists the service entries of a project SKU passed in through Start. Start puts the project under
 * the extra key "model", and initData reads it back and takes sku.serveListList. setServerList
 * then builds one SchemeServiceItemView per entry and adds it to serviceView.
 */
package com.landelia.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.landelia.android.R
import com.landelia.android.activity.store.view.storeDetailsView.SchemeServiceItemView
import com.landelia.android.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_appreciation_service_explain.*
import wellalia.Project

class AppreciationServiceExplainActivity : BaseActivity() {

    companion object{
        fun Start(activity: Activity?, model: Project.AppProjectDetails?,) {
            // A null activity returns without starting anything.
            if (activity == null) return
            val intent = Intent(activity, AppreciationServiceExplainActivity::class.java)
            intent.putExtra("model", model)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        init(this,R.layout.activity_appreciation_service_explain)
    }

    override fun initView() {
        titleText.text = "服务说明"
    }

    override fun initData() {
        // Reads the project that Start stored under the same "model" key.
        var model = intent.getSerializableExtra("model") as Project.AppProjectDetails
        var serverList = model.sku.serveListList
        setServerList(serverList)
    }

    fun setServerList(list: List<Project.GetHospitalProjectSkuServeDetails>) {
        // Existing rows are removed first, so a repeated call replaces the list instead of
        // appending to it, and an empty list leaves the area blank.
        serviceView.removeAllViews()
        list.forEach { it1 ->
            var schemeServiceItemView = SchemeServiceItemView(context)
            // init runs before setData on each item view, and its view is added to the container
            // only after that.
            schemeServiceItemView.init()
            schemeServiceItemView.setData(it1)
            serviceView.addView(schemeServiceItemView.view)
        }
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }
    }
}
