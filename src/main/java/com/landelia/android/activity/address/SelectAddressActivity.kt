/*
 * Lets the user pick a city from a two-level list fetched from the server; in one mode it also
 * offers the device's located city. The launch helpers store an openType extra that initView
 * reads, and initData, citylist and both adapter callbacks branch on it, so it must be set before
 * they run. Clicking a left-list entry fills the right grid with that entry's children. Clicking a
 * city in the right grid builds a SelectCityModel, posts it over EventBus under a code chosen by
 * openType, and closes the screen. A location result is passed to
 * StoreFragmentLocationManager.querycityopenflag, and the "SelectCityIsOpen" event handled in
 * onEventRefreshData fills the located-city row and sets isOpen.
 */
package com.landelia.android.activity.address

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.landelia.android.R
import com.landelia.android.activity.address.adapter.CityItemAdapter
import com.landelia.android.activity.address.adapter.ProvinceItemAdapter
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.activity.mainFragment.manager.StoreFragmentLocationManager
import com.landelia.android.base.BaseActivity
import com.landelia.android.base.MessageEvent
import com.landelia.android.baseHttp.http.HttpMethodManger
import com.landelia.android.baseHttp.http.HttpResultCallback
import com.landelia.android.baseHttp.http.ResultCallbackListener
import com.landelia.android.utils.GridSpacingItemDecoration
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_select_address.*

import okhttp3.MediaType
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import wellalia.City

class SelectAddressActivity : BaseActivity() {

    /**
     * Recreated on each location attempt; checkLocationAndStart stops the previous instance and
     * onStop stops the current one.
     */
    var locationUtils: LocationUtils? = null
    var cityItemAdapter: CityItemAdapter? = null
    var provinceItemAdapter: ProvinceItemAdapter? = null

    /**
     * Set true once a non-empty location code arrives; while it is false, tapping the location row
     * retries location instead of selecting a city.
     */
    var isLocationSuccess = false
    /**
     * True only after a "SelectCityIsOpen" event carried data; together with selectLocationModel
     * it gates choosing the located city.
     */
    var isOpen = false
    var selectLocationModel: SelectCityModel? = null
    private var selectModel: City.CityList? = null

    companion object {
        //首页启动
        fun StartForHome(context: Context?) {
            // Mode 0 shows the location row, saves the choice through
            // LocationUtils.setSelectCityMsg and posts it as "SelectLocationMsg".
            Start(context, 0)
        }

        //我的地址启动
        fun StartForUserAddress(context: Context?) {
            // Mode 1 hides the location row and posts the choice as "SelectLocationForUserAddress"
            // without saving it.
            Start(context, 1)
        }

        private fun Start(context: Context?, openType: Int) {
            val starter = Intent(context, SelectAddressActivity::class.java)
            starter.putExtra("openType", openType)
            // With a null context nothing is started.
            context?.startActivity(starter)
        }
    }

