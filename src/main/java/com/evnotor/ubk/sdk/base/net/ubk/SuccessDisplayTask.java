package com.evnotor.ubk.sdk.base.net.ubk;

import com.evnotor.ubk.sdk.base.net.ImageRequest;

/**
 * Runs on the view's thread and applies a finished request to the view.
 */
class SuccessDisplayTask implements Runnable {
   final NetworkImageListener listener;
   final ImageRequest response;
   SuccessDisplayTask(NetworkImageListener listener, ImageRequest response){
       this.listener = listener;
       this.response = response;
   }

    @Override
    public void run() {
        // A null bitmap falls back to the default image. In that case the callback is not told, so
        // onResult(true) fires only when a bitmap is shown.
        if (response.getBitmap() != null) {
            listener.imageView.setImageBitmap(response.getBitmap());
            if(listener.imageView.imageCallback!=null){
                listener.imageView.imageCallback.onResult(true);
            }
        } else if (listener.imageView.defaultImageResId != 0) {
            listener.imageView.setImageResource(listener.imageView.defaultImageResId);
        }
    }
}
