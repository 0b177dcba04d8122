/*
 * Hosts an AdPagerView for the ad request in the "AdReq" extra. onCreate builds the view only when
 * TimingConfig.errorCount is 0 and the SDK level is above 10; otherwise it finishes. While a
 * detail view is open, a key press steps back inside it instead of closing. onResume refreshes the
 * current page and onDestroy destroys the view.
 */
package com.evnotor.ubk.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.config.TimingConfig;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.util.LogUtil;

public class BaseH5Activity extends Activity implements View.OnClickListener{
	private static String TAG = "BaseH5Activity";
	private AdPagerView webView;
    private AdRequest adRequest = null;
    private AdSdkContext adManager = null;

	private void readIntent() {
		Intent intent = getIntent();
		if (intent !=null){
			adRequest = intent.getParcelableExtra("AdReq");
		}
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adManager = AdSdkContext.getInstance(getApplicationContext());
		// Entirely hide the title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LogUtil.debug(TAG, "onCreate");
		readIntent(); 
		if (TimingConfig.errorCount == 0 && Build.VERSION.SDK_INT > 10 )
			initView();
		else {
			this.finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
		LogUtil.debug(TAG, "BaseH5Activity onDestroy");
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key code takes the same path, so any key press with no detail view open finishes
		// the activity.
		if (webView.detailView == null) {			
			 this.finish();
			 return super.onKeyDown(keyCode, event);
		}
		else {
			 webView.goBack();	    
			 return true;
		}			
	}

	
	private void initView() {
		webView = new AdPagerView(this, adManager, adRequest);
	}

	@Override
	protected void onResume() {
		// webView is null when onCreate took the finish path.
		if (webView != null) {
            webView.refreshPage(AdPagerView.currentPosition);
        }
        super.onResume();
	}
	
}
