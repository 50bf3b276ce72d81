/*
 * Shows a paged list of one store's income and withdrawal records for a chosen month and record
 * kind, fetched over HTTP as a protobuf request. initView sets up the list and defaults the month
 * to the current one. The month picker changes mTime and the sort picker changes mType, and each
 * then calls refreshData, which cancels pending requests and restarts at page 1. Load-more calls
 * requestIncomeList with the current pageIndex. Responses arrive on the main thread, replace or
 * append to mList and advance pageIndex, while the activity itself binds each row as the adapter's
 * LinearLayoutBinder.
 */
package com.landelia.android.activity.pm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.pm.view.SortPicker
import com.landelia.android.activity.pm.view.TimerPickerMMDD
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.decoration.LinearDecoration
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_in_come_list.*
import kotlinx.android.synthetic.main.item_wallet_in_come.view.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Chwallet

/**
 * 收益明细
 */
class IncomeListActivity : BaseActivity(), LinearLayoutBinder {

    /**
     * Built on first use in initView from mList, with this activity supplying row layout and
     * binding.
     */
    private val mAdapter by lazy { AdapterFactory.adapterLinear(context, mList, this) }
    private var mList = ArrayList<Any>()
    /**
     * Page number sent with the next request: 1 means the response replaces the list, and it is
     * incremented after every accepted response.
     */
    private var pageIndex = 1
    /**
     * Collects each request's subscription so refreshData can cancel pending ones and onDestroy
     * can dispose all of them.
     */
    private val mDisposables = CompositeDisposable()
    /**
     * Read from the launching intent on first use; 0 when the extra is absent.
     */
    private val mStoreId by lazy { intent.getIntExtra("storeId", 0) }
    /**
     * Sent as the request kind; it is the sort picker position, so 0 is 全部, 1 is 收益 and 2 is 提款.
     */
    var mType = 0
    /**
     * Sent as the request month; it starts in yyyy-MM form and later holds the picker text with 年
     * and 月 removed.
     */
    var mTime = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_in_come_list)
    }

    override fun onDestroy() {
        mDisposables.dispose()
        super.onDestroy()
    }

    override fun initView() {
        back.setOnClickListener {
            finish()
        }
        titleText.text = "收益明细"
        rv_content.layoutManager = LinearManager(context)
        rv_content.addItemDecoration(LinearDecoration(QMUIDisplayHelper.dpToPx(16)))
        rv_content.adapter = mAdapter
        // Defaults the filter to the current month before initData triggers the first request.
        mTime = SimpleDateFormat("yyyy-MM").format(Date())
        tv_time.text = mTime

        // Pull-to-refresh restarts from page 1, while load-more asks for pageIndex without
        // clearing the list.
        srl_content.setOnRefreshListener { refreshData() }
        srl_content.setOnLoadMoreListener { requestIncomeList() }
    }

    override fun initClick() {
        tv_time.setOnClickListener {
            TimerPickerMMDD.show(tv_time, object : TimerPickerMMDD.TimerPickerCall {
                override fun call(obj: Any) {
                    // Results that are not strings are ignored, and the same stripped text is both
                    // displayed and sent.
                    if (obj !is String) return
                    val month = obj.replace("年", "").replace("月", "")
                    tv_time.text = month
                    mTime = month
                    refreshData()
                }
            })
        }
        tv_sort.setOnClickListener {
            val sort = arrayOf("全部", "收益", "提款")
            SortPicker.show(tv_sort, sort, object : SortPicker.SortPickerCall {
                override fun call(obj: Any, position: Int) {
                    tv_sort.text = obj.toString()
                    // The position in the sort array becomes the kind, e.g. choosing 提款 gives 2.
                    mType = position
                    refreshData()
                }
            })
        }
    }

    override fun initData() {
        refreshData()
    }

    /**
     * Every row uses the same item layout.
     */
    override fun layout(position: Int): Int = R.layout.item_wallet_in_come

    /**
     * Each element is cast to StoreIncomeDetail, because mList only receives dataList items from
     * responses.
     */
    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, itemView: View) {
        // Reads the holder's current adapter position; the layout argument is the layout id.
        val stdBean = mList[holder.bindingAdapterPosition] as Chwallet.StoreIncomeDetail

        Glide.with(itemView.iv_in_come_type)
            .load(R.mipmap.wallet_in_come_order)
            .into(itemView.iv_in_come_type)

        // Types 2 and 3 both read 提款; any other value leaves the label as the reused view last
        // showed it, and status behaves the same way.
        when (stdBean.incomeType) {
            1 -> itemView.tv_in_come_type.text = "订单收益"
            2 -> itemView.tv_in_come_type.text = "提款"
            3 -> itemView.tv_in_come_type.text = "提款"
        }

        when (stdBean.status) {
            1 -> itemView.tv_in_come_status.text = "（处理中）"
            2 -> itemView.tv_in_come_status.text = "（失败）"
            3 -> itemView.tv_in_come_status.text = "（成功）"
        }

        itemView.tv_in_come_money.text = "¥${stdBean.amount}"
        itemView.tv_in_come_content.text = "订单号：${stdBean.orderCode}"
        itemView.tv_in_come_time.text = stdBean.date
    }

    fun refreshData() {
        // clear cancels pending subscriptions but keeps the container usable, so a late response
        // for the old filter cannot mix into the new list.
        mDisposables.clear()
        srl_content.finishLoadMore()
        pageIndex = 1
        requestIncomeList()
    }

    private fun requestIncomeList() {
        val requestData = Chwallet.StoreIncomeDetailRequest.newBuilder()
            .setStoreId(mStoreId)
            .setMonth(mTime)
            .setKind(mType)
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .build()

        // The protobuf bytes are sent unchanged as an octet-stream body.
        val body = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            requestData.toByteArray()
        )

        val handler = object : ResultCallbackListener<Chwallet.StoreIncomeDetailResponse>() {
            // Ends whichever indicator was running, then hands the error to the shared handler.
            override fun onError(e: Throwable) {
                srl_content.finishRefresh()
                srl_content.finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {
                mDisposables.add(d)
            }

            override fun onNext(t: Chwallet.StoreIncomeDetailResponse) {
                // When the shared check rejects the response's error code, both indicators stop
                // and the list and pageIndex stay unchanged.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    srl_content?.finishRefresh()
                    srl_content?.finishLoadMore()
                    return
                }

                try {
                    val newList = t.dataList
                    // Page 1 replaces the list; later pages are appended and announced as a range
                    // starting at the old size, e.g. 20 rows plus 20 new gives insertion at 20
                    // with count 20.
                    if (pageIndex == 1) {
                        mList.clear()
                        mAdapter.notifyDataSetChanged()
                        mList.addAll(newList)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        val startIndex = mList.size
                        mList.addAll(newList)
                        mAdapter.notifyItemRangeInserted(startIndex, t.dataCount)
                    }

                    // Receives the page just shown and its index before pageIndex advances, so the
                    // next load-more asks for the following page.
                    CommonRefreshDataMake.refreshData(srl_content, null, newList, pageIndex)
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The request runs on the IO scheduler and the handler runs on the main thread, so it can
        // update views and mList directly.
        HttpMethodManger.instances.apiService
            .storeIncomeList(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(handler)
    }

    companion object {
        /**
         * Puts the store id in the intent, where mStoreId reads it.
         */
        fun startActivity(context: Context, storeId: Int) {
            context.startActivity(Intent(context, IncomeListActivity::class.java).apply {
                putExtra("storeId", storeId)
            })
        }
    }
}
