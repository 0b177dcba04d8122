/*
 * Acts on a download ad passed in the intent extras "AdReq" and "AdInfo", with no content view of
 * its own. On resume it finishes at once if either extra is missing. Otherwise it tries to open
 * the ad's app by package name, and only if that fails does it start a download through
 * AdSdkContext. If the ad's prompt type is 1 and the device is not on Wi-Fi, it asks for
 * confirmation first. In that case it returns without finishing and leaves the dialog's listeners
 * to carry on.
 */
package com.evnotor.ubk.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.core.AdSdkContext;
import com.evnotor.ubk.sdk.core.bean.AdBean;
import com.evnotor.ubk.sdk.util.AdPreferences;
import com.evnotor.ubk.sdk.util.DeviceInfoUtil;
import com.evnotor.ubk.sdk.util.LogUtil;
import com.evnotor.ubk.sdk.util.NetworkUtil;

/**
 * 直接下载
 * 
 * @hide
 */
public class AdDownActivity extends Activity {

    protected AdSdkContext mgr = null;
    AdRequest adRequest;
    AdBean adInfo;

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            adRequest = intent.getParcelableExtra("AdReq");
            adInfo = (AdBean) intent.getSerializableExtra("AdInfo");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entirely hide the title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtil.debug("AdDownActivity", "onCreate");
        mgr = AdSdkContext.getInstance(getApplicationContext());
        parseIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug("AdDownActivity", "onResume");

        if (adInfo == null || adRequest == null) {
            finish();
            return;
        }

        if (!DeviceInfoUtil.openApp(mgr.getContext(), adInfo.getPkgName())){
            if (adInfo.getShowInfo().getPromptType() == 1 && 
            		!NetworkUtil.isWifi(this)) {
                AdPreferences.showNetworkConfirmDialog(this,
                        new DownloadConfirmListener(this),
                        new CancelListener(this));
                // Skipping finish keeps this activity alive as the dialog's host; both listeners
                // are given this activity.
                return;
            }
            
            Toast.makeText(this, "下载中...", Toast.LENGTH_SHORT).show();
            mgr.requestDownload(adInfo, adRequest.getAdTag());
        }

        finish();
    }
}
