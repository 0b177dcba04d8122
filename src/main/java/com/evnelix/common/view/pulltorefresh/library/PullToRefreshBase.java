package com.evnelix.common.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Pull-to-refresh around a list or grid: pulling down at the top (or up at the bottom) past the
 * loading view and releasing starts a refresh, reported to the OnRefreshListener2
 * (onPullDownToRefresh() for the top, onPullUpToRefresh() for the bottom) until
 * onRefreshComplete. Reaching the last item is reported to the OnLastItemVisibleListener.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/**
	 * onPullDownToRefresh() = pulled down from the top, onPullUpToRefresh() = pulled up from the
	 * bottom.
	 */
	public interface OnRefreshListener2<V extends View> {
		default void onPullDownToRefresh() {
		}

		default void onPullUpToRefresh() {
		}
	}

	/**
	 * Called when the last item of the list comes into view.
	 */
	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * The header or footer: a label and the time of the last update.
	 */
	final class LoadingView extends LinearLayout implements ILoadingLayout {
		final TextView label;
		final TextView updated;
		CharSequence pullLabel = "下拉刷新";
		CharSequence refreshingLabel = "正在加载...";
		CharSequence releaseLabel = "松开刷新";

		LoadingView(Context context, boolean start) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER);
			label = new TextView(context);
			label.setTextColor(0xFF666666);
			updated = new TextView(context);
			updated.setTextColor(0xFF999999);
			updated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			updated.setVisibility(GONE);
			addView(label);
			addView(updated);
			if (!start) {
				pullLabel = "上拉加载更多";
			}
			label.setText(pullLabel);
			setVisibility(GONE);
		}

		public void setPullLabel(CharSequence text) {
			pullLabel = text;
			label.setText(text);
		}

		public void setRefreshingLabel(CharSequence text) {
			refreshingLabel = text;
		}

		public void setReleaseLabel(CharSequence text) {
			releaseLabel = text;
		}

		void setLastUpdated(CharSequence text) {
			updated.setText(text);
			updated.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
		}
	}

	protected final T refreshableView;
	final LoadingView header;
	final LoadingView footer;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> refreshListener;
	private OnLastItemVisibleListener lastItemListener;
	private boolean lastItemVisible;
	private AbsListView.OnScrollListener scrollListener;
	private boolean refreshing = false;
	private boolean pullEnabled = true;
	private boolean scrollWhileRefreshing = false;
	private final int touchSlop;
	private final int refreshDistance;
	private float initialY;
	private int pulling = 0; // 1 from the start, 2 from the end

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LoadingView(context, true);
		footer = new LoadingView(context, false);
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1F));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (lastItemListener != null && scrollState == SCROLL_STATE_IDLE && lastItemVisible && hasMorePages()) {
					lastItemListener.onLastItemVisible();
				}
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			public void onScroll(AbsListView view, int first, int visible, int total) {
				// as the library: the last item counts once a scroll stops there, not on each layout
				lastItemVisible = total > 0 && first + visible >= total;
				if (scrollListener != null) {
					scrollListener.onScroll(view, first, visible, total);
				}
			}
		});
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Whether loading at the bottom is offered at all.
	 */
	protected boolean hasMorePages() {
		return true;
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		refreshListener = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemListener = listener;
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public final void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) {
		refreshableView.setOnItemClickListener(listener);
	}

	public final void setAdapter(ListAdapter adapter) {
		refreshableView.setAdapter(adapter);
	}

	/**
	 * Turns pulling on (it is on unless the mode is DISABLED).
	 */
	public final void enablePullToRefresh() {
		pullEnabled = true;
	}

	/**
	 * Lets the list scroll while a refresh runs.
	 */
	public final void enableScrollingWhileRefreshing() {
		scrollWhileRefreshing = true;
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean start, boolean end) {
		return start ? header : footer;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Starts a refresh as if pulled (from the end when the mode is PULL_FROM_END), unless one
	 * runs already. doScroll shows the loading view.
	 */
	public final void setRefreshing(boolean doScroll) {
		if (refreshing) {
			return;
		}
		startRefresh(mode == Mode.PULL_FROM_END, doScroll);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
		header.label.setText(header.pullLabel);
		footer.label.setText(footer.pullLabel);
	}

	protected final void setLastUpdatedLabel(CharSequence text) {
		header.setLastUpdated(text);
		footer.setLastUpdated(text);
	}

	private void startRefresh(boolean fromEnd, boolean show) {
		refreshing = true;
		LoadingView view = fromEnd ? footer : header;
		view.setPadding(0, 0, 0, 0);
		view.label.setText(view.refreshingLabel);
		view.setVisibility(show ? VISIBLE : GONE);
		if (refreshListener != null) {
			if (fromEnd) {
				refreshListener.onPullUpToRefresh();
			} else {
				refreshListener.onPullDownToRefresh();
			}
		}
	}

	private boolean isReadyForPullStart() {
		if (refreshableView.getCount() == 0) {
			return true;
		}
		View first = refreshableView.getChildAt(0);
		return refreshableView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	private boolean isReadyForPullEnd() {
		int count = refreshableView.getCount();
		if (count == 0) {
			return true;
		}
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return refreshableView.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= refreshableView.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			return !scrollWhileRefreshing;
		}
		if (!pullEnabled || mode == Mode.DISABLED) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - initialY;
			if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
				pulling = 1;
			} else if (dy < -touchSlop && mode.permitsPullFromEnd() && hasMorePages() && isReadyForPullEnd()) {
				pulling = 2;
			}
			break;
		}
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pulling == 0) {
			return super.onTouchEvent(event);
		}
		LoadingView view = pulling == 1 ? header : footer;
		float distance = Math.abs(event.getY() - initialY) / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			view.setVisibility(VISIBLE);
			view.setPadding(0, pulling == 1 ? (int) distance : 0, 0, pulling == 2 ? (int) distance : 0);
			view.label.setText(distance >= refreshDistance ? view.releaseLabel : view.pullLabel);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean fromEnd = pulling == 2;
			pulling = 0;
			if (distance >= refreshDistance && event.getAction() == MotionEvent.ACTION_UP) {
				startRefresh(fromEnd, true);
			} else {
				view.setPadding(0, 0, 0, 0);
				view.setVisibility(GONE);
			}
			return true;
		}
		return true;
	}
}
