/*
 * Shows a project's scheme choices in a horizontal strip and its description rows in a vertical
 * list, both loaded from the server by item id. Start passes the id in the "projectId" extra, and
 * initData reads it and calls appProjectDetails. That call posts a protobuf AppProjectDetailsReq
 * and, on success, fills in the name, kind, lowest price, schemes and descriptions. Tapping a
 * scheme stores its itemId in projectId and repeats the request, so the whole page reloads for
 * that scheme. Two text labels open one shared BottomDialog with fixed explanation text.
 */
package com.landelia.android.activity.store

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landelia.android.R
import com.landelia.android.activity.store.model.SchemeModel
import com.landelia.android.activity.store.view.storeDetailsView.DescribeItemAdapter
import com.landelia.android.activity.store.view.storeDetailsView.SchemeItemAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.dialog.BottomDialog
import com.landelia.android.utils.CommonUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Project

//方案说明
class SchemeExplainActivity : BaseActivity() {
    /**
     * Receives data.sku.schemeList after each successful load.
     */
    var describeItemAdapter: DescribeItemAdapter? = null
    /**
     * Holds one SchemeModel of type 3 per scheme, and selectIndex marks the chosen one.
     */
    private var schemeItemAdapter: SchemeItemAdapter? = null
    /**
     * The item id sent with every request. It is 0 when the extra is absent or when a tapped
     * scheme has no data1.
     */
    private var projectId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_scheme_explain)
    }

    override fun initView() {
        schemeItemAdapter = SchemeItemAdapter(context)
        val layoutManager = LinearLayoutManager(context)
        // Horizontal, so the schemes scroll sideways as a strip.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.schemeRecyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.schemeRecyclerView).adapter = schemeItemAdapter

        describeItemAdapter = DescribeItemAdapter(activity)
        findViewById<RecyclerView>(R.id.describeRecyclerView).layoutManager =
            LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.describeRecyclerView)?.adapter = describeItemAdapter
    }

    override fun initData() {
        // If the caller gave no id, this defaults to 0 and the request is still sent with that 0.
        projectId = intent.getIntExtra("projectId", 0)
        appProjectDetails()
    }

    //选择方案
    private fun setSchemeData(model: List<Project.HospitalProjectScheme>, currentItemId: Int) {
        val schemeModels: ArrayList<SchemeModel> = ArrayList()
        // Stays 0 when no scheme's itemId equals currentItemId. For example, ids [11, 12, 13] with
        // current 12 give index 1, while current 99 gives index 0.
        var itemCurrentIndex = 0
        for (i in 0 until model.size) {
            val schemeModel = SchemeModel()
            schemeModel.data1 = model[i]
            schemeModel.type = 3
            schemeModels.add(schemeModel)
            if (model[i].itemId == currentItemId) {
                itemCurrentIndex = i
            }
        }
        // The selection is set on the adapter before the new list is handed over.
        schemeItemAdapter?.selectIndex = itemCurrentIndex
        schemeItemAdapter?.setData(schemeModels)
        // Scrolls the strip so the selected scheme is in view.
        findViewById<RecyclerView>(R.id.schemeRecyclerView).scrollToPosition(itemCurrentIndex)
    }


    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // Registers on the adapter created in initView. If initView had not run yet, the ?. call
        // would skip this and taps would do nothing.
        schemeItemAdapter?.setSchemeItemAdapterCallback(object :
            SchemeItemAdapter.SchemeItemAdapterCallback {
            override fun onClickCallback(index: Int, model: SchemeModel) {
                findViewById<RecyclerView>(R.id.schemeRecyclerView).scrollToPosition(index)
                // The tapped scheme's itemId becomes the page's id, so the next request loads that
                // scheme's details.
                projectId = model.data1?.itemId ?: 0
                appProjectDetails()
            }
        })
        findViewById<TextView>(R.id.text1).setOnClickListener {
            val showText: String = resources.getString(R.string.my_project_explain)
            showBottomDialog("项目等级说明", showText)
        }
        findViewById<TextView>(R.id.text2).setOnClickListener {
            val showText: String = resources.getString(R.string.my_operation_explain)
            showBottomDialog("医院手术资质说明", showText)
        }
    }

    /**
     * Builds the request from the current projectId and serializes it to raw bytes sent as
     * application/octet-stream. The call runs on the io scheduler, and results are delivered on
     * the main thread, where the views are updated.
     */
    private fun appProjectDetails() {
        val req = Project.AppProjectDetailsReq.newBuilder()
            .setItemId(projectId)
            .build()
        val body =
            RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())
        val observable = HttpMethodManger.instances!!.apiService.appProjectDetails(body)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        val observer: ResultCallbackListener<Project.AppProjectDetailsResp> =
            object : ResultCallbackListener<Project.AppProjectDetailsResp>() {
                override fun onSubscribe(d: Disposable) {
                    // The loading dialog opens when the call subscribes, and the error, rejection
                    // and completion paths each close it.
                    loadingDialog.show()
                }

                override fun onNext(t: Project.AppProjectDetailsResp) {
                    // HttpResultCallback.onNext judges errCode and errMsg. When it returns false,
                    // the views keep their previous contents.
                    if (!HttpResultCallback.onNext(
                            t.base.errCode,
                            t.base.errMsg
                        )
                    ) {
                        loadingDialog.dismiss()
                        return
                    }
                    val data = t.data
                    // For example, kindName A and itemName B give 【A】B.
                    val name =
                        "【" + data.kindName + "】" + data.itemName
                    CommonUtils.showProductName(
                        findViewById<TextView>(R.id.value2),
                        name
                    )
                    findViewById<TextView>(R.id.value1).text = data.kindName
                    // data.itemId picks which scheme is marked selected in the strip.
                    setSchemeData(data.sku.projectSchemeList, data.itemId)

                    findViewById<TextView>(R.id.priceText1).text = CommonUtils.getPriceStyle1(data.minPrice)

                    // The descriptions come from the same response, so they change along with the
                    // selected scheme.
                    describeItemAdapter?.setData(data.sku.schemeList)
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    loadingDialog.dismiss()
                }

                override fun onComplete() {
                    // The success path in onNext leaves the dialog open, so it is closed here.
                    loadingDialog.dismiss()
                }
            }
        HttpMethodManger.instances!!.start(observable, observer)
    }

    private var bottomDialog: BottomDialog? = null
    /**
     * The dialog is created and initialised only on first use, then reused, with just its title
     * and text replaced before each show.
     */
    private fun showBottomDialog(title: String, text: String) {
        if (bottomDialog == null) {
            bottomDialog = BottomDialog(activity)
            bottomDialog?.init()
        }
        bottomDialog?.setData(title, text)
        bottomDialog?.show()
    }

    companion object {
        /**
         * A null context still builds the intent, but nothing is started.
         */
        fun Start(activity: Context?, projectId: Int) {
            val intent = Intent(activity, SchemeExplainActivity::class.java)
            intent.putExtra("projectId", projectId)
            activity?.startActivity(intent)
        }
    }
}
