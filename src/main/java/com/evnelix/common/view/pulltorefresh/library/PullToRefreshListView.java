package com.evnelix.common.view.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView (used from XML).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	/**
	 * Set by the screens after each page: 2 = more pages may follow, 1 = the list is complete, so
	 * loading at the bottom is no longer offered.
	 */
	public static int pagingState = 2;

	/**
	 * The time of the last update, shown under the loading text.
	 */
	public interface LastUpdatedLabel {
		void setLastUpdatedLabel(CharSequence label);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean hasMorePages() {
		return pagingState != 1;
	}

	public final LastUpdatedLabel getLoadingLayoutProxy() {
		return new LastUpdatedLabel() {
			public void setLastUpdatedLabel(CharSequence label) {
				PullToRefreshListView.this.setLastUpdatedLabel(label);
			}
		};
	}
}
