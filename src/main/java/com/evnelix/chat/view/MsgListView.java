/*
 * Extends ListView to report pull-to-refresh and to run smoothScrollBy through its own Scroller.
 * Each touch gesture records the raw Y where it started; on release, a downward drag of more than
 * 60 pixels sets a refresh flag. When scrolling next goes idle with the first item at position 0
 * and the flag set, the listener's onRefresh runs. smoothScrollBy starts the Scroller and
 * computeScroll moves the view step by step.
 */
package com.evnelix.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Scroller;

public class MsgListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * -1 means no gesture is under way.
	 */
	private float startY = -1;
	private float currentY = -1;
	private boolean canRefresh = false;

	private Scroller scroller;
	private ListViewListener listViewListener;
	private TranslateAnimation pullDownAnimation;
	private TranslateAnimation pullUpAnimation;

	public MsgListView(Context context) {
		super(context);
		init(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public final void setListViewListener(final ListViewListener onListViewListener) {
		this.listViewListener = onListViewListener;
	}

	private void init(Context context) {
		pullDownAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1,
				Animation.RELATIVE_TO_SELF, 0);
		pullDownAnimation.setDuration(500);

		pullUpAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1);
		pullUpAnimation.setDuration(500);

		scroller = new Scroller(context, new DecelerateInterpolator());
		// The list listens to its own scroll state; a later setOnScrollListener call would replace
		// this.
		super.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动停止在顶部且之前下拉距离足够时触发刷新
		if (scrollState == SCROLL_STATE_IDLE
				&& getFirstVisiblePosition() == 0 && canRefresh && listViewListener != null) {
			listViewListener.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getRawY();
				currentY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A MOVE without a DOWN seen here takes the first move as the start.
				if (startY == -1) startY = ev.getRawY();
				currentY = ev.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				currentY = ev.getRawY();
				// Example: down at raw Y 200 and up at 270 gives 70 > 60, so a refresh is armed;
				// up at 250 gives 50 and disarms it.
				if (currentY - startY > 60) {
					canRefresh = true;
				} else {
					canRefresh = false;
				}
				currentY = -1;
				startY = -1;
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void smoothScrollBy(int dx, int dy) {
		// Starts from the previous target, not the current position, so quick repeated calls add
		// up; scrollTo shifts this view's content rather than scrolling list items.
		scroller.startScroll(scroller.getFinalX(), scroller.getFinalY(), dx, dy);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame moves to the Scroller's current point and asks for another frame until the
		// animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public interface ListViewListener {
		void onRefresh();
	}
}
