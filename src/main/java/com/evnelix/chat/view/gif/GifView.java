package com.evnelix.chat.view.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放 GIF 资源的控件
 */
public class GifView extends View {

	/**
	 * WAIT_FINISH：解码完再显示；SYNC_DECODER：边解码边显示；COVER：先显示第一帧，
	 * COVER_STOP_DECODER：只显示第一帧，不再播放
	 */
	public enum GifImageType {
		WAIT_FINISH, SYNC_DECODER, COVER, COVER_STOP_DECODER
	}

	private GifImageType imageType = GifImageType.SYNC_DECODER;
	private final GifDecoder decoder = new GifDecoder();
	private long startTime;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
	}

	/**
	 * All frames are loaded and decoded synchronously on the calling thread before the clock
	 * restarts.
	 */
	public void setGifImage(int resId) {
		decoder.loopEnabled = true;
		decoder.load(resId);
		decoder.decode();
		startTime = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = decoder.getFrameCount();
		if (count == 0) {
			return;
		}
		int index = 0;
		if (imageType != GifImageType.COVER_STOP_DECODER) {
			GifFrame first = decoder.getFrame(0);
			// The frame comes from elapsed time. 350 ms after start with 100 ms frames gives index
			// 3, which looping wraps to 3 % count.
			index = (int) ((SystemClock.uptimeMillis() - startTime) / Math.max(first.delay, 1));
		}
		GifFrame frame = decoder.getFrame(index);
		if (frame != null && frame.bitmap != null && !frame.bitmap.isRecycled()) {
			float scale = Math.min((float) getWidth() / frame.bitmap.getWidth(),
					(float) getHeight() / frame.bitmap.getHeight());
			canvas.save();
			canvas.scale(scale, scale);
			canvas.drawBitmap(frame.bitmap, 0, 0, null);
			canvas.restore();
			// The next redraw is scheduled only while animating with more than one frame, so a
			// still image draws once.
			if (imageType != GifImageType.COVER_STOP_DECODER && count > 1) {
				postInvalidateDelayed(frame.delay);
			}
		}
	}
}
