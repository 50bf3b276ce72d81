/*
 * Shows the evaluation screen, a titled page whose RecyclerView is filled through
 * StoreHaveAndNoEvaluateItemAdapter. onCreate makes the status bar translucent and light-mode,
 * then passes the layout to the base class init. initView creates the adapter field. initData
 * fills it with two hard-coded models, and initClick gives it an empty click callback. Both of
 * those reach the adapter through safe calls, so they do nothing while it is still null.
 */
package com.landelia.android.activity.storeEvaluate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.storeEvaluate.adapter.StoreHaveAndNoEvaluateItemAdapter
import com.landelia.android.activity.storeEvaluate.model.StoreEvaluateModel
import com.landelia.android.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

/*
评价
 */
class StoreEvaluateActivity : BaseActivity() {
    /**
     * Stays null until initView runs, which is why initTempData and initClick reach it only
     * through safe calls.
     */
    var storeEvaluateItemAdapter: StoreHaveAndNoEvaluateItemAdapter? = null

    companion object {
        /**
         * Start
         */
        fun Start(context: Context?) {

            // No extras are attached, so the screen opens with the same content from every caller.
            val intents = Intent(context, StoreEvaluateActivity::class.java)
            context?.startActivity(intents)
        }
    }

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context: Activity = this
        QMUIStatusBarHelper.translucent(context)
        QMUIStatusBarHelper.setStatusBarLightMode(context)
        init(context, R.layout.activity_store_evaluate)
    }

    override fun initView() {
        findViewById<TextView>(R.id.titleText).setText("评价")

        storeEvaluateItemAdapter = StoreHaveAndNoEvaluateItemAdapter(context)
        findViewById<RecyclerView>(R.id.recyclerView).setLayoutManager(LinearLayoutManager(context))
        findViewById<RecyclerView>(R.id.recyclerView).setAdapter(storeEvaluateItemAdapter)
    }

    override fun initData() {
        initTempData()
    }

    /**
     * 假数据
     */
    private fun initTempData() {
        val data = ArrayList<StoreEvaluateModel>()

        val model1 = StoreEvaluateModel()
        // The whole list is these two models, one with type 1 and one with type 2, and no other
        // field is set on either.
        model1.type = 1
        data.add(model1)

        val model2 = StoreEvaluateModel()
        model2.type = 2
        data.add(model2)

        storeEvaluateItemAdapter?.setData(data)
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        storeEvaluateItemAdapter?.setStoreEvaluateItemAdapterCallback(object : StoreHaveAndNoEvaluateItemAdapter.StoreEvaluateItemAdapterCallback {
            override fun onClickCallback(model: StoreEvaluateModel) {
            }
        })
    }

}
