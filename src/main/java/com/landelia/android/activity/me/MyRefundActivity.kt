/*
 * Shows a refund and after-sales list backed by MyRefundItemAdapter, filled only with placeholder
 * Any objects. initView wires the SmartRefreshLayout to this activity and attaches the adapter.
 * initData, pull-to-refresh and load-more then feed the adapter. A refresh sends seven new
 * placeholders through setData, while a load-more passes four more through addData.
 */
package com.landelia.android.activity.me

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.me.adapter.MyRefundItemAdapter
import com.landelia.android.base.BaseActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_my_refund.*

class MyRefundActivity: BaseActivity(), OnRefreshListener, OnLoadMoreListener {

    // Created in initView; every later use goes through a safe call, so the data calls are skipped
    // while it is still null.
    var myRefundItemAdapter: MyRefundItemAdapter? = null

    companion object {
        fun Start(activity: Context?) {
            val intent = Intent(activity, MyRefundActivity::class.java)
            activity?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_my_refund)
    }

    override fun initView() {
        titleText.text = "退款/售后"

        smartRefreshLayout.setOnRefreshListener(this)
        smartRefreshLayout.setOnLoadMoreListener(this)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        myRefundItemAdapter = MyRefundItemAdapter(context)
        recyclerView.adapter = myRefundItemAdapter
    }

    override fun initData() {
        initTempData()
    }

    // Fills the list with placeholder items
    fun initTempData() {
        val list = ArrayList<Any>()
        list.add(Any())
        list.add(Any())
        list.add(Any())
        list.add(Any())
        list.add(Any())
        list.add(Any())
        list.add(Any())
        myRefundItemAdapter?.setData(list)

        // Turned on after every fill, so the list can be pulled up for more again after a refresh.
        smartRefreshLayout?.setEnableLoadMore(true)
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The refresh indicator is closed before the list is refilled, so it stops at once rather
        // than after the new items are set.
        refreshLayout.finishRefresh()
        initTempData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        refreshLayout.finishLoadMore()
        val list = ArrayList<Any>()
        list.add(Any())
        list.add(Any())
        list.add(Any())
        list.add(Any())
        myRefundItemAdapter?.addData(list)
    }

}
