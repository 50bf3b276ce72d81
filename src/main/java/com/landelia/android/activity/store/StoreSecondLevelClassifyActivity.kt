package com.landelia.android.activity.store

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.landelia.android.R
import com.landelia.android.activity.message.manager.UnreadMsgManager
import com.landelia.android.activity.search.HomeSearchActivity
import com.landelia.android.activity.store.adapter.FirstClassItemAdapter
import com.landelia.android.activity.store.fragment.SecondLevelFragment
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.ShareDialog
import com.landelia.android.view.recyclerview.stickyrv.config.FeedsListJavaAdapter
import com.landelia.android.view.skeleton.StoreSecondLevelSkeleton
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_store_second_level_classify2.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Itemkind.GetItemKindLeveBaseReq
import wellalia.Itemkind.GetItemKindLeveBaseResp
import wellalia.Itemkind.NewItemKind

class StoreSecondLevelClassifyActivity : BaseActivity() {
    companion object {

        fun Start(activity: Context?, level1Id: String) {
            Start(activity, level1Id, "")
        }

        fun Start(activity: Context?, level1Id: String, level2Id: String) {
            Start(activity, level1Id, level2Id, "")
        }

        fun Start(activity: Context?, level1Id: String, level2Id: String, level3Id: String) {
            val intent = Intent(activity, StoreSecondLevelClassifyActivity::class.java)
            intent.putExtra("level1Id", level1Id)
            intent.putExtra("level2Id", level2Id)
            intent.putExtra("level3Id", level3Id)
            // A null context starts nothing.
            activity?.startActivity(intent)
        }
    }

    var firstClassItemAdapter: FirstClassItemAdapter? = null

    var currentModel: NewItemKind? = null

    private var level1Id = ""
    private var level2Id = ""
    private var level3Id = ""

