/*
 * Holds one caller's load of an image: the URL, the listener and, once set, the bitmap. Through
 * next it forms the chain of requests that share one download.
 */
package com.evnotor.ubk.sdk.base.net;

import android.graphics.Bitmap;

public class ImageRequest {

    final ImageLoader2 loader;
    private final String url;
    private final String cacheKey;
    ImageListener listener;
    Bitmap bitmap;
    // a later request for the same image, answered by this request's download
    ImageRequest next;

    public ImageRequest(ImageLoader2 manager, Bitmap holder, String requestUrl, String key,
                        ImageListener listener) {
        loader = manager;
        bitmap = holder;
        url = requestUrl;
        cacheKey = key;
        this.listener = listener;
    }

    /**
     * Only a chain's head sits in the pending map. Cancelling the head hands the entry to next, so
     * the queued key still finds the waiters. Clearing the listener stops later callbacks to this
     * request.
     */
    public void cancel() {
        synchronized (loader.pendingRequests) {
            if (cacheKey != null && loader.pendingRequests.get(cacheKey) == this) {
                // the requests waiting on this download keep it
                if (next != null) {
                    loader.pendingRequests.put(cacheKey, next);
                } else {
                    loader.pendingRequests.remove(cacheKey);
                }
            }
        }
        listener = null;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public String getUrl(){
        return url;
    }
}
