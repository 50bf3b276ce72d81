/*
 * Shows one customer's profile, a paged list of that customer's orders in a store, and whether the
 * customer's model has been collected. startActivity packs the customer's fields into intent
 * extras, and initData reads them back before starting the two network requests. mList holds the
 * integer markers 0 and 1 for two header rows, followed by order objects. layout() maps each entry
 * to a row layout, and onBindViewHolder fills the order rows. requestCustomerOrders posts a
 * protobuf request, appends the returned orders and advances pageIndex, while SmartRefreshLayout's
 * load-more calls it again without refreshing. Both requests add their Disposable to mDisposables,
 * which onDestroy disposes.
 */
package com.landelia.android.activity.pm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.pm.view.ColorAlphaView
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GlideLoadUtils
import com.landelia.android.view.recyclerview.adapter.AdapterFactory
import com.landelia.android.view.recyclerview.adapter.LinearLayoutBinder
import com.landelia.android.view.recyclerview.manager.LinearManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Chcustomer

class CustomerDetailActivity : BaseActivity(), LinearLayoutBinder {

    /**
     * Read lazily so the intent is touched only on first use, not while the activity is being
     * constructed; it is 0 when the extra is missing.
     */
    private val mStoreId: Int by lazy { intent.getIntExtra("storeId", 0) }
    /**
     * Set in initData from the extras, or empty when they are missing; both requests send it, so
     * it must be filled before they run.
     */
    private var mAccountId: String = ""
    private var mPromoterId: String = ""

    /**
     * Lazy, so mList, which is declared below, is already initialized when the factory first
     * receives it; this activity serves as the binder for layout choice and binding.
     */
    private val mAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> by lazy {
        AdapterFactory.adapterLinear(
            context,
            mList,
            this
        )
    }
    /**
     * Row model: the Int markers 0 and 1 for the header rows, then Chcustomer.CustomerOrder items,
     * which onBindViewHolder casts without checking.
     */
    private val mList = ArrayList<Any>()

    /**
     * The 1-based page to request next. It is reset to 1 on refresh and incremented only after a
     * page arrives.
     */
    private var pageIndex = 1

    private val mDisposables = CompositeDisposable()

