/*
 * Wraps an AMap location client that reports an area code on every fix. The constructor sets
 * high-accuracy mode with a 5000 ms interval and attaches the listener, start and stop drive the
 * client, and each result goes to the one callback set through setLocationUtilsCallback.
 * Successful fixes also overwrite the companion's latitudeGps and longitudeGps, which every
 * instance shares and which getDistanceStr reads to format a distance. The companion also saves
 * and reads the selected city, with a fixed default, and converts coordinates between GPS, GCJ-02
 * and BD-09.
 */
package com.landelia.android.utils

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.CoordinateConverter
import com.amap.api.location.DPoint
import com.landelia.android.MyApplication
import com.landelia.android.activity.address.model.SelectCityModel
import com.landelia.android.baseHttp.manager.UserMessageManager
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 定位：start 后每次定位结果回调区域编码（adcode），定位失败回调空字符串；
 * 同时记录最近一次的经纬度，用于计算距离
 */
class LocationUtils(context: Context?) {

    /**
     * A null context falls back to MyApplication's context, and a given one is reduced to its
     * application context, so the client is never handed an Activity.
     */
    private val client: AMapLocationClient = AMapLocationClient(context?.applicationContext ?: MyApplication.getContext())
    private var callback: ((String) -> Unit)? = null

    private val listener = AMapLocationListener { location ->
        if (location != null && location.errorCode == AMapLocation.LOCATION_SUCCESS) {
            latitudeGps = location.latitude
            longitudeGps = location.longitude
            // A fix without an area code reports an empty string, the same value a failure
            // reports, but the coordinates are still updated.
            callback?.invoke(location.adCode ?: "")
        } else {
            LogUtils.e("定位失败", location?.errorCode)
            // The callback is nullable, so results that arrive before setLocationUtilsCallback is
            // called are dropped; set it before start.
            callback?.invoke("")
        }
    }

    init {
        val option = AMapLocationClientOption()
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        // With a 5000 ms interval the listener keeps firing until stop is called.
        option.setInterval(5000)
        client.setLocationOption(option)
        client.setLocationListener(listener)
    }

    fun setLocationUtilsCallback(callback: (String) -> Unit) {
        this.callback = callback
    }

    fun start() {
        client.startLocation()
    }

    fun stop() {
        client.stopLocation()
    }

    /**
     * GCJ-02 转 BD-09
     */
    object GCJ02_BD09 {
        private const val X_PI = Math.PI * 3000.0 / 180.0

        fun gcj02_To_Bd09(lon: Double, lat: Double): DPoint {
            // Treats the point as polar coordinates: z is its radius and theta its angle, each
            // nudged by a small term of the other coordinate before the fixed offsets are added.
            val z = sqrt(lon * lon + lat * lat) + 0.00002 * sin(lat * X_PI)
            val theta = atan2(lat, lon) + 0.000003 * cos(lon * X_PI)
            // DPoint takes latitude first, so the sine term is the BD-09 latitude and the cosine
            // term is the longitude.
            return DPoint(z * sin(theta) + 0.006, z * cos(theta) + 0.0065)
        }
    }

    companion object {
        /**
         * 最近一次定位的纬度、经度，未定位时为 0
         */
        var latitudeGps = 0.0
        var longitudeGps = 0.0

        /**
         * 当前选择的城市，没有选择过时为默认城市
         */
        fun getSelectCityMsg(): SelectCityModel {
            // Returns the saved model if UserMessageManager has one, otherwise a fresh default
            // that is not saved.
            return UserMessageManager.getUserLocationMsg(MyApplication.getContext()) ?: getDefaultCityMsg()
        }

        fun setSelectCityMsg(model: SelectCityModel) {
            UserMessageManager.saveUserLocationMsg(MyApplication.getContext(), model)
        }

        /**
         * 默认城市：成都
         */
        fun getDefaultCityMsg(): SelectCityModel {
            val model = SelectCityModel()
            model.cityCode = 510100
            model.cityName = "成都市"
            return model
        }

        /**
         * GPS 坐标转高德坐标，转换失败时原样返回
         */
        fun gpsConvertGaoDe(point: DPoint): DPoint {
            // On any exception the input point comes back unchanged, so the result alone doesn't
            // show whether the conversion worked.
            return try {
                CoordinateConverter(MyApplication.getContext())
                    .from(CoordinateConverter.CoordType.GPS)
                    .coord(point)
                    .convert()
            } catch (e: Exception) {
                e.printStackTrace()
                point
            }
        }

        /**
         * 到 coordinate（"经度,纬度"）的距离，如 "800m"、"3.2km"；未定位或坐标不对时为空字符串
         */
        fun getDistanceStr(coordinate: String?): String {
            // The string is "longitude,latitude": for "104.06,30.67", list[0] is the longitude and
            // list[1] the latitude, hence the swapped order below. A string without a comma yields
            // one element and returns empty.
            val list = coordinate?.split(",") ?: return ""
            if (list.size < 2) {
                return ""
            }
            return getDistanceStr(list[1], list[0])
        }

        /**
         * 到给定纬度、经度的距离
         */
        fun getDistanceStr(latitude: String?, longitude: String?): String {
            // 0.0 for both is taken to mean that no fix has arrived yet.
            if (latitudeGps == 0.0 && longitudeGps == 0.0) {
                return ""
            }
            // Blank or non-numeric values return an empty string instead of throwing.
            val lat = latitude?.trim()?.toDoubleOrNull() ?: return ""
            val lon = longitude?.trim()?.toDoubleOrNull() ?: return ""
            val distance = CoordinateConverter.calculateLineDistance(
                DPoint(latitudeGps, longitudeGps), DPoint(lat, lon)
            )
            // calculateLineDistance gives meters: 800.9 becomes "800m" by truncation, and 3249.7
            // becomes "3.2km" with one decimal.
            return if (distance < 1000) {
                "${distance.toInt()}m"
            } else {
                String.format("%.1fkm", distance / 1000)
            }
        }
    }
}
