package com.evnotor.ubk.sdk.base.net.ubk;

/**
 * Runs on the view's thread. It shows the error drawable, if one is set, before notifying the
 * callback.
 */
class ErrorDisplayTask implements Runnable {
    final NetworkImageListener listener;
    final NetworkException response;
    ErrorDisplayTask(NetworkImageListener listener, NetworkException response){
         this.listener = listener;
         this.response = response;
    }

    @Override
    public void run() {
        // A resource id of 0 means no error image is configured.
        if (listener.imageView.errorImageResId != 0) {
            listener.imageView.setImageResource(listener.imageView.errorImageResId);
        }
        if(listener.imageView.imageCallback!=null){
            listener.imageView.imageCallback.onError(response);
        }
    }
}
