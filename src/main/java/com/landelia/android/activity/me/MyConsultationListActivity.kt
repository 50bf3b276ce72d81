/*
 * Shows the signed-in user's consultation orders as a paged list in a pull-to-refresh
 * RecyclerView, fetched by posting protobuf requests as octet-stream bodies. refreshData resets
 * the page counter and bumps a generation number before diagnoseList asks for page one. Load-more
 * calls diagnoseList directly with the current pageIndex, which only advances after a full page
 * arrives. Adapter row callbacks either open other screens or call the cancel and
 * confirm-to-hospital endpoints, and four event-bus codes also force a refresh. Replies are
 * observed on the main thread, so list and view state are only touched there.
 */
package com.landelia.android.activity.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.landelia.android.MyApplication
import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.ConsultDiagnoseEvaluateActivity
import com.landelia.android.activity.consultDiagnose.ConsultDiagnoseEvaluateDetailActivity
import com.landelia.android.activity.consultDiagnose.manager.ConsultDiagnoseStatusManager
import com.landelia.android.activity.login.LoginActivity
import com.landelia.android.activity.me.adapter.MyConsultationItemAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.baseHttp.manager.UserTokenManager
import com.landelia.android.dialog.HintDialog
import com.landelia.android.utils.ToastManager
import com.landelia.android.view.MyRefreshHeaderView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_consultation.*
import okhttp3.MediaType
import okhttp3.RequestBody
import wellalia.Diagnose

class MyConsultationListActivity : BaseActivity() {

