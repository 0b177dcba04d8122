package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

/**
 * Stand-in for the Genius-Android blur module (net.qiujuer.genius.blur.StackBlur), which is not on
 * Maven Central. blur() returns a box-blurred copy (or blurs the bitmap itself when reuse is
 * allowed and it is mutable): one horizontal and one vertical pass of the given radius.
 */
public final class StackBlur {

	public static Bitmap blur(Bitmap original, int radius, boolean canReuseInBitmap) {
		if (original == null) {
			return null;
		}
		Bitmap bitmap = (canReuseInBitmap && original.isMutable()) ? original
				: original.copy(Bitmap.Config.ARGB_8888, true);
		if (bitmap == null || radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		pass(pix, tmp, w, h, radius, 1, w);
		pass(tmp, pix, h, w, radius, w, 1);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Averages each line of len pixels (step apart) over a window of 2*radius+1; lines are stride apart. */
	private static void pass(int[] in, int[] out, int len, int lines, int radius, int step, int stride) {
		for (int line = 0; line < lines; line++) {
			int base = line * stride;
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// Equal weights over the window; a stack blur weights pixels nearer the centre
				// more.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
