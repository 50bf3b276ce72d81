/*
 * Shows one point on an AMap map with a title and an info window, and tapping that window opens a
 * picker for navigation apps. Callers use the public Start overloads, which parse coordinate
 * strings, convert them from GPS to the Gaode system and pass them on as extras. initView reads
 * those extras into lat, lon, name and detail, and initData builds the map settings, the info
 * window adapter and the marker from them. The MapView is given onCreate, onResume, onPause,
 * onSaveInstanceState and onDestroy from the matching activity callbacks. When the location
 * listener fires, it replaces the marker with the device position and overwrites lat and lon,
 * which the navigation callbacks also read.
 */
package com.landelia.android.activity.address

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.DPoint
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapOptions
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.landelia.android.R
import com.landelia.android.activity.address.adapter.CustomInfoWindowAdapter
import com.landelia.android.activity.address.dialog.NavigationSelectDialog
import com.landelia.android.activity.address.model.LocationModel
import com.landelia.android.base.BaseActivity
import com.landelia.android.utils.LocationUtils
import com.landelia.android.utils.LogUtils
import com.landelia.android.utils.NavigationUtils
import com.landelia.android.utils.ToastManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper

class LocationMapActivity:BaseActivity() {

    /**
     * initView fills name and detail with string templates, so a missing extra becomes the text
     * "null" rather than an empty string.
     */
    var name=""
    var detail=""
    /**
     * These values last only until initView replaces them from the extras; a missing extra gives
     * 0.0, not these defaults.
     */
    private var lat = 30.582278
    private var lon = 104.057301
    var aMap: AMap? = null
    var mLocationOption: AMapLocationClientOption? = null
    var mLocationClient: AMapLocationClient? = null
    var uiSettings: UiSettings? = null//一些UI设置
    var customInfoWindowAdapter: CustomInfoWindowAdapter? = null
    var navigationSelectDialog:NavigationSelectDialog?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        init(this,R.layout.activity_location_map)
        val mapView=findViewById<MapView>(R.id.map)
        // findViewById here depends on the layout passed to init already being in place, and the
        // map view must get the saved bundle so it can restore its state.
        mapView.onCreate(savedInstanceState)
    }

    companion object{

        /**
         * 分别传入纬度和经度字符串，按 GPS 坐标转换为高德坐标后打开地图
         */
        fun Start(context: Context,name:String,detail:String,laStr:String,loStr:String,){
            // Both strings must be non-empty. A parse failure such as "abc" is caught and only
            // logged, so the caller sees no toast and no screen opens.
            if (TextUtils.isEmpty(laStr) || TextUtils.isEmpty(loStr)){
                ToastManager.imageToastError("地址错误")
                return
            }
            try {
                val lo=loStr.toDouble()
                val la =laStr.toDouble()
                val gaodePoint= LocationUtils.gpsConvertGaoDe(DPoint(la,lo))
                Start(context,name,detail, gaodePoint.latitude, gaodePoint.longitude)
            }catch (e:Exception){
                e.printStackTrace()
            }


        }

        /**
         * locationStr 为逗号分隔的两个坐标值，按 GPS 坐标转换为高德坐标后打开地图
         */
        fun Start(context: Context,name:String,detail:String,locationStr:String){
            // For example, "116.4,39.9" gives lon 116.4 and lat 39.9. A string with no comma makes
            // list[1] throw, and the catch swallows it without any message to the user.
            if (TextUtils.isEmpty(locationStr)){
                ToastManager.imageToastError("地址错误")
                return
            }
            try {
                val list=locationStr.split(",")
                val lon=list[0].toDouble()
                val lat=list[1].toDouble()
                //第二个值作为纬度，第一个值作为经度
                val gaodePoint= LocationUtils.gpsConvertGaoDe(DPoint(lat,lon))
                Start(context,name,detail, gaodePoint.latitude, gaodePoint.longitude)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        /**
         * Takes coordinates that are already converted, and the public overloads reach it only
         * after parsing and conversion succeed.
         */
        private fun Start(activity: Context?,name:String,detail:String,lat:Double,lon:Double,){
            val intent= Intent(activity,LocationMapActivity::class.java)
            intent.putExtra("name",name)
            intent.putExtra("detail",detail)
            intent.putExtra("lat",lat)
            intent.putExtra("lon",lon)
            activity?.startActivity(intent)
        }
    }

    override fun initView() {
        name="${intent.getStringExtra("name")}"
        detail="${intent.getStringExtra("detail")}"
        lon= intent.getDoubleExtra("lon",0.0)
        lat= intent.getDoubleExtra("lat",0.0)
        findViewById<TextView>(R.id.titleText).text=name
        // The dialog is built once per screen, but its callbacks read lat and lon only when a
        // choice is made, so they use whatever value was written last, including one from the
        // location listener.
        navigationSelectDialog= NavigationSelectDialog(activity)
        navigationSelectDialog?.init()
        navigationSelectDialog?.setNavigationSelectDialogCallback(object :NavigationSelectDialog.
        NavigationSelectDialogCallback{
            override fun onSelectBaidu() {
                // Only the Baidu route converts coordinates, called with lon before lat; the Gaode
                // and Tencent routes get lat and lon as they are stored.
                val info= LocationUtils.GCJ02_BD09.gcj02_To_Bd09(lon,lat)
                NavigationUtils.openBaiduMap(activity,info.latitude,info.longitude,name)
            }

            override fun onSelectGaode() {
                NavigationUtils.openGaoDeMap(activity,lat,lon,name)
            }

            override fun onSelectTenxn() {
                NavigationUtils.openTencent(activity,lat,lon,name)
            }

        })
    }

    override fun initData() {
        // The client is created with the application context, and onDestroy stops it, destroys it
        // and clears the field.
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient?.setLocationListener(mLocationListener)
        aMap = findViewById<MapView>(R.id.map).map
        uiSettings = aMap?.uiSettings
        uiSettings?.logoPosition = AMapOptions.LOGO_POSITION_BOTTOM_CENTER
        uiSettings?.isZoomControlsEnabled = false
        uiSettings?.zoomPosition = AMapOptions.ZOOM_POSITION_RIGHT_BUTTOM
        val mUiSettings = aMap?.uiSettings
        mUiSettings?.isMyLocationButtonEnabled = false//设置默认定位按钮是否显示，非必需设置。
        aMap?.isMyLocationEnabled = false // 不显示定位蓝点
        // The adapter is set before addMark, so the window that showInfoWindow opens comes from
        // it, and a click on that window shows the navigation dialog.
        customInfoWindowAdapter= CustomInfoWindowAdapter(activity)
        customInfoWindowAdapter?.setCustomInfoWindowAdapterCallback(object :CustomInfoWindowAdapter.CustomInfoWindowAdapterCallback{
            override fun onClickCallback() {
                navigationSelectDialog?.show()
            }
        })
        aMap?.setInfoWindowAdapter(customInfoWindowAdapter)
        addMark()
    }

    //添加标记
    private fun addMark(){
        // Clearing first leaves exactly one marker even if this runs again. The camera centres on
        // the point at zoom 15.
        aMap!!.clear()
        aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 15f))
        val options = MarkerOptions()
        options.position(LatLng(lat, lon))
        options.visible(true)
        options.icon(
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.location_icon
                )
            )
        )
        options.draggable(true)
        val marker=aMap!!.addMarker(options)
        val model= LocationModel()
        model.name=name
        model.nameDetail=detail
        // Stores name and detail on the marker as a LocationModel, and showInfoWindow then opens
        // the window at once, without a tap.
        marker.`object`=model
        marker.showInfoWindow()
    }

    override fun initClick() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
    }

    /**
     * On success this overwrites lat and lon, clears the destination marker, centres at zoom 18
     * and adds a marker with a fixed title and no LocationModel, unlike addMark. A failure only
     * logs the error code and info, and a null location is ignored.
     */
    var mLocationListener= AMapLocationListener { location ->
        if (null != location) {
            if (location.errorCode == AMapLocation.LOCATION_SUCCESS) {
                LogUtils.e("getLocationType",""+location.locationType)
                lat =location.latitude//获取纬度
                lon = location.longitude//获取经度
                LogUtils.e("getAccuracy",""+location.accuracy+" 米")
                LogUtils.e("joe","lat :-- "+lat+" lon :--"+ lon)
                LogUtils.e("joe","Country : "+location.country+
                        " province : "+location.province+" City : "+location.city+" District : "+
                        location.district)
                aMap!!.clear()
                aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lon), 18f))
                val options = MarkerOptions()
                options.position(LatLng(lat, lon))
                options.title("我的位置")
                options.visible(true)
                options.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.location_icon
                        )
                    )
                )
                options.draggable(true)
                aMap!!.addMarker(options).showInfoWindow()
            } else {
                LogUtils.e(
                    "joe", "location Error, ErrCode:"
                            + location.errorCode + ", errInfo:"
                            + location.errorInfo
                )
            }
        }
    }

    /**
     * Asks for a single high-accuracy fix with address data and with mock locations disabled. The
     * option is applied to the client before startLocation, so that first request already uses
     * these settings.
     */
    private fun setUpMap() {
        //初始化AMapLocationClientOption对象
        mLocationOption = AMapLocationClientOption()
        // 设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // 设置是否返回地址信息
        mLocationOption!!.isNeedAddress = true
        // 设置是否只定位一次
        mLocationOption!!.isOnceLocation = true
        // 设置是否允许模拟位置
        mLocationOption!!.isMockEnable = false
        // 设置定位间隔,单位毫秒
        mLocationOption!!.interval = 2000
        // 给定位客户端对象设置定位参数
        mLocationClient!!.setLocationOption(mLocationOption)
        // 启动定位
        mLocationClient!!.startLocation()
    }




    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Hands the same bundle to the map view, so the map's state is saved along with the
        // activity's.
        findViewById<MapView>(R.id.map).onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map).onResume()
    }
    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map).onPause()
    }
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map).onDestroy()
        // Stops any running request before the client is destroyed. The safe calls let this pass
        // even if initData never created the client.
        mLocationClient?.stopLocation()//停止定位
        mLocationClient?.onDestroy()//销毁定位客户端。
        mLocationClient=null
    }
}
