/*
 * After a payment, this screen reads an order id from its intent and sends two requests for it at
 * once. The verification-code request fills a header view above a two-column staggered list. The
 * category ids returned with that code drive paged item requests into the list below. The
 * order-detail request picks the first item or package entry and sends it as a project chat
 * message to the hospital's service account. The page counter and category list are shared between
 * the verification-code callback, the load-more listener and the list request.
 */
package com.landelia.android.activity.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.StoreProjectItemAdapter
import com.landelia.android.activity.message.manager.ChatManager
import com.landelia.android.activity.message.manager.ProjectCustomAttachment
import com.landelia.android.activity.message.model.MessageOfProjectModel
import com.landelia.android.activity.message.model.MyBaseAttachModel
import com.landelia.android.activity.order.net.CClient
import com.landelia.android.activity.order.view.OrderPaySuccessHeadView
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecorationFalls
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.XCRecyclerView
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Order
import wellalia.Project

/**
 *  支付成功的页面
 *  1，根据订单id获取核销码
 *  2，根据订单id得到订单详情
 *  3，把项目列表显示到列表中
 *  4，列表支持分页加载
 *  5，向医院客服发送订单消息
 */
class OrderPaySuccessActivity : BaseActivity() {
    /**
     * Created in initView, and nullable, so the verification-code callback reaches it through a
     * safe call.
     */
    var orderPaySuccessHeadView: OrderPaySuccessHeadView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The status bar is made translucent and light before init inflates the layout.
        this.also {
            QMUIStatusBarHelper.translucent(it)
            QMUIStatusBarHelper.setStatusBarLightMode(it)
        }
        init(this, R.layout.activity_order_pay_success)
    }

    companion object {
        /**
         * The "orderId" extra key written here must match the key that initView reads back.
         */
        fun Start(context: Context,orderId:String) {
            var intent = Intent(context, OrderPaySuccessActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        // toString turns the nullable extra into the non-null String that the orderId field and
        // both requests expect.
        orderId = intent.getStringExtra("orderId").toString()
        orderPaySuccessHeadView = OrderPaySuccessHeadView(activity)
        orderPaySuccessHeadView?.init()
        // The header is attached before the layout manager and adapter, so it sits above the item
        // cells.
        findViewById<XCRecyclerView>(R.id.recyclerView).addHeaderView(orderPaySuccessHeadView?.view)
        // The layout manager is a field built at construction with two vertical spans, matching
        // the span count given to the decoration below.
        findViewById<XCRecyclerView>(R.id.recyclerView)
            .layoutManager = staggeredGridLayoutManager
        findViewById<XCRecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        findViewById<XCRecyclerView>(R.id.recyclerView).addItemDecoration(
            GridSpacingItemDecorationFalls(
                QMUIDisplayHelper.dp2px(activity, 16),
                2
            )
        )
        // Kept in a field so the list callback can replace the data on page 1 and append it on
        // later pages.
        storeProjectItemAdapter = StoreProjectItemAdapter(context)
        findViewById<XCRecyclerView>(R.id.recyclerView).adapter = storeProjectItemAdapter

    }

    override fun initData() {
        // Neither call waits for the other. The item list is not loaded here because it needs the
        // category ids that come back with the verification code.
        getorderverifycode(orderId)
        requestOrderDetail(orderId)
    }

    /**
     * 根据订单获取订单详情
     */
    private fun requestOrderDetail(mOrderId: String) {
        // Each request in this screen is a protobuf message serialized to bytes and posted as an
        // octet-stream body.
        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            Order.GetOrderDetailReq.newBuilder()
                .setOrderId(mOrderId)
                .setType(1)//这里不会出现面诊订单，类型固定为1
                .build().toByteArray()
        )
        CClient<Order.GetOrderDetailResp>().observable(
            HttpMethodManger.getInstances().getApiService().orderDetail(body)
        ).call(object : CClient.Call<Order.GetOrderDetailResp>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
            }

            override fun onNext(t: Order.GetOrderDetailResp) {
                // When the shared result check rejects the response, it returns without sending
                // any chat message.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                // An exception while building or sending the message is only printed. It never
                // reaches onError.
                try {
                    //发送聊天
                    sendOrderMsg(t)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

        })
    }

    /**
     * 发送聊天消息
     */
    private fun sendOrderMsg(t: Order.GetOrderDetailResp) {
        //订单信息
        val itemOrder = t.itemOrder
        val infoList = itemOrder.infoList
        //订单由一个或多个条目组成，取第一个项目或套餐条目
        var siteInfo: Order.ItemOrderInfo? = null
        var siteType = 0
        // For example, entries with goodsType 2, 3, 1 pick the second entry, so siteType becomes 3
        // and the kind name is set to "套餐" below.
        for (info in infoList) {
            //订单内项目站点类型（1:项目站点,3:套餐站点)
            if (info.goodsType == 1 || info.goodsType == 3) {
                siteInfo = info
                siteType = info.goodsType
                break
            }
        }
        // No entry of type 1 or 3 leaves siteType at 0, and the user only sees a failure toast.
        if (siteInfo == null || siteType == 0) {
            ToastManager.imageToastWarn("发送消息失败")
        } else {
            var model = MessageOfProjectModel()
            model.type = 2
            model.orderId = t.orderId//订单id
            model.orderNo = t.itemOrder.orderNo //订单编号
            var img =
                siteInfo!!.goodsImg
            if (!TextUtils.isEmpty(img)) {
                // goodsImg is a comma-separated list, and only the first part is kept:
                // "a.jpg,b.jpg" gives "a.jpg". An empty value leaves itemPicturePath unset.
                model.itemPicturePath = img.split(
                    ","
                )[0]
            }
            model.itemId = siteInfo.objId
            model.itemType = siteType
            model.itemName = siteInfo.goodsName
            // siteType can only be 1 or 3 at this point, so the else branch never runs.
            when (siteType) {
                1 -> {
                    //1.项目
                    model.kindName = siteInfo.kindName
                }
                3 -> {
                    //3.套餐
                    model.kindName = "套餐"
                }
                else -> {
                }
            }
            model.hospitalName = t.itemOrder.hospitalName
            var projectCustomAttachment = ProjectCustomAttachment()
            // The attachment carries msgType 1, and its content is the whole model serialized to
            // JSON with the shared gson instance.
            projectCustomAttachment.myBaseAttachment = (MyBaseAttachModel())
            projectCustomAttachment.myBaseAttachment?.msgType = 1
            projectCustomAttachment.myBaseAttachment?.content = (HttpMethodManger.gson.toJson(
                model
            ))
            // apply runs in order, so accountId is set on the new ChatManager before sendProject
            // uses it.
            ChatManager().apply {
                accountId = t.itemOrder.hospitalServerImaccid
                sendProject(projectCustomAttachment)
            }
        }
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        // Each load-more reuses the current pageIndex, which the list callback has already
        // advanced past the last page it loaded.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            projectDetailsGetItemList()
        }
    }

    /**
     *订单获取核销码
     */
    private fun getorderverifycode(orderId: String) {
        var mHttpReq = Order.GetOrderVerifyCodeReq.newBuilder()
            .setOrderId(orderId)

        var body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            mHttpReq.build().toByteArray()
        )
        var callback = object : ResultCallbackListener<Order.GetOrderVerifyCodeResp>() {
            override fun onSubscribe(d: Disposable) {
                // The loading dialog shown here is dismissed in onComplete on success, or in
                // onError.
                loadingDialog?.show()
            }

            override fun onNext(t: Order.GetOrderVerifyCodeResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                orderPaySuccessHeadView?.setData(orderId, t.code, t.expireDate)
                //清空分类id
                kindIds.clear()
                //重置页码并加载项目列表
                pageIndex = 1
                // The list is cleared before adding, so a repeated response replaces the ids
                // instead of piling them up. Setting pageIndex to 1 makes the list callback
                // replace the adapter data.
                kindIds.addAll(t.kindIdsList)
                projectDetailsGetItemList()
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
            }
        }
        // The request runs on the io scheduler, and the callbacks come back on the main thread,
        // where they touch views.
        val observable =
            HttpMethodManger.getInstances().getApiService().getorderverifycode(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(
            observable = observable, callback = callback
        )
    }

    var storeProjectItemAdapter: StoreProjectItemAdapter? = null
    /**
     * This is the next page to request. It starts at 1 and only advances after a page is handled
     * successfully.
     */
    var pageIndex = 1
    var orderId = ""
    /**
     * Empty until the verification-code response fills it. A load-more before then sends no
     * category ids.
     */
    var kindIds = ArrayList<Int>()
    val staggeredGridLayoutManager =
        StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)

    /**
     * 根据分类id分页获取项目列表
     */
    private fun projectDetailsGetItemList() {
        // The page and category ids are read when the call is made, so the request always reflects
        // the latest shared state.
        val req = Project.ProjectDetailsGetItemListReq.newBuilder()
            .setPage(pageIndex)
            .setSize(MyApplication.pageSize)
            .addAllKindIds(kindIds)
            .build()

        val body: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            req.toByteArray()
        )
        val callback = object : ResultCallbackListener<Project.ProjectDetailsGetItemListResp>() {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Project.ProjectDetailsGetItemListResp) {
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    // Both indicators are stopped so neither spinner stays stuck. pageIndex is not
                    // advanced, so the next load-more asks for the same page again.
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                    return
                }
                try {
                    val mData = t.dataList
                    // Page 1 replaces the list and later pages append. After page 1 loads,
                    // pageIndex is 2, so the next load-more appends page 2 and moves the counter
                    // to 3.
                    if (pageIndex == 1) {
                        storeProjectItemAdapter?.setData(t.dataList)
                    } else {
                        storeProjectItemAdapter?.addData(t.dataList)
                    }
                    // The helper gets the items and the page number just loaded, before the
                    // increment below.
                    CommonRefreshDataMake.refreshData<Project.ProjectBaseItem>(
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout),
                        null, mData, pageIndex
                    )
                    pageIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {
                // This request never shows the dialog, so dismissing it here only matters if the
                // verification-code request left it open.
                loadingDialog?.dismiss()
            }

            // A network failure stops both indicators like an error code does, and leaves
            // pageIndex unchanged so the page can be retried.
            override fun onError(e: Throwable) {
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                HttpResultCallback.onError(e)
            }
        }
        val observable =
            HttpMethodManger.getInstances().getApiService().ProjectDetailsGetItemList(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(
            observable = observable, callback = callback
        )
    }

    /**
     * Only calls super: the disposables from both callbacks are not disposed here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
