/*
 * Runs the download loop for one ImageLoader2. It takes a cache key from the loader's queue and
 * claims that key's request chain from the pending map, under the same lock that loadScaled and
 * cancel use. It then downloads the bitmap once and reports the result or the error to each
 * request in the chain.
 */
package com.evnotor.ubk.sdk.base.net;

import com.evnotor.ubk.sdk.base.net.ubk.NetworkException;

import java.io.IOException;

class DispatchThread extends Thread {
    final ImageLoader2 loader;

    DispatchThread(ImageLoader2 imageLoader) {
        loader = imageLoader;
    }

    @Override
    public void run() {

        while (true) {

            String cacheKey = null;
            try {
                cacheKey = loader.requestQueue.take();

            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt is only logged and the loop waits again, so interrupting does not
                // end this thread.
                continue;
            }
            ImageRequest imageRequest;
            synchronized (loader.pendingRequests) {
                // Removing the head closes the chain, so a later load for this key starts a new
                // entry. A null result means cancel already removed the only request.
                imageRequest = loader.pendingRequests.remove(cacheKey);
            }


            if (imageRequest != null) {
                try {
                    imageRequest.bitmap = loader.httpClient.downloadBitmap(imageRequest.getUrl());
                    if(imageRequest.bitmap != null ){
                        loader.cache.putBitmap(imageRequest.getUrl(),imageRequest.bitmap);
                    }
                    // Every chained request gets the one downloaded bitmap, which may be null.
                    // Cancelled requests have a null listener and are skipped.
                    for (ImageRequest request = imageRequest; request != null; request = request.next) {
                        request.bitmap = imageRequest.bitmap;
                        if(request.listener != null){
                            request.listener.onResponse(request,false);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    NetworkException networkException = new NetworkException(e);
                    for (ImageRequest request = imageRequest; request != null; request = request.next) {
                        if (request.listener != null) {
                            request.listener.onError(networkException);
                        }
                    }
                }
            }
        }

    }

}
