/*
 * Shares web pages to WeChat through one process-wide IWXAPI, created and registered on the first
 * getInstance call with the app id from APPConfigManager. shareByWebchat turns a
 * ShareContentWebpage into a WXMediaMessage, picks its thumbnail, normalizes the scene and sends
 * the request. isWeixinAvilible is a separate static check that callers can run first.
 */
package com.landelia.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.landelia.android.baseHttp.manager.APPConfigManager;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 微信网页分享：scene WXSceneSession 分享给好友，WXSceneTimeline 分享到朋友圈
 */
public class WechatShareManager {

    private static WechatShareManager instance;

    private final Context context;
    private final IWXAPI api;

    private WechatShareManager(Context context) {
        // Keeping the application context lets the singleton outlive whichever Activity first
        // asked for it.
        this.context = context.getApplicationContext();
        String appId = APPConfigManager.Companion.getWXAPPID();
        api = WXAPIFactory.createWXAPI(this.context, appId, true);
        api.registerApp(appId);
    }

    public static synchronized WechatShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WechatShareManager(context);
        }
        return instance;
    }

    /**
     * 是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo info : packages) {
                // Scans every installed package for WeChat's package name; a null list counts as
                // not installed.
                if ("com.tencent.mm".equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void shareByWebchat(ShareContentWebpage content, int scene) {
        if (content == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.title;
        msg.description = content.content;
        // Thumbnail bytes take priority over a resource id; with neither, the message has no
        // thumbnail.
        if (content.thumbData != null && content.thumbData.length > 0) {
            msg.thumbData = content.thumbData;
        } else if (content.thumbResId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), content.thumbResId);
            if (bitmap != null) {
                // Resources are scaled to 150 by 150. createScaledBitmap can return the source
                // itself when no scaling is needed, so the source is recycled only when a new
                // bitmap came back; bmpToByteArray then recycles the thumbnail.
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
                if (thumb != bitmap) {
                    bitmap.recycle();
                }
                msg.thumbData = Util.bmpToByteArray(thumb, true);
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any scene other than WXSceneTimeline, such as WXSceneFavorite, is sent as
        // WXSceneSession.
        req.scene = scene == SendMessageToWX.Req.WXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 网页分享内容，缩略图为图片字节或图片资源 id
     */
    public static class ShareContentWebpage {
        public final String title;
        public final String content;
        public final String url;
        /**
         * Each constructor fills one thumbnail field and leaves the other at null or 0; both stay
         * public and mutable.
         */
        public byte[] thumbData;
        public int thumbResId;

        public ShareContentWebpage(String title, String content, String url, byte[] thumbData) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.thumbData = thumbData;
        }

        public ShareContentWebpage(String title, String content, String url, int thumbResId) {
            this.title = title;
            this.content = content;
            this.url = url;
            this.thumbResId = thumbResId;
        }
    }
}
