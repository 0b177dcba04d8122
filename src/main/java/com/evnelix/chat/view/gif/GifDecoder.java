package com.evnelix.chat.view.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import com.evnelix.control.init.ApplicationBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF 解码：load 载入资源，decode 按帧间隔把动画画成位图帧
 */
public class GifDecoder {

	/** 帧间隔（毫秒） */
	private static final int FRAME_DELAY = 100;

	public boolean loopEnabled = false;

	private byte[] data;
	private final List<GifFrame> frames = new ArrayList<GifFrame>();

	/**
	 * data and frames are reset first, so a failed read leaves the decoder empty and decode()
	 * yields no frames.
	 */
	public void load(int resId) {
		data = null;
		frames.clear();
		try {
			Resources res = ApplicationBase.instance.getResources();
			InputStream in = res.openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			data = out.toByteArray();
		} catch (Exception e) {
			data = null;
		}
	}

	public void decode() {
		frames.clear();
		if (data == null) {
			return;
		}
		Movie movie = Movie.decodeByteArray(data, 0, data.length);
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		// A duration of 0 (a still image) becomes 1, which gives exactly one frame at time 0.
		int duration = Math.max(movie.duration(), 1);
		// There is one frame per 100 ms: a 1050 ms GIF gives 11 frames (0, 100 … 1000). Each frame
		// is a full ARGB_8888 bitmap, so memory is width × height × 4 bytes per frame.
		for (int t = 0; t < duration; t += FRAME_DELAY) {
			Bitmap bitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
			movie.setTime(t);
			movie.draw(new Canvas(bitmap), 0, 0);
			frames.add(new GifFrame(bitmap, FRAME_DELAY));
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	/** 取第 index 帧，循环时超出的序号回到开头；没有该帧时返回 null */
	public GifFrame getFrame(int index) {
		if (frames.isEmpty()) {
			return null;
		}
		if (loopEnabled) {
			// Only a looping decoder wraps large indexes. A negative index stays negative or 0 and
			// is still range-checked.
			index = index % frames.size();
		}
		return index >= 0 && index < frames.size() ? frames.get(index) : null;
	}
}
