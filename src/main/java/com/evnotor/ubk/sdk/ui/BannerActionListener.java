/*
 * Handles clicks on an ad page's action button. It reads the button state at the pager's static
 * currentPosition and, for that state, starts a download, installs the saved APK through the
 * pager's manager, or launches the ad's package. DOWNLOADING does nothing. It acts on whatever
 * page is current, not the page the listener was created for.
 */
package com.evnotor.ubk.sdk.ui;

import android.view.View;

/**
 * @hide
 */
class BannerActionListener implements View.OnClickListener {

    final BannerPagerAdapter adapter;

    BannerActionListener(final BannerPagerAdapter sender) {
        adapter = sender;
    }

    @Override
    public void onClick(View view) {
        ButtonState state = adapter.pager.getButtonState(AdPagerView.currentPosition);
        if (state == ButtonState.DOWNLOAD) {
            adapter.pager.startDownload(AdPagerView.currentPosition);
        } else if (state == ButtonState.INSTALL) {
            String filepath = adapter.pager
                    .getApkPath(AdPagerView.currentPosition);
            adapter.pager.manager.installApk(filepath);
        } else if (state == ButtonState.RUN) {
            final String pkg = adapter.pager.adList.get(AdPagerView.currentPosition).getPkgName();
            adapter.pager.manager.launchApp(pkg);
        }
    }
}
