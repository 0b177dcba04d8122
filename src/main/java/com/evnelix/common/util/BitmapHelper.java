package com.evnelix.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.evnelix.control.tools.AppLogs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 位图处理：圆角、缩放、模糊、保存
 */
public final class BitmapHelper {

	/**
	 * 圆角，radius 为像素
	 */
	public static Bitmap roundBitmap(Bitmap bitmap, float radius) {
		// The output is always ARGB_8888 so the cut corners can be transparent, whatever the
		// source config.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		// The rounded rect is drawn first as a mask. SRC_IN then keeps bitmap pixels only inside
		// it, so the order matters.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap toRoundCorner(Bitmap bitmap, float radius) {
		return roundBitmap(bitmap, radius);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		return scaleBitmap(bitmap, width, height);
	}

	/**
	 * 按高度等比缩放
	 */
	public static Bitmap scaleToHeight(Bitmap bitmap, int height) {
		// A bitmap 300 wide and 200 tall scaled to height 100 gets factor 0.5 and becomes 150 by
		// 100.
		float factor = (float) height / bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(factor, factor);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Drawable 画到一张新的（可再绘制的）位图上；宽高为 0 时用 drawable 自身大小
	 */
	public static Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (width <= 0 || height <= 0) {
			// Sizes stay at least 1 for createBitmap. A drawable with no intrinsic size (-1)
			// becomes 1 by 1.
			width = Math.max(1, drawable.getIntrinsicWidth());
			height = Math.max(1, drawable.getIntrinsicHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 模糊（未解锁的照片），radius 为像素半径的盒式模糊，先横向再纵向
	 */
	public static Bitmap transformBitmap(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// The horizontal pass writes into tmp, and the vertical pass reads it back into pix.
		blur(pix, tmp, w, h, radius, true);
		blur(tmp, pix, w, h, radius, false);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		output.setPixels(pix, 0, w, 0, 0, w, h);
		return output;
	}

	private static void blur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
		int len = horizontal ? w : h;
		int lines = horizontal ? h : w;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges and averaged over the pixels inside it. With
				// radius 2 at i = 0, three pixels are averaged, not five.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = horizontal ? in[line * w + k] : in[k * w + line];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				int idx = horizontal ? line * w + i : i * w + line;
				// Each channel, alpha included, is averaged on its own. No average exceeds 255, so
				// the channels do not overlap when packed.
				out[idx] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	/**
	 * 以 JPEG 保存为 dir/name.jpg
	 */
	public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
		FileOutputStream out = null;
		try {
			File folder = new File(dir);
			if (!folder.exists()) {
				// A failed mkdirs shows up as an exception from FileOutputStream, which is caught
				// below.
				folder.mkdirs();
			}
			out = new FileOutputStream(new File(folder, name + ".jpg"));
			// Quality 100; an existing file of that name is overwritten.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			AppLogs.logException(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
