/*
 * A drop-down city picker: provinces in a vertical list on the left and the chosen province's
 * cities in a three-column grid on the right. init must run first. It builds the PopupWindow,
 * inflates and wires the views, requests the city list, and registers the listeners. The response
 * fills the province list with every entry and the grid with the first province's children. A
 * province click swaps the grid, and a city click reports a SelectCityModel through
 * cityPopViewCallback and dismisses. openBtView remembers which anchor the popup opened under, so
 * show can act as a toggle.
 */
package com.landelia.android.activity.mainFragment.view.storeView.filtrateView

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.address.adapter.CityItemAdapter
import com.landelia.android.activity.address.adapter.ProvinceItemAdapter
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecoration
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import wellalia.City

class CityPopView(activity: Activity) {

    var activity: Activity = activity
    /**
     * Stays null until init runs. Every use is null-safe, so a show before init only records the
     * anchor.
     */
    var popupWindow: PopupWindow? = null
    var layoutInflater: LayoutInflater? = LayoutInflater.from(activity)
    var view: View? = null
    private
    var linearLayout: QMUILinearLayout? = null
    private
    var leftRecyclerView: RecyclerView? = null
    private
    var rightRecyclerView: RecyclerView? = null
    private
    var bottomView: View? = null
    private
    var bgView: LinearLayout? = null
    var provinceItemAdapter: ProvinceItemAdapter? = null
    var cityItemAdapter: CityItemAdapter? = null
    /**
     * Holds the anchor the popup is currently shown under, or null when closed. show compares
     * against it to decide between opening and closing.
     */
    var openBtView: View? = null
    var cityPopViewCallback: CityPopViewCallback? = null


    fun init() {

        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Makes the popup receive touches outside its window, which the touch interceptor set in
        // initClick depends on.
        popupWindow?.isOutsideTouchable = true

        // Inflated without a parent, so the root's layout params are ignored and the constructor's
        // MATCH_PARENT by WRAP_CONTENT size applies.
        view = layoutInflater!!.inflate(R.layout.layout_all_city_view, null)

        popupWindow?.contentView = view

        // initView has to run first because initData's response handler and initClick's listeners
        // both use the adapters it creates.
        initView()

        initData()

        initClick()

    }

    private
    fun initView() {
        bgView = view?.findViewById(R.id.bgView)
        leftRecyclerView = view?.findViewById(R.id.leftRecyclerView)
        rightRecyclerView = view?.findViewById(R.id.rightRecyclerView)
        bottomView = view?.findViewById(R.id.bottomView)

        // mutate gives this view its own drawable state, so the alpha change does not leak into
        // other users of the same resource; 125 of 255 is roughly half transparent.
        val background: Drawable? = bgView?.background?.mutate()
        background?.alpha = 125

        cityItemAdapter = CityItemAdapter(activity)
        provinceItemAdapter = ProvinceItemAdapter(activity)

        leftRecyclerView?.layoutManager = LinearLayoutManager(activity)
        leftRecyclerView?.adapter = provinceItemAdapter

        val spanCount = 3

        val staggeredGridLayoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)
        rightRecyclerView?.layoutManager = staggeredGridLayoutManager

        rightRecyclerView?.isFocusableInTouchMode = false

        // The spacing helper gets the same span count of 3 as the grid's layout manager.
        val itemDecoration = GridSpacingItemDecoration(QMUIDisplayHelper.dp2px(activity, 12), spanCount)
        rightRecyclerView?.addItemDecoration(itemDecoration)
        rightRecyclerView?.adapter = cityItemAdapter

    }

    private
    fun initData() {

        citylist()

    }

    fun show(view: View) {
        if (!activity.isFinishing) {
            // Tapping anchor A opens under A. Tapping A again calls onCloseView and clears the
            // anchor. Tapping B while open under A re-shows the popup under B.
            if (openBtView != view) {
                openBtView = view
                popupWindow?.showAsDropDown(view)
            } else {
                cityPopViewCallback?.onCloseView()
                openBtView = null
            }
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
        // Clearing the anchor lets the next show on the same button open the popup instead of
        // taking the close branch.
        openBtView = null
    }

    /**
     *  获取城市列表数据
     */

    private
    fun citylist() {

        val request = City.CityListRequest
                .newBuilder()
                .build()

        // The request is serialized as protobuf bytes and sent as an opaque binary body.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), request.toByteArray())

        val observer = object : ResultCallbackListener<City.CityListResponse>() {
            override
            fun onSubscribe(d: Disposable) {

            }

            override
            fun onNext(response: City.CityListResponse) {

                val errCode = response.base.errCode

                val errMsg = response.base.errMsg

                val isSuccess: Boolean = HttpResultCallback.onNext(errCode, errMsg)

                // HttpResultCallback.onNext decides success from the code and message; on failure
                // the adapters keep their previous contents.
                if (!isSuccess) {

                    return

                }

                // An empty list changes nothing; otherwise the first province's cities fill the
                // grid so it is not blank before any province is clicked.
                if (response.dataList.size > 0) {

                    provinceItemAdapter?.setData(response.dataList)

                    cityItemAdapter?.setData(response.dataList[0].childsList)

                }

            }

            override
            fun onError(e: Throwable) {

                HttpResultCallback.onError(e)

            }

            override
            fun onComplete() {

            }

        }

        // The call runs on the io scheduler and results arrive on the main thread, so the adapters
        // are only updated on the UI thread.
        HttpMethodManger.instances
                .apiService
                .citylist(body)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .let {
                    HttpMethodManger.instances
                            .start(it, observer)
                }
    }


    private
    fun initClick() {

        // Fires for every dismissal, whether from the bottom view, a city pick or an outside
        // touch.
        popupWindow?.setOnDismissListener {
            cityPopViewCallback?.onCloseView()
        }

        // An outside touch off the anchor forgets it (see isOutsideTouchOffAnchor).
        popupWindow?.setTouchInterceptor { _, event ->
            if (isOutsideTouchOffAnchor(event, openBtView)) openBtView = null
            // Returning false leaves the event unconsumed, so the popup still handles it normally.
            false
        }

        bottomView?.setOnClickListener {
            dismiss()
        }

        provinceItemAdapter?.setProvinceItemAdapterCallback(object : ProvinceItemAdapter.ProvinceItemAdapterCallback {
            override
            fun onClickCallback(model: City.CityList) {
                cityItemAdapter?.setData(model.childsList)
            }
        })

        cityItemAdapter?.setCityItemAdapterCallback(object : CityItemAdapter.CityItemAdapterCallback {
            override
            // onSelectIndex runs before dismiss, so the caller sees the selection before the
            // dismiss listener sends onCloseView.
            fun onClickCallback(model: City.CityList) {

                val selectCityModel = SelectCityModel()
                selectCityModel.cityCode = model.cityId
                selectCityModel.cityName = model.cityName

                cityPopViewCallback?.onSelectIndex(selectCityModel)

                dismiss()

            }
        })
    }

    interface CityPopViewCallback {
        fun onCloseView()

        fun onSelectIndex(model: SelectCityModel)

    }

}
