/*
 * Runnable that lets AdvertManager build and attach a banner on the UI thread when showBanner is
 * called from another thread, carrying the request and ad to showBannerLayout.
 */
package com.evnotor.ubk.sdk.core.advert;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.core.bean.AdBean;

class ShowAdTask implements Runnable {
    final AdvertManager outer;
    final AdRequest request;
    final AdBean adInfo;

    ShowAdTask(AdvertManager paramAdvertManager, AdRequest paramAdRequest,
               AdBean paramUbkAdBean) {
        this.outer = paramAdvertManager;
        this.request = paramAdRequest;
        this.adInfo = paramUbkAdBean;
    }

    @Override
    public void run() {
        this.outer
                .showBannerLayout(this.request, this.adInfo);
    }
}
