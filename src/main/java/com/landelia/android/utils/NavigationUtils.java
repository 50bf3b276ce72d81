/*
 * Builds a route URI for one of three map apps and hands it to open. open targets that app's
 * package and shows a warning toast instead of launching when the app is not installed.
 * Coordinates are written with Java's default double formatting, and the destination name is
 * URI-encoded.
 */
package com.landelia.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 调起第三方地图导航，未安装时提示
 */
public class NavigationUtils {

    /**
     * 百度地图，坐标为 BD-09
     */
    public static void openBaiduMap(Activity activity, double lat, double lon, String name) {
        // Marked bd09ll, so lat and lon must already be BD-09; GCJ-02 points can go through
        // LocationUtils.GCJ02_BD09 first.
        String uri = "baidumap://map/direction?destination=name:" + Uri.encode(name)
                + "|latlng:" + lat + "," + lon + "&coord_type=bd09ll&mode=driving";
        open(activity, uri, "com.baidu.BaiduMap", "请先安装百度地图");
    }

    /**
     * 高德地图，坐标为 GCJ-02
     */
    public static void openGaoDeMap(Activity activity, double lat, double lon, String name) {
        String uri = "amapuri://route/plan/?dlat=" + lat + "&dlon=" + lon
                + "&dname=" + Uri.encode(name) + "&dev=0&t=0";
        open(activity, uri, "com.autonavi.minimap", "请先安装高德地图");
    }

    /**
     * 腾讯地图，坐标为 GCJ-02
     */
    public static void openTencent(Activity activity, double lat, double lon, String name) {
        String uri = "qqmap://map/routeplan?type=drive&to=" + Uri.encode(name)
                + "&tocoord=" + lat + "," + lon;
        open(activity, uri, "com.tencent.map", "请先安装腾讯地图");
    }

    private static void open(Activity activity, String uri, String packageName, String hint) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // With the package set, only that app can resolve the intent, so resolveActivity returns
        // null when the app is missing or cannot handle the URI.
        intent.setPackage(packageName);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ToastManager.Companion.imageToastWarn(hint);
            return;
        }
        activity.startActivity(intent);
    }
}
