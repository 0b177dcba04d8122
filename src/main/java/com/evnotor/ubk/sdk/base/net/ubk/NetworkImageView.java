package com.evnotor.ubk.sdk.base.net.ubk;

import android.content.Context;
import android.widget.ImageView;

import com.evnotor.ubk.sdk.base.net.ImageLoader2;

/**
 * ImageView that shows an image loaded from a URL. The result reaches imageCallback on the
 * view's thread.
 */
public class NetworkImageView extends ImageView {
    /**
     * Shown while no bitmap is there; 0 means none.
     */
    int defaultImageResId;
    /**
     * Shown when loading fails; 0 means none.
     */
    int errorImageResId;
    BooleanCallback imageCallback;

    public NetworkImageView(Context context) {
        super(context);
    }

    public void setImageUrl(String url, ImageLoader2 loader) {
        loader.load(url, new NetworkImageListener(this));
    }

    public void setmImageDownFinish(BooleanCallback callback) {
        imageCallback = callback;
    }
}
