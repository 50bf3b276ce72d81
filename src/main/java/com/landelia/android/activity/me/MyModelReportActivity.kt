/*
 * Shows the signed-in user's model reports as a paged, swipeable list, where tapping a row opens a
 * web detail page and swiping offers deletion. Both the list and delete requests are sent as
 * protobuf bytes over HTTP and handled back on the main thread. Pull-to-refresh, first load and a
 * successful delete all go through refreshData, which resets pageIndex to 1 so the next response
 * replaces the list. Load-more keeps pageIndex, so its response is appended. pageIndex advances
 * only after a page's response has been applied.
 */
package com.landelia.android.activity.me

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.me.adapter.MyModelReportItemAdapter
import com.landelia.android.activity.web.MyWebActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Model
import wellalia.Model.ModelListInfo

class MyModelReportActivity : BaseActivity(), OnRefreshListener, OnLoadMoreListener {
    /**
     * Page number sent in the next list request; 1 means the response replaces the list, any
     * higher value appends. For example, after a refresh page 1 loads and this becomes 2, so the
     * next load-more asks for page 2.
     */
    private var pageIndex: Int = 1
    var myModelReportItemAdapter: MyModelReportItemAdapter? = null
    /**
     * Created on first use in showHintDialog and then reused for every later delete confirmation.
     */
    var hintDialogs: HintDialog? = null

    companion object {
        //启动本页面
        fun Start(context: Context) {
            // No extras are passed, so the list always starts from page 1 through initData.
            val intent = Intent(context, MyModelReportActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_my_model_report)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        //设置标题
        findViewById<TextView>(R.id.titleText).text = "我的模型报告"
        // The activity itself handles both gestures: refresh resets paging, load-more continues
        // it.
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener(this)
        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener(this)
        findViewById<SwipeRecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity)
        findViewById<SwipeRecyclerView>(R.id.recyclerView).addItemDecoration(
            GridSpacingItemDecoration(
                QMUIDisplayHelper.dpToPx(16),
                1
            )
        )
        // Called for each row, so every row gets the same single right-side delete button and an
        // empty left menu.
        findViewById<SwipeRecyclerView>(R.id.recyclerView)?.setSwipeMenuCreator(
            SwipeMenuCreator { leftMenu: SwipeMenu?, rightMenu: SwipeMenu?, position: Int ->
                //给右侧加菜单，像qq中可以给一个item加置顶，删除等
                //添加右側的，如果不添加，则右侧不会出现菜单
                val delItem: SwipeMenuItem = SwipeMenuItem(context)
                delItem.text = "删除报告"
                // The button fills the row height.
                delItem.height = ViewGroup.LayoutParams.MATCH_PARENT
                delItem.width = QMUIDisplayHelper.dpToPx(104)
                delItem.textSize = 14
                delItem.setTextColor(Color.WHITE)
                delItem.setBackgroundColor(ContextCompat.getColor(context, R.color.red4))
                rightMenu?.addMenuItem(delItem) // 添加一个按钮到右侧
            })
        // adapterPosition indexes the adapter's list directly. If the list or the item is null, no
        // dialog is shown. The modelId is turned into text by the string template.
        findViewById<SwipeRecyclerView>(R.id.recyclerView)?.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            //不知道攒什么办法，menu没有关闭，还要手动关闭
            menuBridge?.closeMenu()
            val myItemData: ModelListInfo? = myModelReportItemAdapter?.list?.get(adapterPosition)
            showHintDialog("${(myItemData ?: return@setOnItemMenuClickListener).modelId}")
        }
        // Built here so that initClick can attach its tap callback; if the adapter were still
        // null, the safe call in initClick would attach nothing.
        myModelReportItemAdapter = MyModelReportItemAdapter(context)
        findViewById<SwipeRecyclerView>(R.id.recyclerView).adapter = myModelReportItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    //显示确认dialog
    private fun showHintDialog(modelId: String) {
        // Title, message and button labels are set only when the dialog is first built, because
        // they never change between deletes.
        if (hintDialogs == null) {
            hintDialogs = HintDialog(activity)
            hintDialogs?.init()
            hintDialogs?.setData("删除报告", "亲亲，确定要删除报告吗？", "取消", "确认")
        }
        // 每次都重新绑定回调，确保删除的是当前选中的模型
        hintDialogs?.setHintDialogCallback(object : HintDialog.HintDialogCallback {
            // Right button ("确认") is the confirm action and starts the delete request for the
            // model bound in this call.
            override fun onRightClickCallback() {
                delmodel(modelId)
            }

            // Left button ("取消") only cancels, so nothing else happens.
            override fun onLeftClickCallback() {
            }
        })
        hintDialogs?.show()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        myModelReportItemAdapter?.myModelReportItemAdapterCallback = (object :
            MyModelReportItemAdapter.MyModelReportItemAdapterCallback {
            override fun onClickCallback(model: ModelListInfo) {
                // If no account message is available, the template produces the literal text
                // "null" instead of failing.
                val token: String = "${UserTokenManager.getAccountMessage()?.token}"
                // The detail page is a hash route under h5Url. modelId and token are appended as
                // query parameters without encoding.
                val url = "${HttpMethodManger.h5Url}/h5/#/jimei/modelDetail?modelId=${model.modelId}&token=$token"
                MyWebActivity.Start(context, url, "")
            }
        })
    }

