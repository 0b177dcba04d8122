/*
 * Handles banner clicks. For the view with id 10, it first tries to open the advertised app by
 * package name. Only if that fails does it start a download through the core, asking first when
 * the ad's prompt type is 1 and wifi is off. Clicks on other views do nothing.
 */
package com.evnotor.ubk.sdk.core.advert;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.core.bean.AdBean;
import com.evnotor.ubk.sdk.util.AdPreferences;
import com.evnotor.ubk.sdk.util.DeviceInfoUtil;
import com.evnotor.ubk.sdk.util.NetworkUtil;

class BannerClickListener implements View.OnClickListener {
    final AdvertManager outer;
    final AdBean adInfo;
    final Activity activity;
    final AdRequest request;

    BannerClickListener(AdvertManager paramAdvertManager, AdBean paramUbkAdBean,
                        Activity paramActivity, AdRequest paramAdRequest) {
        this.outer = paramAdvertManager;
        this.adInfo = paramUbkAdBean;
        this.activity = paramActivity;
        this.request = paramAdRequest;
    }

    @Override
    public void onClick(View paramView) {
        if (paramView.getId() == 10) {
            if (!DeviceInfoUtil.openApp(
                    this.outer.core.getContext(),
                    this.adInfo.getPkgName())) {
                // ask before downloading when the ad wants wifi and wifi is off
                if ((this.adInfo.getShowInfo().getPromptType() == 1)
                        && (!NetworkUtil.isWifi(this.activity))) {
                    // Confirming the dialog runs DownloadDialogListener, which shows the same
                    // toast and starts the same download as the branch below.
                    AdPreferences
                            .showNetworkConfirmDialog(
                                    this.activity,
                                    new DownloadDialogListener(
                                            this), null);
                } else {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(
                            this.request.getContext(),
                            "下载中...",
                            0).show();
                    this.outer.core.requestDownload(
                            this.adInfo, this.request.getAdTag());
                }
            }
        } else {
            paramView.getId();
        }
    }
}
