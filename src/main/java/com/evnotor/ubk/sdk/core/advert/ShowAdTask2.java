/*
 * Runnable that holds a request and an ad, both fixed at construction, and when run hands them
 * together to the AdvertManager's sendNotification on the executing thread.
 */
package com.evnotor.ubk.sdk.core.advert;

import com.evnotor.ubk.sdk.api.AdRequest;
import com.evnotor.ubk.sdk.core.bean.AdBean;

class ShowAdTask2 implements Runnable {

    final AdvertManager loader;

    final AdRequest request;

    final AdBean ad;

    ShowAdTask2(AdvertManager loader, AdRequest request, AdBean ad) {
        super();
        this.loader = loader;
        this.request = request;
        this.ad = ad;
    }

    public void run() {
        loader.sendNotification(this.request, this.ad);
    }
}
