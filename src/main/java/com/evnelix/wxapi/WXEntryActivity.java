/*
 * Receives WeChat callbacks for shares and login authorization. onCreate registers the API under
 * the app id and passes the launch Intent to handleIntent, and onNewIntent does the same for later
 * intents, so onResp runs for each. A successful share is reported by type. A successful login
 * exchanges its code for an access token on a worker thread and broadcasts it. Every response
 * closes the screen.
 */
package com.evnelix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evnelix.R;
import com.evnelix.control.init.ApplicationBase;
import com.evnelix.control.tools.AppLogs;
import com.evnelix.common.util.ConstellationUtils;
import com.evnelix.model.common.AppConstants;
import com.evnelix.model.net.ServerApi;
import com.evnelix.model.net.HttpHelper;
import com.evnelix.model.net.json.JsonHelper;
import com.evnelix.more.notify.ShareManager;
import com.evnelix.user.api.UserLoginService;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin);
		
    	api = WXAPIFactory.createWXAPI(this, AppConstants.wxAppId,true);
        api.registerApp(AppConstants.wxAppId);
        
        api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onDestroy() {
		// The API is unregistered before the activity is torn down.
		api.unregisterApp();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent, not the one that first launched the
		// activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		// All incoming request types are ignored.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			break;
		default:
			break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
				// A shareCount of 0 reports "wx_friend"; any other count reports "wx_pyq".
				if(ShareManager.shareCount == 0){
					ShareManager.reportShare("wx_friend");
				}else{
					ShareManager.reportShare("wx_pyq");
				}
				finish();
				break;
			}
			
				
			// Any other successful response is read as a SendAuth login reply to get its
			// authorization code.
			String code = ((SendAuth.Resp) resp).code;
			getAccessToken(code);
			// The screen closes at once; the token exchange continues on its own thread, and its
			// result arrives only by broadcast.
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		default:
			finish();
			break;
		}
	}
	
	/**
	 * 获取AccessToken
	 */
	private void getAccessToken(final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserLoginService uls = new UserLoginService();
				HttpHelper.HttpResult result = ServerApi.getWeixinAccessToken(code);
				// A broadcast is sent only after HTTP 200 with both access_token and openid
				// non-blank. Otherwise nothing is sent, so listeners get no failure signal.
				if(result.success && result.statusCode==200){
					try {
						String content = result.content;
						if(!ConstellationUtils.isBlank(content)){
							JSONObject jsonRst = JsonHelper.parseObject(content);
							String accessToken = JsonHelper.optString(jsonRst,"access_token", null);
							String openID = JsonHelper.optString(jsonRst,"openid", null);
							if(!ConstellationUtils.isBlank(accessToken) && !ConstellationUtils.isBlank(openID) ){
								//广播accessToken openID
								Intent intent=new Intent("com.evnelix.login.wx.action");
								// setPackage limits delivery of the token broadcast to this app's
								// own receivers.
								intent.setPackage(ApplicationBase.instance.getPackageName());
								intent.putExtra("token", accessToken);
								intent.putExtra("openid", openID);
								ApplicationBase.instance.sendBroadcast(intent);
							}
						}
					} catch (Exception e) {
						AppLogs.logException(e);
					}
				}
			}
		}).start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the screen, and the key still goes through the default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