    /**
     * One-based page number for the next list request; refreshData sets it back to 1 and a
     * successful full page moves it forward by one.
     */
    private var pageIndex: Int = 1
    /**
     * Grows by one on every refresh; each diagnoseList call captures it so its reply can tell
     * whether a newer refresh has started since.
     */
    private var listGeneration: Int = 0
    private var myConsultationItemAdapter: MyConsultationItemAdapter? = null
    /**
     * Created on first use and then reused for every cancel prompt; only its callback and text are
     * replaced each time.
     */
    private var hintDialog: HintDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_my_consultation)
    }

    /**
     * A null event or any code outside these four is ignored here, beyond what the base class
     * does.
     */
    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        when (messageEvent?.code) {
            "DoctorClinicalReceptionTimeOut",
            "NOShowWaitConsultReception",
            "ConsultDiagnoseEvaluateSubmitSuccess",
            "DoctorClinicalReception" -> refreshData()
        }
    }

    override fun initView() {
        titleText.text = "我的面诊单"
        recyclerView.layoutManager = LinearLayoutManager(activity)
        myConsultationItemAdapter = MyConsultationItemAdapter(context)
        recyclerView.setRefreshHeaderView(MyRefreshHeaderView(context))
        // Stays off until a first page comes back non-empty, so an empty or failed list never
        // shows a load-more footer.
        recyclerView.setLoadMoreEnabled(false)
        recyclerView.adapter = myConsultationItemAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }
        recyclerView.setOnRefreshListener {
            refreshData()
        }

        // Does not reset pageIndex, so it asks for whatever page the last full-page reply moved
        // the counter to.
        recyclerView.setOnLoadMoreListener {
            diagnoseList()
        }
        // Uses ?. so no callback is attached if the adapter has not yet been built by initView.
        myConsultationItemAdapter?.myConsultationItemAdapterCallback = (object :
            MyConsultationItemAdapter.MyConsultationItemAdapterCallback {
            // Tapping a row itself does nothing; only the item's buttons lead anywhere.
            override fun onClickCallback(model: Diagnose.DiagnoseList) {
            }

            override fun onConsultationDetail(model: Diagnose.DiagnoseList) {
                val diagnoseId = model.diagnoseId
                MyConsultationDetailActivity.Start(context, diagnoseId)
            }

            override fun onCancel(model: Diagnose.DiagnoseList) {
                val diagnoseId = model.diagnoseId
                cancelClinical(diagnoseId)
            }

            override fun onSessEvaluate(model: Diagnose.DiagnoseList) {
                val diagnoseId = model.diagnoseId
                ConsultDiagnoseEvaluateDetailActivity.Start(context, diagnoseId)
            }

            override fun onWriteEvaluate(model: Diagnose.DiagnoseList) {
                val diagnoseId = model.diagnoseId
                ConsultDiagnoseEvaluateActivity.Start(context, diagnoseId)
            }

            override fun onToHospital(model: Diagnose.DiagnoseList) {
                val diagnoseId = model.diagnoseId
                confirmtohospital(diagnoseId)
            }
        })
    }

    /**
     * The order matters: pageIndex must be 1 before the request is built, and the generation bump
     * makes any reply still in flight be discarded.
     */
    private fun refreshData() {
        pageIndex = 1
        listGeneration++
        diagnoseList()
    }

    /**
     * The cancel request is sent only from the right button; the left button sends nothing.
     */
    private fun cancelClinical(diagnoseId: String) {
        if (hintDialog == null) {
            hintDialog = HintDialog(activity)
            hintDialog?.init()
        }
        // Set again on every call so the right button captures this diagnoseId; keeping the first
        // callback on the reused dialog would cancel whichever order was picked first.
        hintDialog?.setHintDialogCallback(object : HintDialog.HintDialogCallback {
            override fun onLeftClickCallback() {
            }

            override fun onRightClickCallback() {
                canceldiagnose(diagnoseId)
            }
        })
        hintDialog?.setData("提示", "确认要取消面诊吗？")
        hintDialog?.show()
    }

    /**
     * Sent at once, with no prompt; a successful reply reloads the list from page 1.
     */
    private fun confirmtohospital(diagnoseId: String) {

        val diagnoseReq = Diagnose.ConfirmToHospitalReq.newBuilder().apply {
            this.diagnoseId = diagnoseId
        }.build()
        // The body is the serialized protobuf bytes, not JSON.
        val diagnoseBody: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            diagnoseReq.toByteArray()
        )
        val resultCallbackListener =
            object : ResultCallbackListener<Diagnose.ConfirmToHospitalResp>() {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(model: Diagnose.ConfirmToHospitalResp) {
                    // A false result means the server reported an error code; returning here
                    // leaves the list as it was.
                    if (!HttpResultCallback.onNext(model.base.errCode, model.base.errMsg)) {
                        return
                    }
                    refreshData()
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                }
            }
        val api =
            HttpMethodManger.instances.apiService
                .confirmtohospital(diagnoseBody)
                .subscribeOn(Schedulers.io()) //子线程访问网络
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //回到主线程处理请求结果
        HttpMethodManger.instances.start(api, resultCallbackListener)
    }

    /**
     * On success this shows a toast and calls ConsultDiagnoseStatusManager.searchStatus; it does
     * not reload the list itself.
     */
    private fun canceldiagnose(diagnoseId: String) {

        val diagnoseReq = Diagnose.CancelDiagnoseReq.newBuilder().apply {
            this.diagnoseId = diagnoseId
        }.build()
        val diagnoseBody: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            diagnoseReq.toByteArray()
        )
        val resultCallbackListener =
            object : ResultCallbackListener<Diagnose.CancelDiagnoseResp>() {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(model: Diagnose.CancelDiagnoseResp) {
                    if (!HttpResultCallback.onNext(model.base.errCode, model.base.errMsg)) {
                        return
                    }
                    ToastManager.imageToastSuccess("已取消")
                    ConsultDiagnoseStatusManager.searchStatus()
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {
                }
            }
        val api =
            HttpMethodManger.instances.apiService
                .canceldiagnose(diagnoseBody)
                .subscribeOn(Schedulers.io()) //子线程访问网络
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //回到主线程处理请求结果
        HttpMethodManger.instances.start(api, resultCallbackListener)
    }

    private fun diagnoseList() {

        // Captured now, while the request is built, so the check in onNext compares against the
        // value current when this request started.
        val generation = listGeneration
        val diagnoseReq = Diagnose.DiagnoseListReq.newBuilder().apply {
            this.page = pageIndex
            this.size = MyApplication.pageSize
        }.build()
        val diagnoseBody: RequestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            diagnoseReq.toByteArray()
        )
        val resultCallbackListener =
            object : ResultCallbackListener<Diagnose.DiagnoseListResp>() {

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(model: Diagnose.DiagnoseListResp) {
                    // A reply to a request made before the latest refresh is dropped.
                    if (generation != listGeneration) {
                        return
                    }
                    // On a server error code both the refresh spinner and the load-more footer are
                    // stopped, so neither keeps spinning.
                    if (!HttpResultCallback.onNext(model.base.errCode, model.base.errMsg)) {
                        recyclerView.setRefreshing(false)
                        recyclerView?.loadMoreEnd()
                        return
                    }
                    // Any exception while filling the list is only printed, leaving the list as
                    // far as it got.
                    try {
                        val data = model.dataList

                        // Page 1 means this answers a refresh, so the adapter's rows are replaced
                        // rather than extended; an empty reply shows noData and keeps load-more
                        // off.
                        if (pageIndex == 1) {
                            recyclerView.setRefreshing(false)
                            myConsultationItemAdapter?.setData(data)
                            if (data.size == 0) {
                                noData?.visibility = View.VISIBLE
                                recyclerView?.setLoadMoreEnabled(false)
                            } else {
                                noData?.visibility = View.GONE
                                recyclerView?.setLoadMoreEnabled(true)
                            }
                        } else {
                            myConsultationItemAdapter?.addData(data)
                        }
                        // After an empty first page load-more is off, so this block is skipped and
                        // pageIndex stays at 1. Otherwise a short page ends paging; for example,
                        // with a pageSize of 10, a reply of 7 rows calls loadMoreEnd, while a
                        // reply of 10 rows moves pageIndex from 1 to 2 for the next load-more.
                        if (recyclerView.isLoadMoreEnabled()) {
                            if (data.size < MyApplication.pageSize) {
                                recyclerView?.loadMoreEnd()
                            } else {
                                recyclerView?.loadMoreComplete()
                                pageIndex++
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The generation is not checked on failure, and pageIndex is unchanged, so the
                // next load-more asks for the same page again.
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                    recyclerView.loadMoreFail()
                    recyclerView.setRefreshing(false)
                }

                override fun onComplete() {
                }
            }
        val api =
            HttpMethodManger.instances.apiService
                .diagnoseList(diagnoseBody)
                .subscribeOn(Schedulers.io()) //子线程访问网络
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //回到主线程处理请求结果
        HttpMethodManger.instances.start(api, resultCallbackListener)
    }

    companion object {

        /**
         * A user who is not logged in gets a warning toast and the login screen instead. With a
         * null context, the ?. call skips starting the list screen.
         */
        fun Start(activity: Context?) {
            if (!UserTokenManager.isLogin()) {
                ToastManager.imageToastWarn("请登录")
                LoginActivity.StartCanBack(activity)
                return
            }
            val intent = Intent(activity, MyConsultationListActivity::class.java)
            activity?.startActivity(intent)
        }
    }
}
