/*
 * Runs every touch through a GestureDetector whose onScroll shifts the list's scroll by half the
 * finger travel while the list sits at its top. Each handled pull is reported to an optional
 * listener. isPulling carries across the events of one gesture, and scrollState marks whether the
 * current event moved the content. On release or cancel the scroll is reset to zero and a
 * one-second slide eases the content back.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.evnelix.control.task.ValueCallback;

/**
 * ListView that drags its content with the finger when pulled past the top and animates back when
 * the touch is released or cancelled.
 */
public class BounceListView extends ListView {

	private boolean isPulling;
	private int startY;
	private int offsety;
	private Context context;
	/**
	 * Reset to 0 at the start of every dispatched event and left at 1 only by an onScroll that
	 * moved the content.
	 */
	public int scrollState = 0;

	public ValueCallback listener;

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isPulling = false;
		this.context = context;
		this.setCacheColorHint(0);// 滚动时防止闪白屏
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		isPulling = false;
		this.context = context;
		this.setCacheColorHint(0);// 滚动时防止闪白屏
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		scrollState = 0;
		int action = ev.getAction();
		if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
			if (isPulling) {
				isPulling = false;
			}
		}
		// On up or cancel isPulling was already cleared above, so the detector handles that last
		// event as if no pull were in progress.
		if (!gestureDetector.onTouchEvent(ev)) {
			isPulling = false;
		} else {
			if (listener != null) {
				// The listener gets 0 when this event moved the content (scrollState 1) and 1
				// otherwise, with the list as the second argument.
				listener.onResult(scrollState == 1 ? 0 : 1, this);
			}
			isPulling = true;
		}

		if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
			Rect rect = new Rect();
			getLocalVisibleRect(rect);
			// The slide starts from minus the visible rect's top and ends at 0, while scrollTo
			// resets the real scroll at once.
			TranslateAnimation am = new TranslateAnimation(0, 0, -(rect.top), 0);
			am.setDuration(1000);
			this.startAnimation(am);
			this.scrollTo(0, 0);
		}
		
		return super.dispatchTouchEvent(ev);
	}

	GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
		}
		
		@Override
		public boolean onScroll(MotionEvent  e1, MotionEvent e2, float distanceX, float distanceY) {
			
			int currentPosition = getFirstVisiblePosition();
			int lastPosition = getLastVisiblePosition();
			int counts = getCount();
			// Before a pull starts, this branch needs the first or last item visible; once
			// pulling, every move is handled here.
			if (!isPulling || currentPosition == 0 || lastPosition == (counts - 1)) {
				View v = BounceListView.this.getChildAt(currentPosition);
				if (!isPulling) {// 正在下拉或上移时不重新记录起始位置 startY
					startY = (int) e2.getRawY();
				}
				// A pull begins only with the first item at the top, the looked-up child flush at
				// 0 and the finger moving down, which gives a negative distanceY.
				if (v != null && (isPulling || (currentPosition == 0 && v.getTop() == 0 && distanceY < 0))) {

					int touchY = (int) e2.getRawY();
					scrollState = 1;
					// Example: anchor 500 and finger at 600 give offsety -100 and scrollTo(0,
					// -50), moving the content down half the finger distance.
					offsety = startY - touchY;
					BounceListView.this.scrollTo(0, offsety / 2);
					return true;
				}
			} else {
				BounceListView.this.scrollTo(0, 0);
				scrollState = 0;
			}
			scrollState = 0;

			
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	});
}
