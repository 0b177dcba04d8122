/*
 * Grabs a frame near the start of a video file as a bitmap, returning null when the path is
 * rejected.
 */
package com.evnelix.common.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * 类说明 获取视频I帧
 */
public final class VideoFrameUtils {
	public static Bitmap getVideoFrame(String videoPath) {
		Bitmap b = null;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(videoPath);
			// The time is in microseconds; the single-argument form returns the closest sync
			// frame.
			b = mmr.getFrameAtTime(1);
		} catch (IllegalArgumentException e) {          
			e.printStackTrace();
		} finally {
			// Release sits in finally so the retriever is freed on every path.
			try {
				mmr.release();
			} catch (Exception ex) {                       
				ex.printStackTrace();
			}

		}
		return b;
	}
}
