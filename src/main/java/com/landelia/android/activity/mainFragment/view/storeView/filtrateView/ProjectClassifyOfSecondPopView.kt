/*
 * Shows a drop-down category picker in a PopupWindow, with top-level kinds listed on the left and
 * the chosen kind's children shown as labels. init() builds the popup, fetches the kind tree from
 * the server with kindType 1 and wires the listeners; the adapter's click callback fills
 * labelsView with the clicked kind's children. Tapping a label records its id in selectKindId,
 * reports it through projectClassifyViewCallback and dismisses the popup. openBtView remembers the
 * anchor so that show() toggles, and any dismissal of the popup reaches onCloseView through the
 * dismiss listener.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.AllProjectListAdapter
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.layout.QMUILinearLayout

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Itemkind.GetItemKindLeveBaseReq
import wellalia.Itemkind.GetItemKindLeveBaseResp
import wellalia.Itemkind.NewItemKind

class ProjectClassifyOfSecondPopView(var activity: Activity) {
    private var allProjectListAdapter: AllProjectListAdapter = AllProjectListAdapter(activity)

    private var bgView: LinearLayout? = null

    private var leftRecyclerView: RecyclerView? = null

    private var labelsView: LabelsView? = null

    var firstKind: NewItemKind? = null

    private var bottomView: View? = null

    /**
     * Id of the last tapped label; labels with this id are drawn selected whenever a group is
     * shown. It starts at 0, the id of the synthetic all-items entry, so that entry is preselected
     * until another label is tapped.
     */
    var selectKindId = 0

    interface ProjectClassifyViewCallback {
        fun onCloseView()
        fun onSelectIndex(model: NewItemKind, list: ArrayList<String>)
    }

    var popupWindow: PopupWindow? = null

    var layoutInflater: LayoutInflater = LayoutInflater.from(activity)

    var view: View? = null

    var projectClassifyViewCallback: ProjectClassifyViewCallback? = null

    private var linearLayout: QMUILinearLayout? = null

    private var firstBt: LinearLayout? = null

    private var firstImg: ImageView? = null
    private var firstText: TextView? = null

    /**
     * Anchor of the currently open popup, or null when none is open; show() compares against it to
     * choose between opening and closing.
     */
    var openBtView: View? = null

    fun init() {

        popupWindow = PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // Lets the popup receive touches outside its window, which the touch interceptor set in
        // initClick inspects.
        popupWindow?.isOutsideTouchable = true
        view = layoutInflater.inflate(R.layout.layout_project_classify_second_view, null)

        popupWindow?.contentView = view

        // initView looks up children of view, so it must follow the inflate above.
        initView()

        initData()

        initClick()
    }

    private fun initView() {
        bgView = view?.findViewById(R.id.bgView)

        leftRecyclerView = view?.findViewById(R.id.leftRecyclerView)

        labelsView = view?.findViewById(R.id.labelsViewOF)

        bottomView = view?.findViewById(R.id.bottomView)

        linearLayout = view?.findViewById(R.id.linearLayout)

        firstBt = view?.findViewById(R.id.firstBt)
        firstImg = view?.findViewById(R.id.firstImg)
        firstText = view?.findViewById(R.id.firstText)

        //设置背景透明度
        val background: Drawable? = bgView?.background?.mutate()
        background?.alpha = 125

        leftRecyclerView?.layoutManager = LinearLayoutManager(activity)
        leftRecyclerView?.adapter = allProjectListAdapter
    }

    private fun initData() {
        getData()
    }

    fun show(view: View) {
        // Skips showing when the activity is finishing, because a window cannot be shown over an
        // activity that is being torn down.
        if (!activity.isFinishing) {
            if (openBtView != view) {
                openBtView = view
                popupWindow?.showAsDropDown(view)
            }else {
                projectClassifyViewCallback?.onCloseView()
                openBtView = null
            }
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
        // Cleared so that the next show() with any anchor, including the last one, opens the
        // popup.
        openBtView = null
    }

    private fun getData() {
        val request = GetItemKindLeveBaseReq.newBuilder()
                .setKindType(1)
                .build()

        // The protobuf request is serialized to raw bytes and sent as an octet-stream body.
        val body: RequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())

        val onResultCallbackListener = object : ResultCallbackListener<GetItemKindLeveBaseResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onNext(t: GetItemKindLeveBaseResp) {
                // A false result from the shared error check stops processing, and the adapter is
                // left untouched.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }

                // An empty dataList leaves the adapter's previous contents unchanged.
                if (t.dataList.size > 0) {
                    val allModel = NewItemKind.newBuilder().setKindName("全部项目").setKindId(0).build()

                    // Synthetic first row with id 0 whose only child is another id-0 entry, so
                    // clicking it shows a single label. For example, 5 kinds from the server give
                    // the adapter 6 rows.
                    val firstModel = NewItemKind.newBuilder().setKindName("全部项目").setKindId(0).addChildren(allModel).build()

                    val list = arrayListOf<NewItemKind>()

                    list.add(firstModel)

                    list.addAll(t.dataList)

                    allProjectListAdapter.setData(list)
                }
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }
        }

        // The request runs on the IO scheduler, while the listener is called on the main thread,
        // where the adapter is updated.
        val observable = HttpMethodManger.getInstances()
                .getApiService()
                .getItemKindLeveBase(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances()
                .start(observable, onResultCallbackListener)
    }

    private fun initClick() {
        popupWindow?.setOnDismissListener {
            projectClassifyViewCallback?.onCloseView()
        }
        // An outside touch off the anchor forgets it (see isOutsideTouchOffAnchor).
        popupWindow?.setTouchInterceptor { _, event ->
            if (isOutsideTouchOffAnchor(event, openBtView)) openBtView = null
            // Returning false leaves the event unconsumed, so the popup still handles the touch
            // normally.
            false
        }
        bottomView?.setOnClickListener {
            dismiss()
        }

        //选择回调
        allProjectListAdapter.setAllProjectListAdapterCallback(object : AllProjectListAdapter.AllProjectListAdapterCallback {
            override fun onClickCallback(model: NewItemKind) {
                // Each click on a left-hand kind replaces the labels with that kind's children;
                // the !! relies on initView having found labelsView.
                setLabelsData(labelsView!!, model.childrenList)
            }
        })
    }

    private fun getSelectData(model: NewItemKind): ArrayList<String> {
        val list = ArrayList<String>()

        if (model.kindLeve == 1) {
            model.childrenList.forEach {
                it.childrenList.forEach { kind ->
                    list.add(kind.kindId.toString())
                }
            }
        }

        if (model.kindLeve == 2) {
            model.childrenList.forEach {
                list.add(it.kindId.toString())
            }
        }

        if (model.kindLeve == 3) {
            list.add(model.kindId.toString())
        }

        return list
    }

    private fun setLabelsData(labelsView: LabelsView, list: List<NewItemKind>) {
        // post defers the update to the view's message queue, after any pending layout pass.
        labelsView.post {
            // An empty child list only clears the labels; the click listener set by an earlier
            // call stays in place.
            if (list.isEmpty()) {
                labelsView.labels = arrayListOf()
            }else {
                // The provider marks the label matching selectKindId as selected and returns
                // kindName as the label text.
                labelsView.setLabels(list) { label, _, data ->
                    if (selectKindId == data?.kindId) {
                        //默认选中
                        label?.isSelected = true
                    }
                    data?.kindName.toString()
                }

                labelsView.setOnLabelClickListener { view, data, _ ->
                    val kind = data as NewItemKind
                    // Stored so that when this or another group is shown again, the same id is
                    // preselected.
                    selectKindId = kind.kindId

                    view.isSelected = true

                    // The second argument is always an empty list here.
                    projectClassifyViewCallback?.onSelectIndex(kind, arrayListOf())

                    // dismiss() also fires the popup's dismiss listener, so the callback receives
                    // onCloseView after onSelectIndex.
                    dismiss()
                }
            }
        }
    }
}
