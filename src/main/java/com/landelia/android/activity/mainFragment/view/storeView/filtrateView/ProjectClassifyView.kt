/*
 * Builds a two-column picker of item kinds inside an inflated layout. init wires the lists,
 * requests the kind tree over HTTP and registers the click handlers. The response fills the left
 * list with a leading synthetic entry followed by the server's top-level kinds. Tapping a left
 * kind loads its children into the right list, stores it in firstKind and shows its icon and name
 * on the header button. Tapping a right kind or the header button reports that kind and its
 * level-3 id list through projectClassifyViewCallback and then asks the owner to close, while
 * tapping bottomView only asks to close.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.AllProjectListAdapter
import com.landelia.android.activity.mainFragment.view.storeView.filtrateView.adapter.RightRecyclerViewAdapter
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GlideLoadUtils
import com.qmuiteam.qmui.layout.QMUILinearLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Itemkind
import wellalia.Itemkind.NewItemKind

class ProjectClassifyView(val context: Context) {
    private val layoutInflater = LayoutInflater.from(context)
    /**
     * Inflated with no parent, so the owner must attach view itself; every field below looks up
     * its child in it at construction.
     */
    val view = layoutInflater.inflate(R.layout.layout_project_classify_view, null)
    private val bgView = view.findViewById<LinearLayout>(R.id.bgView)
    private val leftRecyclerView = view.findViewById<RecyclerView>(R.id.leftRecyclerView)
    private val rightRecyclerView = view.findViewById<RecyclerView>(R.id.rightRecyclerView)
    private var bottomView = view.findViewById<View>(R.id.bottomView)
    private val allProjectListAdapter = AllProjectListAdapter(context)
    private val rightRecyclerViewAdapter = RightRecyclerViewAdapter(context)
    private val linearLayout = view.findViewById<QMUILinearLayout>(R.id.linearLayout)
    private val firstBt = view.findViewById<LinearLayout>(R.id.firstBt)
    private val firstImg = view.findViewById<ImageView>(R.id.firstImg)
    private val firstText = view.findViewById<TextView>(R.id.firstText)
    /**
     * Null until a left-list kind is tapped, and firstBt ignores taps while it is null.
     */
    var firstKind: NewItemKind? = null

    /**
     * Must run once after construction; the HTTP answer arrives later on the main thread and fills
     * the adapters set up by initView.
     */
    fun init() {
        initView()
        initData()
        initClick()
    }

    private fun initView() {
        // mutate() gives this view its own drawable so the alpha of 125 out of 255, about half
        // opaque, does not spread to other users of the same background resource.
        bgView.background.mutate().alpha = 125

        leftRecyclerView.layoutManager = LinearLayoutManager(context)
        leftRecyclerView.adapter = allProjectListAdapter

        rightRecyclerView.layoutManager = LinearLayoutManager(context)
        rightRecyclerView.adapter = rightRecyclerViewAdapter
    }

    private fun initData() {
        getData()
    }

    private fun getData() {
        val req = Itemkind.GetItemKindLeveBaseReq.newBuilder()
            .setKindType(1)
            .build()
        // The protobuf request is sent as its raw serialized bytes.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val callback = object : ResultCallbackListener<Itemkind.GetItemKindLeveBaseResp>() {
            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: Itemkind.GetItemKindLeveBaseResp) {
                // When the shared result check returns false, the response is dropped and both
                // lists keep their previous content.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                // An empty kind list leaves both adapters untouched, so the synthetic entry does
                // not appear either.
                if (t.dataList.size > 0) {
                    // Prepended entry with kindId 0 and no children; with two server kinds the
                    // left list shows three rows.
                    val temp = NewItemKind.newBuilder()
                        .setKindName("全部项目")
                        .setKindId(0)
                        .build()
                    val dataList = arrayListOf<NewItemKind>()
                    dataList.add(temp)
                    dataList.addAll(t.dataList)
                    allProjectListAdapter.setData(dataList)

                    // The prepended entry starts selected, so the right list receives kindId 0 and
                    // an empty child list.
                    val model = dataList[0]
                    rightRecyclerViewAdapter.setData(model.kindId, model.childrenList)
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {}
        }
        // The request runs on an IO thread and results are observed on the main thread, where
        // onNext updates the adapters.
        val observable = HttpMethodManger.instances.apiService.getItemKindLeveBase(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(observable, callback)
    }

    private fun initClick() {
        bottomView.setOnClickListener {
            projectClassifyViewCallback?.onCloseView()
        }
        firstBt.setOnClickListener {
            if (null != firstKind) {
                // The right list's selected id is reset and redrawn before the whole header kind
                // is reported.
                rightRecyclerViewAdapter.setCurrentSelectId("")
                rightRecyclerViewAdapter.notifyDataSetChanged()
                projectClassifyViewCallback?.onSelectIndex(firstKind!!, getSelectData(firstKind!!))
                projectClassifyViewCallback?.onCloseView()
            }
        }

        allProjectListAdapter.setAllProjectListAdapterCallback(object : AllProjectListAdapter.AllProjectListAdapterCallback {
            override fun onClickCallback(model: NewItemKind) {
                // firstKind follows the last left tap; the header image URL joins fileUrl and
                // kindIcon with a slash.
                rightRecyclerViewAdapter.setData(model.kindId, model.childrenList)
                firstKind = model

                GlideLoadUtils.loadImage("${HttpMethodManger.fileUrl}/${model.kindIcon}", firstImg)
                firstText.text = model.kindName
            }
        })

        rightRecyclerViewAdapter.setRightRecyclerViewAdapterCallback(object : RightRecyclerViewAdapter.RightRecyclerViewAdapterCallback {
            override fun onClickCallback(model: NewItemKind) {
                getSelectData(model)
                // Reports the tapped right-hand kind with its level-3 ids, then requests closing.
                projectClassifyViewCallback?.onSelectIndex(model, getSelectData(model))
                projectClassifyViewCallback?.onCloseView()
            }

            override fun onClickCallback(level2: NewItemKind, level3: NewItemKind) {

            }
        })
    }

    // Collects the ids of the level-3 kinds at or below the given kind
    private fun getSelectData(model: NewItemKind): ArrayList<String> {
        // Example: a level-1 kind whose two level-2 children hold 2 and 3 level-3 kinds yields 5
        // ids in tree order; a level-3 kind yields only its own id; any other kindLeve gives an
        // empty list.
        val list = arrayListOf<String>()
        if (model.kindLeve == 1) {
            for (level2 in model.childrenList) {
                for (level3 in level2.childrenList) {
                    list.add(level3.kindId.toString())
                }
            }
        }
        if (model.kindLeve == 2) {
            for (level3 in model.childrenList) {
                list.add(level3.kindId.toString())
            }
        }
        if (model.kindLeve == 3) {
            list.add(model.kindId.toString())
        }
        return list
    }

    /**
     * Optional listener; every call goes through ?. so events are dropped while it is null.
     */
    var projectClassifyViewCallback: ProjectClassifyViewCallback? = null

    interface ProjectClassifyViewCallback {
        fun onCloseView()
        fun onSelectIndex(model: NewItemKind, list: ArrayList<String>)
    }
}
