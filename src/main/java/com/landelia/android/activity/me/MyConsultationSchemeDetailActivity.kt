/*
 * Shows the scheme detail for one diagnosis: it builds a request from the diagnosis id passed in
 * the Intent, sends it on an IO thread and hands the returned programs list to a RecyclerView
 * adapter on the main thread. Fixed header and footer images frame the list. A
 * TemporaryProjectDialog is created the first time an item asks for it and then reused. The dialog
 * callback is attached in initClick to the adapter made in initView, so it is only set if initView
 * has already created the adapter.
 */
package com.landelia.android.activity.me

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.consultDiagnose.dialog.TemporaryProjectDialog
import com.landelia.android.activity.me.adapter.MySchemeDetailItemAdapter
import com.landelia.android.activity.me.adapter.MySchemeDetailProjectItemAdapter
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_consultation_scheme_detail.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Diagnose

class MyConsultationSchemeDetailActivity : BaseActivity() {
    companion object {
        /**
         * Returns without doing anything when no Context is given; otherwise it opens the screen
         * with the id under the "diagnoseId" extra, which initData reads.
         */
        fun Start(activity: Context?, diagnoseId: String) {
            if (activity == null) return
            val intent = Intent(activity, MyConsultationSchemeDetailActivity::class.java)
            intent.putExtra("diagnoseId", diagnoseId)
            activity?.startActivity(intent)
        }
    }

    private var mySchemeDetailItemAdapter: MySchemeDetailItemAdapter? = null

    /**
     * Holds the id read in initData and sent in the request; it starts as an empty string until
     * then.
     */
    private var diagnoseId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        init(this, R.layout.activity_my_consultation_scheme_detail)
    }

    override fun initView() {


        // Both images stretch to the full width with FIT_XY, so the artwork fills the row whatever
        // its aspect ratio.
        var headView = ImageView(context)
        headView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        headView.scaleType = ImageView.ScaleType.FIT_XY
        headView.setImageResource(R.mipmap.scheme_1_top_1ss)
        recyclerView.addHeaderView(headView)


        var footView = ImageView(context)
        footView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        footView.scaleType = ImageView.ScaleType.FIT_XY
        footView.setImageResource(R.mipmap.scheme_1_top4_1)
        recyclerView.addFooterView(footView)

        recyclerView.layoutManager = LinearLayoutManager(context)
        mySchemeDetailItemAdapter = MySchemeDetailItemAdapter(context)
        recyclerView.adapter = mySchemeDetailItemAdapter
    }

    override fun initData() {
        // If the extra is absent, the string template turns null into the text "null", and that
        // text is sent as the id.
        diagnoseId = "${intent.getStringExtra("diagnoseId")}"
        diagnoseInfo(diagnoseId)
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }

        // If the adapter is still null here, the safe call skips it and items have no way to open
        // the dialog.
        mySchemeDetailItemAdapter?.callback = object : MySchemeDetailProjectItemAdapter.MySchemeDetailProjectItemAdapterCallback {
            override fun onShowDialog(model: Diagnose.ProgrameItemInfo) {
                // The dialog is built and initialised only once, then each tap reuses it and shows
                // the tapped item's model.
                if (dialog == null) {
                    dialog = TemporaryProjectDialog(activity)
                    dialog?.init()
                }
                dialog?.show(model)
            }
        }
    }

    private fun diagnoseInfo(id: String) {
        val req = Diagnose.DiagnoseInfoReq.newBuilder()
                .setDiagnoseId(id)
                .build()
        // The request is serialised with toByteArray and sent as a raw octet-stream body.
        val requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), req.toByteArray())

        val observable = object : ResultCallbackListener<Diagnose.DiagnoseInfoResp>() {
            override fun onError(e: Throwable) {
                HttpResultCallback.onError(e)
            }

            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Diagnose.DiagnoseInfoResp) {
                // A false result from HttpResultCallback.onNext for the response's errCode and
                // errMsg stops here, so the list keeps its old contents.
                if (!HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                    return
                }
                // Any exception from setData is caught and printed, so bad response data does not
                // crash the screen.
                try {
                    mySchemeDetailItemAdapter?.let {
                        it.setData(t.data.programsList)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onComplete() {}
        }.let {
            // Inside let, `it` is the listener built above. The request runs on the IO scheduler,
            // and results come back on the main thread, which lets onNext update the adapter
            // directly.
            val observable = HttpMethodManger.instances.apiService.diagnoseInfo(requestFile)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            HttpMethodManger.instances.start<Diagnose.DiagnoseInfoResp>(observable, it)
        }
    }


    /**
     * Created the first time it is needed in the onShowDialog callback, and null until then.
     */
    private var dialog: TemporaryProjectDialog? = null

}
