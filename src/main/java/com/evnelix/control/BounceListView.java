/*
 * Lists rows in a ListView that measures itself tall enough for every row and lets a downward drag
 * at the top pull its content by half the drag distance. Each touch event first passes through a
 * GestureDetector whose onScroll decides whether a pull is in progress and sets bounceState;
 * dispatchTouchEvent then reports to listener, records bouncing, and for each dispatched event
 * starts a one-second animation from the visible offset back to zero while resetting the scroll to
 * 0.
 */
package com.evnelix.control;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.evnelix.control.task.ValueCallback;

public class BounceListView extends ListView {

	public BounceListView(Context context) {
		super(context);
		this.context = context;
		this.setCacheColorHint(0);
	}

	public BounceListView(Context context, AttributeSet as) {
		super(context, as);
		this.context = context;
		this.setCacheColorHint(0);
	}

	public BounceListView(Context context, AttributeSet as, int defStyle) {
		super(context, as, defStyle);
		this.context = context;
		this.setCacheColorHint(0);
	}

	private Context context;
	private boolean bouncing = false;
	private int startY;
	/**
	 * Set to 1 by onScroll while a pull is being applied, and cleared at the start of each
	 * dispatch.
	 */
	public int bounceState = 0;
	private int dragDelta;
	public ValueCallback listener = null;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev1) {
		// Cleared first so the value read after the detector reflects only this event.
		bounceState = 0;

		final int action = ev1.getAction();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (bouncing) {
				bouncing = false;
			}
			break;
		}

		// True here only when onScroll returned true, as every other callback returns false.
		if (gestureDetector.onTouchEvent(ev1) == false) {
			bouncing = false;
		} else {
			if (listener != null) {
				listener.onResult((bounceState == 1) ? 0 : 1, this);
			}
			bouncing = true;
		}

		Rect rect = new Rect();
		this.getLocalVisibleRect(rect);
		// Slides from minus the visible rect's top back to rest over 1000 ms.
		TranslateAnimation am = new TranslateAnimation(0, 0, -rect.top, 0);
		am.setDuration(1000);

		this.startAnimation(am);

		this.scrollTo(0, 0);

		return super.dispatchTouchEvent(ev1);
	}

	GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent ev3) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent ev4) {
				}

				@Override
				public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float dx, float dy) {
					boolean rtn = false;
					int first = getFirstVisiblePosition();
					int last = getLastVisiblePosition();
					int count = getCount();
					// Already pulling but neither end of the list is visible, so the pull is
					// dropped.
					if (bouncing && first != 0 && last !=  (count - 1)) {
						scrollTo(0, 0);
						bounceState = 0;

					} else {

						View childView = getChildAt(first);

						if (bouncing == false) {
							startY = (int) ev2.getRawY();
						}

						// A pull starts only with row 0 aligned at the top and dy negative; startY
						// 500 and rawY 600 give dragDelta -100 and scrollTo(0, -50), moving
						// content down 50 px.
						if (childView != null && (bouncing == true || (first == 0 && childView.getTop() == 0 && dy < 0))) {
							bounceState = 1;

							dragDelta = startY - (int) ev2.getRawY();

							scrollTo(0, dragDelta / 2);
							rtn = true;
						} else {
							bounceState = 0;
						}
					}

					return rtn;
				}

				@Override
				public void onLongPress(MotionEvent ev5) {
				}

				@Override

				public boolean onFling(MotionEvent ev1, MotionEvent ev2,
						float dx, float dy) {

					return false;
				}

				@Override

				public boolean onDown(MotionEvent e) {

					return false;

				}

			});

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// An AT_MOST spec with a huge limit makes ListView measure all rows instead of one
		// screen's worth.
		int  mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// 高度展开以显示全部条目
		super.onMeasure(widthMeasureSpec, mExpandSpec);

	}

}
