package com.evnelix.chat.view.gif;

import android.graphics.Bitmap;

/**
 * GIF 的一帧
 */
public class GifFrame {

	public Bitmap bitmap;
	/** 本帧显示时长（毫秒） */
	public int delay;

	/**
	 * GifDecoder always passes 100 ms as the delay.
	 */
	public GifFrame(Bitmap bitmap, int delay) {
		this.bitmap = bitmap;
		this.delay = delay;
	}
}
