/*
 * Loads bitmaps for listeners. A cached bitmap is returned at once; otherwise one download per
 * cache key is queued for the DispatchThread started in the constructor. A later request for a key
 * that is still pending is linked behind the first one, so a single download answers all of them.
 */
package com.evnotor.ubk.sdk.base.net;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

public class ImageLoader2 {

    final BitmapCache cache;
    final Map<String, ImageRequest> pendingRequests = new ConcurrentHashMap<String,ImageRequest>();
    final BlockingQueue<String> requestQueue = new LinkedBlockingDeque<String>();

    final HttpClient httpClient = HttpClient.getInstance();

    private final Thread dispatchThread;

    public ImageLoader2(BitmapCache cacheManager) {
        this.cache = cacheManager;
        dispatchThread = new DispatchThread(this);
        dispatchThread.start();
    }

    /**
     * Puts the width, height and scale-type ordinal before the URL. For example, load gives
     * "#W0#H0#S", then the CENTER_INSIDE ordinal, then the URL. The capacity is only a starting
     * size.
     */
    private static String buildKey(String url, int maxWidth, int maxHeight,
                                   ImageView.ScaleType scaleType) {
        return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
                .append("#H").append(maxHeight).append("#S")
                .append(scaleType.ordinal()).append(url).toString();
    }

    /**
     * load and loadSized only fill in defaults for loadScaled: bounds of zero and CENTER_INSIDE.
     */
    public ImageRequest load(String requestUrl, ImageListener imageListener) {
        return loadSized(requestUrl, imageListener, 0 , 0);
    }

    public ImageRequest loadSized(String requestUrl, ImageListener imageListener,
                                          int maxWidth, int maxHeight) {
        return loadScaled(requestUrl,imageListener,maxWidth,maxHeight,ImageView.ScaleType.CENTER_INSIDE);
    }

    public ImageRequest loadScaled(String requestUrl, ImageListener imageListener,
                              int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
        String cacheKey = buildKey(requestUrl, maxWidth, maxHeight,scaleType);
        Bitmap cachedBitmap = cache.getBitmap(cacheKey);
        if (cachedBitmap != null) {

            ImageRequest imageRequest = new ImageRequest(this, cachedBitmap, requestUrl, null, null);
            imageListener.onResponse(imageRequest, true);
            return imageRequest;
        } else {
            ImageRequest imageRequest = new ImageRequest(this, null, requestUrl, cacheKey,
                    imageListener);

            // The listener is called here before any download, with no bitmap yet. The downloaded
            // result comes later on the dispatch thread.
            imageListener.onResponse(imageRequest, true);

            // The check and the insert share one lock with the dispatch thread and cancel, so a
            // key is queued only once while it is pending.
            synchronized (pendingRequests) {
                ImageRequest pending = pendingRequests.get(cacheKey);
                if (pending == null) {
                    pendingRequests.put(cacheKey, imageRequest);
                    requestQueue.offer(cacheKey);
                } else {
                    // the image is on its way already: this request waits for that download
                    imageRequest.next = pending.next;
                    // The new request goes right after the head. With head A and earlier waiters B
                    // and then C, the chain reads A, C, B.
                    pending.next = imageRequest;
                }
            }

            return imageRequest;
        }
    }

}
