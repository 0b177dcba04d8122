package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.image.ImageOptions;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils3's image manager (x.image()): bind loads a picture from an http(s) URL or
 * a file path on a pool thread and sets it on the ImageView on the main thread, reporting
 * through the callback (progress callbacks also get onWaiting/onStarted/onLoading).
 */
public final class ImageManager {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> MEM_CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    ImageManager() {
    }

    public void bind(final ImageView view, final String url, final ImageOptions options,
            final Callback.CommonCallback<Drawable> callback) {
        final ImageOptions opts = options != null ? options : new ImageOptions.Builder().build();
        final Callback.ProgressCallback<Drawable> progress = callback instanceof Callback.ProgressCallback
                ? (Callback.ProgressCallback<Drawable>) callback : null;
        if (progress != null) {
            progress.onWaiting();
        }
        // Keyed by URL alone, so binds of one URL with different options share a picture; xUtils3
        // keys by URL and options.
        Bitmap cached = opts.isUseMemCache() && url != null ? MEM_CACHE.get(url) : null;
        if (cached != null) {
            show(view, cached, opts, callback, null);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (progress != null) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onStarted();
                        }
                    });
                }
                Bitmap bitmap = null;
                Throwable error = null;
                try {
                    bitmap = load(url, progress);
                    if (bitmap == null) {
                        error = new IllegalArgumentException("not an image: " + url);
                    } else if (opts.isUseMemCache()) {
                        MEM_CACHE.put(url, bitmap);
                    }
                } catch (Throwable ex) {
                    error = ex;
                }
                final Bitmap result = bitmap;
                final Throwable failure = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        show(view, result, opts, callback, failure);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url, final Callback.ProgressCallback<Drawable> progress) throws Exception {
        if (url == null) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            InputStream in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // The body is not read, so getResult() is empty here; xUtils3 carries the reply
                // body.
                throw new HttpException(code, conn.getResponseMessage(), "");
            }
            final long total = conn.getContentLength();
            if (progress != null) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sent once with current 0; xUtils3 repeats onLoading as bytes arrive.
                        progress.onLoading(total, 0, true);
                    }
                });
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void show(ImageView view, Bitmap bitmap, ImageOptions opts,
            Callback.CommonCallback<Drawable> callback, Throwable error) {
        try {
            if (error != null) {
                if (callback != null) {
                    callback.onError(error, false);
                }
                return;
            }
            Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
            view.setScaleType(opts.getImageScaleType());
            view.setImageDrawable(drawable);
            if (callback != null) {
                callback.onSuccess(drawable);
            }
        } finally {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }
}
