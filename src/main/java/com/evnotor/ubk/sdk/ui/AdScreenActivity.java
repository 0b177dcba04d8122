/*
 * Full-screen ad activity. onCreate reads "AdInfo" and "AdReq" from the intent and builds an
 * AdBannerLayout that fills the screen, finishing at once if there is no ad bean. The banner
 * reports a failed load through onResult, which closes the screen. Clicks arrive at onClick, which
 * opens the ad's app, downloads it or closes. onResume finishes when either extra is missing, and
 * otherwise records an event through EventTracker.
 */
package com.evnotor.ubk.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.bean.AdBean;
import com.evnotor.ubk.sdk.util.ContextIdHelper;
import com.evnotor.ubk.sdk.util.DeviceInfoUtil;
import com.evnotor.ubk.sdk.util.EventTracker;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.NetworkUtil;
import com.evnotor.ubk.sdk.util.AdPreferences;

public class AdScreenActivity extends Activity implements View.OnClickListener, BannerListener {

    protected AdSdkContext mgr = null;
    AdRequest adRequest;
    AdBean adInfo;
    private AdBannerLayout banner;
    private int bannerId=9;

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            adInfo = (AdBean) intent.getSerializableExtra("AdInfo");
            adRequest = intent.getParcelableExtra("AdReq");
        }
        LogUtil.debug("AdScreenActivity", "parseIntent AdReq=" + 
        			(adRequest != null? adRequest.toString() : "null"));
    }

    private void show() {
        if (adInfo == null) {
            finish();
        }
        else {
			banner=new AdBannerLayout(this);
			banner.setImageLoader(mgr.getRequestQueue());
			banner.setAdInfoBean(adInfo);
			banner.setAdRequest(adRequest);
			
			// MATCH_PARENT is -1, not 0, so layoutViews uses it as the banner's own width and
			// height for non-type-2 requests.
			banner.setLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// Child clicks come through setListener; the handler set on the layout itself below
			// catches taps outside the children, which carry bannerId.
			banner.setListener(this);
			banner.setmAdBannerListener(this);	    
			banner.setId(bannerId);		
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( 
					ContextIdHelper.getScreenWidth(this),ContextIdHelper.getScreenHeight(this));
			// Lays out the children and starts the main image download before the layout becomes
			// the content view.
			banner.layoutViews();
			setContentView(banner, layoutParams);	
			
			banner.setOnClickListener(this);
        }
    }


	
	final void closeScreen() {
		banner.destroy();
		finish();
    }

	@Override
	public void onResult(Boolean aBoolean) {
		// Only a failed load needs action here; on success the layout shows itself.
		if (! aBoolean) {
			closeScreen();
		}
	}

	/**
	 * The banner is hidden first on every click except a tap around it that does not close the
	 * screen. Ids 10 and 12 are the banner and bottom strip, 11
	 * the close button, bannerId the layout behind them.
	 */
	@Override
	public void onClick(View view) {
		// A tap on the backdrop does nothing unless the request is type 2, where the last branch
		// closes the screen.
		if (view.getId() == bannerId && adRequest.getType() != 2) {
			return;
		}
		banner.hide();
		 if (view.getId() == 10 || view.getId() == 12) {
			    // An installed app is opened and the screen closes. Otherwise the same Wi-Fi rule
			    // as AdDownActivity applies, and the dialog path leaves the screen open, banner
			    // hidden, for the dialog's listeners.
			    if (!DeviceInfoUtil.openApp(mgr.getContext(), adInfo.getPkgName())) {
			        if (adInfo.getShowInfo().getPromptType() == 1 &&
			                !NetworkUtil.isWifi(this)) {
			            AdPreferences.showNetworkConfirmDialog(this,
			                    new ScreenDownloadListener(this),
			                    new ScreenCloseListener(this));
			        } else {
			            Toast.makeText(this, "下载中...", Toast.LENGTH_SHORT).show();
			            mgr.requestDownload(adInfo, adRequest.getAdTag());
			            closeScreen();
			        }
			    } else {
			    	closeScreen();
			    }

			 }
		 else if (view.getId() == 11) {
			 closeScreen();
		 }
		 else if (view.getId() == bannerId) {
			if (adRequest.getType() == 2) {
				 closeScreen();
			}
		 }
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtil.debug("AdScreenActivity", "onCreate");

        mgr = AdSdkContext.getInstance(getApplicationContext());

        parseIntent();
        show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug("AdScreenActivity", "onResume");

        // finish does not end this method, so the check below still guards the event record.
        if (adRequest == null || adInfo == null) {
            finish();
        }

        if (adInfo != null && adRequest != null) {
                       
        	// Runs on every resume with both extras present, so coming back from the dialog or
        	// another app records again.
        	EventTracker.recordEvent(this, DeviceInfoUtil.getAppId(this),
        			adInfo.getAppId(), 1, 1, adInfo.getAdId(), adInfo.getAdType(), adRequest.getAdTag());
        	
        }
    }

	
}
