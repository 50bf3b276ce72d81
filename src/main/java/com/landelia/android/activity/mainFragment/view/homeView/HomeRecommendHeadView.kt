/*
 * Builds the home page header as one vertical LinearLayout and fills it from app configuration
 * JSON fetched from the server. refreshData sends a protobuf query; the response is handled on the
 * main thread, passed through HttpResultCallback, and its data string goes to setADJsonData.
 * setADJsonData parses that string into configuration models and rebuilds the whole header from
 * them: a carousel section or a classify section per model, then a divider. initView must run
 * first, because homeHeadView stays null until then.
 */
package com.landelia.android.activity.mainFragment.view.homeView

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.UriSchemeManager
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.City

/**
 * 首页的广告轮播图
 */

class HomeRecommendHeadView(private val context: Context) {

    /**
     * Stays null until initView runs. Every later use is a safe call, so before initView the
     * sections are still built but never attached, and no divider is added.
     */
    var homeHeadView: LinearLayout? = null

    @JvmField var homeRecommendHeadViewCallback: HomeRecommendHeadViewCallback? = null
    fun setHomeRecommendHeadViewCallback(homeRecommendHeadViewCallback: HomeRecommendHeadViewCallback?) { this.homeRecommendHeadViewCallback = homeRecommendHeadViewCallback }

    // interface
    interface HomeRecommendHeadViewCallback {
        fun onItemClick(type: Int, model: APPConfigurationModel.Data)
    }

    fun initView() {
        homeHeadView = LinearLayout(context)
        homeHeadView?.orientation = LinearLayout.VERTICAL
    }

    fun setADJsonData(str: String) {
        // The anonymous TypeToken keeps the generic ArrayList<APPConfigurationModel> type, so Gson
        // can build typed models instead of generic maps.
        val itemType = object : TypeToken<ArrayList<APPConfigurationModel>>() {}.type
        val modelList = HttpMethodManger.gson.fromJson<ArrayList<APPConfigurationModel>>(str, itemType)

        // Old sections are cleared only after parsing succeeds, so each refresh replaces the
        // header instead of adding to it, and malformed JSON leaves the previous header in place.
        homeHeadView?.removeAllViews()
        for (model in modelList) {
            // Only types 7 and 8 produce a section; any other type is skipped. For example, types
            // [7, 8, 3] give a carousel, a classify row and then the divider, three children in
            // all.
            if (model.bannerType == 7) {// 轮播
                val carousel = HomeRecommendHeadCarouselView(context)
                carousel.initView()
                homeHeadView?.addView(carousel.view)
                carousel.initData(model.adList)
            }
            if (model.bannerType == 8) {// 分类
                val classify = HomeRecommendClassifyHeadView(context)
                classify.initView()
                // A classify tap opens the item's link directly through UriSchemeManager.checkUrl;
                // it does not go through homeRecommendHeadViewCallback.
                classify.setHomeRecommendClassifyHeadViewCallback(object :
                    HomeRecommendClassifyHeadView.HomeRecommendClassifyHeadViewCallback {
                    override fun onClickCallback(model: APPConfigurationModel.Data) {
                        UriSchemeManager.checkUrl(context, model.link)
                    }
                })
                homeHeadView?.addView(classify.view)
                // The classify view is handed a fresh copy of adList rather than the model's own
                // list.
                val mList = ArrayList<APPConfigurationModel.Data>()
                mList.addAll(model.adList)
                classify.initData(mList)

            }
        }
        // The divider is added only when at least one section was built. It is full width,
        // 8dp high, and sits 16dp below the last section.
        if ((homeHeadView?.childCount ?: 0) > 0) {
            val line = View(context)
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIDisplayHelper.dpToPx(8))
            lp.setMargins(0, QMUIDisplayHelper.dpToPx(16), 0, 0)
            line.layoutParams = lp
            line.setBackgroundColor(ContextCompat.getColor(context, R.color.bg))
            homeHeadView?.addView(line)
        }
    }

    fun refreshData() {
        queryappconfig()
    }

    private fun queryappconfig() {
        // The request is built with kind 2, and its serialized protobuf bytes are sent as an
        // octet-stream body.
        val request = City.QueryAppConfigRequest.newBuilder().setKind(2).build()
        val requestBody = RequestBody.create(
            MediaType.parse("application/octet-stream"),
            request.toByteArray()
        )
        // The call runs on the io scheduler and is observed on the Android main thread, so
        // setADJsonData changes views on the UI thread.
        HttpMethodManger.getInstances().start(
            HttpMethodManger.getInstances().apiService
                .queryappconfig(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()),
            object : ResultCallbackListener<City.QueryAppConfigResponse>() {
                override fun onSubscribe(disposable: Disposable) {}
                override fun onNext(t: City.QueryAppConfigResponse) {
                    val respCode: Int = t.base.errCode
                    val respMsg: String = t.base.errMsg
                    // When HttpResultCallback.onNext rejects the response code, processing stops
                    // and the current header is left unchanged.
                    if (!HttpResultCallback.onNext(respCode, respMsg)) {
                        return
                    }
                    // Parse or build errors are only printed. An error part-way through the loop
                    // leaves the sections built so far in place, with no divider.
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
            }
        )
    }
}
