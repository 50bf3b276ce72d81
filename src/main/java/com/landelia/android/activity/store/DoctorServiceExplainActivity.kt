/*
 * Lists a project's doctor team in a vertical RecyclerView. Start passes an AppProjectDetails
 * message in the "model" extra, and initData reads it back and hands sku.doctorTeamListList to the
 * adapter. That adapter is built in initView, so it must exist before initData runs, or the ?.
 * call drops the list.
 */
package com.landelia.android.activity.store

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.store.adapter.DoctorServiceExplainItemAdapter
import com.landelia.android.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import wellalia.Project

//医生说明
class DoctorServiceExplainActivity : BaseActivity() {
    var doctorServiceExplainItemAdapter: DoctorServiceExplainItemAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_doctor_service_explain)
    }

    override fun initView() {
        doctorServiceExplainItemAdapter = DoctorServiceExplainItemAdapter(context)
        val layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = doctorServiceExplainItemAdapter
    }

    override fun initData() {
        // A missing or null "model" extra makes this as-cast throw, so every caller must go
        // through Start with a non-null model.
        val model =
            intent.getSerializableExtra("model") as Project.AppProjectDetails
        doctorServiceExplainItemAdapter?.setData(model.sku.doctorTeamListList)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    companion object {
        fun Start(activity: Activity?, model: Project.AppProjectDetails?) {
            // A null activity makes Start do nothing.
            if (activity == null) return
            val intent = Intent(activity, DoctorServiceExplainActivity::class.java)
            // The model is stored as a Serializable extra under "model", the key initData reads
            // back.
            intent.putExtra("model", model)
            activity?.startActivity(intent)
        }
    }
}
