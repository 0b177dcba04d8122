package com.evnelix.nearby.view.layout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 
 * Description : 可禁止左右滑动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {
	private boolean noScroll = false;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This takes effect from the next touch event. Code can still change pages with setCurrentItem
	 * while swiping is off.
	 */
	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning false in both touch methods means the pager neither intercepts nor consumes a
		// swipe, so child views still receive the touches.
		if (noScroll) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

}
