/*
 * Starts a WeChat payment from a caller-built PayReq and exposes the app id that WXEntryActivity
 * uses.
 */
package com.landelia.android.wxapi;

import android.content.Context;

import com.landelia.android.baseHttp.manager.APPConfigManager;
import com.landelia.android.utils.ToastManager;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinPayHelper {
    /**
     * Read once when the class loads. startWeChatPay uses the id inside the PayReq instead.
     */
    public static final String appId = APPConfigManager.Companion.getWXAPPID();

    /**
     * 启动微信支付
     * @param context                         上下文
     * @param req                            支付包
     */
    public static void startWeChatPay(Context context, PayReq req){

        // Null input returns quietly with no toast.
        if(context == null || req == null){
            return;
        }
        //获取IWXAPI实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, req.appId, false);
        //向微信注册appid
        api.registerApp(req.appId);
        // When WeChat is missing, a toast is shown and no request is sent.
        if(!api.isWXAppInstalled()){
            ToastManager.Companion.imageToastError("你没有安装微信");
            return;
        }
        //发送请求到微信
        api.sendReq(req);
    }
}
