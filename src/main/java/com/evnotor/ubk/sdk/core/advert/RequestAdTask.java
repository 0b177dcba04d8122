/*
 * Runnable that defers one call: when run, it passes the stored AdRequest to the given
 * AdvertManager's openH5Activity on whatever thread executes it.
 */
package com.evnotor.ubk.sdk.core.advert;

import com.evnotor.ubk.sdk.api.AdRequest;

class RequestAdTask implements Runnable {

    final AdvertManager manager;

    final AdRequest request;

    RequestAdTask(AdvertManager manager, AdRequest request) {
        super();
        this.manager = manager;
        this.request = request;
    }

    public void run() {
        manager.openH5Activity(request);
    }
}
