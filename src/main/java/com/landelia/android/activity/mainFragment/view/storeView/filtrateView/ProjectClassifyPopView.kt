/*
 * Shows a drop-down popup for picking a project kind from a two-pane list: the left pane holds
 * top-level kinds and the right pane holds the children of the chosen one. init() must run before
 * show(), because it creates the PopupWindow, binds the views, starts the kind request and wires
 * the click handlers. The network response fills the left adapter, and a left click re-feeds the
 * right adapter and the header row. A pick in the header or the right pane dismisses the popup,
 * then reports the kind and the ids from getSelectData through ProjectClassifyViewCallback.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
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
import wellalia.Itemkind.GetItemKindLeveBaseResp
import wellalia.Itemkind.NewItemKind

class ProjectClassifyPopView(activity: Activity) {

    /**
     * onSelectIndex gets the picked kind with its collected kind ids, and onCloseView is raised
     * whenever the popup closes or the same anchor is tapped again.
     */
    interface ProjectClassifyViewCallback {
        fun onSelectIndex(model: NewItemKind, list: ArrayList<String>)
        fun onCloseView();
    }

    var view: View? = null
    var layoutInflater: LayoutInflater
    var activity: Activity = activity
    var popupWindow: PopupWindow? = null;
    /**
     * Anchor the popup is showing under; null means no anchor is open, and show() uses this to
     * toggle.
     */
    var openBtView: View? = null
    private var bgView: LinearLayout? = null
    private var leftRecyclerView: RecyclerView? = null
    private var rightRecyclerView: RecyclerView? = null
    private var allProjectListAdapter: AllProjectListAdapter = AllProjectListAdapter(activity)
    private var bottomView: View? = null
    @JvmField var projectClassifyViewCallback: ProjectClassifyViewCallback? = null
    fun setProjectClassifyViewCallback(projectClassifyViewCallback: ProjectClassifyViewCallback?) { this.projectClassifyViewCallback = projectClassifyViewCallback }
    private val rightRecyclerViewAdapter = RightRecyclerViewAdapter(activity)
    private var linearLayout: QMUILinearLayout? = null
    private var firstBt: LinearLayout? = null
    private var firstImg: ImageView? = null
    private var firstText: TextView? = null
    /**
     * Last kind clicked in the left pane; the header row does nothing until this is set.
     */
    var firstKind:NewItemKind? = null




    init {
        layoutInflater = LayoutInflater.from(activity)
    }

    /**
     * show() and dismiss() go through safe calls, so before this runs they leave the window alone.
     */
    fun init() {
        popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        popupWindow?.isOutsideTouchable = true
        view =
            layoutInflater.inflate(R.layout.layout_project_classify_view, null)
        // The window was built with only a size, so the content view must be set before it can be
        // shown.
        popupWindow?.contentView = view

        initView()
        initData()
        initClick()

    }

    private fun initView() {
        bgView = view?.findViewById(R.id.bgView)
        leftRecyclerView = view?.findViewById(R.id.leftRecyclerView)
        rightRecyclerView = view?.findViewById(R.id.rightRecyclerView)
        bottomView = view?.findViewById(R.id.bottomView)
        linearLayout = view?.findViewById(R.id.linearLayoutMain)
        firstBt = view?.findViewById(R.id.first_bt)
        firstImg = view?.findViewById(R.id.first_icon)
        firstText = view?.findViewById(R.id.first_name)
        // mutate() gives this view its own drawable state, so the alpha of 125 out of 255 (about
        // half) does not change other users of the same background.
        bgView?.background?.mutate()?.alpha = 125

        leftRecyclerView?.layoutManager = LinearLayoutManager(activity)
        leftRecyclerView?.adapter = allProjectListAdapter
        rightRecyclerView?.layoutManager = LinearLayoutManager(activity)
        rightRecyclerView?.adapter = rightRecyclerViewAdapter

    }

    private fun initData() {
        getData()
    }

    /**
     * Tapping the anchor that is already open does not dismiss the window here; it only raises
     * onCloseView and forgets the anchor.
     */
    fun show(view: View) {
        if (activity.isFinishing) {
            return;
        }

        if (openBtView != view) {
            openBtView = view
            popupWindow?.showAsDropDown(view)
        } else {
            projectClassifyViewCallback?.onCloseView()
            openBtView = null
        }

    }

    fun dismiss() {
        popupWindow?.dismiss()
        openBtView = null
    }


    /**
     * The request is sent once, from init(), and its result arrives later on the main thread.
     */
    private fun getData() {
        val req = Itemkind.GetItemKindLeveBaseReq.newBuilder()
            .setKindType(1)
            .build()

        // The protobuf request is serialized to bytes and sent as a raw octet-stream body.
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val callback = object :
            ResultCallbackListener<GetItemKindLeveBaseResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)

            }

            override fun onNext(t: GetItemKindLeveBaseResp) {


                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                // Stops without touching the adapters when HttpResultCallback.onNext returns
                // false.
                if (!HttpResultCallback.onNext(errCode, errMsg)) return

                // An empty list leaves both panes as they were; otherwise an "all projects" entry
                // with kind id 0 is placed first.
                if (t.dataList.size > 0) {
                    val allProject: NewItemKind = NewItemKind.newBuilder()
                        .setKindName("全部项目")
                        .setKindId(0)
                        .build()
                    val list = ArrayList<NewItemKind>()
                    list.add(allProject)
                    list.addAll(t.dataList)

                    allProjectListAdapter.setData(list)
                    val first = list[0]
                    // The right pane starts on that prepended entry, and its builder never sets a
                    // children list.
                    rightRecyclerViewAdapter.setData(first.kindId,first.childrenList)
                }

            }

            override fun onComplete() {

            }

            override fun onSubscribe(d: Disposable) {

            }

        }

        // The call runs on the IO scheduler, and results are observed on the main thread, so
        // onNext can update the adapters directly.
        val observable = HttpMethodManger.getInstances()
            .apiService.getItemKindLeveBase(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances()
            .start(observable, callback)

    }

    private fun initClick() {
        // This fires on every dismiss, including dismiss() from the handlers below, so onCloseView
        // reaches the callback before onSelectIndex.
        popupWindow?.setOnDismissListener {
            projectClassifyViewCallback?.onCloseView()
        }
        // An outside touch off the anchor forgets it (see isOutsideTouchOffAnchor).
        popupWindow?.setTouchInterceptor { _, event ->
            if (isOutsideTouchOffAnchor(event, openBtView)) openBtView = null
            // Returning false does not consume the touch, so the popup still handles it as usual,
            // including closing on an outside touch.
            false
        }


        bottomView?.setOnClickListener {
            dismiss()
        }

        // Clears the right pane's selection with an empty id, then reports the whole left kind.
        firstBt?.setOnClickListener {
            if (firstKind != null) {
                rightRecyclerViewAdapter.setCurrentSelectId("")
                rightRecyclerViewAdapter.notifyDataSetChanged()

                dismiss()
                projectClassifyViewCallback?.onSelectIndex(firstKind!!, getSelectData(firstKind!!))
            }

        }

        allProjectListAdapter.setAllProjectListAdapterCallback(object :
            AllProjectListAdapter.AllProjectListAdapterCallback {
            // Updates the right pane and the header row together, and keeps the model so the
            // header click can report it.
            override fun onClickCallback(model: NewItemKind) {
                rightRecyclerViewAdapter.setData(model.kindId,model.childrenList)
                firstKind = model
                // The icon URL is the file base URL, a slash, then the kind's icon path.
                GlideLoadUtils.loadImage(HttpMethodManger.fileUrl + "/" + model.kindIcon, firstImg)
                firstText?.text = model.kindName
            }

        })

        rightRecyclerViewAdapter.setRightRecyclerViewAdapterCallback(object :
            RightRecyclerViewAdapter.RightRecyclerViewAdapterCallback {
            override fun onClickCallback(model: NewItemKind) {
                dismiss()
                projectClassifyViewCallback?.onSelectIndex(model, getSelectData(model))
            }

            // Only the level-3 kind is reported; the level-2 parent is not used.
            override fun onClickCallback(level2: NewItemKind, level3: NewItemKind) {
                dismiss()
                projectClassifyViewCallback?.onSelectIndex(level3, getSelectData(level3))
            }


        })
    }


    // Collects the ids of the level-3 kinds under the given kind
    private fun getSelectData(model: NewItemKind): ArrayList<String> {
        val list: ArrayList<String> = ArrayList()
        // Each branch checks one level, so a kind whose kindLeve is not 1, 2 or 3 returns an empty
        // list. For example, a level-1 kind with two children holding 3 and 2 grandchildren gives
        // 5 ids.
        if (model.kindLeve.equals(1)) {
            for (child: NewItemKind in model.childrenList) {
                for (grandChild: NewItemKind in child.childrenList) {
                    list.add(grandChild.kindId.toString())
                }
            }

        }

        if (model.kindLeve.equals(2)) {
            for (child: NewItemKind in model.childrenList) {
                list.add(child.kindId.toString())
            }
        }

        if (model.kindLeve.equals(3)) {
            list.add(model.kindId.toString())
        }

        return list
    }

}