    companion object {
        // The extra keys written here must match the ones read by mStoreId and initData.
        fun startActivity(
            context: Context,
            storeId: Int,
            data: Chcustomer.CustomerList
        ) {
            val intent = Intent(context, CustomerDetailActivity::class.java)
            intent.putExtra("storeId", storeId)
            intent.putExtra("accountId", data.accountId)
            intent.putExtra("accountName", data.nickName)
            intent.putExtra("head", data.icon)
            intent.putExtra("phone", data.phone)
            intent.putExtra("time", data.joinTime)
            intent.putExtra("promoterId", data.promoterId)
            intent.putExtra("promoterName", data.promoterName)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        init(this, R.layout.activity_customer_detail)
    }

    override fun onDestroy() {
        // Disposed before super so pending responses are no longer delivered to observers that
        // look up this activity's views.
        mDisposables.dispose()
        super.onDestroy()
    }

    override fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.titleText).text = "客户详情"
        findViewById<RelativeLayout>(R.id.head1).setBackgroundColor(
            ContextCompat.getColor(
                context,
                R.color.nulls
            )
        )
        findViewById<RecyclerView>(R.id.rv_content).layoutManager = LinearManager(context)
        findViewById<RecyclerView>(R.id.rv_content).adapter = mAdapter
        // Forwards each scroll event's vertical delta dy, not the total offset, to the
        // ColorAlphaView.
        findViewById<RecyclerView>(R.id.rv_content).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                findViewById<ColorAlphaView>(R.id.cav_top).set(dy)
            }
        })

        // Pull-to-refresh is off, and this empty load-more listener is replaced in initData by one
        // that loads the next page.
        findViewById<SmartRefreshLayout>(R.id.srl_content).setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(R.id.srl_content).setOnLoadMoreListener {

        }
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.iv_model).setOnClickListener {

        }
    }

    override fun initData() {
        // The IDs are read before the requests below because both requests send them.
        mAccountId = intent.getStringExtra("accountId") ?: ""
        mPromoterId = intent.getStringExtra("promoterId") ?: ""

        // The string templates render a missing extra as the literal text null instead of failing.
        findViewById<TextView>(R.id.tv_name).text = "${intent.getStringExtra("accountName")}"
        findViewById<TextView>(R.id.tv_promoter).text = "推广人：${intent.getStringExtra("promoterName")}"
        findViewById<TextView>(R.id.tv_phone).text = "${intent.getStringExtra("phone")}"
        findViewById<TextView>(R.id.tv_in_time).text = "加入时间：${intent.getStringExtra("time")}"

        // The avatar URL is fileUrl, a slash, and the stored path; it is cropped to a circle.
        Glide.with(
            findViewById<ImageView>(R.id.iv_head)
        ).load(
            HttpMethodManger.fileUrl + "/" + intent.getStringExtra("head")
        ).circleCrop().into(findViewById<ImageView>(R.id.iv_head))

        // The first page is loaded with refresh=true, which also inserts the header markers; the
        // model query runs alongside it.
        requestCustomerOrders(true)
        requestCustomerModelQuery()

        findViewById<SmartRefreshLayout>(R.id.srl_content).setOnLoadMoreListener {
            requestCustomerOrders(false)
        }
    }

    // The markers 0 and 1 stand for the two header rows; everything else is an order
    override fun layout(position: Int): Int {
        // Equality on Any matches only boxed Int values 0 and 1, so every order object falls
        // through to the order layout.
        return if (mList[position] == 0) {
            R.layout.item_customer_detail_top_null
        } else if (mList[position] == 1) {
            R.layout.item_customer_detail_top_title
        } else {
            R.layout.item_customer_order
        }
    }

    override fun onBindViewHolder(layout: Int, holder: RecyclerView.ViewHolder, view: View) {
        when (layout) {
            R.layout.item_customer_order -> {
                // Only non-marker entries get this layout, so the cast holds as long as mList
                // keeps the marker-then-orders shape.
                val order = mList[holder.adapterPosition] as Chcustomer.CustomerOrder

                view.findViewById<TextView>(R.id.tv_name).text = order.hospitalName
                // Every picture view and the intro text are hidden first because rows are
                // recycled; the branches below reveal only what the picture count needs, and an
                // empty list leaves all of them hidden.
                view.findViewById<TextView>(R.id.tv_product_introl).visibility = View.INVISIBLE
                view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.INVISIBLE
                view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility =
                    View.INVISIBLE
                view.findViewById<CardView>(R.id.cv_product_image3).visibility = View.INVISIBLE

                // run returns the value of centerCrop(), so options carries the placeholder, the
                // error image and the crop together.
                val options = RequestOptions().run {
                    placeholder(R.mipmap.order_product_default)
                    error(R.mipmap.order_product_default)
                    centerCrop()
                }
                val url = HttpMethodManger.fileUrl + "/"
                // With exactly one picture, the intro text is also shown; this is the only branch
                // that reveals it.
                if (order.pictureList.size == 1) {
                    view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_product_introl).visibility = View.VISIBLE
                    GlideLoadUtils.loadImage(
                        url + order.pictureList.get(0),
                        view.findViewById<ImageView>(R.id.iv_product_image1),
                        options
                    )
                } else if (order.pictureList.size == 2) {
                    view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                    view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility =
                        View.VISIBLE
                    GlideLoadUtils.loadImage(
                        url + order.pictureList.get(0),
                        view.findViewById<ImageView>(R.id.iv_product_image1),
                        options
                    )
                    GlideLoadUtils.loadImage(
                        url + order.pictureList.get(1),
                        view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2),
                        options
                    )
                } else if (order.pictureList.size >= 3) {
                    view.findViewById<ImageView>(R.id.iv_product_image1).visibility = View.VISIBLE
                    view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2).visibility =
                        View.VISIBLE
                    view.findViewById<CardView>(R.id.cv_product_image3).visibility = View.VISIBLE
                    GlideLoadUtils.loadImage(
                        url + order.pictureList.get(0),
                        view.findViewById<ImageView>(R.id.iv_product_image1),
                        options
                    )
                    GlideLoadUtils.loadImage(
                        url + order.pictureList.get(1),
                        view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image2),
                        options
                    )
                    GlideLoadUtils.loadImage(
                        url + order.pictureList.get(2),
                        view.findViewById<QMUIRadiusImageView>(R.id.iv_product_image3),
                        options
                    )
                    view.findViewById<TextView>(R.id.tv_product_image3).text =
                        "共${order.pictureList.size}个>"
                }
                view.findViewById<TextView>(R.id.tv_product_price).text =
                    "总计：¥ ${order.orderAmount}"
                view.findViewById<TextView>(R.id.tv_product_num).text = "x${order.number}"

                view.findViewById<TextView>(R.id.tv_order_type).text =
                    "订单号：#${order.orderCode}"
                view.findViewById<TextView>(R.id.tv_order_time).text = order.createTime
                view.findViewById<TextView>(R.id.tv_order_status).text =
                    when (order.orderStatus) {
                        1 -> "• 待付款"
                        2 -> "• 待使用"
                        3 -> "• 已完成"
                        4 -> "• 已取消"
                        5 -> "• 已退款"
                        else -> "• 已过期"
                    }
            }
        }
    }

    private fun requestCustomerOrders(refresh: Boolean) {
        if (refresh) {
            // A refresh restarts at page 1; load-more keeps the current page.
            pageIndex = 1
        }

        // Size is MyApplication.pageSize, the same value onNext compares dataCount against to
        // detect the last page.
        val request = Chcustomer.CustomerOrderRequest.newBuilder()
            .setStoreId(mStoreId)
            .setAccountId(mAccountId)
            .setPromoterId(mPromoterId)
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .build()

        // The protobuf bytes are sent as a raw octet-stream body.
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            request.toByteArray()
        )

        val observer = object : ResultCallbackListener<Chcustomer.CustomerOrderResponse>() {
            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {
                // Registered so onDestroy can cancel an in-flight request.
                mDisposables.add(d)
            }
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                // Stops the load-more spinner; pageIndex is unchanged, so the next load-more asks
                // for the same page again.
                findViewById<SmartRefreshLayout>(R.id.srl_content).finishLoadMore()
            }

            override fun onNext(t: Chcustomer.CustomerOrderResponse) {
                // A page shorter than pageSize is treated as the last one; with a pageSize of 10,
                // for example, a dataCount of 7 ends loading with no more data.
                if (t.dataCount < MyApplication.pageSize) {
                    findViewById<SmartRefreshLayout>(R.id.srl_content).finishLoadMoreWithNoMoreData()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.srl_content).finishLoadMore()
                }

                if (refresh) {
                    // The size is captured before clearing so the removal notification covers
                    // every old row.
                    val size = mList.size
                    mList.clear()
                    mAdapter.notifyItemRangeRemoved(0, size)

                    // When the very first page is already short, load-more is switched off
                    // entirely.
                    if (t.dataCount < MyApplication.pageSize) {
                        findViewById<SmartRefreshLayout>(R.id.srl_content).setEnableLoadMore(false)
                    }

                    // Header markers are re-added at indexes 0 and 1 after the clear, ahead of the
                    // orders.
                    mList.add(0)
                    mList.add(1)
                }

                // Orders are appended after the existing rows; on a refresh with 10 orders, they
                // land at indexes 2 to 11. The insert count uses dataCount, which must equal
                // dataList's size.
                val start = mList.size
                mList.addAll(t.dataList)
                mAdapter.notifyItemRangeInserted(start, t.dataCount)
                // Advanced only on success, so the next load-more requests the following page.
                pageIndex++
            }
        }

        // The request runs on the io scheduler, and results arrive on the main thread, which lets
        // the observer update views directly.
        HttpMethodManger.getInstances()
            .apiService
            .customerOrders(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    private fun requestCustomerModelQuery() {
        // The model status needs only the store and the account, not the promoter.
        val request = Chcustomer.QueryCustomerModelRequest.newBuilder()
            .setStoreId(mStoreId)
            .setAccountId(mAccountId)
            .build()

        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            request.toByteArray()
        )

        val observer = object : ResultCallbackListener<Chcustomer.QueryCustomerModelResponse>() {
            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {
                mDisposables.add(d)
            }
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Chcustomer.QueryCustomerModelResponse) {
                // A value of 1 shows the gray "model not collected" state; any other value shows
                // the green "collected" state.
                if (t.data == 1) {
                    Glide.with(
                        findViewById<ImageView>(R.id.iv_model)
                    ).load(R.mipmap.customer_model_un).into(
                        findViewById<ImageView>(R.id.iv_model)
                    )
                    findViewById<TextView>(R.id.tv_model).setTextColor(
                        ContextCompat.getColor(
                            this@CustomerDetailActivity,
                            R.color.gray2
                        )
                    )
                    findViewById<TextView>(R.id.tv_model).setText("模型未采集")
                } else {
                    Glide.with(
                        findViewById<ImageView>(R.id.iv_model)
                    ).load(R.mipmap.customer_model).into(
                        findViewById<ImageView>(R.id.iv_model)
                    )

                    findViewById<TextView>(R.id.tv_model).setTextColor(
                        ContextCompat.getColor(
                            this@CustomerDetailActivity,
                            R.color.green3
                        )
                    )
                    findViewById<TextView>(R.id.tv_model).setText("模型已采集")
                }
            }
        }

        HttpMethodManger.getInstances()
            .apiService
            .customerModelQuery(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }
}
