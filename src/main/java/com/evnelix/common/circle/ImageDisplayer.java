package com.evnelix.common.circle;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * UIL displayer that shows the loaded image as a circle (round avatars).
 */
public final class ImageDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		// loadedFrom is ignored, so cached and freshly loaded images are drawn alike.
		imageAware.setImageDrawable(new CircleBitmapDrawable(bitmap, 0));
	}
}
