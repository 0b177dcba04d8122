/*
 * Runnable posted to an activity's UI thread so that AdvertManager can start the full-screen ad
 * activity from a background thread, with the request and ad it holds.
 */
package com.evnotor.ubk.sdk.core.advert;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.core.bean.AdBean;

class OpenScreenTask implements Runnable {
    final AdvertManager outer;
    final AdRequest request;
    final AdBean adInfo;

    OpenScreenTask(AdvertManager paramAdvertManager, AdRequest paramAdRequest,
                   AdBean paramUbkAdBean) {
        this.outer = paramAdvertManager;
        this.request = paramAdRequest;
        this.adInfo = paramUbkAdBean;
    }

    @Override
    public void run() {
        this.outer.openScreenActivity(
                this.request, this.adInfo);
    }
}
