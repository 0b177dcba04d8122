/*
 * Declares a key-based cache contract for storing and fetching Bitmaps.
 */
package com.evnotor.ubk.sdk.base.net;

import android.graphics.Bitmap;

public interface BitmapCache {
    public Bitmap getBitmap(String key);
    public void putBitmap(String key, Bitmap bitmap);
}
