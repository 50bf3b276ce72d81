/*
 * Shows a hospital's videos in a two-column staggered grid and loads them over the network. Both
 * initData and pull-to-refresh go through refreshData, which resets pageIndex to 1 and sends a
 * protobuf request built from hospitalId and type. The reply's comma-separated video list replaces
 * or extends the adapter's data on the main thread. Tapping an item opens a preview of that
 * video's full URL.
 */
package com.landelia.android.activity.hospital.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.hospital.adapter.HospitalResourceVideoAdapter
import com.landelia.android.activity.preview.PreviewMainActivity
import com.landelia.android.base.BaseFragment
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecorationFalls
import com.landelia.android.view.refreshViewData.CommonRefreshDataMake
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.Hospital

class HospitalResourceVideoFragment : BaseFragment()  , OnLoadMoreListener,
    OnRefreshListener {

    /**
     * Read only when a request is built, so a change made after initData takes effect on the next
     * refresh.
     */
    var hospitalId: Int = 0
    var type: Int = 0

    /**
     * The page the next request will ask for. It moves forward only after a reply has been applied
     * without an exception.
     */
    var pageIndex = 1
    var hospitalResourceVideoAdapter: HospitalResourceVideoAdapter? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root's layout params in the XML are not applied. The
        // result is stored in view, which every later lookup goes through.
        view = layoutInflater.inflate(R.layout.fragment_hospital_resource_video, null)
        return view
    }

    override fun initView() {
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(this)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener(this)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableRefresh(true)
        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)

        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.isFocusableInTouchMode = false
        // The 16dp gap is converted to pixels and shared by both columns.
        val space = QMUIDisplayHelper.dp2px(activity, 16)
        val falls = GridSpacingItemDecorationFalls(space, 2)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.addItemDecoration(falls)

        // Throws if the fragment has no context, so it has to run while the fragment is attached.
        hospitalResourceVideoAdapter = HospitalResourceVideoAdapter(this.context!!)
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = hospitalResourceVideoAdapter
    }

    override fun initData() {
        refreshData()
    }

    override fun initClick() {
        hospitalResourceVideoAdapter?.hospitalResourceVideoAdapterCallback = (object : HospitalResourceVideoAdapter.HospitalResourceVideoAdapterCallback {
            override fun onClickCallback(data: String) {
                // The adapter's string is joined onto the file base URL with a single slash. For
                // example, a base of "u" and data of "a.mp4" gives "u/a.mp4".
                PreviewMainActivity.StartForOneVideo(this@HospitalResourceVideoFragment.context!!, HttpMethodManger.getFileUrl() + "/" + data)
            }
        })
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }

    private fun refreshData() {
        pageIndex = 1
        getImgSorMvs()
    }

    private fun getImgSorMvs() {
        val imgsReq = Hospital.GetHospitalImgsOrMvsReq.newBuilder()
            .setHospitalId(hospitalId)
            .setType(type)
            .setFileType(2)
            .build()
        // The protobuf request is sent as raw bytes under a generic binary content type.
        val mediaType: MediaType? = MediaType.parse("application/octet-stream")
        val body: RequestBody = RequestBody.create(mediaType, imgsReq.toByteArray())
        // Captured so the callback acts on the page this call asked for, even if pageIndex changes
        // before the reply arrives.
        val requestedPage = pageIndex
        val getHospitalImgsCallback =
            object : ResultCallbackListener<Hospital.GetHospitalImgsOrMvsResp>() {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(t: Hospital.GetHospitalImgsOrMvsResp) {
                    // Only a reply that HttpResultCallback accepts updates the list. Any other
                    // reply just stops the refresh indicators.
                    if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {
                        val videoUrl = mutableListOf<String>()
                        // An empty or null list gives an empty batch. A value of "a,b" gives two
                        // entries, and a trailing comma adds an empty entry.
                        if (t.mvUrls != null && t.mvUrls.isNotEmpty()) {
                            videoUrl.addAll(t.mvUrls.split(","))
                        }
                        try {
                            // Page 1 replaces the list and later pages append, by the page this
                            // request asked for. After a refresh pageIndex is 2.
                            if (requestedPage == 1) {
                                hospitalResourceVideoAdapter?.setData(videoUrl)
                            } else {
                                hospitalResourceVideoAdapter?.addData(videoUrl)
                            }
                            // Passes the refresh layout, the no-data view, the new batch and the
                            // page number to the shared helper.
                            CommonRefreshDataMake.refreshData(view?.findViewById(R.id.refreshLayout), view?.findViewById(R.id.noData), videoUrl, requestedPage)
                            pageIndex = requestedPage + 1
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // Both indicators are stopped, so whichever one is active is ended.
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                        view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                    }
                }

                override fun onError(e: Throwable) {
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                    view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()

                    HttpResultCallback.onError(e)
                    // The dialog is dismissed on both error and completion, so either way of
                    // ending the request closes it.
                    loadingDialog?.dismiss()
                }

                override fun onComplete() {
                    loadingDialog?.dismiss()
                }
            }
        // The call runs on the IO scheduler, and results are delivered on the main thread so the
        // adapter and views are touched only there.
        val observable: Observable<Hospital.GetHospitalImgsOrMvsResp> = HttpMethodManger.getInstances().getApiService().getImgSorMvs(body)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, getHospitalImgsCallback)
    }


}
