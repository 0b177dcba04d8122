package com.evnelix.more.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView showing one photo of a pager; a single tap on it is reported to the
 * OnViewTapListener (the pages use it to show or hide their title and bottom bars).
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Both shorter constructors reach this one, so every instance has an attacher.
		attacher = new PhotoViewAttacher(this);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		// Pass null to stop reporting taps.
		attacher.setOnViewTapListener(listener);
	}
}
