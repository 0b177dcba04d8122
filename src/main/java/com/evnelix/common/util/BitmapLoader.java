package com.evnelix.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evnelix.control.tools.AppLogs;

import java.io.InputStream;

/**
 * 从 Uri 读取图片，按最长边不超过 maxSize 像素采样
 */
public final class BitmapLoader {

	public static Bitmap loadBitmap(Context context, Uri uri, int maxSize) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, not the pixels.
			options.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			// The first decode uses up the stream, so the Uri is opened again for the real decode.
			in.close();
			int sample = 1;
			if (maxSize > 0) {
				// The sample doubles until the longest side fits. For 3000 px and maxSize 1000:
				// 3000/2 = 1500 is too big, 3000/4 = 750 fits, so the sample is 4. A maxSize of 0
				// or less keeps full size.
				while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
					sample *= 2;
				}
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in, null, options);
		} catch (Exception e) {
			AppLogs.logException(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
