/*
 * Shows the publish page: a three-column staggered grid of tool entries loaded from the server's
 * app configuration, a close button and a button that opens question creation. initView builds the
 * grid and its adapter, initData sends the configuration query, and initClick wires the buttons
 * and the adapter's item callback. The callback can only be registered once initView has created
 * the adapter. The query runs on an IO thread and delivers on the main thread. There the JSON
 * payload is parsed, and if its first entry has bannerType 10, that entry's adList fills the grid.
 */
package com.landelia.android.activity.mainFragment.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.activity.mainFragment.publish.adapter.PublishToolsItemAdapter
import com.landelia.android.activity.questionsDetails.QuestionsCreateActivity
import com.landelia.android.base.BaseActivity
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.NoMultipleClickListener
import com.landelia.android.utils.UriSchemeManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import com.google.gson.reflect.TypeToken

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.City

class PublishMainActivity : BaseActivity() {

    /**
     * Makes the status bar translucent and switches it to light mode before inflating the layout
     * through BaseActivity.init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_publish_main)
    }

    // 广告数据Rc资源
    var publishToolsItemAdapter: PublishToolsItemAdapter? = null

    /**
     * The grid starts with no data and stays empty until setADJsonData hands the adapter its list.
     */
    override fun initView() {
        // 广告数据
        val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        // 16dp is converted to pixels for the current screen density; the 3 passed below matches
        // the layout manager's span count.
        val spacing = QMUIDisplayHelper.dp2px(activity, 16)
        val gridSpacingItemDecoration = GridSpacingItemDecoration(spacing, 3)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(gridSpacingItemDecoration)
        findViewById<RecyclerView>(R.id.recyclerView).isFocusableInTouchMode = false
        publishToolsItemAdapter = PublishToolsItemAdapter(context)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = publishToolsItemAdapter
    }

    override fun initData() {
        queryappconfig()
    }

    /**
     * Parses the payload as a JSON array of APPConfigurationModel with the shared Gson instance.
     * An empty array, or a first entry whose bannerType is not 10, leaves the grid unchanged, and
     * later entries are never read. Malformed JSON throws, and the caller catches it.
     */
    private fun setADJsonData(json: String) {
        val type = object : TypeToken<ArrayList<APPConfigurationModel>>() {}.type
        val publishToolsModels = HttpMethodManger.gson.fromJson<Any>(
            json,
            type
        ) as ArrayList<APPConfigurationModel>
        if (publishToolsModels.size > 0) {
            if (publishToolsModels[0].bannerType == 10) {
                // 发布页面工具配置数据
                val adList = publishToolsModels[0].adList
                publishToolsItemAdapter?.setData(adList)
            }
        }
    }

    /**
     * The item callback is registered through a safe call, so it only takes effect if initView has
     * already created the adapter; tapping a tool passes its link to UriSchemeManager.checkUrl.
     */
    override fun initClick() {
        findViewById<ImageView>(R.id.closeBt).setOnClickListener { v: View? -> finish() }

        // 广告点击事件
        publishToolsItemAdapter?.setPublishToolsItemAdapterCallback(object :
            PublishToolsItemAdapter.PublishToolsItemAdapterCallbackCallback {
            override fun onClickCallback(model: APPConfigurationModel.Data) {
                UriSchemeManager.checkUrl(context, model.link)
            }
        })

        // 发布问题按钮
        findViewById<RelativeLayout>(R.id.questionCreateBt).setOnClickListener(object :
            NoMultipleClickListener() {
            override fun onNoMultipleClick(v: View) {
                QuestionsCreateActivity.Start(activity)
            }
        })

    }

    /**
     * Builds a request with kind 3, serializes it to bytes and posts it as
     * application/octet-stream. Subscription and disposal run on the IO scheduler while results
     * are observed on the main thread, so onNext can update the adapter directly.
     */
    private fun queryappconfig() {
        val request = City.QueryAppConfigRequest.newBuilder()
            .setKind(3)
            .build()
        var body: RequestBody? = null
        body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray()
        )
        HttpMethodManger.instances.start(
            HttpMethodManger.instances.apiService.queryappconfig(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),

            object : ResultCallbackListener<City.QueryAppConfigResponse>() {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: City.QueryAppConfigResponse) {
                    // 与服务器协商接口错误后返回相应提示
                    val errCode = t.base.errCode
                    val errMsg = t.base.errMsg
                    // Stops here whenever HttpResultCallback.onNext returns false for the
                    // response's error code and message.
                    if (!HttpResultCallback.onNext(errCode, errMsg)) {
                        return
                    }
                    // Parse or cast failures in the payload are only printed, leaving the grid as
                    // it was.
                    try {
                        setADJsonData(t.data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Throwable) {
                    HttpResultCallback.onError(e)
                }

                override fun onComplete() {}
            })
    }

    override fun finish() {
        super.finish()
    }

    companion object {
        /**
         * A null activity makes this a no-op; otherwise the page is started and the given open
         * animations replace the default transition.
         */
        fun Start(mActivity: Activity?) {
            if (mActivity == null) return
            val intent = Intent(mActivity, PublishMainActivity::class.java)
            mActivity?.startActivity(intent)
            mActivity?.overridePendingTransition(
                R.anim.activity_open_start_anim,
                R.anim.activity_open_end_anim
            )
        }

    }
}