    /**
     * Expected to be 0 or 1; any other value matches no branch, so there is no location row setup,
     * no list filling in onNext and no event on a city click, though finish still runs.
     */
    var openType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this, R.layout.activity_select_address)
    }

    override fun initView() {
        titleText.text = "选择城市"

        // A missing extra falls back to mode 0.
        openType = intent.getIntExtra("openType", 0)

        leftRecyclerView.layoutManager = LinearLayoutManager(activity)
        provinceItemAdapter = ProvinceItemAdapter(context)
        leftRecyclerView.adapter = provinceItemAdapter

        rightRecyclerView.layoutManager = LinearLayoutManager(activity)
        // Three-column grid; the decoration gets the same column count so the 12dp spacing lines
        // up with the columns.
        rightRecyclerView.layoutManager =
            StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        rightRecyclerView.isFocusableInTouchMode = false
        val space = QMUIDisplayHelper.dp2px(activity, 12)
        rightRecyclerView.addItemDecoration(GridSpacingItemDecoration(space, 3))
        cityItemAdapter = CityItemAdapter(context)
        rightRecyclerView.adapter = cityItemAdapter
    }

    override fun initData() {
        when (openType) {
            //首页选择城市
            0 -> {
                locationViews.visibility = View.VISIBLE
                checkLocationAndStart()
                locationAddress?.apply {
                    // If location succeeded but the city is not open or no model is held, the tap
                    // does nothing; if location has not succeeded, it starts a fresh attempt.
                    setOnClickListener {
                        if (isLocationSuccess) {
                            if (isOpen && selectLocationModel != null) {
                                LocationUtils.setSelectCityMsg(selectLocationModel!!)//设置当前选择的城市信息
                                EventBus.getDefault()
                                    .post(MessageEvent("SelectLocationMsg", this@SelectAddressActivity.selectLocationModel))
                                finish()
                            }
                        } else {
                            //定位未成功,重新定位
                            checkLocationAndStart()
                        }
                    }
                }
            }

            //地址管理内选择城市
            1 -> {
                locationViews.visibility = View.GONE
            }
        }

        // Runs in both modes; openType is sent as the request kind, so the server list can differ
        // per mode.
        citylist()
    }

    override fun onEventRefreshData(messageEvent: MessageEvent?) {
        super.onEventRefreshData(messageEvent)
        messageEvent?.apply {
            when (code) {

                "SelectCityIsOpen" -> {
                    // Null data means the located city is not open: the row shows a not-open
                    // message and isOpen is cleared, so tapping the row is ignored.
                    if (data == null) {
                        locationAddress.text = "当前城市未开通"
                        isOpen = false
                    } else {
                        selectLocationModel = data as SelectCityModel
                        locationAddress.text = selectLocationModel?.cityName
                        isOpen = true
                    }
                }
            }
        }
    }

    private fun checkLocationAndStart() {
        // A retry stops the earlier instance before replacing it with a new one.
        locationUtils?.stop()
        locationUtils = LocationUtils(context)
        // RxPermissions emits true only when both the fine and the coarse permission are granted.
        RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)?.subscribe { isGranted ->
            if (!isGranted) {
                locationAddress?.text = "定位失败,点击重新定位"
                ToastManager.imageToastWarn("没有定位权限")
            } else {
                // An empty code counts as failure and leaves isLocationSuccess unchanged, so the
                // next row tap retries.
                locationUtils?.setLocationUtilsCallback { adCode ->

                    if (TextUtils.isEmpty(adCode)) {
                        locationAddress?.text = "定位失败,点击重新定位"
                    } else {
                        // Example: "123456" becomes "123400"; the query uses this truncated code
                        // with type 2, not the raw one.
                        val code2 = adCode.substring(0, adCode.length - 2) + "00"    //后2位替换为00
                        StoreFragmentLocationManager.querycityopenflag(2, code2)
                        // Set as soon as a code is obtained, before any open-city reply, so a tap
                        // in between does nothing until "SelectCityIsOpen" sets isOpen.
                        isLocationSuccess = true
                    }
                }
                locationUtils?.start()
            }
        }
    }

    //获取开通城市
    private fun citylist() {
        // Protobuf request, sent as raw bytes with an octet-stream media type.
        val per = City.CityListRequest.newBuilder()
            .setKind(openType)   //0:选择首页城市   1:地址管理选择城市
            .build()

        val requestBody =
            RequestBody.create(MediaType.parse("application/octet-stream"), per.toByteArray())
        val subscriber = object : ResultCallbackListener<City.CityListResponse>() {
            override fun onSubscribe(d: Disposable) {
                loadingDialog?.show()
            }

            override fun onNext(t: City.CityListResponse) {
                // HttpResultCallback.onNext judges errCode and errMsg; a response it rejects only
                // dismisses the loading dialog here.
                if (HttpResultCallback.onNext(t.base.errCode, t.base.errMsg)) {

                    // An empty list leaves both adapters untouched.
                    if (t.dataList.size > 0) {

                        when (openType) {
                            0 -> {
                                provinceItemAdapter?.setData(t.dataList)
                                // The right grid first shows the children of the first left entry.
                                cityItemAdapter?.setData(t.dataList[0].childsList)
                            }
                            1 -> {

                                // Example: entries with cityId 0, 5 and 7 keep 5 and 7; the left
                                // list shows those two and the grid shows the children of 5. If
                                // every entry has cityId 0, nothing is set.
                                val newDataList = ArrayList<City.CityList>()
                                for (i in t.dataList) {
                                    if (i.cityId != 0) {
                                        newDataList.add(i)
                                    }
                                }

                                if (newDataList.size > 0) {
                                    provinceItemAdapter?.setData(newDataList)
                                    cityItemAdapter?.setData(newDataList[0].childsList)
                                }
                            }
                        }
                    }

                } else {
                    loadingDialog?.dismiss()
                }
            }


            override fun onError(e: Throwable) {
                loadingDialog?.dismiss()
                HttpResultCallback.onError(e)
            }

            override fun onComplete() {
                loadingDialog?.dismiss()
            }
        }

        // The request runs on the io scheduler and callbacks run on the main thread, so the
        // adapter updates in onNext touch views on the UI thread.
        val observable = HttpMethodManger.getInstances().apiService.citylist(requestBody)
            .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        HttpMethodManger.getInstances().start(observable, subscriber)
    }

    override fun onStop() {
        super.onStop()

        // Location stops whenever the screen stops being visible.
        locationUtils?.stop()
    }

    override fun initClick() {
        back.setOnClickListener {
            finish()
        }

        //点击左列表
        provinceItemAdapter?.setProvinceItemAdapterCallback(object : ProvinceItemAdapter.ProvinceItemAdapterCallback {
            override fun onClickCallback(model: City.CityList) {
                selectModel = model
                cityItemAdapter?.setData(model.childsList)
            }
        })

        cityItemAdapter?.setCityItemAdapterCallback(object : CityItemAdapter.CityItemAdapterCallback {
            override fun onClickCallback(model: City.CityList) {
                //选择城市完毕,跳转回去
                val model1 = SelectCityModel()
                when (openType) {
                    //首页
                    0 -> {
                        model1.cityCode = model.cityId
                        model1.cityName = model.cityName
                        LocationUtils.setSelectCityMsg(model1)//设置当前选择的城市信息
                        EventBus.getDefault()
                            .post(MessageEvent("SelectLocationMsg", model1))
                    }

                    //地址管理
                    1 -> {
                        model1.cityCode = model.cityId
                        model1.cityName = model.cityName
                        EventBus.getDefault()
                            .post(MessageEvent("SelectLocationForUserAddress", model1))
                    }
                }

                // Closes in every mode, even when no event was posted.
                finish()
            }
        })
    }


}