    /**
     * Keys are page positions in the sorted first-class list.
     */
    val map = HashMap<Int, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_store_second_level_classify2)
    }

    override fun initView() {

        // A missing extra becomes the text "null", which matches no kindId, so the default tabs
        // stay at 0. Start always supplies all three extras, using "" for omitted levels.
        level1Id = intent.getStringExtra("level1Id").toString()
        level2Id = intent.getStringExtra("level2Id").toString()
        level3Id = intent.getStringExtra("level3Id").toString()
        firstClassItemAdapter = FirstClassItemAdapter(context)
        val linearLayoutManager = LinearLayoutManager(activity)
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        toolbarView.layoutManager = linearLayoutManager
        toolbarView.adapter = firstClassItemAdapter

        baseEmptyView.showSkeletonView(StoreSecondLevelSkeleton(context))

    }

    override fun initData() {
        getItemKindLeveBase()
    }

    override fun onResume() {
        super.onResume()
        showUnreadMsgCountView(count = UnreadMsgManager.getTotalUnreadCount())
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        if (messageEvent?.code == "UnreadMsgCountChange") {
            // The event data must be an Int, otherwise the cast throws ClassCastException.
            showUnreadMsgCountView(messageEvent.data as Int)
        }
    }

    private fun showUnreadMsgCountView(count: Int) {
        if (count > 0) {
            unreadText1Text.visibility = View.VISIBLE
            // Counts above 99 are capped as "99+", and a count of 0 or less hides the badge.
            unreadText1Text.text = if (count > 99) "99+" else count.toString()
        } else {
            unreadText1Text.visibility = View.GONE
        }
    }

    private fun setData(list: List<NewItemKind>) {
        // Cleared so that a refetch after a retry rebuilds the pages from scratch.
        map.clear()
        val firstClassList: MutableList<NewItemKind> = ArrayList()
        for (model in list) {
            if (model.kindId.toString() == level1Id) {
                currentModel = model
                firstClassList.addAll(model.childrenList)
            }
        }
        // If no top-level kind matches level1Id, nothing is built and the skeleton stays visible.
        if (currentModel == null) {
            return
        }
        titleText?.text = currentModel?.kindName
        var defaultIndex = 0
        var defaultSecondIndex = 0

        // Higher sort comes first, and equal sort falls back to ascending kindId. For example,
        // sort 5 goes before sort 3, and with equal sort, kindId 2 goes before kindId 7.
        val comparator = Comparator<NewItemKind> { o1, o2 ->
            if (o2.sort == o1.sort) {
                return@Comparator o1.kindId.compareTo(o2.kindId)
            }
            o2.sort - o1.sort
        }
        // Sort before searching for level2Id, because defaultIndex must point into the sorted
        // order that the pages, the map keys and the toolbar list all share.
        firstClassList.sortWith(comparator)

        if (firstClassList.size > 0) {
            for (j in firstClassList.indices) {
                val model = firstClassList[j]
                if (model.kindId.toString() == level2Id) {
                    defaultIndex = j
                    val childrenList1 = firstClassList[j].childrenList
                    if (childrenList1.size > 0) {
                        for (z in childrenList1.indices) {
                            val bean = childrenList1[z]
                            if (bean.kindId.toString() == level3Id) {
                                // Stored one past the child's position, so 0 means no level-3
                                // match and a match at child 0 gives 1.
                                defaultSecondIndex = z + 1
                            }
                        }
                    }
                }
            }
        }

        var backgroundColor = currentModel?.backgroundColor ?: ""
        if (TextUtils.isEmpty(backgroundColor)){
            backgroundColor = "#8D6057"
        }
        // Color.parseColor throws IllegalArgumentException on a malformed non-empty color string.
        // Only an empty or null color falls back to the fixed default.
        bg_view.setBackgroundColor(Color.parseColor(backgroundColor))

        for (j in firstClassList.indices) {
            val fragment = SecondLevelFragment()
            val bundle = Bundle()
            bundle.putSerializable("model", firstClassList[j])
            bundle.putSerializable("color", backgroundColor)
            // Only the initially shown tab receives the level-3 index. Every other tab starts at
            // 0.
            if (j == defaultIndex) {
                bundle.putSerializable("index", defaultSecondIndex)
            }else{
                bundle.putSerializable("index", 0)
            }
            fragment.arguments = bundle
            map[j] = fragment
        }

        // Swiping is off, so pages change only through the toolbar callback.
        viewPager.isUserInputEnabled = false
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        viewPager.adapter = FeedsListJavaAdapter(this, map)
        // false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(defaultIndex, false)
        // selectIndex is set before the list is handed over, so the first bind already has it.
        firstClassItemAdapter?.selectIndex = defaultIndex
        firstClassItemAdapter?.setData(firstClassList)
    }

    override fun initClick() {
        backBt.setOnClickListener { finish() }

        rightBt.setOnClickListener {
            ShareDialog.Show(activity,
                "产品没有出文案",
                "产品没有出文案，产品没有出文案",
                "https://www.baidu.com")
        }

        searchBt.setOnClickListener {
            HomeSearchActivity.Start(context)
        }

        firstClassItemAdapter?.firstClassItemAdapterCallback = (object :
            FirstClassItemAdapter.FirstClassItemAdapterCallback {
            override fun onClickCallback(model: NewItemKind, index: Int) {
                viewPager.setCurrentItem(index, false)
            }
        })
    }

    /**
     * 获取子分类树形结构
     */
    private fun getItemKindLeveBase() {
        val req: GetItemKindLeveBaseReq =
            GetItemKindLeveBaseReq.newBuilder()
                .setKindType(1)
                .build()

        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        class ResultCallbackListenerImpl :
            ResultCallbackListener<GetItemKindLeveBaseResp>() {
            override fun onSubscribe(d: Disposable) {}
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
                loadingDialog?.dismiss()
                // Retry shows the loading dialog again and repeats the whole request.
                baseEmptyView.showNetworkErrorView(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        loadingDialog?.show()
                        getItemKindLeveBase()
                    }
                })
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }

            override fun onNext(resp: GetItemKindLeveBaseResp) {
                val result = resp.base
                val r = HttpResultCallback.onNext(result.errCode, result.errMsg)
                // On a server-reported error, the skeleton is left showing. The loading dialog is
                // still dismissed in onComplete.
                if (!r) {
                    return
                }
                loadingDialog?.dismiss()
                baseEmptyView.hide()
                setData(resp.dataList)
            }
        }

        // subscribeOn(Schedulers.io()) 使得 Observable 在 io 线程执行，
        // observeOn(AndroidSchedulers.mainThread()) 使后续中的回调方法在主线程中执行
        HttpMethodManger.getInstances().start(HttpMethodManger.getInstances().apiService.getItemKindLeveBase(
            body).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()), ResultCallbackListenerImpl())
    }
}