    //调用刷新方法
    private fun refreshData() {
        // Resetting before the request makes onNext treat the response as a fresh first page.
        pageIndex = 1
        getmodellist()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    //上拉加载更多回调
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // pageIndex is left as is, so the page after the last one applied is requested.
        getmodellist()
    }

    //获取模型列表
    private fun getmodellist() {
        // Page size comes from MyApplication.pageSize; the page number is whatever pageIndex holds
        // when the call is made.
        val getModelListReq: Model.GetModelListReq =
            Model.GetModelListReq.newBuilder().setPage(pageIndex).setSize(MyApplication.pageSize).build()
        //添加字节数据包
        val postFile: ByteArray = getModelListReq.toByteArray()
        // The body is the raw serialized protobuf, not JSON or form data.
        val mediaType: MediaType? = MediaType.parse("application/octet-stream")   //"类型,字节码"
        val requestBody: RequestBody = RequestBody.create(mediaType, postFile)
        val subscriber: ResultCallbackListener<Model.GetModelListResp> =
            object : ResultCallbackListener<Model.GetModelListResp>() {
                // Both indicators are stopped because either gesture may have started this
                // request. pageIndex is unchanged, so a retry asks for the same page.
                override fun onError(e: Throwable) {
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                    HttpResultCallback.onError(e)
                }

                override fun onNext(t: Model.GetModelListResp) {
                    val resultCode: Int = t.base.errCode
                    val msg: String? = t.base.errMsg
                    // A false result from HttpResultCallback.onNext rejects the response. The
                    // indicators are stopped and the list and pageIndex stay as they were.
                    if (!HttpResultCallback.onNext(resultCode, msg ?: "")) {
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.finishLoadMore()
                        return
                    }
                    try {
                        val dataList: MutableList<ModelListInfo> = t.dataList
                        // The first page replaces the adapter's data and later pages append to it.
                        if (pageIndex == 1) {
                            myModelReportItemAdapter?.setData(t.dataList)
                        } else {
                            myModelReportItemAdapter?.addData(t.dataList)
                        }
                        val smartRefreshLayout: SmartRefreshLayout =
                            findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                        val noData: View = findViewById<RelativeLayout>(R.id.noData)
                        // This branch does not itself call finishRefresh or finishLoadMore.
                        // Instead it passes the layout, the empty-state view, this page's items
                        // and its page number on together.
                        CommonRefreshDataMake.refreshData(smartRefreshLayout, noData, dataList, pageIndex)
                        // Advanced only after the data has been applied, so a rejected or failed
                        // response never skips a page.
                        pageIndex += 1
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onComplete() {
                }
            }
        // The request runs on the io scheduler and results are delivered on the main thread, which
        // lets the callbacks touch views directly.
        val observable: Observable<Model.GetModelListResp> =
            HttpMethodManger.getInstances().getApiService().getmodellist(requestBody)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }

    //删除模型
    private fun delmodel(modelId: String) {
        // The id arrives as text from the string template in the menu-click handler.
        val delModelReq: Model.DelModelReq = Model.DelModelReq.newBuilder().setModelId(modelId).build()
        //添加字节数据包
        val postFile: ByteArray = delModelReq.toByteArray()
        val mediaType: MediaType? = MediaType.parse("application/octet-stream")   //"类型,字节码"
        val requestBody: RequestBody = RequestBody.create(mediaType, postFile)
        val subscriber: ResultCallbackListener<Model.DelModelResp> = object : ResultCallbackListener<Model.DelModelResp>() {
            // On failure the list is left untouched and the row stays visible.
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: Model.DelModelResp) {
                val resultCode: Int = t.base.errCode
                val msg: String? = t.base.errMsg
                if (!HttpResultCallback.onNext(resultCode, msg ?: "")) {
                    return
                }
                // Reloads from page 1 so the deleted report disappears. Any extra pages loaded
                // before are dropped; for example, with three pages shown, only page 1 remains
                // afterwards.
                refreshData()
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }
        }
        val observable: Observable<Model.DelModelResp> = HttpMethodManger.getInstances().getApiService().delmodel(requestBody)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }
}
