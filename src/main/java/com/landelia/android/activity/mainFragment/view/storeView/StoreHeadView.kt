/*
 * Builds the store page header from a server-side app configuration. refreshData sends a protobuf
 * request with kind 1 and receives a JSON string, which is parsed into APPConfigurationModel
 * entries. Each entry's bannerType picks a sub-view that is filled with its adList and appended to
 * headView in list order. initView must run before data arrives so that headView exists.
 * StoreHeadViewCallback then learns of success, errors and the floating-window entry, and
 * StoreHeadViewCallback2 receives the parsed list.
 */
package com.landelia.android.activity.mainFragment.view.storeView

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.landelia.android.R
import com.landelia.android.activity.mainFragment.model.APPConfigurationModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.UriSchemeManager

import com.google.gson.reflect.TypeToken

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.City

class StoreHeadView(val context: Context) {
    /**
     * Stays null until initView runs. Every use is a safe call, so without initView the parsed
     * banners are built but never shown.
     */
    var headView: LinearLayout? = null
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Inflated once at construction with no parent, so the layout root's XML layout params are not
     * applied until a host adds this view.
     */
    val view: View = layoutInflater.inflate(R.layout.layout_store_head_view, null)
    /**
     * Exposed both as a plain field for Java callers and through the setter below.
     */
    @JvmField var storeHeadViewCallback: StoreHeadViewCallback? = null
    fun setStoreHeadViewCallback(storeHeadViewCallback: StoreHeadViewCallback?) { this.storeHeadViewCallback = storeHeadViewCallback }
    var storeHeadViewCallback2: StoreHeadViewCallback2? = null

    interface StoreHeadViewCallback {
        fun initViewSuccess()
        fun initFloatingWindowView(model: APPConfigurationModel.Data)
        fun onError()
    }

    interface StoreHeadViewCallback2 {
        fun onGetData(list: ArrayList<APPConfigurationModel>)
    }

    fun initView() {
        headView = view.findViewById(R.id.store_head_view)
    }

