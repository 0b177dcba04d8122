package com.evnelix.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.evnelix.view.custom.scrollview.MyScrollViewForPath;

/**
 * 把滚动位置告诉监听者的 ScrollView，并报告是否滚到了底部（用于加载更多）
 */
public class XScrollView extends ScrollView {

	public interface ScrollBottomListener {
		void onScrollBottom(boolean isBottom);
	}

	private MyScrollViewForPath.OnScrollChangedListener onScrollChangedListener;
	private ScrollBottomListener scrollBottomListener;

	public XScrollView(Context context) {
		super(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 回到顶部
	 */
	public void reset() {
		scrollTo(0, 0);
	}

	public void setOnScrollChangedListener(MyScrollViewForPath.OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	public void setScrollBottomListener(ScrollBottomListener listener) {
		this.scrollBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			// Only the vertical position is passed on.
			onScrollChangedListener.onScrollChanged(t);
		}
		// A ScrollView holds at most one child; nothing is reported while it is empty.
		if (scrollBottomListener != null && getChildCount() > 0) {
			View child = getChildAt(0);
			// Bottom once the visible bottom edge reaches the child's height: t 1200 + height 800
			// >= child 2000. Reported on every scroll change, so the listener sees true
			// repeatedly.
			scrollBottomListener.onScrollBottom(t + getHeight() >= child.getHeight());
		}
	}
}
