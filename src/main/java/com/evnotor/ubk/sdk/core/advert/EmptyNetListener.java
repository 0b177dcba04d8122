/*
 * No-op image listener for cache prefetching, where neither a loaded image nor a network error
 * needs any follow-up.
 */
package com.evnotor.ubk.sdk.core.advert;

import com.evnotor.ubk.sdk.base.net.ImageListener;
import com.evnotor.ubk.sdk.base.net.ImageRequest;
import com.evnotor.ubk.sdk.base.net.ubk.NetworkException;

class EmptyNetListener implements ImageListener {
    final AdvertManager outer;

    EmptyNetListener(AdvertManager manager) {
        this.outer = manager;
    }

    @Override
    public void onError(NetworkException paramNetworkException) {
    }

    @Override
    public void onResponse(ImageRequest paramImageRequest,
                           boolean paramBoolean) {
    }
}