    /**
     * Runs on the main thread from onNext. Any exception thrown here propagates to onNext's catch
     * block.
     */
    private fun setADJsonData(str: String) {
        // The anonymous TypeToken keeps the generic element type, so Gson creates
        // APPConfigurationModel objects rather than untyped maps.
        val types = object : TypeToken<ArrayList<APPConfigurationModel>>() {}.type
        val list = HttpMethodManger.getGson().fromJson<ArrayList<APPConfigurationModel>>(str, types)
        // Old banners are cleared only after parsing succeeds. If fromJson throws, the previous
        // header stays on screen.
        headView?.removeAllViews()
        // The raw list is handed out before any sub-view is built.
        storeHeadViewCallback2?.onGetData(list)
        // Each entry is checked against every bannerType independently. Types with no matching
        // branch, such as 7 or 8, are skipped without a view.
        for (model in list) {
            if (model.bannerType == 1) {
                val storeHeadCarouselView = StoreHeadCarouselView(context)
                storeHeadCarouselView.initView()
                storeHeadCarouselView.initData(model.adList)
                storeHeadCarouselView.setStoreHeadCarouselViewCallback(object :
                    StoreHeadCarouselView.StoreHeadCarouselViewCallback {
                    override fun onImageClickCallback(data: APPConfigurationModel.Data) {
                        // Every banner type routes the tapped entry's link through
                        // UriSchemeManager.checkUrl with this view's context.
                        UriSchemeManager.checkUrl(context, data.link)
                    }
                })
                headView?.addView(storeHeadCarouselView.view)
            }
            if (model.bannerType == 2) {
                val storeHeadOnceImageView = StoreHeadOnceImageView(context)
                storeHeadOnceImageView.initView()
                // Only the first ad is used. An empty adList throws here, which stops the loop, so
                // later entries are not added. onNext then still reports initViewSuccess.
                storeHeadOnceImageView.initData(model.adList[0])
                storeHeadOnceImageView.setStoreHeadOnceImageViewCallback(object :
                    StoreHeadOnceImageView.StoreHeadOnceImageViewCallback {
                    override fun onImageViewClickCallback(data: APPConfigurationModel.Data) {
                        UriSchemeManager.checkUrl(context, data.link)
                    }
                })
                headView?.addView(storeHeadOnceImageView.view)
            }
            if (model.bannerType == 3) {
                val storeHeadThreeImageView = StoreHeadThreeImageView(context)
                storeHeadThreeImageView.initView()
                storeHeadThreeImageView.initData(model.adList)
                storeHeadThreeImageView.setStoreHeadThreeImageViewCallback(object :
                    StoreHeadThreeImageView.StoreHeadThreeImageViewCallback {
                    override fun onImageViewClickCallback(data: APPConfigurationModel.Data) {
                        UriSchemeManager.checkUrl(context, data.link)
                    }
                })
                headView?.addView(storeHeadThreeImageView.view)
            }
            if (model.bannerType == 4) {
                val storeHeadViewTopImage = StoreHeadViewTopImage(context)
                storeHeadViewTopImage.initView()
                storeHeadViewTopImage.initData(model.adList)
                storeHeadViewTopImage.setStoreHeadViewTopImageCallback(object :
                    StoreHeadViewTopImage.StoreHeadViewTopImageCallback {
                    override fun onImageClickCallback(data: APPConfigurationModel.Data) {
                        UriSchemeManager.checkUrl(context, data.link)
                    }
                })
                headView?.addView(storeHeadViewTopImage.view)
            }
            if (model.bannerType == 5) {
                val storeHeadCrosswiseListView = StoreHeadCrosswiseListView(context)
                storeHeadCrosswiseListView.initView()
                storeHeadCrosswiseListView.initData(model.adList)
                storeHeadCrosswiseListView.setStoreHeadCrosswiseListViewCallback(object :
                    StoreHeadCrosswiseListView.StoreHeadCrosswiseListViewCallback {
                    override fun onItemClickCallback(data: APPConfigurationModel.Data) {
                        UriSchemeManager.checkUrl(context, data.link)
                    }
                })
                headView?.addView(storeHeadCrosswiseListView.view)
            }
            if (model.bannerType == 6) {
                val classify = StoreHeadViewClassify(context)
                classify.initView()
                classify.initData(model.adList)
                classify.setStoreHeadViewClassifyCallback(object :
                    StoreHeadViewClassify.StoreHeadViewClassifyCallback {
                    override fun onClassifyItemClickCallback(data: APPConfigurationModel.Data) {
                        UriSchemeManager.checkUrl(context, data.link)
                    }
                })
                headView?.addView(classify.view)
            }
            // type 9 configures the floating window instead of adding a header view
            if (model.bannerType == 9) {
                // Only the first ad is passed on, and nothing is added to headView for this entry.
                storeHeadViewCallback?.initFloatingWindowView(model.adList[0])
            }
        }
        // Called once, after all entries are handled.
        storeHeadViewCallback?.initViewSuccess()
    }

    /**
     * The only public way to load data. Each call starts a new request and rebuilds the header
     * when it succeeds.
     */
    fun refreshData() {
        queryappconfig()
    }

    private fun queryappconfig() {
        val builder = City.QueryAppConfigRequest.newBuilder()
        builder.kind = 1
        val request = builder.build()
        // The request is sent as raw protobuf bytes rather than JSON.
        val body =
            RequestBody.create(
                MediaType.parse("application/octet-stream"),
                request.toByteArray()
            )
        val observer: ResultCallbackListener<City.QueryAppConfigResponse> =
            object : ResultCallbackListener<City.QueryAppConfigResponse>() {
                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: City.QueryAppConfigResponse) {
                    val code = t.base.errCode
                    val msg = t.base.errMsg
                    // HttpResultCallback.onNext decides success from the error code and message. A
                    // failure reports onError and leaves the current header unchanged.
                    val isSuccess = HttpResultCallback.onNext(code, msg)
                    if (isSuccess) {
                        try {
                            setADJsonData(t.data)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A parse or build failure is still reported as initViewSuccess, so
                            // the caller may see a partial or unchanged header instead of an
                            // error.
                            storeHeadViewCallback?.initViewSuccess()
                        }
                    } else {
                        storeHeadViewCallback?.onError()
                    }
                }

                override fun onError(e: Throwable) {
                    // Transport failures go to the shared handler first, then to the callback's
                    // onError.
                    HttpResultCallback.onError(e)
                    storeHeadViewCallback?.onError()
                }
            }
        // The request runs on the IO scheduler and results come back on the main thread, which is
        // required because setADJsonData modifies views.
        val observable = HttpMethodManger.getInstances().apiService.queryappconfig(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The request does not start until start subscribes the observer to the observable.
        HttpMethodManger.getInstances().start(observable, observer)
    }
}
