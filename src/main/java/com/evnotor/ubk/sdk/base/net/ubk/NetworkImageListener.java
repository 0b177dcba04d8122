package com.evnotor.ubk.sdk.base.net.ubk;

import com.evnotor.ubk.sdk.base.net.ImageListener;
import com.evnotor.ubk.sdk.base.net.ImageRequest;

/**
 * Bridges loader callbacks to the UI thread. Each result is posted to the view's message queue
 * rather than touching the view directly.
 */
class NetworkImageListener implements ImageListener {
    final NetworkImageView imageView;
    NetworkImageListener(NetworkImageView imageView){
       this.imageView = imageView;
    }
    @Override
    public void onResponse(ImageRequest response, boolean isCache) {
        imageView.post(new SuccessDisplayTask(this, response));
    }

    @Override
    public void onError(NetworkException response) {
        imageView.post(new ErrorDisplayTask(this,response));
    }
}
