package com.landelia.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landelia.android.base.MessageEvent;
import com.landelia.android.utils.LogUtils;
import com.landelia.android.utils.ToastManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat callbacks. Every response of type 1 or 2 ends in finish(), so this screen lives
 * for one result only.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, WeiXinPayHelper.appId, false);

		// Errors from the launch intent are printed, not thrown, so creation still completes.
		try{
			Intent intent = getIntent();
			api.handleIntent(intent, this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Keeps getIntent() in step with the response being handled.
		setIntent(intent);
		api.handleIntent(intent, this);

	}

	@Override
	public void onReq(BaseReq baseReq) {}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.e("errCode",resp.errCode + "");
		// 2: share message result
		if (resp.getType() == 2) {
			switch (resp.errCode){
				case -4:
					finish();
					ToastManager.Companion.imageToastError("分享被拒绝");
					break;
				case -2:
					finish();
					ToastManager.Companion.imageToastError("用户取消了操作");
					break;
				case 0:
					finish();
					break;
				default:
					finish();
					break;
			}
		}
		// 1: auth (login) result
		if(resp.getType() == 1){
			switch (resp.errCode){
				case -4:
					finish();
					ToastManager.Companion.imageToastError("用户拒绝授权");
					break;
				case -2:
					finish();
					ToastManager.Companion.imageToastError("用户取消了操作");
					break;
				case 0:
					// Reached only for type 1 with errCode 0, so the cast is to an auth response.
					SendAuth.Resp authResp = (SendAuth.Resp) resp;
					String code=authResp.code;
					// Subscribers receive the auth code under "WXImpowerSuccess".
					EventBus.getDefault().post(new MessageEvent("WXImpowerSuccess",code));

					finish();
					break;
				default:
					finish();
					break;
			}
		}
	}

}
