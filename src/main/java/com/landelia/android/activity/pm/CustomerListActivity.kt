/*
 * Shows one store's customers in a pull-to-refresh, load-more list, filtered by the signed-in
 * account's id. onCreate hands the layout to init, and initData starts the first load through
 * refreshData. refreshData, requestCustomerList and the response callback share pageIndex: a
 * refresh resets it to 1, and only a successful page moves it forward. Rows are bound from mList,
 * which only the callback changes. Each request's Disposable goes into mDisposables, which
 * onDestroy disposes.
 */
package com.landelia.android.activity.pm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.decoration.LinearDecoration
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Chcustomer

class CustomerListActivity : BaseActivity(), LinearLayoutBinder {
    companion object {
        fun startActivity(context: Context, storeId: Int) {
            val intent = Intent(context, CustomerListActivity::class.java)
            intent.putExtra("storeId", storeId)
            context.startActivity(intent)
        }
    }

    /**
     * Read lazily so the launching intent is available; falls back to 0 when no storeId extra was
     * passed.
     */
    private val mStoreId: Int by lazy {
        intent.getIntExtra("storeId", 0)
    }
    private var mPromoterId: String = ""
    /**
     * Built on first access in initView and holds mList by reference, so the notify calls in
     * onNext are what make list changes visible.
     */
    private val mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> by lazy {
        AdapterFactory.adapterLinear(
            context,
            mList,
            this
        )
    }
    private val mList: ArrayList<Chcustomer.CustomerList> = ArrayList()

    /**
     * Filled by onSubscribe with one Disposable per request.
     */
    private val mDisposables = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_customer_list)
    }

    override fun onDestroy() {
        // Disposed before super so pending responses stop reaching views of a destroyed screen.
        mDisposables.dispose()
        super.onDestroy()
    }

    override fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }

        findViewById<TextView>(R.id.titleText).text = "客户管理"

        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearManager(context)
        findViewById<RecyclerView>(R.id.rv_content).addItemDecoration(LinearDecoration(QMUIDisplayHelper.dpToPx(16)))
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter

        // Kotlin string concatenation turns a null account into the text "null", which is then
        // sent as the promoter id.
        mPromoterId = "" + UserTokenManager.getAccountMessage()?.accountId

    }

    override fun initClick() {
        findViewById<RelativeLayout>(R.id.rl_search).setOnClickListener {
            CustomerSearchActivity.startActivity(
                context as Activity,
                findViewById<RelativeLayout>(R.id.rl_search),
                mStoreId
            )
        }

        // Refresh restarts at page 1; load-more requests the current pageIndex, which already
        // points at the next unloaded page.
        findViewById<SmartRefreshLayout>(R.id.srl_content).setOnRefreshListener { refreshData() }
        findViewById<SmartRefreshLayout>(R.id.srl_content).setOnLoadMoreListener { requestCustomerList() }

    }

    override fun initData() {
        refreshData()
    }

    /**
     * The row's data is looked up through its adapter position, so mList order must match what the
     * adapter was told.
     */
    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        val customerList = mList[holder.bindingAdapterPosition]

        val options = RequestOptions.circleCropTransform()
        // The avatar URL is the file base URL, a slash and the customer's icon path, cropped to a
        // circle.
        GlideLoadUtils.loadImage(
            HttpMethodManger.getFileUrl() + "/" + customerList.icon,
            view.findViewById<ImageView>(R.id.iv_head),
            options
        )
        view.findViewById<TextView>(R.id.tv_name).text = customerList.customerName
        view.findViewById<TextView>(R.id.tv_in_time).text = customerList.joinTime
        view.findViewById<TextView>(R.id.tv_promoter).text = "推广人：${customerList.promoterName}"
        // The listener captures this bind's customer; the store id is read from the intent again
        // with the same default of 0.
        holder.itemView.setOnClickListener {
            CustomerDetailActivity.startActivity(
                this@CustomerListActivity.context,
                this@CustomerListActivity.intent.getIntExtra("storeId", 0),
                customerList
            )
        }

    }

    private fun refreshData() {
        pageIndex = 1
        requestCustomerList()
    }

    /**
     * Example: after page 1 loads, pageIndex becomes 2, so load-more asks for page 2; a
     * pull-to-refresh sets it back to 1.
     */
    private var pageIndex = 1

    private fun requestCustomerList() {
        // The protobuf request is serialized to bytes and posted as an octet-stream body, with
        // page size taken from MyApplication.
        var customerListRequest = Chcustomer.CustomerListRequest.newBuilder()
            .setStoreId(mStoreId)
            .setPromoterId(mPromoterId)
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .build()
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            customerListRequest.toByteArray()
        )

        val subscribe = object : ResultCallbackListener<Chcustomer.CustomerListResponse>() {
            override fun onError(e: Throwable) {
                // Both indicators are finished because the callback cannot tell whether a refresh
                // or a load-more started the request.
                findViewById<SmartRefreshLayout>(R.id.srl_content).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.srl_content).finishLoadMore()
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Chcustomer.CustomerListResponse) {
                // When the base error check fails, the indicators stop, while the list and
                // pageIndex stay as they were.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    findViewById<SmartRefreshLayout>(R.id.srl_content)?.finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.srl_content)?.finishLoadMore()
                    return
                }
                try {
                    val dataList = t.dataList
                    // Page 1 replaces the whole list. A later page is appended at the old size, so
                    // with 20 rows loaded the insert range starts at index 20 and spans dataCount
                    // items.
                    if (pageIndex == 1) {
                        mList.clear()
                        mList.addAll(dataList)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        val size = mList.size
                        mList.addAll(dataList)
                        mAdapter.notifyItemRangeInserted(size, t.dataCount)
                    }
                    // Receives the page's data and index after the list update.
                    CommonRefreshDataMake.refreshData(
                        findViewById<SmartRefreshLayout>(R.id.srl_content),
                        null,
                        dataList,
                        pageIndex
                    )
                    // Advanced only after a successful page, so a failed load-more retries the
                    // same page.
                    ++pageIndex
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {
                mDisposables.add(d)
            }

        }

        // The request runs on the io scheduler, and results are delivered on the main thread so
        // the callbacks can update views.
        HttpMethodManger.getInstances().apiService.customerList(requestBody).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscribe)
    }

    /**
     * Every row uses the same item layout whatever its position.
     */
    override fun layout(position: Int): Int {
        return R.layout.item_customer_list
    }


}
