package com.evnelix.control.util.multiphotopicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载: decodes local image files, scaled down to the view's size, on a small thread pool,
 * keeps them in a memory cache and sets them on the ImageView whose tag still holds the same path.
 * Type.LIFO loads the newest request first, so a fast-scrolling grid shows the visible cells first.
 */
public final class MultipicImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static MultipicImageLoader instance;

	private final LruCache<String, Bitmap> cache;
	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private final Type type;

	private MultipicImageLoader(Type type) {
		this.type = type;
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * 获取单例; the type of the first call is kept.
	 */
	public static synchronized MultipicImageLoader getInstance(Type type) {
		if (instance == null) {
			instance = new MultipicImageLoader(type);
		}
		return instance;
	}

	/**
	 * 加载图片 path 到 imageView
	 */
	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap bm = cache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		imageView.setImageBitmap(null);
		final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth()
				: imageView.getResources().getDisplayMetrics().widthPixels / 3;
		final int reqHeight = imageView.getHeight() > 0 ? imageView.getHeight() : reqWidth;
		synchronized (queue) {
			queue.add(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = decode(path, reqWidth, reqHeight);
					if (bitmap == null) {
						return;
					}
					cache.put(path, bitmap);
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							if (path.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (queue) {
					task = type == Type.LIFO ? queue.pollLast() : queue.pollFirst();
				}
				if (task != null) {
					task.run();
				}
			}
		});
	}

	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
