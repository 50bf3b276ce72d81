/*
 * Gives the launching or re-delivered intent to the WeChat SDK, which calls back onResp on this
 * activity with a share or login result. A successful login posts the returned code on the default
 * EventBus as a MessageEvent tagged WXImpowerSuccess, and denial or cancel shows an error toast.
 */
package com.landelia.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landelia.android.base.MessageEvent;
import com.landelia.android.utils.LogUtils;
import com.landelia.android.utils.ToastManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat callbacks. Every auth or share response ends in finish(), so this screen lives
 * for one result only.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The app id comes from WeiXinPayHelper's static field, and onNewIntent reuses this same
		// api instance.
		api = WXAPIFactory.createWXAPI(this, WeiXinPayHelper.appId, false);

		try{
			// handleIntent calls onReq or onResp on this object. An exception is only printed, so
			// on that path finish() is never called.
			api.handleIntent(getIntent(), this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent keeps getIntent() pointing at the latest callback when an existing instance is
		// reused rather than recreated.
		setIntent(intent);
		api.handleIntent(intent, this);

	}

	@Override
	public void onReq(BaseReq baseReq) {}

	@Override
	public void onResp(BaseResp resp) {
		// A response whose type is neither send-message nor auth matches neither branch below, so
		// the activity is not finished for it.
		LogUtils.e("errCode",resp.errCode + "");
		// share message result
		if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			switch (resp.errCode){
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					finish();
					ToastManager.Companion.imageToastError("分享被拒绝");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					finish();
					ToastManager.Companion.imageToastError("用户取消了操作");
					break;
				case BaseResp.ErrCode.ERR_OK:
					finish();
					break;
				default:
					finish();
					break;
			}
		}
		// auth (login) result
		if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
			switch (resp.errCode){
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					finish();
					ToastManager.Companion.imageToastError("用户拒绝授权");
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					finish();
					ToastManager.Companion.imageToastError("用户取消了操作");
					break;
				case BaseResp.ErrCode.ERR_OK:
					// Reached only for COMMAND_SENDAUTH with ERR_OK, so the cast is to an auth response.
					String code=((SendAuth.Resp) resp).code;
					// Subscribers pick out the login code by the WXImpowerSuccess tag.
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
