/*
 * Binds a row that shows a product's comment total, a list of its comments and a set of statistic
 * labels loaded from the network. Each bind first cancels any statistics request still running
 * from an earlier bind. It then starts a new protobuf request only when the item has comments. The
 * response fills the labels on the main thread. Tapping the total or a label opens the evaluation
 * screen for the item.
 */
package com.landelia.android.activity.store.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.adapter.StoreEvaluateItemAdapter
import com.landelia.android.activity.storeEvaluate.StoreEvaluateMainActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.view.recyclerview.holder.LinearHolder
import com.donkingliang.labels.LabelsView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.item_sd_evaluate.view.*

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Comment
import wellalia.Project

class SDEvaluateHolder(context: Context): LinearHolder(LayoutInflater.from(context).inflate(R.layout.item_sd_evaluate, null)) {

    class SDEvaluateModel {
        lateinit var commentInfo: Project.ProjectItemCommentBase
        var itemId: Int = 0
        var type: Int = 0
    }

    var context: Context
    /**
     * Declared nullable, so binding falls back to an empty list and skips calls when it is null.
     */
    var storeEvaluateItemAdapter: StoreEvaluateItemAdapter ?= StoreEvaluateItemAdapter(context)

    /**
     * Holds the subscription of the latest statistics request. Disposing it on each bind keeps a
     * late response for an earlier item from filling the labels of a recycled row.
     */
    private var statisticsDisposable: Disposable? = null


    init {
        this.context = context
        itemView.tag = "MatchParent"

        itemView.evaluateRecyclerView.layoutManager = LinearLayoutManager(context)
        itemView.evaluateRecyclerView.adapter = storeEvaluateItemAdapter
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val model = item as SDEvaluateModel
        val commentInfo = model.commentInfo
        // Shows the reported total, which can differ from the number of comments in infosList.
        itemView.moreEvaluateText.text = commentInfo.total.toString()
        statisticsDisposable?.dispose()
        statisticsDisposable = null
        // Example: if infosList is empty, the hint is shown, the labels are hidden and no request
        // is made.
        if (commentInfo.infosList.size > 0) {
            itemView.commentHints.visibility = View.GONE
            itemView.hospitalLabelsView.visibility = View.VISIBLE
            getcommentstatisticsinfo(model.itemId, model.type)
        } else {
            itemView.commentHints.visibility = View.VISIBLE
            itemView.hospitalLabelsView.visibility = View.GONE
        }

        val list = storeEvaluateItemAdapter?.convertData(commentInfo.infosList)
            ?: ArrayList()
        storeEvaluateItemAdapter?.setData(list)


        itemView.moreEvaluateText?.setOnClickListener {
            // The item id is passed as a String, together with the model's type.
            StoreEvaluateMainActivity.Start(context, model.itemId.toString(), model.type)
        }
    }

    private fun getcommentstatisticsinfo(itemId: Int, type: Int) {
        // The item id and type are sent as the item property; the serialized protobuf bytes are
        // posted as application/octet-stream.
        val request = Comment.GetItemCommentStatisticsInfoReq.newBuilder().setItemId(itemId).setItemProperty(type).build()
        val fileBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            request.toByteArray()
        )
        // The call runs on the io scheduler, and results arrive on the main thread, which onNext
        // needs because it changes views.
        val observable = HttpMethodManger.instances.apiService
            .getcommentstatisticsinfo(fileBody)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.instances.start(
            observable,
            object : ResultCallbackListener<Comment.GetItemCommentStatisticsInfoResp>() {
                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                // Stores the subscription so the next bind can cancel it.
                override fun onSubscribe(d: Disposable) {
                    statisticsDisposable = d
                }

                override fun onNext(response: Comment.GetItemCommentStatisticsInfoResp) {
                    // When the shared check rejects the error code, the method returns and the
                    // labels keep their previous content.
                    if (!HttpResultCallback.onNext(
                            response.base.errCode,
                            response.base.errMsg
                        )
                    ) {
                        return
                    }
                    // Any exception from building the labels is printed and swallowed, so a bad
                    // response cannot crash the list.
                    try {
                        //初始化评价系统数据
                        initLabelsView(itemView.hospitalLabelsView, response.dataList, itemId)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onComplete() {
                }
            })
    }

    private fun initLabelsView(labelsView: LabelsView, mList: List<Comment.ItemCommentStatisticsInfo>, itemId: Int) {
        // Each label reads as the name followed by the count in parentheses. Example: name "Good"
        // with countNum 12 gives "Good(12)".
        labelsView.setLabels(mList, LabelsView.LabelTextProvider<Comment.ItemCommentStatisticsInfo> { label, position, data -> data?.name + "(" + data?.countNum + ")" })
        //设置默认选项，在setLabels方法之后使用
        labelsView.setSelects(0)
        labelsView.setOnLabelClickListener(LabelsView.OnLabelClickListener { label, data, position ->
            val data = data as Comment.ItemCommentStatisticsInfo
            val searchFlag = data.getSearchFlag()
            StoreEvaluateMainActivity.Start(context, itemId.toString(), 1, searchFlag)
        })
    }

    /**
     * Factory that builds a new holder and inflates its layout.
     */
    companion object {
        fun getHolder(context: Context) : SDEvaluateHolder {
            return SDEvaluateHolder(context)
        }
    }
}
