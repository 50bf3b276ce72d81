package com.landelia.android.wxapi;

import com.landelia.android.base.MessageEvent;
import com.landelia.android.utils.LogUtils;
import com.landelia.android.utils.ToastManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives WeChat's pay results, handed over as WXEntryActivity hands over the others: a successful pay is posted
 * as "WXPaySuccess", on which the pay screens ask the server for the order's state. Every result ends in finish().
 */
public class WXPayEntryActivity extends WXEntryActivity {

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
