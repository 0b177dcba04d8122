package com.evnelix.more.view.photo;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Listens to the touches of a photo's ImageView and reports a single tap on it.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/**
	 * Told when the photo is tapped once (not on the first tap of a double tap).
	 */
	public interface OnViewTapListener {
		void onViewTap();
	}

	private final GestureDetector gestureDetector;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Without a listener the down is not claimed, so the touch is left to the view and
				// its parents.
				return viewTapListener != null;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// onSingleTapConfirmed waits out the double-tap timeout, so a double tap never
				// reports here.
				if (viewTapListener != null) {
					viewTapListener.onViewTap();
					return true;
				}
				return false;
			}
		});
		// Replaces any touch listener the ImageView already had.
		imageView.setOnTouchListener(this);
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
