/*
 * Receives WeChat Pay results and forwards the error code to the payment screens that are open.
 * onCreate and onNewIntent pass each intent to handleIntent, which calls onResp. onResp logs
 * errStr and, for pay responses, starts ChooseRechargeWayActivity and PayDialogActivity with an
 * "errCode" extra when their static instance is set. It then finishes in every case.
 */
package com.evnelix.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evnelix.common.activity.PayDialogActivity;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.model.common.AppConstants;
import com.evnelix.more.view.ChooseRechargeWayActivity;
import com.evnelix.view.BaseActivity;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = WXAPIFactory.createWXAPI(this, AppConstants.wxAppId);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		AppLogs.logWarn("WXPay Result: "+ (resp.errStr == null ? "" : resp.errStr));
		// Non-pay responses are only logged before the screen closes.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			if(ChooseRechargeWayActivity.instance != null){
				 Intent intent = new Intent(this, ChooseRechargeWayActivity.class).putExtra("errCode", resp.errCode);
				 startActivity(intent);
			}
			// Both screens are started when both instances are set, each with the same code.
			if (PayDialogActivity.instance != null) {
				Intent intent = new Intent(this, PayDialogActivity.class).putExtra("errCode", resp.errCode);
				startActivity(intent);
			}
		}
		finish();
	}
}
