/*
 * Shows a bottom-sheet dialog in which the user picks up to three item kinds from a two-level list
 * and gets them back through a callback. init() must run once before show(), because it builds the
 * dialog, finds the views and wires the category list to the label panel. Each show() replaces
 * selectList with the caller's list and fetches the kind tree again. The tree is split into a left
 * category list and a right label panel. Tapping a label adds it to selectList, and tapping a chip
 * in the selected strip removes it. Both paths re-render the strip through
 * refreshSelectLabelsData.
 */
package com.landelia.android.activity.questionsDetails.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.questionsDetails.adapter.QuestionsDialogSelectLabelTypeAdapter
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.ToastManager
import com.donkingliang.labels.LabelsView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Itemkind.GetItemKindLeveBaseReq
import wellalia.Itemkind.GetItemKindLeveBaseResp
import wellalia.Itemkind.NewItemKind

/**
 * Holds an Activity, so an instance should not outlive it; show() and dismiss() check isFinishing
 * before touching the dialog.
 */
class QuestionsSelectLabelDialog(val activity : Activity) {

    var layoutInflater : LayoutInflater = LayoutInflater.from(activity)
    var view: View? = null
    var dialog : Dialog? = null

    var leftRecyclerView: RecyclerView? = null
    var questionsDialogSelectLabelTypeAdapter: QuestionsDialogSelectLabelTypeAdapter? = null
    var cancelBt: TextView? = null
    var bt: TextView? = null
    var labelsView: LabelsView? = null
    /**
     * Cap checked in setLabelsData; the warning text shown when it is reached is a fixed string,
     * not built from this value.
     */
    var selectMaxCount = 3
    var selectCount = 0
    /**
     * Shared selection state, edited by show(), label clicks and chip removal, and copied out on
     * confirm.
     */
    val selectList = ArrayList<NewItemKind>()

    var selectLabelView : LinearLayout? = null
    var selectLabelsView: LabelsView? = null

    private var questionsSelectLabelDialogCallback: QuestionsSelectLabelDialogCallback? = null
    private var questionsSelectLabelDialogDismissCallback: QuestionsSelectLabelDialogDismissCallback? = null

    /**
     * Receives the chosen kinds when the confirm button is pressed.
     */
    interface QuestionsSelectLabelDialogCallback {
        fun onSelectItemKindList(list: ArrayList<NewItemKind>)
    }

    /**
     * Fired from the dialog's dismiss listener, so it runs for cancel, confirm and any other way
     * the dialog closes.
     */
    interface QuestionsSelectLabelDialogDismissCallback {
        fun onDismiss()
    }

    fun getQuestionsSelectLabelDialogCallback(): QuestionsSelectLabelDialogCallback? {
        return questionsSelectLabelDialogCallback
    }

    fun setQuestionsSelectLabelDialogCallback(questionsSelectLabelDialogCallback: QuestionsSelectLabelDialogCallback?) {
        this.questionsSelectLabelDialogCallback = questionsSelectLabelDialogCallback
    }

    fun getQuestionsSelectLabelDialogDismissCallback(): QuestionsSelectLabelDialogDismissCallback? {
        return questionsSelectLabelDialogDismissCallback
    }

    fun setQuestionsSelectLabelDialogDismissCallback(questionsSelectLabelDialogDismissCallback: QuestionsSelectLabelDialogDismissCallback?) {
        this.questionsSelectLabelDialogDismissCallback = questionsSelectLabelDialogDismissCallback
    }

    fun init() {
        dialog = Dialog(activity, R.style.ActionSheetDialogStyle)
        view = layoutInflater.inflate(R.layout.dialog_select_label, null)
        dialog?.setContentView(view!!)
        // The dismiss listener is set once here, so re-showing the same instance does not stack
        // listeners.
        if (dialog != null) dialog!!.setOnDismissListener {
            if (questionsSelectLabelDialogDismissCallback != null) questionsSelectLabelDialogDismissCallback!!.onDismiss()
        }

        // If the dialog has no window, init stops here and initView() never runs, leaving every
        // view field null.
        val dialogWindow: Window = dialog!!.window ?: return
        dialogWindow.setGravity(Gravity.BOTTOM)
        val lp: WindowManager.LayoutParams = dialogWindow.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        // The sheet is three quarters of the screen height; a 2400 px screen gives 2400 * 3 / 4 =
        // 1800 px.
        lp.height = QMUIDisplayHelper.getScreenHeight(activity) * 3 / 4
        dialogWindow.attributes = lp

        initView()
        setData()
    }

    fun initView() {
        leftRecyclerView = view?.findViewById(R.id.leftRecyclerView)
        cancelBt = view?.findViewById(R.id.cancelBt)
        bt = view?.findViewById(R.id.bt)
        selectLabelView = view?.findViewById(R.id.selectLabelView)
        selectLabelsView = view?.findViewById(R.id.selectLabelsView)

        questionsDialogSelectLabelTypeAdapter = QuestionsDialogSelectLabelTypeAdapter(activity)
        leftRecyclerView?.layoutManager = LinearLayoutManager(activity)
        leftRecyclerView?.adapter = questionsDialogSelectLabelTypeAdapter
        labelsView = view?.findViewById(R.id.labelsView)
        cancelBt?.setOnClickListener { dismiss() }
        bt?.setOnClickListener {
            // The callback receives a copy of selectList, so the next show() clearing and
            // refilling selectList leaves it untouched.
            dismiss()
            if (questionsSelectLabelDialogCallback != null) questionsSelectLabelDialogCallback!!.onSelectItemKindList(
                ArrayList(selectList)
            )
        }

        // Tapping a category in the left list replaces the right panel with that category's
        // children.
        if (questionsDialogSelectLabelTypeAdapter != null)
            questionsDialogSelectLabelTypeAdapter!!.questionsDialogSelectLabelTypeAdapterCallback = (
                object : QuestionsDialogSelectLabelTypeAdapter.QuestionsDialogSelectLabelTypeAdapterCallback {
                    override fun onClickCallback(model: NewItemKind) {
                        setLabelsData(labelsView!!, model.childrenList)
                    }
                })
    }

