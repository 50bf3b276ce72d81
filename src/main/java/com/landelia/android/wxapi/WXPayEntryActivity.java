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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat's pay results: a successful pay is posted as "WXPaySuccess", on which the pay screens ask the
 * server for the order's state. Every result ends in finish().
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, WeiXinPayHelper.appId, false);
		try {
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.e("errCode", resp.errCode + "");
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
				case 0:
					EventBus.getDefault().post(new MessageEvent(MessageEvent.WXPaySuccess));
					finish();
					break;
				case -2:
					finish();
					ToastManager.Companion.imageToastError("用户取消了操作");
					break;
				default:
					finish();
					ToastManager.Companion.imageToastError("支付失败");
					break;
			}
		}
	}

}