    /**
     * Rebuilds the selected-chip strip from selectList and hides the whole strip when nothing is
     * chosen.
     */
    private fun refreshSelectLabelsData() {
        if (selectList.isEmpty()) {
            selectLabelView?.visibility = View.GONE
        } else {
            selectLabelView?.visibility = View.VISIBLE
        }

        // toList() hands the view a snapshot, so removing from selectList later does not change
        // the labels already bound.
        selectLabelsView?.setLabels(selectList.toList()) { label, position, data ->
            val drawable = ContextCompat.getDrawable(activity, R.mipmap.cha_icon2)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);
            label?.setCompoundDrawables(null, null, drawable, null)
            label?.compoundDrawablePadding = QMUIDisplayHelper.dpToPx(8)
            "# ${data?.kindName}"
        }

        // The click position indexes the snapshot just bound, which matches selectList until the
        // next change; each removal re-renders and re-registers this listener.
        selectLabelsView?.setOnLabelClickListener { label, data, position ->
            selectList.removeAt(position)
            refreshSelectLabelsData()
        }
    }

    /**
     * The selection reset and the fetch run even when the activity is finishing and the dialog is
     * not shown. The passed list is copied in, so the caller's list is not changed by later edits.
     */
    fun show(list: ArrayList<NewItemKind>) {
        if (!activity.isFinishing) {
            if (dialog != null) dialog!!.show()
        }

        this.selectList.clear()
        this.selectList.addAll(list)
        refreshSelectLabelsData()

        getData()
    }

    private fun dismiss() {
        if (!activity.isFinishing) {
            if (dialog != null) dialog!!.dismiss()
        }
    }

    fun setData() {

    }

    /**
     * Requests the kind tree with kind type 0 as a protobuf body. The work runs on the io
     * scheduler, and the callbacks come back on the main thread, where the views are updated.
     */
    private fun getData() {
        val getItemKindLeveBaseReq = GetItemKindLeveBaseReq.newBuilder()
            .setKindType(0)
            .build()

        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), getItemKindLeveBaseReq.toByteArray())

        val observable = HttpMethodManger.getInstances().apiService.getItemKindLeveBase(requestBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        HttpMethodManger.getInstances().start(observable, object : ResultCallbackListener<GetItemKindLeveBaseResp>() {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: GetItemKindLeveBaseResp) {
                val errCode = t.base.errCode
                val errMsg = t.base.errMsg
                // A false result from the shared error handler ends processing, leaving the
                // previous lists in place.
                if (!HttpResultCallback.onNext(errCode, errMsg)) {
                    return
                }

                // An empty response leaves both panels as they were.
                if (t.dataList.size > 0) {
                    val leftList = ArrayList<NewItemKind>()

                    val instrumentGroup = NewItemKind.newBuilder()
                        .setKindName("医美仪器")

                    val materialGroup = NewItemKind.newBuilder()
                        .setKindName("医美材料")

                    // Type 1 kinds are listed directly; types 2 and 3 are grouped under the two parents above
                    for (kindTemp in t.dataList) {
                        if (kindTemp.getKindType() == 1) {
                            leftList.add(kindTemp)
                        }

                        if (kindTemp.getKindType() == 2) {
                            instrumentGroup.addChildren(kindTemp)
                        }

                        if (kindTemp.getKindType() == 3) {
                            materialGroup.addChildren(kindTemp)
                        }
                    }

                    // Both group parents are always appended after the type 1 kinds, even with no
                    // children. For example, data [A(1), B(2), C(3), D(1)] gives [A, D, instrument
                    // group{B}, material group{C}].
                    leftList.add(instrumentGroup.build())
                    leftList.add(materialGroup.build())

                    if (questionsDialogSelectLabelTypeAdapter != null)
                        questionsDialogSelectLabelTypeAdapter!!.setData(leftList)

                    // The right panel starts with the first entry's children. That entry is the
                    // instrument group when no type 1 kind was returned.
                    val newItemKind = leftList[0]

                    setLabelsData(labelsView!!, newItemKind.childrenList)
                }
            }

            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {

            }
        })
    }

    /**
     * Runs through post so the labels are set on the view's message queue after any pending
     * layout. An empty list clears the panel with an empty string list.
     */
    private fun setLabelsData(labelsView: LabelsView, list: MutableList<NewItemKind>) {
        labelsView.post {
            if (list.isEmpty()) {
                labelsView.setLabels(ArrayList<String>())
            } else {
                labelsView.setLabels(list) { label, position, data ->
                    "# ${data?.kindName}"
                }
                labelsView.setOnLabelClickListener { label, data, position ->
                    val kind = data as NewItemKind
                    var isSelect = false
                    // Membership is decided by kindId, not object identity, so a kind passed in
                    // through show() still counts as selected.
                    for (m in selectList) {
                        if (m.kindId == kind.kindId) {
                            isSelect = true
                            break
                        }
                    }
                    if (!isSelect) {
                        // With three chosen, a fourth tap only shows a warning toast and the list
                        // is unchanged.
                        if (selectList.size >= selectMaxCount) {
                            ToastManager.imageToastWarn("最多选择3个")
                        } else {
                            selectList.add(kind)
                            refreshSelectLabelsData()
                        }
                    } else {
                        ToastManager.imageToastWarn("已经选择过了")
                    }
                }
            }
        }
    }
}
